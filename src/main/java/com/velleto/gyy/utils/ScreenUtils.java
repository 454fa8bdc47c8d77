/*
 * Holds the display metrics and resources captured by init and derives sizes in pixels from them.
 * init must run before any other method, since each one reads those static fields.
 */
package com.velleto.gyy.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.velleto.gyy.R;

import java.lang.reflect.Field;

/**
 * 屏幕相关工具类
 */
public class ScreenUtils {

    private static DisplayMetrics displayMetrics;
    private static Resources resources;
    private static int keyboardHeight;

    //获取屏幕高度
    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    //dp转为像素px
    public static int dpToPx(int dps) {
        //得到屏幕的像素密度
        float density = displayMetrics.density;
        // Rounds to the nearest pixel. For example, 19 dp at density 2.625 gives 49.875 + 0.5 =
        // 50.375, which truncates to 50.
        return (int) (dps * density + 0.5f);
    }

    public static void init(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        resources = context.getResources();
        // Default keyboard height, used until KeyboardUtils measures a real one.
        keyboardHeight = context.getResources().getDimensionPixelSize(R.dimen.default_keyboard_height);
    }

    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public static int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        // The fallback used when the lookup below fails.
        int x = 0, sbar = dpToPx(19); //默认为19dp
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // Reads the int resource id of the internal status_bar_height dimen by reflection, and
            // the next line converts that id to pixels.
            x = Integer.parseInt(field.get(obj).toString());
            sbar = resources.getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }
}
