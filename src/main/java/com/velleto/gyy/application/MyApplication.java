/*
 * Sets up the application when it starts. onCreate sets the static instance, creates the shared
 * key-value cache and reads the channel from manifest meta-data. It then initialises the
 * ShecareSdk, JPush and Umeng libraries and registers a push notification style. Static helpers
 * give the rest of the app a Retrofit-based ApiService and the cache. putCache and popCache use
 * the map created in onCreate, so they must run after it.
 */
package com.velleto.gyy.application;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.jalnolor.android.shecaresdk.ShecareSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.velleto.gyy.R;
import com.velleto.gyy.im.application.CordovaApplication;
import com.velleto.gyy.utils.api.ApiService;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends CordovaApplication{
    public static Context instance;
    public static String channel;
    private static Map<String,Object> cache;

    private static ApiService apiService;

    /**
     * Builds a new Retrofit client on each call and stores it in apiService before returning it.
     * The base URL comes from the system property gyy.api.url, falling back to the default shown.
     * Gson converts responses, and calls are exposed as RxJava 2 types.
     */
    public static ApiService getApiService() {
        apiService = new Retrofit.Builder()
                .baseUrl(System.getProperty("gyy.api.url", "https://api.service.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
        return apiService;
    }

    /**
     * Returns the value stored under key, or null if there is none. With isRemove true the entry
     * is also deleted, so a second pop of the same key returns null.
     */
    public static Object popCache(String key, boolean isRemove){
        Object object = cache.get(key);
        if (isRemove) {
            cache.remove(key);
        }
        return object;
    }
    /**
     * Returns the string for metaKey from the application's manifest meta-data. If the package
     * lookup fails it prints the trace and returns the empty string it started with.
     */
    private String readMetaData(String metaKey) {
        ApplicationInfo appInfo;
        String msg = "";
        try {
            appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            msg = appInfo.metaData.getString(metaKey);
            Log.i("AppLog", "apk渠道信息：" + msg);
            Log.i("AppLog", "apk渠道key：" + appInfo.metaData.getString("UMENG_APPKEY"));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return msg;
    }
    public static void putCache(String key, Object v) {
        cache.put(key, v);
    }
    @Override
    public void onCreate(){
        super.onCreate();
        // The map is created here, before putCache is first used below.
        cache  = new HashMap<>();
        instance = this;
        // Prefixes the channel with "1_", so a meta-data value of "abc" gives "1_abc".
        channel = "1_"+readMetaData("UMENG_CHANNEL");
        ShecareSdk.setIsDebug(false);
        JPushInterface.setDebugMode(false);
        ShecareSdk.init(this, "YOUR_SHECARE_APP_ID", "YOUR_SHECARE_APP_SECRET");
        JPushInterface.init(this);
        UMConfigure.init(this,1,null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Seeds the cache entry "firstPush" with true every time the application process starts.
        putCache("firstPush",true);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.icon;
        builder.notificationFlags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为铃声、震动与指示灯都要
        // Registers the builder under id 1; the icon, flags and defaults set above apply to
        // notifications shown with that builder id.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

}
