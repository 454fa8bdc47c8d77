/*
 * Drives a sync session with a connected thermometer as a chain of GATT callbacks, where each step
 * is started by the completion of the one before. After discovery it turns on indications for the
 * temperature, ACK and unit characteristics, reads the firmware version, enables time indications,
 * writes the time, then the temperature unit, and finally requests the stored temperatures.
 * Received readings are uploaded to the server and acknowledged to the device only after the
 * upload succeeds. The characteristic fields found in discovery are shared by all later steps, and
 * the static connection state in BleManager is updated on each connect and disconnect.
 */
package com.jalnolor.android.shecaresdk.ble.connect;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.jalnolor.android.shecaresdk.ble.BleManager;
import com.jalnolor.android.shecaresdk.ble.utils.BleParam;
import com.jalnolor.android.shecaresdk.ble.utils.BleUtils;
import com.jalnolor.android.shecaresdk.databean.net.resp.UploadDataResp;
import com.jalnolor.android.shecaresdk.databean.user.Temperature;
import com.jalnolor.android.shecaresdk.net.HttpClients;
import com.jalnolor.android.shecaresdk.net.OnCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Syncs time and temperature unit with the thermometer, then receives temperatures and uploads them.
 */

public class ConnectGattCallback extends BluetoothGattCallback{


    /**
     * When null, complete readings are neither uploaded nor acknowledged to the device.
     */
    private OnReceiveDataListener listener;

    /**
     * The ACK characteristic: its indications are enabled second, and it carries both the
     * temperature request and the acknowledgement of uploaded readings.
     */
    private BluetoothGattCharacteristic powerTempCharacteristic;
    /**
     * This and the two fields below are stored during discovery and used only later in the chain,
     * once the preceding descriptor write or read has finished.
     */
    private BluetoothGattCharacteristic syncTimeCharacteristic;
    private BluetoothGattCharacteristic syncTempUnitCharacteristic;
    private BluetoothGattCharacteristic versionCharacteristic;



