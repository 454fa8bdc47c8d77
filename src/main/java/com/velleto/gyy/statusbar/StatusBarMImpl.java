/*
 * Colours a window's status bar and switches between dark and light icons by setting or clearing
 * only the light-status-bar visibility bit.
 */
package com.velleto.gyy.statusbar;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

@TargetApi(Build.VERSION_CODES.M)
class StatusBarMImpl implements IStatusBar{
    @Override
    public void setStatusBarColor(Window window, int color, boolean lightStatusBar) {
        // The colour set below shows only with translucent status cleared and bar backgrounds
        // drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decorView = window.getDecorView();
        // Starts from the current flags so every other visibility bit is kept.
        int vis = decorView.getSystemUiVisibility();
        if (lightStatusBar) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(vis);
    }
}
