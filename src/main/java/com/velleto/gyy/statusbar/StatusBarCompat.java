/*
 * Chooses a status-bar implementation by API level and passes it the colour together with a
 * dark-icon flag.
 */
package com.velleto.gyy.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;

/**
 * Picks the implementation for the running API level; below Lollipop the status bar is left as it
 * is. A light colour gets dark icons (API 23 and up).
 */
public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int color) {
        IStatusBar impl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            impl = new StatusBarMImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            impl = new StatusBarLollipopImpl();
        } else {
            return;
        }
        // Luminance above 0.5 counts as light, so white (1.0) asks for dark icons and black (0.0)
        // does not.
        impl.setStatusBarColor(activity.getWindow(), color, ColorUtils.calculateLuminance(color) > 0.5);
    }
}
