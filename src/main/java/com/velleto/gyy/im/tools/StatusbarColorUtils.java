/*
 * Sets the given activity's status bar color to white through StatusBarCompat.
 */
package com.velleto.gyy.im.tools;

import android.app.Activity;
import android.graphics.Color;

import com.velleto.gyy.statusbar.StatusBarCompat;

public class StatusbarColorUtils {

	/**
	 * APP背景和状态栏融为一体
	 */
	public static void setStatusbarColor(Activity context) {
		StatusBarCompat.setStatusBarColor(context, Color.WHITE);
	}
}
