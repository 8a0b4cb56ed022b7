/*
 * Shows the page whose address arrives in the strURL extra, which here is a scanned address, in a
 * title-less WebView with JavaScript on.
 */
package com.symbol.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symbol.R;

/**
 * 显示扫一扫扫描到的网页
 */
public class ClassRoomFromScanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classroomfromscan);
		WebView webview = (WebView) findViewById(R.id.classfromscan);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(getIntent().getExtras().getString("strURL"));
	}
}
