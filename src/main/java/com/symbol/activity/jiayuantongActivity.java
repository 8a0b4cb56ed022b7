/*
 * Hosts a full-screen WebView for the school portal, picking the start page from the "flag" extra
 * of the launching intent and gating several portal pages on whether the user has bound a child.
 * onCreate reads the stored user id and starts BindingCheckTask, whose background call to
 * callWebService sets bindingFlag from a SOAP reply. It then wires the progress bar, the swipe
 * gesture, link interception and the JavaScript bridge before loading the first page. The link
 * handler reads bindingFlag on each click, so until the check finishes the flag stays false and
 * gated pages show a toast instead. The back key steps through WebView history before leaving the
 * activity.
 */
package com.symbol.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.symbol.R;
import com.symbol.utils.AndroidToastForJs;
import com.symbol.utils.MyGestureListener;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class jiayuantongActivity extends Activity {

	private String userID = "";// 用户id
	private WebView webview;
	public ProgressBar pb;// 加载进度条
	private Context mContext = this;
	private SharedPreferences mSharedPreferences; // 用户信息存储
	private GestureDetector mDetector;
	private BindingCheckTask mBindingTask = null;
	/**
	 * Written on the worker thread in callWebService and read on the UI thread in
	 * shouldOverrideUrlLoading; it starts false, so gated pages are refused until the SOAP reply
	 * reports "1".
	 */
	boolean bindingFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		this.setContentView(R.layout.activity_jiayuantong);

        //获取网络连接
        ConnectivityManager manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();

		// These empty defaults apply only when the intent carries no extras at all.
		String flag = "";
		String url = "";
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			flag = bundle.getString("flag");
			url = bundle.getString("url");
		}

		mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
		// The preference key is itself a string resource; an empty string is used when the key is
		// absent, and that value is still appended to URLs below.
		userID=mSharedPreferences.getString(getResources().getString(R.string.userId), "");

		// Started before the WebView is set up, so the binding check runs while the first page
		// loads.
		ifBinding();

		pb = (ProgressBar) findViewById(R.id.jytpb);
		pb.setMax(100);

		webview = (WebView) findViewById(R.id.jytwebView);
		webview.setWebChromeClient(new MyWebChromeClient());
		// 向下快速滑动时刷新网页
		mDetector = new GestureDetector(this, new MyGestureListener(this, webview));
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result lets touches it does not consume still reach the
				// WebView for normal scrolling.
				return mDetector.onTouchEvent(event);
			}
		});

		webview.setWebViewClient(new WebViewClient(){
			// Addresses are matched exactly, so a link with any extra query text falls through to
			// default handling. Returning true tells the WebView that this method has handled the
			// load itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bool = true;
				// The page asks to close by navigating to this pseudo-URL; finish() ends the
				// activity.
				if ("cmd://shutdown.o".equals(url)) {
					finish(); // js 调用退出页面
				} else if ("upload".equals(Uri.parse(url).getScheme())) {
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					String flag = "1";
					intent.setClass(jiayuantongActivity.this,
							ImgFileListActivity.class);
					bd.putString("flag", flag);
					intent.putExtras(bd);
					startActivity(intent);
				// 晨考
				} else if("http://www.school-portal.example/wechat_broadcast/kindergartens/jsp/morningExam.jsp?open_id=".equals(url)){
					// When unbound, bool stays true, so the original link is swallowed and only
					// the toast appears.
					if (!bindingFlag) {
						Toast.makeText(jiayuantongActivity.this, "您还没有绑定幼儿，无法查看。", Toast.LENGTH_SHORT).show();
					} else {
						// Example: for user id 42 this loads morningExam.jsp?open_id=&userID=42,
						// with open_id left empty; the new address no longer equals the matched
						// string.
						url = url + "&userID=" + userID;
						view.loadUrl(url);
						bool = true;
					}
				//每日直播
				} else if("http://www.school-portal.example/wechat_broadcast/kindergartens/jsp/everyDayLive.jsp?open_id=".equals(url)){
					if (!bindingFlag) {
						Toast.makeText(jiayuantongActivity.this, "您还没有绑定幼儿，无法查看。", Toast.LENGTH_SHORT).show();
					} else {
						url = url + "&userID=" + userID;
						view.loadUrl(url);
						bool = true;
					}
				//每日食谱
				} else if("http://www.school-portal.example/wechat_broadcast/kindergartens/jsp/everyDayRecipe.jsp?open_id=".equals(url)){
					if (!bindingFlag) {
						Toast.makeText(jiayuantongActivity.this, "您还没有绑定幼儿，无法查看。", Toast.LENGTH_SHORT).show();
					} else {
						url = url + "&userID=" + userID;
						view.loadUrl(url);
						bool = true;
					}
					//园所相册
				} else if("http://www.school-portal.example/wechat_broadcast/kindergartens/jsp/photo.jsp?openID=".equals(url)){
					if (!bindingFlag) {
						Toast.makeText(jiayuantongActivity.this, "您还没有绑定幼儿，无法查看。", Toast.LENGTH_SHORT).show();
					} else {
						url = url + "&userID=" + userID;
						view.loadUrl(url);
						bool = true;
					}
					//园所公告
				} else if("http://www.school-portal.example/wechat_broadcast/kindergartens/jsp/notice.jsp?open_id=".equals(url)){
					if (!bindingFlag) {
						Toast.makeText(jiayuantongActivity.this, "您还没有绑定幼儿，无法查看。", Toast.LENGTH_SHORT).show();
					} else {
						url = url + "&userID=" + userID;
						view.loadUrl(url);
						bool = true;
					}
					//费用缴纳
				} else if("http://www.school-portal.example/wechat_broadcast/kindergartens/jsp/payment.jsp?openID=".equals(url)){
					if (!bindingFlag) {
						Toast.makeText(jiayuantongActivity.this, "您还没有绑定幼儿，无法查看。", Toast.LENGTH_SHORT).show();
					} else {
						url = url + "&userID=" + userID;
						view.loadUrl(url);
						bool = true;
					}
					//幼儿园查询
				} else if("http://www.school-portal.example/wechat_broadcast/kindergartens/jsp/kindergartenSearch.jsp?openID=".equals(url)){
					// Kindergarten search needs no binding; only the user id is appended.
					url = url + "&userID=" + userID;
					view.loadUrl(url);
					bool = true;
				//幼儿帐号绑定
				} else if("http://www.school-portal.example/mobile/bindingusername.jsp".equals(url)){
					// This address has no query yet, so the id is joined with "?" rather than "&".
					url = url + "?userID=" + userID;
					view.loadUrl(url);
					bool = true;
				}
				else {
					// Unmatched links get the default WebViewClient decision, which lets the
					// WebView load them in place.
					bool = super.shouldOverrideUrlLoading(view, url);
				}
				return bool;// 加载网页,不调用系统浏览器
			}


			public void onReceivedSslError(WebView view,
					android.webkit.SslErrorHandler handler,
					android.net.http.SslError error) {
				// Cancelling leaves the page unloaded on any certificate error, and nothing here
				// shows the user a message.
				handler.cancel(); // 证书错误时取消加载
			}
		});

		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true); // 设置JS可用

		setting.setSaveFormData(false);// 不保存表单数据
		setting.setAllowFileAccess(true);// 文件权限访问
		setting.setPluginState(PluginState.ON);

		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);

		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格
		// The bridge gets the user id as read at creation time, and pages call it under the name
		// "JavaScriptInterface".
		webview.addJavascriptInterface(new AndroidToastForJs(mContext,userID),
				"JavaScriptInterface"); // js调用java

		// "push" appends the user id to the URL passed in the intent, the other flags load fixed
		// pages, and any other value, including empty, opens the portal home.
		if (flag.equals("updatePW")) {// 修改密码
			webview.loadUrl("http://www.school-portal.example/mobile/setpassword.jsp");
		} else if (flag.equals("push")) {
			url = url + "&userID=" + userID;
			webview.loadUrl(url);
		} else if (flag.equals("register")) {// 注册
			webview.loadUrl("http://www.school-portal.example/mobile/register.jsp");
		} else if (flag.equals("wsgrxx")) {// 完善个人信息
			webview.loadUrl("http://www.school-portal.example/mobile/memberinfo.jsp");
		} else if (flag.equals("allclassroom")) {// 课件列表
			webview.loadUrl("http://www.school-portal.example/mobile/allclassroom.jsp");
		} else
			webview.loadUrl("http://www.school-portal.example/mobile/jiayuantong.jsp");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = true;
		// Back leaves the activity only when the WebView has no history; otherwise it is consumed
		// to go one page back.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			bool = true;
		} else
			bool = super.onKeyDown(keyCode, event);
		return bool;
	}

	/**
	 * 在后台查询是否绑定幼儿
	 */
	public void ifBinding() {
		mBindingTask = new BindingCheckTask();
		// doInBackground runs on a worker thread, and the task has no onPostExecute, so its only
		// effect is the bindingFlag written by callWebService.
		mBindingTask.execute((Void) null);
	}

	/**
	 * 显示网页加载进度
	 */
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) { // 如果页面发生变化

			// 设置进度
			jiayuantongActivity.this.pb.setProgress(newProgress);
			// 进度完成时隐藏进度
			if (newProgress == 100) {
				// Nothing in this class makes the bar visible again, so later page loads show no
				// progress.
				jiayuantongActivity.this.pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	public class BindingCheckTask extends AsyncTask<Void, Void, String> {
		//非UI线程，后台执行
		@Override
		protected String doInBackground(Void... params) {
			callWebService(userID);
			return null;
		}
	}

	/**
	 * 功能：查询是否绑定幼儿
	 * @param userID 用户id
	 * @return 是否已绑定
	 */
	public boolean callWebService(String userID) {
		boolean bool = false;
		String nameSpace = "http://webservice.com";
		//命名空间保持与wsdl中的targetNamespace一致,
		String mUrl = "http://www.school-portal.example/services/AppWebService";
		String methodName = "ifBinding";//用于调用WebService中的方法
		// The ksoap2 transport posts the envelope to this endpoint over HTTP.
		HttpTransportSE transport = new HttpTransportSE(mUrl);
		//SOAP 1.1 序列化信封，提供请求时需要的参数
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		//这里用于连接参数
		SoapObject soapObject = new SoapObject(nameSpace, methodName);
		// The service expects the id under the property name dUserID.
		soapObject.addProperty("dUserID", userID);
		soapEnvelope.setOutputSoapObject(soapObject);

		try {

			// A null SOAPAction is sent; the parsed reply is stored in soapEnvelope.bodyIn.
			transport.call(null, soapEnvelope);

			if (soapEnvelope.getResponse() != null) {
				//获取返回的数据
				SoapObject object = (SoapObject) soapEnvelope.bodyIn;
				// Only the first property of the reply body is read: "1" means bound and any other
				// value means unbound. If getResponse is null, the flag keeps its previous value.
				String str = object.getProperty(0).toString();//这里用于获取第一个参数
				if (str.equals("1")) {
					bindingFlag = true;
				} else {
					bindingFlag = false;
				}
			}

		} catch (Exception e) {

			// On any network or parse failure the method returns false and leaves bindingFlag
			// unchanged.
			e.printStackTrace();
			return bool;
		}
		bool = bindingFlag;
		return bool;
	}
}
