/*
 * Shared setup for the class web pages (class list, exercise, chat, forum). A subclass calls
 * showClassPage from its onCreate after super.onCreate. That call sets the subclass layout, reads
 * the stored user id, sets up the WebView with JavaScript and a network-error toast, and loads the
 * named page for the current class id.
 */
package com.symbol.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.symbol.R;
import com.symbol.utils.AndroidToastForJs;

/**
 * 培训班的网页画面（培训班、练习、聊天、论坛）共用的设置：菜单 + 网页
 */
public class ClassPageActivity extends MenuActivity {

	/**
	 * The layout passed in must contain a WebView with id webView1, or the cast and the calls that
	 * follow fail.
	 */
	protected void showClassPage(int layoutId, String page) {
		setContentView(layoutId);
		// MenuActivity.onCreate has read the class id from the intent
		String trainclassId = getTrainclassId();

		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Holds "" when no login has stored a user id, and that empty value is still handed to the
		// JavaScript bridge.
		String userID = mSharedPreferences.getString(getResources().getString(R.string.userId), "");

		WebView webview = (WebView) findViewById(R.id.webView1);
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			// 当网页加载过程中遭遇网络问题时回调
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(getApplicationContext(), "网络连接失败，请连接网络。", Toast.LENGTH_SHORT).show();
			}
		});
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSavePassword(false);
		setting.setSaveFormData(false);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Page scripts reach the bridge under the name JavaScriptInterface; it is built with this
		// activity and the user id.
		webview.addJavascriptInterface(new AndroidToastForJs(this, userID), "JavaScriptInterface");
		// Page chat.jsp and class tc01 give the myclassroom path ending in
		// chat.jsp?trainclassId=tc01. The id is appended as is, without encoding.
		webview.loadUrl("https://www.classroom-site.example/mobile/myclassroom/" + page + "?trainclassId=" + trainclassId);
	}
}
