/*
 * Picks the API base URL and the curve page prefix, using the test pair whenever
 * ShecareSdk.isDebug is set.
 */
package com.jalnolor.android.shecaresdk.net;

import com.jalnolor.android.shecaresdk.ShecareSdk;

public class UrlContent {

    /**
     * Each release value can be overridden by a JVM system property, which is read once when the
     * class loads.
     */
    private static final String BASE_URL = System.getProperty("shecare.url", "http://203.0.113.10:8080/");
    private static final String CURVE = System.getProperty("shecare.curve", "http://cdn.curve-host.example/saas/zhexian.html?");

    private static final String TEST_BASE_URL = "http://203.0.113.20:15000/";
    private static final String TEST_CURVE = "http://cdn.curve-host.example/saasTest/zhexian.html?";

    public static String getBaseUrl() {

        return ShecareSdk.isDebug ? TEST_BASE_URL : BASE_URL;
    }

    public static String getBaseCurve() {

        return ShecareSdk.isDebug ? TEST_CURVE : CURVE;
    }

}
