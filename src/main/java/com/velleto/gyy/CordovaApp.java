/*
 * Cordova activity that loads the configured launch URL, publishes its web view through a static
 * field, and runs a static Pedometer from onCreate until onDestroy.
 */
package com.velleto.gyy;

import android.os.Bundle;

import com.velleto.gyy.sensor.Pedometer;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

/**
 * 旧版的Cordova页面：加载config.xml中的启动页，插件通过它调用原生功能
 */
public class CordovaApp extends CordovaActivity {
    private static CordovaWebView webView;
    public static Pedometer pedometer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
        // Static, so getAppView returns the latest activity's view and null before any onCreate.
        webView = appView;
        pedometer = new Pedometer(this);
        pedometer.start();
    }

    public static CordovaWebView getAppView() {
        return webView;
    }

    @Override
    public void onDestroy() {
        pedometer.stop();
        super.onDestroy();
    }
}