    public ConnectGattCallback(OnReceiveDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.i("ble_conn", "设备已经连接");
            // Shared static state, so other code can see whether this link is currently up.
            BleManager.bleConnectState = newState;
            gatt.discoverServices();

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i("ble_conn","设备已经断开");
            BleManager.bleConnectState = newState;
            // Closing releases the client; a new session needs a new connection and callback run.
            gatt.close();
        }
    }


    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.i("GattCallback","onServicesDiscovered");
        List<BluetoothGattService> gattServices = gatt.getServices();
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> charas = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic chara : charas) {
                String uuid = chara.getUuid().toString();
                // Enabling indications writes CCC descriptors, one at a time: the TEMP one here, and
                // each completed write in onDescriptorWrite starts the next step.
                if (BleParam.TEMP_CHAR_UUID.equals(uuid)) {
                    // 索引
                    BleUtils.requestIndication(gatt, chara);
                } else if (BleParam.ACK_CHAR_UUID.equals(uuid)) {
                    // Only stored here; the descriptor write for TEMP is already pending, and this
                    // characteristic's turn comes in onDescriptorWrite.
                    powerTempCharacteristic = chara;
                } else if (BleParam.TIME_SYNC_UUID.equals(uuid)) {
                    syncTimeCharacteristic = chara;
                } else if (BleParam.TEMP_UNIT_UUID.equals(uuid)) {
                    syncTempUnitCharacteristic = chara;

                } else if (BleParam.FIRMWAREVERSION_CHAR_UUID.equals(uuid)) {
                    versionCharacteristic = chara;
                }
            }
        }

    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // Indications go on for TEMP, ACK and unit in turn, then the firmware is read; the time
        // characteristic's CCC write is followed by the time write.
        if (BleParam.DESC_CCC.equals(descriptor.getUuid())) {
            Log.i("ble_conn", "requestIndication 结束!");
            // The owning characteristic's UUID tells which step just finished and so which step
            // runs next.
            String uuid = descriptor.getCharacteristic().getUuid().toString();
            if (BleParam.TEMP_CHAR_UUID.equals(uuid)) {
                //开启索引
                BleUtils.requestIndication(gatt, powerTempCharacteristic);
            } else if (BleParam.ACK_CHAR_UUID.equals(uuid)) {
                //开启索引
                BleUtils.requestIndication(gatt, syncTempUnitCharacteristic);
            } else if (BleParam.TEMP_UNIT_UUID.equals(uuid)) {
                // After the last of the three indications, the chain moves on to a firmware read
                // rather than a descriptor write.
                BleUtils.requestFirmVer(gatt, versionCharacteristic);
            } else if (BleParam.TIME_SYNC_UUID.equals(uuid)) {
                // The time is written only once its indications are on, so the device's reply can
                // arrive in onCharacteristicChanged.
                BleUtils.syncTime(gatt, syncTimeCharacteristic);
                Log.i("ble_conn", "同步时间开始");
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        if (BleParam.FIRMWAREVERSION_CHAR_UUID.equals(characteristic.getUuid().toString())) {
            String version = BleUtils.getFirmVer(characteristic.getValue());
            Log.i("ble_conn", "version + " + version);
            // The version is only logged; its arrival enables the time indications, after which
            // the time is written and its result comes back as an indication.
            BleUtils.requestIndication(gatt,syncTimeCharacteristic);
        }
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        Log.i("ble_conn", "onCharacteristicChanged");
        String uuid = characteristic.getUuid().toString();
        if (BleParam.TIME_SYNC_UUID.equals(uuid)) {
            Log.i("ble_conn", "同步时间成功 ");
            Log.i("ble_conn", "同步单位开始");
            //同步体温单位完成后等待数据传送
            BleUtils.syncTempUnit(gatt,syncTempUnitCharacteristic,true);
        } else if (BleParam.TEMP_UNIT_UUID.equals(uuid)) {
            Log.i("ble_conn", "同步单位结束");
            // If the unit reply does not report success, the chain stops here and no temperatures
            // are requested.
            boolean syncTempUnit = BleUtils.syncTempUnitSucc(characteristic.getValue());
            if (syncTempUnit) {
                Log.i("ble_conn", "同步单位成功");
                // Stored temperatures then arrive as TEMP indications handled in the branch below.
                BleUtils.requestTemp(gatt, powerTempCharacteristic);
            }
        } else if (BleParam.TEMP_CHAR_UUID.equals(uuid)) {
            // Final so the upload callback can use it for the acknowledgement count.
            final List<Temperature> recTempList = new ArrayList<Temperature>();
            // Each TEMP indication is passed in; only when this returns true are the readings
            // collected in getRecTemps turned into a list.
            boolean success = BleUtils.isTempRecComplete(gatt, powerTempCharacteristic, characteristic.getValue());
            if (success) {
                // Each map entry, a String key and a Double value, becomes one Temperature, in the
                // map's iteration order.
                for (Map.Entry<String, Double> entry : BleUtils.getRecTemps().entrySet()) {
                    recTempList.add(new Temperature(entry.getKey(), entry.getValue()));
                }
                // An empty list or a null listener skips both the upload and the acknowledgement.
                if(recTempList.size() > 0 && listener != null){
                    // acknowledge the received temperatures only after the upload succeeded
                    HttpClients.uploadTemps(gatt.getDevice().getAddress(), recTempList, new OnCallBack<UploadDataResp>() {
                        @Override
                        public void onSuccess(UploadDataResp uploadDataResp) {
                            Log.i("ble_conn", "上传体温成功 ");
                            // The acknowledgement carries the number uploaded; for example, three
                            // readings send a count of 3.
                            BleUtils.sendTempACK(gatt, powerTempCharacteristic, recTempList.size());
                            listener.onReceiverData(recTempList);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.i("ble_conn", "上传体温失败 = " + msg);
                            // No acknowledgement is written on failure; the listener only gets the
                            // server's code and message.
                            listener.onReceiverFailure(code, msg);
                        }
                    });
                }
            }
        }
    }


}
