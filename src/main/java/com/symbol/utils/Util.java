/*
 * Bitmap helpers: one decodes a file downscaled toward a target size, the other JPEG-encodes a
 * bitmap.
 */
package com.symbol.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具类
 */
public class Util {

	/**
	 * 读取图片，按约width x height缩小
	 */
	public static Bitmap getPathBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// Doubles the sample size while halving again still leaves both sides at least the target.
		// For example, 4000x3000 toward 500x500 stops at scale 4 and decodes about 1000x750.
		while (options.outWidth / (scale * 2) >= width && options.outHeight / (scale * 2) >= height) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 图片转为JPEG字节
	 */
	public static byte[] imageToByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 of 100. The whole encoded image is held in memory.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
