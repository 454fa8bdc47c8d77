// Stand-in for the ALK linkerlib's scanner. A scan reports every stand-in device in range that is not
// connected (device.connect.AlkDevice) one second after it starts and then every second, until it is
// stopped or times out after the given number of seconds; starting a scan while one runs changes
// nothing. init resets the scanner. Callbacks arrive on the main thread.
package com.dravovel.linkerlib.scan;

import android.content.Context;
import android.os.Handler;

import com.dravovel.linkerlib.device.connect.AlkDevice;
import com.dravovel.linkerlib.scan.listener.BleScanListener;

public class BleScanner {
    private static final long REPORT_INTERVAL = 1000L;
    private static BleScanner instance;
    private BleScanListener listener;
    private Handler handler;
    private boolean scanning;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            for (AlkDevice device : AlkDevice.inRange()) {
                if (!scanning) return;
                if (device.isConnected()) continue;
                listener.onDeviceFound(device.getScanResult().getDevice());
                listener.onScanResult(device.getScanResult());
            }
            if (scanning) {
                handler.removeCallbacks(report);
                handler.postDelayed(report, REPORT_INTERVAL);
            }
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            scanning = false;
            handler.removeCallbacks(report);
            listener.onScanTimeout();
        }
    };

    public static synchronized BleScanner getInstance() {
        if (instance == null) {
            instance = new BleScanner();
        }
        return instance;
    }

    public void init(Context context) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        scanning = false;
        handler = new Handler(context.getMainLooper());
    }

    public void setScanListener(BleScanListener listener) {
        this.listener = listener;
    }

    public void startScan(long timeoutSeconds) {
        if (scanning) return;
        scanning = true;
        listener.onScanStarted();
        handler.postDelayed(report, REPORT_INTERVAL);
        handler.postDelayed(timeout, timeoutSeconds * 1000L);
    }

    public void stopScan() {
        if (!scanning) return;
        scanning = false;
        handler.removeCallbacks(report);
        handler.removeCallbacks(timeout);
        listener.onScanStopped();
    }
}
