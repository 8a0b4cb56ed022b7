/*
 * Lets the user pick photos from the camera folder, then zips and uploads them. onCreate adds the
 * .jpg and .png files under DCIM/Camera to photoLst and to the adapter rows in the same order. A
 * row click toggles that path in chosenLst and shades the row. The submit button starts
 * uploadTask, which zips chosenLst and POSTs the archive with the stored user id in the query. On
 * success the screen closes; on failure it stays open so the user can retry.
 */
package com.symbol.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.symbol.R;
import com.symbol.utils.ZipCompresser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择相机中的照片，打包后上传
 */
public class ImgFileListActivity extends Activity {

	/**
	 * Paths in row order, so a row position indexes straight into this list.
	 */
	private List<String> photoLst = new ArrayList<String>();
	/**
	 * Paths currently selected, in click order. A path is never held twice, because a second click
	 * removes it.
	 */
	private List<String> chosenLst = new ArrayList<String>();
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_imgfilelist);
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		userID = mSharedPreferences.getString(getResources().getString(R.string.userId), "");

		// 相机文件夹中的照片
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// listFiles returns null when the folder is missing or unreadable, which leaves an empty
		// list.
		File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
		if (files != null) {
			for (File file : files) {
				// Lower-casing makes the extension check case-insensitive, so IMG_1.JPG matches
				// too.
				String name = file.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".png")) {
					photoLst.add(file.getPath());
					Map<String, Object> map = new HashMap<String, Object>();
					// The path string itself is the value the adapter binds to the image view.
					map.put("photo", file.getPath());
					map.put("name", file.getName());
					data.add(map);
				}
			}
		}
		ListView listView = (ListView) findViewById(R.id.imageListView);
		listView.setAdapter(new SimpleAdapter(this, data, R.layout.activity_imgfileadapter,
				new String[]{"photo", "name"}, new int[]{R.id.filephoto_imgview, R.id.filename_textview}));
		// 点击选择/取消选择
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photoLst.get(position);
				// remove returns true only if the path was selected, so one click deselects and
				// the next click reselects.
				if (chosenLst.remove(path)) {
					view.setBackgroundColor(Color.TRANSPARENT);
				} else {
					chosenLst.add(path);
					view.setBackgroundColor(Color.LTGRAY);
				}
			}
		});
		findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chosenLst.isEmpty()) {
					Toast.makeText(ImgFileListActivity.this, "请选择要上传的照片", Toast.LENGTH_SHORT).show();
					return;
				}
				new uploadTask().execute();
			}
		});
	}

	class uploadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The archive returned by ZipCompresser.zip is sent as the raw POST body. Any
				// exception here, including one from zipping, falls to the catch and yields false.
				File zipFile = ZipCompresser.zip(chosenLst);
				HttpURLConnection conn = (HttpURLConnection) new URL(
						"http://www.edu-portal.example/mobile/upload.jsp?userID=" + userID).openConnection();
				// setDoOutput must come before getOutputStream, or writing the body fails.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/zip");
				OutputStream os = conn.getOutputStream();
				InputStream is = new FileInputStream(zipFile);
				byte[] buf = new byte[4096];
				// Copies in 4096-byte chunks until read returns -1. A read of 0 bytes would also
				// end the loop.
				for (int n; (n = is.read(buf)) > 0; ) {
					os.write(buf, 0, n);
				}
				is.close();
				os.close();
				// Only HTTP 200 counts as success. Asking for the code is what completes the
				// request and reads the reply status.
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (ok) {
				Toast.makeText(ImgFileListActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ImgFileListActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
