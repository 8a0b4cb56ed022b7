/*
 * Downloads a new client package and hands it to the system installer. showDownloadDialog must run
 * on the UI thread: it shows a non-cancellable progress dialog and starts DownloadTask. The task
 * streams the file into the app files directory and reports percent progress. Back on the UI
 * thread, it dismisses the dialog, then either shows a failure toast or fires an install intent.
 */
package com.symbol.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.symbol.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本客户端并交给系统安装
 */
public class AutoUpdate {

	/**
	 * Used to inflate the dialog, store the file, show toasts and start the installer. The dialog
	 * needs an Activity context.
	 */
	private Context mContext;
	// 安装包下载地址
	private String downloadUrl;
	private Dialog downloadDialog;
	private ProgressBar mProgress;

	public AutoUpdate(Context context, String downloadUrl) {
		this.mContext = context;
		this.downloadUrl = downloadUrl;
	}

	/**
	 * 显示下载进度对话框，并在后台下载安装包
	 */
	public void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载").setView(v).setCancelable(false).create();
		downloadDialog.show();
		new DownloadTask().execute(downloadUrl);
	}

	class DownloadTask extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// The file is named after the last path segment of the URL. For example, an
				// address ending in /client.apk is saved as client.apk in the files directory.
				File apkFile = new File(mContext.getFilesDir(), Uri.parse(params[0]).getLastPathSegment());
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[4096];
				int count = 0;
				for (int n; (n = is.read(buf)) > 0; ) {
					fos.write(buf, 0, n);
					count += n;
					// Long math keeps count * 100 from overflowing; for example, 2048 of 8192
					// bytes gives 25. An unknown length of -1 keeps the bar at 0.
					publishProgress(length > 0 ? (int) (count * 100L / length) : 0);
				}
				fos.close();
				is.close();
				// 安装程序需要读取下载的文件
				apkFile.setReadable(true, false);
				return apkFile;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread. The bar's default maximum of 100 matches the percent values.
			mProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File apkFile) {
			// Dismissed on both outcomes, because the user cannot cancel the dialog.
			downloadDialog.dismiss();
			if (apkFile == null) {
				Toast.makeText(mContext, "下载新版本失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// 安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			// NEW_TASK is needed when mContext is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
