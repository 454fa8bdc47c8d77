/*
 * Lets page JavaScript ask for the current position by handing over its callback names and letting
 * the activity request permission or stop.
 */
package com.velleto.gyy.web_plugin;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.velleto.gyy.activity.WebViewActivity;

/**
 * 定位插件
 */

public class BaiduLocationPlugin extends Activity {
    private WebViewActivity webActivity;

    public BaiduLocationPlugin(WebViewActivity webActivity) {
        this.webActivity = webActivity;
    }

    @JavascriptInterface
    public void getCurrentPosition(String getCurrentPosition , String onError) {
        // Both names are stored before the permission request, so they are already set when its
        // outcome comes back.
        webActivity.setUploadCallback(getCurrentPosition);
        webActivity.setErrorCallback(onError);
        webActivity.requestLocationPermission();
    }
    @JavascriptInterface
    public void stop(){
        webActivity.stopLocation();
    }
}
