/*
 * BindManager forwards service events to these methods, and only while a callback is set on it.
 */
package com.velleto.gyy.alkBluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 绑定页面接收爱立康设备消息的回调；deviceId为null表示绑定失败，msg为失败原因
 */
public interface BindCallback {
    void onStatusChanged(String status);

    void onDeviceFound(BluetoothDevice device);

    void onBindResult(String deviceId, String msg);

    void showBindMessage(String msg);

    void onBindStarted();
}
