/*
 * Hands the JPush registration ID to the page by calling the named function with {"regId": id}.
 */
package com.velleto.gyy.web_plugin;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.jpush.android.api.JPushInterface;

import com.velleto.gyy.activity.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 registerId
 */

public class JPushPlugin extends Activity {
    private WebViewActivity webActivity;
    public JPushPlugin(WebViewActivity webActivity) {
        this.webActivity = webActivity;
    }

    @JavascriptInterface
    public void getRegistrationID(String address) {
        Log.i("xlyh", address);
        String rid  = JPushInterface.getRegistrationID(webActivity);
        // An empty ID sends no callback, so the page cannot count on an answer.
        if (!rid.equals("")) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("regId" , rid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webActivity.callJavascript( address , obj.toString());
        }
    }
}
