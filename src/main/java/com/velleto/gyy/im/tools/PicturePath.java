/*
 * Turns a picture Uri into a file path. A media document Uri from the KitKat picker is first
 * turned into a MediaStore image Uri built from the id after the colon; every other Uri goes
 * straight to FileUtils.getPathFromUri.
 */
package com.velleto.gyy.im.tools;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.velleto.gyy.utils.FileUtils;

/**
 * 相册返回的Uri转为文件路径
 */
public class PicturePath {

	/**
	 * 4.4以上相册可能返回文档Uri（media文档为"image:id"），先换成媒体库的Uri
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getPath_above19(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// Media documents that are not images keep their document Uri.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("image".equals(split[0])) {
				uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
			}
		}
		return getFilePath_below19(context, uri);
	}

	public static String getFilePath_below19(Context context, Uri uri) {
		return FileUtils.getPathFromUri(context, uri);
	}
}
