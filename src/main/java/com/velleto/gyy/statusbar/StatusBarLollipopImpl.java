package com.velleto.gyy.statusbar;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * TargetApi only silences lint, so callers must check the SDK is at least Lollipop. Lollipop has
 * no dark status bar icons, so lightStatusBar changes nothing here.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class StatusBarLollipopImpl implements IStatusBar {
    @Override
    public void setStatusBarColor(Window window, int color, boolean lightStatusBar) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
