/*
 * Finds a thermometer by BLE scan and hands the first accepted device to an OnScanCallback. On
 * Android 5.0 and later it uses the BluetoothLeScanner with a filter on the thermometer service
 * UUID and, when one is given, the MAC address. On older versions it uses the adapter's legacy
 * scan by service UUIDs and checks the address itself. Either path stops scanning on the first
 * accepted result. One lazily created instance keeps the target address and callback from the
 * latest startScan call, and both scan callbacks read them.
 */
package com.jalnolor.android.shecaresdk.ble.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.jalnolor.android.shecaresdk.ble.BleManager;
import com.jalnolor.android.shecaresdk.ble.utils.BleParam;

import java.util.ArrayList;
import java.util.List;

public class Scanner {
    private static Scanner scanner;
    /**
     * A null address accepts any device the scan reports; otherwise the legacy callback needs an
     * exact string match.
     */
    private String macAddress;
    private OnScanCallback onScanCallback;

    /**
     * LeScanCallback
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.e("BLE", "发现设备：name = " + device.getName() + "; address = " + device.getAddress());

            // For example, with macAddress null the first thermometer reported is taken; with an
            // address set, other devices are only logged and scanning continues.
            if ((macAddress != null && macAddress.equals(device.getAddress())) || macAddress == null) {

                // Stopping before reporting ends the scan on the first accepted device.
                BleManager.getBleManager().getBleAdapter().stopLeScan(leScanCallback);

                if (onScanCallback != null && device != null) {
                    onScanCallback.onScannerResult(device);
                }
            }
        }
    };

    /**
     * ScanCallback
     */
    private ScanCallback scanCallback  = new ScanCallback() {
        @TargetApi(21)
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // The scan is stopped on the first result, since the filter has already limited it to
            // the service UUID and, if given, the address.
            BleManager.getBleManager().getBleScanner().stopScan(scanCallback);

            BluetoothDevice device = result.getDevice();
            Log.i("BLE", "发现设备：name = " + device.getName() + "; address = " + device.getAddress());

            if(onScanCallback != null){
                onScanCallback.onScannerResult(device);
            }

        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // A failure is only logged; the OnScanCallback is not told.
            Log.e("BLE", "扫描失败: " + errorCode);
        }
    };

    /**
     * private constructor
     */
    private Scanner() {
    }

    /**
     * get the Scanner instance
     *
     * @return the Scanner instance
     */
    public static Scanner getScanner() {
        // Created lazily; the second check under the class lock keeps two threads from each making
        // an instance.
        if (scanner == null) {
            synchronized (Scanner.class){
                if(scanner == null){
                    scanner = new Scanner();
                }
            }
        }
        return scanner;
    }

    /**
     * 开始扫描
     * @param macAddress
     */
    public void startScan(String macAddress, OnScanCallback onScanCallback) {

        // Each call overwrites the target and callback from any earlier call; the scan callbacks
        // read these fields.
        this.macAddress = macAddress;
        this.onScanCallback = onScanCallback;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ScanFilter> filterList = new ArrayList<ScanFilter>();
            ScanFilter.Builder builder = new ScanFilter.Builder();
            builder.setServiceUuid(ParcelUuid.fromString(BleParam.BLE_THERMOMETER_SERVICE_UUID));

            // With a null or empty address only the service filter applies, so the first
            // thermometer found is reported.
            if(!TextUtils.isEmpty(macAddress)){
                builder.setDeviceAddress(macAddress);
            }

            ScanFilter sf = builder.build();
            filterList.add(sf);
            ScanSettings settings = new ScanSettings.Builder().build();

            BleManager.getBleManager().getBleScanner().startScan(filterList, settings, scanCallback);
        } else {
            // The legacy scan filters only by service UUIDs; the address check happens in
            // onLeScan.
            BleManager.getBleManager().getBleAdapter().startLeScan(BleParam.TEMPER_SERVICEUUIDS, leScanCallback);
        }

    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        // Stopping needs the same callback object that started the scan, which is why both
        // callbacks are held in fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(BleManager.getBleManager().getBleScanner() != null){
                BleManager.getBleManager().getBleScanner().stopScan(scanCallback);
            }

        } else {
            BleManager.getBleManager().getBleAdapter().stopLeScan(leScanCallback);
        }
    }
}
