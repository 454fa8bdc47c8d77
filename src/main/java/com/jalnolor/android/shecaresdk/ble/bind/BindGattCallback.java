/*
 * Runs a one-shot bind of a thermometer over GATT. Once connected it discovers services, finds the
 * firmware-version characteristic and asks to read it. The version read back, together with the
 * device's MAC address, goes into a bind request to the server. Whatever the server answers, the
 * listener is told and the link is disconnected, and the disconnect callback then closes the GATT
 * client. The only state kept between callbacks is the listener and the version characteristic
 * found during discovery.
 */
package com.jalnolor.android.shecaresdk.ble.bind;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.jalnolor.android.shecaresdk.ble.utils.BleParam;
import com.jalnolor.android.shecaresdk.ble.utils.BleUtils;
import com.jalnolor.android.shecaresdk.databean.net.req.BindDevice;
import com.jalnolor.android.shecaresdk.databean.net.resp.BindDeviceResp;
import com.jalnolor.android.shecaresdk.net.HttpClients;
import com.jalnolor.android.shecaresdk.net.OnCallBack;

import java.util.List;

/**
 * Reads the firmware version of the thermometer and binds the device on the server.
 */

public class BindGattCallback extends BluetoothGattCallback{
    /**
     * May be null; every use checks it first, so the server bind still happens without anyone
     * being told.
     */
    public OnBindListener listener;

    /**
     * Set during service discovery and handed to the firmware read request.
     */
    private BluetoothGattCharacteristic versionGattCharacteristic;

    public BindGattCallback(OnBindListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        if (BleParam.FIRMWAREVERSION_CHAR_UUID.equals(characteristic.getUuid().toString())) {
            //firmware version 固件版本号
            final String version = BleUtils.getFirmVer(characteristic.getValue());
            // Read once so the same address goes to the server and to the listener.
            final String address = gatt.getDevice().getAddress();
            Log.i("ble_bind", "成功获取版本号 = " + version);
            HttpClients.bindDevice(new BindDevice(version, address, 1), new OnCallBack<BindDeviceResp>() {
                @Override
                public void onSuccess(BindDeviceResp bindDeviceResp) {
                    Log.i("ble_bind", " 200 绑定成功");
                    if (listener != null) {
                        listener.bindSuccess(version, address);
                    }
                    // Disconnecting makes onConnectionStateChange report STATE_DISCONNECTED, which
                    // closes the GATT client.
                    gatt.disconnect();
                }

                @Override
                public void onFailure(int code, String msg) {
                    Log.i("ble_bind", code + msg);
                    if (listener != null) {
                        // 407 is treated as a successful bind
                        if (code == 407) {
                            listener.bindSuccess(version, address);
                        } else {
                            listener.bindFailure(code, msg);
                        }
                    }
                    // The link is dropped on failure too, so every server answer ends the session.
                    gatt.disconnect();
                }
            });
        }

    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Discovery starts the bind chain; its result arrives in onServicesDiscovered.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i("ble_bind", "断开连接");
            // After close this BluetoothGatt cannot be reused, so a later bind needs a fresh
            // connection.
            gatt.close();
        }
    }


    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.i("ble", "onServicesDiscovered");
        List<BluetoothGattService> gattServices = gatt.getServices();
        // Every characteristic of every service is checked; if several match the version UUID, the
        // last one found is kept.
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> charas = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic chara : charas) {
                String uuid = chara.getUuid().toString();
                if (BleParam.FIRMWAREVERSION_CHAR_UUID.equals(uuid)) {
                    versionGattCharacteristic = chara;
                }
            }
        }
        Log.i("ble_bind", "获取设备版本号");
        // The value comes back asynchronously in onCharacteristicRead, which then calls the
        // server.
        BleUtils.requestFirmVer(gatt, versionGattCharacteristic);
    }
}
