/*
 * Contract for colouring a window's status bar and choosing icon shade.
 */
package com.velleto.gyy.statusbar;

import android.view.Window;

interface IStatusBar {
    void setStatusBarColor(Window window, int color, boolean lightStatusBar);
}
