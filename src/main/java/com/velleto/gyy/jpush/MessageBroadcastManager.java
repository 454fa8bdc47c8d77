/*
 * Process-wide singleton around LocalBroadcastManager: intents sent through it reach only
 * receivers registered through it inside this app. The push receiver sends custom messages through
 * it.
 */
package com.velleto.gyy.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内推送消息广播（只在本应用内收发）
 */
public class MessageBroadcastManager {
    private static MessageBroadcastManager instance;
    private final LocalBroadcastManager localBroadcastManager;

    private MessageBroadcastManager(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * synchronized so two threads cannot create two instances; the application context is kept so
     * that the static field holds no Activity.
     */
    public static synchronized MessageBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        localBroadcastManager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return localBroadcastManager.sendBroadcast(intent);
    }
}
