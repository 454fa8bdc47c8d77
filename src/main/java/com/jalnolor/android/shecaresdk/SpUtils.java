/*
 * Wraps one private SharedPreferences file named "shecareSdk" in a lazily created instance.
 * Missing keys read as false or null. Writes use commit, which stores synchronously and blocks the
 * calling thread. ADDRESS holds the bound MAC address, and UPLOAD_DATA is a prefix joined with the
 * user id.
 */
package com.jalnolor.android.shecaresdk;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    public static final String ADDRESS = "address";
    private static SpUtils spUtils;
    private SharedPreferences sp;
    public static final String UPLOAD_DATA = "uploadData";

    private SpUtils() {
        // Needs ShecareSdk.init first, or getContext is null.
        this.sp = ShecareSdk.getContext().getSharedPreferences("shecareSdk", Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance() {
        if (spUtils == null) {
            spUtils = new SpUtils();
        }
        return spUtils;
    }

    public boolean getBoolean(String key) {
        return this.sp.getBoolean(key, false);
    }

    public String getString(String key) {
        return this.sp.getString(key, null);
    }

    public void put(String key, String value) {
        this.sp.edit().putString(key, value).commit();
    }

    public void put(String key, boolean value) {
        this.sp.edit().putBoolean(key, value).commit();
    }
}
