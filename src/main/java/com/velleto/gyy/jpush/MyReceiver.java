/*
 * Handles push broadcasts of two kinds. A custom message is re-sent as a local broadcast, but only
 * while HomeActivity.isResumed is true; otherwise it is dropped. When the user opens a
 * notification, its extras JSON is parsed for eventType and referId. These go to the static
 * PushMessageListener that the app sets beforehand. Any other action is ignored.
 */
package com.velleto.gyy.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velleto.gyy.activity.HomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送广播接收器：自定义消息转给首页显示，点击通知后交给推送监听打开页面
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Static so that a listener set once reaches every receiver instance the system creates; when
     * it is null, opened notifications are parsed but not acted on.
     */
    private static PushMessageListener pushMessageListener;

    public interface PushMessageListener {
        void onPushMessage(String eventType, int referId);
    }

    public static void setPushMessageListener(PushMessageListener listener) {
        pushMessageListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.i("xlyh", "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.i("xlyh", "用户点击打开了通知: " + bundle.getString(JPushInterface.EXTRA_ALERT));
            openNotification(bundle);
        }
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        if (HomeActivity.isResumed) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            // Blank extras are left off, so receivers find no extras key rather than an empty
            // string.
            if (!PushExtrasUtils.isEmpty(extras)) {
                msgIntent.putExtra("extras", extras);
            }
            MessageBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }

    private void openNotification(Bundle bundle) {
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            JSONObject json = new JSONObject(extras);
            // A missing eventType throws into the catch; referId becomes 0 when it is absent or
            // not a number.
            String eventType = json.getString("eventType");
            int referId = json.optInt("referId");
            if (pushMessageListener != null) {
                pushMessageListener.onPushMessage(eventType, referId);
            }
        } catch (JSONException e) {
            Log.i("xlyh", "通知附加字段解析失败：" + extras);
        }
    }
}
