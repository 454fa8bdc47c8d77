package com.velleto.gyy.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.velleto.gyy.CordovaApp;
import com.velleto.gyy.ServerTest;
import com.velleto.gyy.im.application.CordovaApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CordovaAppTest extends ServerTest {

    @Test
    public void startsAndFindsEveryPlugin() {
        CordovaApp app = Robolectric.buildActivity(CordovaApp.class).setup().get();
        WebView view = (WebView) CordovaApp.getAppView().getView();
        assertEquals(CordovaApplication.DOMAINS, shadowOf(view).getLastLoadedUrl());
        for (String name : new String[] {"IMPlugin", "ClockPlugin", "SensorPlugin", "JPushPlugin", "LoginPluginWX", "Pgwxpay"}) {
            assertNotNull(name, CordovaApp.getAppView().getPluginManager().getPlugin(name));
        }
    }
}
