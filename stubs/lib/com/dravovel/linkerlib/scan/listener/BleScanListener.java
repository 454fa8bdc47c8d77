// Stand-in for the ALK linkerlib's scan listener.
package com.dravovel.linkerlib.scan.listener;

import android.bluetooth.BluetoothDevice;

import com.dravovel.linkerlib.scan.result.ScanResult;

public interface BleScanListener {
    void onScanStarted();

    void onScanStopped();

    void onScanResult(ScanResult result);

    void onScanTimeout();

    void onDeviceFound(BluetoothDevice device);
}
