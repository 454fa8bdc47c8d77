/*
 * Runs the GATT step sequence for one device connection, with each step started from the callback
 * that reports the previous one finished. On connect it discovers services and keeps the matching
 * characteristics. It then enables indications one characteristic at a time and reads the firmware
 * version. From there it either registers the device with the server (bind channel) or syncs time
 * and unit, collects temperature records, uploads them and acknowledges them to the device
 * (connect channel). The singleton's fields hold the characteristics and channel across callbacks,
 * and connection changes are written to the static state in BleManager.
 */
package com.jalnolor.android.shecaresdk.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.jalnolor.android.shecaresdk.OnDataListener;
import com.jalnolor.android.shecaresdk.ble.utils.BleParam;
import com.jalnolor.android.shecaresdk.ble.utils.BleUtils;
import com.jalnolor.android.shecaresdk.databean.ReceiveData;
import com.jalnolor.android.shecaresdk.databean.net.req.BindDevice;
import com.jalnolor.android.shecaresdk.databean.net.resp.BindDeviceResp;
import com.jalnolor.android.shecaresdk.databean.net.resp.UploadDataResp;
import com.jalnolor.android.shecaresdk.databean.user.Temperature;
import com.jalnolor.android.shecaresdk.net.HttpClients;
import com.jalnolor.android.shecaresdk.net.OnCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 连接回调管理器
 */
public class BleGattCallback extends BluetoothGattCallback {

    /**
     * 蓝牙连接渠道
     */
    public static final int CONNECT_CHANNEL = 0;
    /**
     * 手动绑定渠道
     */
    public static final int BIND_CHANNEL = 1;

    /**
     * Single shared instance, so the stored characteristics and the channel carry over from one
     * connection to the next until overwritten.
     */
    private static BleGattCallback instance;
    /**
     * Picks the branch taken once the firmware version has been read: BIND_CHANNEL registers the
     * device over HTTP, and any other value continues with time sync.
     */
    private int channel = CONNECT_CHANNEL;
    private OnDataListener dataListener;
    /**
     * These four are filled in onServicesDiscovered and read by later callbacks, so each stays
     * null until discovery has seen its UUID.
     */
    private BluetoothGattCharacteristic syncTimeCharacteristic;
    /**
     * Holds the characteristic matched by ACK_CHAR_UUID; it is used for the indication enable, the
     * temperature request and the record acknowledgement.
     */
    private BluetoothGattCharacteristic powerTempCharacteristic;
    private BluetoothGattCharacteristic versionCharacteristic;
    private BluetoothGattCharacteristic syncTempUnitCharacteristic;

