/*
 * Bridge object for a WebView page that holds a user id and a context. It can show a toast and
 * hands the id to page script as a JSON string.
 */
package com.symbol.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.symbol.activity.chuandiTabtActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidToastForJs{
    private Context mContext;
    private String userID;

    public AndroidToastForJs(Context c,String userId) {
        mContext = c;
        userID=userId;
    }
    /**
     * This constructor stores only the user id and does not set mContext.
     */
    public AndroidToastForJs(chuandiTabtActivity.MyFragment myFragment, String userIdStr) {
		userID = userIdStr;
	}
    /** Show a toast from the web page */
    public void showMessage(String url) {
    	Toast.makeText(mContext, url, Toast.LENGTH_LONG).show();
    }
    
    /** Pass the user ID to the web page as JSON */
    @JavascriptInterface
    public String jsonToWEB() {
    	JSONObject map = new JSONObject();
    	String s = "";
		// If the put fails, the caught exception leaves s empty, so the page gets "" rather than
		// partial JSON.
		try {
			map.put("userID",userID);
	    	s = map.toString();
		} catch (JSONException e) {
		}
		return s;
    }
}
