/*
 * Both helpers are static and keep no state. getLocalBitmap decodes the whole file at full
 * resolution without sampling, and BitmapFactory returns null rather than throwing when the data
 * can't be decoded.
 */
package com.velleto.gyy.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片检查：读取本地图片、计算图片大小
 */
public class ImageCheckoutUtil {

	/**
	 * 读取本地图片，文件不存在或无法解码时返回null
	 */
	public static Bitmap getLocalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 图片占用的字节数
	 */
	public static int getImageSize(Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
