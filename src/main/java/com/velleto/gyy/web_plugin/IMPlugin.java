/*
 * Passes a page's chat request, as the raw chatData string, to webActivity.startChatActivity
 * without parsing it.
 */
package com.velleto.gyy.web_plugin;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.velleto.gyy.activity.WebViewActivity;

public class IMPlugin extends Activity {
    private WebViewActivity webActivity;

    public IMPlugin(WebViewActivity webActivity) {
        this.webActivity = webActivity;
    }

    @JavascriptInterface
    public void goChat(String chatData) {
        Log.i("xlyh" ,"聊天数据：" + chatData);
        webActivity.startChatActivity(chatData);
    }
}
