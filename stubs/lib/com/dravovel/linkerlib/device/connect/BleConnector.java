// Stand-in for the ALK linkerlib's connector: holds one connection to a stand-in device in range
// (AlkDevice); a glucose meter sends the readings it kept as its history when it connects. Callbacks
// arrive on the main thread.
package com.dravovel.linkerlib.device.connect;

import android.content.Context;
import android.os.Handler;

import com.dravovel.linkerlib.scan.result.ScanResult;

public class BleConnector {
    static BleConnector instance;
    Handler handler;
    BleConnectListener listener;
    AlkDevice device;

    public static synchronized BleConnector getInstance(Context context) {
        if (instance == null) {
            instance = new BleConnector();
            instance.handler = new Handler(context.getMainLooper());
        }
        return instance;
    }

    public void setConnectListener(BleConnectListener listener) {
        this.listener = listener;
    }

    public void connect(final ScanResult result) {
        listener.onConnecting();
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlkDevice target = AlkDevice.find(result.getDevice().getAddress());
                if (target == null) {
                    listener.onConnectFailed(result.getDevice(), result.getDeviceInfo());
                    return;
                }
                device = target;
                listener.onConnected(result.getDevice());
                target.sendHistory();
            }
        });
    }

    public void disconnect() {
        if (device == null) return;
        final AlkDevice lost = device;
        device = null;
        listener.onDisconnecting();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(lost.getScanResult().getDevice());
            }
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        device = null;
        listener = null;
    }
}
