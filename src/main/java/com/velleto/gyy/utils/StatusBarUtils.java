/*
 * Sets a white status bar, which StatusBarCompat pairs with dark icons on API 23 and up.
 */
package com.velleto.gyy.utils;

import android.app.Activity;
import android.graphics.Color;

import com.velleto.gyy.statusbar.StatusBarCompat;

/**
 * 状态栏：白底黑字
 */
public class StatusBarUtils {

    public static void setStatusBarDarkMode(Activity activity) {
        StatusBarCompat.setStatusBarColor(activity, Color.WHITE);
    }
}
