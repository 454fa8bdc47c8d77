// Stand-in ALK device, not part of the linkerlib: a glucose meter or a thermometer that a run or test
// places in range of the stand-in BleScanner. Readings of the connected device reach the connect
// listener; a glucose meter that is not connected keeps its readings and sends them as its history on
// the next connection, a thermometer's reading is lost.
package com.dravovel.linkerlib.device.connect;

import android.bluetooth.BluetoothAdapter;

import com.dravovel.linkerlib.device.glucose.BloodGlucoseData;
import com.dravovel.linkerlib.device.temperature.BodyTempData;
import com.dravovel.linkerlib.info.BleDeviceInfo;
import com.dravovel.linkerlib.scan.result.ScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlkDevice {
    public static final int GLUCOSE_METER = 1;
    public static final int THERMOMETER = 2;
    private static final List<AlkDevice> inRange = new CopyOnWriteArrayList<>();
    private final ScanResult scanResult;
    private final List<BloodGlucoseData> history = new ArrayList<>();

    public AlkDevice(int type, String address) {
        scanResult = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), new BleDeviceInfo(type));
    }

    public static List<AlkDevice> inRange() {
        return inRange;
    }

    static AlkDevice find(String address) {
        for (AlkDevice device : inRange) {
            if (device.getAddress().equals(address)) return device;
        }
        return null;
    }

    public void placeInRange() {
        if (!inRange.contains(this)) inRange.add(this);
    }

    public void takeOutOfRange() {
        inRange.remove(this);
    }

    public String getAddress() {
        return scanResult.getDevice().getAddress();
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public boolean isConnected() {
        return BleConnector.instance != null && BleConnector.instance.device == this;
    }

    public void measureTemperature(String value, int statusCode) {
        final BodyTempData data = new BodyTempData(value, statusCode);
        if (!isConnected()) return;
        BleConnector.instance.handler.post(new Runnable() {
            @Override
            public void run() {
                BleConnector.instance.listener.onTemperatureData(data);
            }
        });
    }

    public void measureGlucose(String value, String time) {
        final BloodGlucoseData data = new BloodGlucoseData(value, time);
        if (!isConnected()) {
            history.add(data);
            return;
        }
        BleConnector.instance.handler.post(new Runnable() {
            @Override
            public void run() {
                BleConnector.instance.listener.onGlucoseData(data);
            }
        });
    }

    void sendHistory() {
        if (history.isEmpty()) return;
        final List<BloodGlucoseData> sent = new ArrayList<>(history);
        history.clear();
        BleConnector.instance.handler.post(new Runnable() {
            @Override
            public void run() {
                BleConnector.instance.listener.onGlucoseHistory(sent);
            }
        });
    }
}
