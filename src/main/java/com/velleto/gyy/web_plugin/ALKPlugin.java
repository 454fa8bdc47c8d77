/*
 * Exposes methods to the JavaScript of a WebViewActivity page and turns each call into an action
 * on that activity or on the BindManager singleton. Binding and connecting first store the given
 * user id on the activity. Binding then launches a binding screen for a result, and connecting
 * asks BindManager to connect to an address. Disconnect and unbind hand off to the activity.
 */
package com.velleto.gyy.web_plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.velleto.gyy.activity.BindBthActivity;
import com.velleto.gyy.activity.BindBthBGMActivity;
import com.velleto.gyy.activity.WebViewActivity;
import com.velleto.gyy.alkBluetooth.BindManager;

/**
 * JavaScript bridge that lets the web page bind, connect, disconnect and unbind Bluetooth devices.
 */
public class ALKPlugin extends Activity {
    /**
     * Set once in the constructor, and every bridge method dereferences it.
     */
    private WebViewActivity webViewActivity;

    public ALKPlugin(WebViewActivity webViewActivity) {
        this.webViewActivity = webViewActivity;
    }

    @JavascriptInterface
    public void bindBlueTooth(String tagId, String u_id) {
        webViewActivity.setUserId(u_id);
        // A tagId of "0" opens BindBthActivity, and any other integer, such as "1" or "7", opens
        // BindBthBGMActivity. A non-integer throws NumberFormatException before either screen
        // starts, but only after the user id has already been set.
        if (Integer.parseInt(tagId) == 0) {
            Log.i("xlyh", "绑定体温计");
            Intent btIntent = new Intent(webViewActivity, BindBthActivity.class);
            btIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Both branches use request code 101, so the activity's result handler cannot tell
            // which screen returned from the code alone.
            webViewActivity.startActivityForResult(btIntent, 101);
        } else {
            Log.i("xlyh", "绑定血糖仪");
            Intent btIntent = new Intent(webViewActivity, BindBthBGMActivity.class);
            btIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            webViewActivity.startActivityForResult(btIntent, 101);
        }
    }

    @JavascriptInterface
    public void connectBlueTooth(String name, String address, String u_id) {
        Log.i("xlyh", "连接爱立康：" + name + ">>>" + address);
        webViewActivity.setUserId(u_id);
        BindManager.getInstance().connectDevice(address);
    }

    @JavascriptInterface
    public void disconnect() {
        Log.i("xlyh", "web插件断开连接");
        webViewActivity.disconnectDevice();
    }

    @JavascriptInterface
    public void unbind(String deviceId) {

        Log.i("xlyh", "解绑设备》》》" + deviceId);
        // The id is parsed before the activity is touched, so a non-numeric deviceId throws
        // NumberFormatException and nothing is unbound.
        int intDeviceId = Integer.parseInt(deviceId);

        webViewActivity.unbindDevice(intDeviceId);
    }

}
