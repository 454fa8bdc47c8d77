/*
 * Callback handed the device a Scanner scan has accepted.
 */
package com.jalnolor.android.shecaresdk.ble.scan;

import android.bluetooth.BluetoothDevice;

/**
 * device scanner interface
 */
public interface OnScanCallback {
    void onScannerResult(BluetoothDevice device);

}
