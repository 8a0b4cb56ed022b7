/*
 * Shows a transition screen for three seconds, then opens chuandiTabtActivity and closes itself.
 * onCreate schedules the switch on a Handler, and onDestroy cancels it, so leaving early opens
 * nothing.
 */
package com.symbol.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

import com.symbol.R;

/**
 * 临时过渡页面
 * 
 */
public class TempActivity extends Activity {

	//共享首选项
	private SharedPreferences mSharedPreferences;
	String userIdStr = "";
	// 用户
    private String userId = null;
    // 过渡计时（页面关闭时取消）
    private Handler handler = new Handler();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_temp);

		// 取出先前保存的用户ID
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		userId = mSharedPreferences.getString(getResources().getString(R.string.userId), "");			
		
		// The Handler was created with the activity on the main thread, so this runnable runs
		// there after 3000 ms. Finishing right after startActivity drops this screen from the back
		// stack.
		handler.postDelayed(new Runnable(){  
            @Override
            public void run() {  
                //execute the task
            	Intent intent=new Intent();
        		intent.setClass(TempActivity.this, chuandiTabtActivity.class);
        		
        		startActivity(intent);
        		//关闭该Activity
        		TempActivity.this.finish();
        		
            }  
         }, 3000); //3秒后  
	}

	/**
	 * Passing null removes every pending callback and message on this handler, which here is only
	 * the delayed switch.
	 */
	@Override
	protected void onDestroy() {
		// 3秒前离开过渡页面时，不再打开chuandiTabtActivity
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
