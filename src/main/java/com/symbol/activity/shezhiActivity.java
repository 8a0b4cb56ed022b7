/*
 * Shows a settings menu whose four rows come from getData and acts on taps by row position:
 * logout, completing personal info in jiayuantongActivity, or home-page settings. The user id and
 * name arrive as intent extras, and the name fills the welcome row, so getData must run after the
 * extras are read. Each row action and the back icon start another activity and then finish this
 * one. A result returned under SCANNING_REQUEST_CODE is forwarded as "strURL" to
 * ClassRoomFromScanActivity.
 */
package com.symbol.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.symbol.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class shezhiActivity extends Activity {

	private String userName, userID;

	private SharedPreferences mSharedPreferences;

	private static final int SCANNING_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_shezhi);

		mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			userID = bundle.getString("userId");
			userName = bundle.getString("userName");

		}

		ImageView iv = (ImageView) findViewById(R.id.backImageView);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Back returns to chuandiTabtActivity by starting it anew and closing this screen.
				Intent intent = new Intent(shezhiActivity.this,
						chuandiTabtActivity.class);
				startActivity(intent);
				finish();
			}
		});

		ListView lv = (ListView) this.findViewById(R.id.shezhilist);

		List<Map<String, Object>> mData = getData();

		// Each map's "imag" and "shezhielementName" values fill the icon and text views of one
		// row, in list order.
		SimpleAdapter listAdapter = new SimpleAdapter(this, mData,
				R.layout.activity_shezhiitem, new String[] { "imag",
				"shezhielementName" }, new int[] { R.id.shezhiimag,
				R.id.shezhielementName });

		lv.setAdapter(listAdapter);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("ShowToast")
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				Intent intent;
				Bundle bundle = new Bundle();

				// Positions follow getData's order: 0 is the welcome row and has no case, so
				// tapping it does nothing.
				switch (position) {
					case 1://注销
						// The logout marker is saved under the shezhiFlag resource key and is also
						// passed as extras, along with logoutFlag set to true; commit() writes
						// synchronously before the next activity starts.
						mEditor.putString(getResources().getString(R.string.shezhiFlag), "1");
						mEditor.commit();

						intent = new Intent();
						intent.setClass(shezhiActivity.this, chuandiTabtActivity.class);
						bundle.putBoolean("logoutFlag", true);
						bundle.putString("shezhiFlag", "1");
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						break;

					case 2://完善个人信息
						intent = new Intent();
						intent.setClass(shezhiActivity.this, jiayuantongActivity.class);
						// The flag "wsgrxx" makes jiayuantongActivity open the member info page.
						bundle.putString("flag", "wsgrxx");
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						break;

					case 3://首页设置
						startActivity(new Intent(shezhiActivity.this, ShouYeSheZhiActivity.class));
						finish();
						break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case SCANNING_REQUEST_CODE:
				// Only a successful result is forwarded; the text in the "result" extra is passed
				// on unchanged as "strURL".
				if(resultCode == RESULT_OK)
				{
					Bundle bundle = data.getExtras();
					String strURL = bundle.getString("result");
					Bundle bundle2 = new Bundle();
					Intent intent2 = new Intent();
					intent2.setClass(this,ClassRoomFromScanActivity.class);
					bundle2.putString("strURL", strURL);
					intent2.putExtras(bundle2);
					startActivity(intent2);
				}
				break;
		}
	}

	/**
	 * Row order here sets the positions handled in onItemClick, so inserting or reordering rows
	 * changes which action each tap runs.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		//欢迎用户
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("imag", R.drawable.ydl);
		map2.put("shezhielementName", "欢迎：[" + userName+"]");
		list.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("imag", R.drawable.zx);
		map3.put("shezhielementName", "注销");
		list.add(map3);

		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("imag", R.drawable.wsgrxx);
		map5.put("shezhielementName", "完善个人信息");
		list.add(map5);

		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("imag", R.drawable.selected);
		map6.put("shezhielementName", "首页设置");
		list.add(map6);

		return list;
	}
}
