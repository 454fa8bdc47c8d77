package com.velleto.gyy.statusbar;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Window;

/**
 * This is a lint-only annotation, so callers must confirm API 23 or higher before using this
 * class.
 */
@TargetApi(Build.VERSION_CODES.M)
class StatusBarMImpl implements IStatusBar{
    @Override
    public void setStatusBarColor(Window window, int color, boolean lightStatusBar) {
    }
}
