/*
 * Static helpers that decode images at a reduced sample size, save a bitmap as JPEG on external
 * storage, and check whether a picture already fits within 720×1280. The size checks decode bounds
 * only, so they allocate no pixels.
 */
package com.velleto.gyy.im.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发送图片前的缩放与保存
 */
public class BitmapLoader {

	public static final int MAX_WIDTH = 720;
	public static final int MAX_HEIGHT = 1280;

	/**
	 * 按不超过width×height的采样率读取图片，读不出时为null
	 */
	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size while one more halving would still reach the target; e.g.
		// 1000×800 at 240×240: 500 passes, 250 passes, 125 and 100 stop, giving 4 and about
		// 250×200.
		while (options.outWidth / (sampleSize * 2) >= width || options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 保存为JPEG到XLYH/pictures，返回文件路径
	 */
	public static String saveBitmapToLocal(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "XLYH/pictures");
		dir.mkdirs();
		// Named by the current time in milliseconds.
		File file = new File(dir, "send_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality 90 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 图片不超过720×1280时可直接发送
	 */
	public static boolean verifyPictureSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Both limits are inclusive; e.g. 720×1280 passes and 721×1280 does not.
		return options.outWidth <= MAX_WIDTH && options.outHeight <= MAX_HEIGHT;
	}
}
