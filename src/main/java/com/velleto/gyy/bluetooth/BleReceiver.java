/*
 * Acts only on adapter state-change broadcasts. Turning off is just logged; turning on posts
 * EventMessage(1) on EventBus's default bus. Intermediate states such as turning on or turning off
 * do nothing.
 */
package com.velleto.gyy.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velleto.gyy.bean.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听蓝牙开关，蓝牙打开后发出bleON为1的EventMessage
 */
public class BleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // The Integer.MIN_VALUE default matches neither STATE_OFF nor STATE_ON, so a broadcast
            // without the extra has no effect.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            if (state == BluetoothAdapter.STATE_OFF) {
                Log.i("xlyh", "蓝牙关闭");
            } else if (state == BluetoothAdapter.STATE_ON) {
                Log.i("xlyh", "蓝牙打开");
                EventBus.getDefault().post(new EventMessage(1));
            }
        }
    }
}
