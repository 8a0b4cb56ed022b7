/*
 * Shows the user's classroom page in a WebView. onCreate reads the class and user values from the
 * launching extras and enables JavaScript. It exposes an AndroidToastForJs built with the user id
 * to page scripts under the name "JavaScriptInterface", then loads the classroom page.
 * MyWebViewClient intercepts navigation: links with the cdy scheme become a native
 * TrainclassListActivity launch, and the WebView loads every other URL itself.
 */
package com.symbol.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.symbol.R;
import com.symbol.utils.AndroidToastForJs;

public class MyClassRoomActivity extends Activity {
	private String trainclassID = "";
	private String trainclassName = "";
	private String userID = "";
	private String userName = "";
	private WebView webview = null;
	private Context mContext = MyClassRoomActivity.this;
	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myclassroom);
		// 接收传递过来的消息
		Bundle bundle = this.getIntent().getExtras();
		// Each key must have been put by the caller. A missing key yields null, and a null userID
		// is then handed to the JavaScript bridge.
		trainclassID = bundle.getString("trainclassID");
		trainclassName = bundle.getString("trainclassName");
		userID = bundle.getString("userID");
		userName = bundle.getString("userName");

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(MyClassRoomActivity.this);

		webview = (WebView) findViewById(R.id.myclassroomwebView);
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new MyWebViewClient());

		// 获取webview的属性集
		WebSettings setting = webview.getSettings();

		// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		setting.setJavaScriptEnabled(true);
		// Stops the WebView from storing passwords and form values the user enters on the page.
		setting.setSavePassword(false);
		setting.setSaveFormData(false);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// The object is bound before loadUrl, so scripts on the first loaded page can already
		// reach it by that name.
		webview.addJavascriptInterface(
				new AndroidToastForJs(mContext, userID), "JavaScriptInterface");
		// 加载需要显示的网页
		 webview.loadUrl("https://www.classroom-site.example/mobile/myclassroom/classroom.jsp");

	}

	public class MyWebViewClient extends WebViewClient {
		// 在WebView中而不是默认浏览器中显示页面
		// 改写方法用于处理WebView显示网页
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// scheme为cdy的url，启动本地activity：TrainclassListActivity（根据培训班id，获取相应的培训班信息）
			if ("cdy".equals(Uri.parse(url).getScheme())) {
				Intent intent = new Intent();
				String trainclassId = Uri.parse(url).getLastPathSegment();
				intent.setClass(MyClassRoomActivity.this,
						TrainclassListActivity.class);
				Bundle bd = new Bundle();

				bd.putString("trainclassId", trainclassId);
				// This is only printed to standard output. The id that is sent comes from the path
				// segment, not from this query value.
				System.out.println( Uri.parse(url).getQueryParameter("id"));
				intent.putExtras(bd);
				startActivity(intent);
				// Returning true keeps the WebView from loading the cdy URL. The false below lets
				// ordinary pages load in place.
				return true;
			}
			return false;
		}

		// 当网页加载过程中遭遇网络问题时回调
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// The same message is shown for every load error, whatever the errorCode or failing
			// URL.
			Toast.makeText(getApplicationContext(), "网络连接失败，请连接网络。", Toast.LENGTH_SHORT).show();
		}

	}
}
