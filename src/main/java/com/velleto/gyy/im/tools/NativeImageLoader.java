/*
 * Process-wide singleton that keeps user avatars in an LRU memory cache keyed by user name. An
 * avatar enters the cache either straight from a file path or after JMessage returns the user's
 * info with an avatar file. getBitmapFromMemCache reads it back and gives null for anything that
 * was never cached or has been evicted.
 */
package com.velleto.gyy.im.tools;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;

import java.io.File;

/**
 * 会话列表的头像内存缓存，按用户名存取
 */
public class NativeImageLoader {

	private static NativeImageLoader instance;
	private final LruCache<String, Bitmap> memoryCache;

	private NativeImageLoader() {
		// The budget is one eighth of the heap limit in bytes, and sizeOf counts bitmap bytes to
		// match; e.g. a 256 MB heap allows 32 MB of avatars.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized NativeImageLoader getInstance() {
		if (instance == null) {
			instance = new NativeImageLoader();
		}
		return instance;
	}

	public Bitmap getBitmapFromMemCache(String userName) {
		return memoryCache.get(userName);
	}

	public void putUserAvatar(String userName, String path, int size) {
		Bitmap bitmap = BitmapLoader.getBitmapFromFile(path, size, size);
		if (bitmap != null) {
			memoryCache.put(userName, bitmap);
		}
	}

	/**
	 * 取用户信息，有头像时读入缓存；status为0表示取到了用户信息
	 */
	public void setAvatarCache(final String userName, final int size, final CacheAvatarCallBack callBack) {
		JMessageClient.getUserInfo(userName, new GetUserInfoCallback() {
			@Override
			public void gotResult(int status, String desc, UserInfo info) {
				if (status == 0) {
					File file = info.getAvatarFile();
					if (file != null && file.exists()) {
						putUserAvatar(userName, file.getAbsolutePath(), size);
					}
				}
				// The callback runs for every status, including failures and users who have no
				// avatar file.
				callBack.onCacheAvatarCallBack(status);
			}
		});
	}

	public interface CacheAvatarCallBack {
		void onCacheAvatarCallBack(int status);
	}
}
