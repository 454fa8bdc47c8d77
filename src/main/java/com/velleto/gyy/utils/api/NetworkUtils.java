package com.velleto.gyy.utils.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtils {
    /**
     * Needs a Context that can reach system services. Returns true only when an active network
     * exists and reports itself available, and logs the result either way.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);//获取网络连接管理
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();//获取活动网络连接信息
        //判断网络连接否可以用
        // without an active network networkinfo is null and the call below lands in the catch
        boolean available;
        try {
            available = networkinfo.isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (available) {
            Log.i("通知", "当前的网络连接可用");
            return true;
        } else {
            Log.i("通知", "当前的网络连接不可用");
            return false;
        }

    }
}
