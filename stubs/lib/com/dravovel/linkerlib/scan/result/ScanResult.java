// Stand-in for the ALK linkerlib's scan result: the device found and what kind of device it is.
package com.dravovel.linkerlib.scan.result;

import android.bluetooth.BluetoothDevice;

import com.dravovel.linkerlib.info.BleDeviceInfo;

public class ScanResult {
    private final BluetoothDevice device;
    private final BleDeviceInfo deviceInfo;

    public ScanResult(BluetoothDevice device, BleDeviceInfo deviceInfo) {
        this.device = device;
        this.deviceInfo = deviceInfo;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public BleDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
