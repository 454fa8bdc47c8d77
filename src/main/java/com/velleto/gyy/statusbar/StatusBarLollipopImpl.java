package com.velleto.gyy.statusbar;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * TargetApi only silences lint, so callers must check the SDK is at least Lollipop.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class StatusBarLollipopImpl {
}
