/*
 * Wraps the platform video-thumbnail call so chat code can get a small preview frame of a video
 * file, or null.
 */
package com.velleto.gyy.im.tools;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class Utils {

	/**
	 * 取视频的缩略图，取不到时为null
	 */
	public static Bitmap createVideoThumbnail(String filePath) {
		return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
