// Stand-in for Umeng's common SDK set-up: nothing to configure without the analytics service.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
