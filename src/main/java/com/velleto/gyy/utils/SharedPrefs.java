/*
 * Stores login state in the private xlyh_user preferences: a token and a member flag kept as a
 * string. Every write uses commit, which finishes on disk before returning and blocks the calling
 * thread meanwhile.
 */
package com.velleto.gyy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnolor.android.shecaresdk.SpUtils;

/**
 * 登录信息的本地存储
 */
public class SharedPrefs {
    private static final String PREFS_NAME = "xlyh_user";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MEMBER = "is_member_login";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveToken(Context context, String token) {
        prefs(context).edit().putString(KEY_TOKEN, token).commit();
    }

    public static String getToken(Context context) {
        // Empty string when no token was saved or after clearUserInfo.
        return prefs(context).getString(KEY_TOKEN, "");
    }

    public static void saveMemberStatus(Context context, String is_member_login) {
        prefs(context).edit().putString(KEY_MEMBER, is_member_login).commit();
    }

    /**
     * is_member_login 为 "1" 时是会员
     */
    public static boolean isMember(Context context) {
        // Any value other than "1", including a missing one, reads as not a member.
        return "1".equals(prefs(context).getString(KEY_MEMBER, ""));
    }

    /**
     * 退出登录：清除token和会员状态
     */
    public static void clearUserInfo(Context context) {
        prefs(context).edit().remove(KEY_TOKEN).remove(KEY_MEMBER).commit();
    }

    /**
     * 解绑体温计后清除体温计SDK保存的设备地址
     */
    public static void clearBluetooth(Context context) {
        // Works on the separate shecareSdk preference file and removes only the key named by the
        // SDK's SpUtils.ADDRESS, not this package's SpUtils.
        context.getSharedPreferences("shecareSdk", Context.MODE_PRIVATE).edit().remove(SpUtils.ADDRESS).commit();
    }
}
