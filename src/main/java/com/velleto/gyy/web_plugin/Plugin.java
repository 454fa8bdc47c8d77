/*
 * Exposes login-related calls to page JavaScript for a WebViewActivity. It saves the token and
 * member status from a login JSON, clears stored user info and cookies on logout, and finishes the
 * activity on request. Methods marked @JavascriptInterface run on the WebView's background bridge
 * thread, not the UI thread.
 */
package com.velleto.gyy.web_plugin;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.velleto.gyy.activity.WebViewActivity;
import com.velleto.gyy.application.MyApplication;
import com.velleto.gyy.utils.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview插件类,供js调用
 */

public class Plugin extends Activity {

    WebViewActivity activity;

    public Plugin(WebViewActivity activity) {
        this.activity = activity;
    }
    /**
     * cleanData and toNative both use activity, so they need the constructor that takes a
     * WebViewActivity.
     */
    public Plugin(){}
    /**
     * 清除数据，退出登录
     */
    @JavascriptInterface
    public void cleanData() {
        Log.i("xlyh","退出清除数据");
        SharedPrefs.clearUserInfo(MyApplication.instance);
        activity.clearCookies();
    }

    /**
     * 保存登录数据
     *
     * @param obj H5登录返回的信息，JSON格式
     */
    @JavascriptInterface
    public void saveData(String obj) {
        try {
            // Both keys are required. Malformed text or a missing key throws JSONException before
            // anything is saved, so nothing is stored partially.
            JSONObject jsonObj = new JSONObject(obj);
            String token = jsonObj.getString("token");
            String is_member_login = jsonObj.getString("is_member_login");

            SharedPrefs.saveMemberStatus(MyApplication.instance,is_member_login);
            SharedPrefs.saveToken(MyApplication.instance,token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * H5调用原生方法
     *
     * @param obj 调用原生方法的信息
     */
    @JavascriptInterface
    public void toNative(String obj) {
        Log.i("xlyh", "调用原生");
        // Whatever obj contains, the call only closes the hosting activity.
        activity.finish();
    }

}
