/*
 * Wraps the private xlyh_alk preferences that hold a user id; getString reads any key from the
 * same file and returns an empty string when the key is missing.
 */
package com.velleto.gyy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 爱立康设备用到的本地存储：用户id和用户类型
 */
public class SpUtils {
    private static final String PREFS_NAME = "xlyh_alk";
    private static final String KEY_USER_ID = "user_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUserId(Context context, String userId) {
        prefs(context).edit().putString(KEY_USER_ID, userId).commit();
    }

    public static String getUserId(Context context) {
        return getString(context, KEY_USER_ID);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }
}
