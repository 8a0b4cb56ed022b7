/*
 * Camera lifecycle for scanning. The camera is opened, attached to the preview surface and started
 * in onResume, and fully released in onPause. Because this activity is the preview callback, every
 * frame reaches onPreviewFrame until one decodes and the activity finishes.
 */
package com.symbol.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import com.symbol.R;

/**
 * 扫一扫：打开相机预览，解码每一帧中的二维码/条形码，解码成功后把内容作为"result"返回
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback {

	private Camera camera;
	/**
	 * A single reader is reused for every frame, so it is reset after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If the camera cannot be opened or attached, the exception is logged and the screen
			// closes without a result.
			camera = Camera.open();
			camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before stopping, so no frame is delivered to a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The crop is the whole frame: left and top 0, full width and height, not mirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {
			return; // 这一帧中没有可识别的码
		} finally {
			// The finally block also runs on success, clearing reader state before the next frame.
			reader.reset();
		}
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
