/*
 * Opens the mall page in a title-less WebView with JavaScript on. The plain WebViewClient keeps
 * followed links inside the view.
 */
package com.symbol.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symbol.R;

/**
 * 蜂堡商城
 */
public class ShoppingMallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopping);
		WebView webview = (WebView) findViewById(R.id.scwebView);
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		// A fixed address on a non-default port, with no user or class parameters added.
		webview.loadUrl("http://www.edu-portal.example:1688/index.php");
	}
}