    private BleGattCallback(OnDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Only the listener passed on the first call is stored; later calls return the existing
     * instance and do not use their argument.
     */
    public static BleGattCallback getInstance(OnDataListener dataListener) {
        if (instance == null) {
            synchronized (BleGattCallback.class) {
                if (instance == null) {
                    instance = new BleGattCallback(dataListener);
                }
            }
        }
        return instance;
    }

    /**
     * Indications drive the connect path: the time-sync reply triggers the unit write, a good unit
     * reply triggers the temperature request, and temperature packets are gathered until the
     * record set is complete.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        Log.i("GattCallback", "onCharacteristicChanged");
        String uuidStr = characteristic.getUuid().toString();
        if (BleParam.TIME_SYNC_UUID.equals(uuidStr)) {
            Log.i("Ble", "同步时间成功 ");
            BleUtils.syncTempUnit(gatt, syncTempUnitCharacteristic, true);
        } else if (BleParam.TEMP_UNIT_UUID.equals(uuidStr)) {
            Log.i("ble", "同步单位结束");
            // Temperatures are requested only when syncTempUnitSucc accepts the reply; otherwise
            // the sequence stops here.
            if (BleUtils.syncTempUnitSucc(characteristic.getValue())) {
                Log.i("ble", "同步单位成功");
                BleUtils.requestTemp(gatt, powerTempCharacteristic);
            }
        } else if (BleParam.TEMP_CHAR_UUID.equals(uuidStr)) {
            final List<Temperature> temperatures = new ArrayList<>();
            // Every temperature packet goes to isTempRecComplete together with the gatt and ACK
            // characteristic; the collected map is read only once it returns true.
            if (BleUtils.isTempRecComplete(gatt, powerTempCharacteristic, characteristic.getValue())) {
                Set<Map.Entry<String, Double>> entries = BleUtils.getRecTemps().entrySet();
                for (Map.Entry<String, Double> entry : entries) {
                    Temperature temperature = new Temperature(entry.getKey(), entry.getValue());
                    temperatures.add(temperature);
                }
                // An empty map uploads nothing; with no listener set, the records are neither
                // uploaded nor acknowledged.
                if (temperatures.size() > 0) {
                    if (dataListener != null) {
                        final ReceiveData receiveData = new ReceiveData();
                        receiveData.setTemperatures(temperatures);
                        final String macAddress = gatt.getDevice().getAddress();
                        HttpClients.uploadTemps(macAddress, temperatures, new OnCallBack<UploadDataResp>() {
                            @Override
                            public void onFailure(int code, String msg) {
                                Log.i("ble", "上传体温失败 = " + msg);
                            }

                            @Override
                            public void onSuccess(UploadDataResp data) {
                                Log.i("ble", "上传体温成功 ");
                                // The ACK carries the record count, sent only after the server
                                // accepted the upload; for example, three map entries give a list
                                // of size 3, so 3 is acknowledged.
                                BleUtils.sendTempACK(gatt, powerTempCharacteristic, temperatures.size());
                                dataListener.onDeviceData(receiveData);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The firmware version read is where the bind and connect paths split; reads of any other
     * characteristic are ignored.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        String uuidStr = characteristic.getUuid().toString();
        if (BleParam.FIRMWAREVERSION_CHAR_UUID.equals(uuidStr)) {
            if (channel == BIND_CHANNEL) {
                Log.i("ble", "本地无蓝牙地址");
                final String version = BleUtils.getFirmVer(characteristic.getValue());
                Log.i("ble", "version = " + version);
                final String address = gatt.getDevice().getAddress();
                final BindDevice bindDevice = new BindDevice(version, address, 1);
                HttpClients.bindDevice(bindDevice, new OnCallBack<BindDeviceResp>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        Log.i("ble", "绑定失败" + msg);
                        if (dataListener != null) {
                            // Server code 407 is reported exactly like success, with status 1, the
                            // version and the address; any other failure gives status 0 with the
                            // server message and no version or address.
                            if (code == 407) {
                                dataListener.onBindState(1, "绑定成功", version, address);
                            } else {
                                dataListener.onBindState(0, msg, null, null);
                            }
                            // The disconnect sits inside the listener check, so with no listener
                            // the link stays open after the bind attempt.
                            gatt.disconnect();
                        }
                    }

                    @Override
                    public void onSuccess(BindDeviceResp bindDeviceResp) {
                        Log.i("ble", "绑定成功");
                        if (dataListener != null) {
                            dataListener.onBindState(1, "绑定成功", version, address);
                            gatt.disconnect();
                        }
                    }
                });
            } else {
                Log.i("ble", "直接连接");
                // Connect path: enable indications on the time characteristic; once that CCC write
                // completes the time is written, and the resulting indication drives
                // onCharacteristicChanged.
                BleUtils.requestIndication(gatt, syncTimeCharacteristic);
            }
        }

    }

    /**
     * Only logs; the next step after the time write comes from the time-sync indication handled in
     * onCharacteristicChanged.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        Log.i("GattCallback", "onCharacteristicWrite");
        String uuidStr = characteristic.getUuid().toString();
        if (uuidStr.equals(BleParam.TIME_SYNC_UUID)) {
            Log.i("ble", "同步时间");
        }
    }

    /**
     * The static state written here is what BleManager checks before scanning or binding.
     * Disconnect closes the gatt, so a new connectGatt is needed afterwards, and states other than
     * connected and disconnected are only logged.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Log.i("GattCallback", "onConnectionStateChange");
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.i("BLE", "设备已经连接");
            BleManager.bleConnectState = newState;
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i("BLE", "设备已经断开");
            BleManager.bleConnectState = BluetoothProfile.STATE_DISCONNECTED;
            gatt.close();
        }
    }

    /**
     * Logs only; like onMtuChanged, onReadRemoteRssi and onReliableWriteCompleted below, it takes
     * no part in the step sequence.
     */
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        Log.i("GattCallback", "onDescriptorRead");
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        Log.i("GattCallback", "onDescriptorWrite");
        // The CCC writes go one at a time: TEMP, ACK and unit in turn, then the firmware version is
        // requested; the time characteristic's CCC write is followed by the time write.
        if (BleParam.DESC_CCC.equals(descriptor.getUuid())) {
            Log.i("ContentValues", "requestIndication 结束!");
            String uuidStr = descriptor.getCharacteristic().getUuid().toString();
            if (BleParam.TEMP_CHAR_UUID.equals(uuidStr)) {
                BleUtils.requestIndication(gatt, powerTempCharacteristic);
            } else if (BleParam.ACK_CHAR_UUID.equals(uuidStr)) {
                BleUtils.requestIndication(gatt, syncTempUnitCharacteristic);
            } else if (BleParam.TEMP_UNIT_UUID.equals(uuidStr)) {
                // Once the unit indication is enabled, the version read is requested, and its
                // result arrives in onCharacteristicRead.
                BleUtils.requestFirmVer(gatt, versionCharacteristic);
            } else if (BleParam.TIME_SYNC_UUID.equals(uuidStr)) {
                BleUtils.syncTime(gatt, syncTimeCharacteristic);
            }
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        Log.i("GattCallback", "onMtuChanged");
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        Log.i("GattCallback", "onReadRemoteRssi");
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
        Log.i("GattCallback", "onReliableWriteCompleted");
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.i("GattCallback", "onServicesDiscovered");
        // Every characteristic of every service is checked; if a UUID appears more than once, the
        // field keeps the last match.
        List<BluetoothGattService> services = gatt.getServices();
        for (BluetoothGattService bluetoothGattService : services) {
            List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                String uuidStr = characteristic.getUuid().toString();
                // Indications are enabled for the temperature characteristic here; the ACK and unit
                // ones follow from onDescriptorWrite. The time-sync one is only stored here and is
                // enabled in onCharacteristicRead.
                if (BleParam.TEMP_CHAR_UUID.equals(uuidStr)) {
                    // The temperature characteristic is not stored; requesting its indication here
                    // starts the descriptor-write chain, which later reads the fields set in this
                    // loop.
                    BleUtils.requestIndication(gatt, characteristic);
                } else if (BleParam.ACK_CHAR_UUID.equals(uuidStr)) {
                    powerTempCharacteristic = characteristic;
                } else if (BleParam.TIME_SYNC_UUID.equals(uuidStr)) {
                    syncTimeCharacteristic = characteristic;
                } else if (BleParam.TEMP_UNIT_UUID.equals(uuidStr)) {
                    syncTempUnitCharacteristic = characteristic;

                } else if (BleParam.FIRMWAREVERSION_CHAR_UUID.equals(uuidStr)) {
                    versionCharacteristic = characteristic;
                }
            }
        }
    }

    /**
     * Read only when the version read completes, so it must be set before then; the value stays on
     * the singleton for later connections.
     */
    public void setChannel(int channel) {
        this.channel = channel;
    }
}
