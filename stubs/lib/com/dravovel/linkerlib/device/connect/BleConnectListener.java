// Stand-in for the ALK linkerlib's connection listener: connection changes and the readings of the
// connected device.
package com.dravovel.linkerlib.device.connect;

import android.bluetooth.BluetoothDevice;

import com.dravovel.linkerlib.device.glucose.BloodGlucoseData;
import com.dravovel.linkerlib.device.temperature.BodyTempData;
import com.dravovel.linkerlib.info.BleDeviceInfo;

import java.util.List;

public interface BleConnectListener {
    void onConnecting();

    void onConnected(BluetoothDevice device);

    void onConnectFailed(BluetoothDevice device, BleDeviceInfo info);

    void onDisconnecting();

    void onDisconnected(BluetoothDevice device);

    void onPowerOff();

    void onTemperatureData(BodyTempData data);

    void onGlucoseData(BloodGlucoseData data);

    void onGlucoseHistory(List<BloodGlucoseData> list);
}
