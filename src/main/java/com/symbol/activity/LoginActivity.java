/*
 * Login screen. Both fields are checked, then the login SOAP call runs in UserLoginTask. On
 * success the account, password and user id are saved in default shared preferences before
 * chuandiTabtActivity opens with fromLogin set. mAuthTask doubles as a guard: attemptLogin returns
 * while it is non-null, and onPostExecute clears it. While a request is pending, the status view
 * replaces the form. The register and change-password links open jiayuantongActivity with a flag
 * extra.
 */
package com.symbol.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.symbol.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 登录画面
 */
public class LoginActivity extends Activity {

	private EditText mAccontView;
	private EditText mPasswordView;
	private View mLoginFormView;
	private View mLoginStatusView;
	/**
	 * Snapshots of the inputs taken in attemptLogin. The background task reads these rather than
	 * the views, and onPostExecute saves them.
	 */
	private String mAccont;
	private String mPassword;
	private UserLoginTask mAuthTask = null;
	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		mAccontView = (EditText) findViewById(R.id.accont);
		mPasswordView = (EditText) findViewById(R.id.password);
		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
		// 注册
		findViewById(R.id.registerTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openPage("register");
			}
		});
		// 修改密码
		findViewById(R.id.updatePWTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openPage("updatePW");
			}
		});
	}

	/**
	 * flag is "register" or "updatePW", depending on which link was tapped.
	 */
	private void openPage(String flag) {
		Intent intent = new Intent(LoginActivity.this, jiayuantongActivity.class);
		intent.putExtra("flag", flag);
		startActivity(intent);
	}

	/**
	 * 检查输入，并在后台登录
	 */
	public void attemptLogin() {
		// A login is already running, so repeated taps are ignored until onPostExecute clears
		// mAuthTask.
		if (mAuthTask != null) {
			return;
		}
		// Clears old error markers so only the current problem is flagged.
		mAccontView.setError(null);
		mPasswordView.setError(null);
		mAccont = mAccontView.getText().toString();
		mPassword = mPasswordView.getText().toString();

		// The password is checked before the account. With both fields empty, only the password
		// field is flagged and focused.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			mPasswordView.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(mAccont)) {
			mAccontView.setError(getString(R.string.error_field_required));
			mAccontView.requestFocus();
			return;
		}
		// The progress view stays up and the form hidden until the task finishes.
		mLoginStatusView.setVisibility(View.VISIBLE);
		mLoginFormView.setVisibility(View.GONE);
		mAuthTask = new UserLoginTask();
		mAuthTask.execute((Void) null);
	}

	/**
	 * 登录的webservice，返回用户ID，账号或密码错误时为""，失败时为null
	 */
	public String callWebService(String userName, String password) {
		// Returns the user id, "" when the service answers with an empty element, or null on a
		// null response or any exception. The caller treats "" and null the same way.
		HttpTransportSE ht = new HttpTransportSE("http://www.edu-portal.example/services/ChuandiAPPWebService");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject soapObject = new SoapObject("http://webservice.com", "login");
		soapObject.addProperty("userName", userName);
		soapObject.addProperty("password", password);
		envelope.setOutputSoapObject(soapObject);
		try {
			ht.call(null, envelope);
			if (envelope.getResponse() != null) {
				String result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
				return "anyType{}".equals(result) ? "" : result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public class UserLoginTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return callWebService(mAccont, mPassword);
		}

		@Override
		protected void onPostExecute(String userId) {
			// Cleared first, so another attempt is possible whichever branch follows.
			mAuthTask = null;
			mLoginStatusView.setVisibility(View.GONE);
			mLoginFormView.setVisibility(View.VISIBLE);
			// A failed call and wrong credentials both show the same incorrect-password error.
			if (userId == null || "".equals(userId)) {
				mPasswordView.setError(getString(R.string.error_incorrect_password));
				mPasswordView.requestFocus();
				return;
			}
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString(getResources().getString(R.string.accont), mAccont);
			mEditor.putString(getResources().getString(R.string.password), mPassword);
			mEditor.putString(getResources().getString(R.string.userId), userId);
			// commit writes synchronously, so the user id is stored before the next screen starts.
			mEditor.commit();
			Intent intent = new Intent(LoginActivity.this, chuandiTabtActivity.class);
			intent.putExtra("fromLogin", true);
			startActivity(intent);
			// finish takes the login screen off the back stack.
			finish();
		}
	}
}
