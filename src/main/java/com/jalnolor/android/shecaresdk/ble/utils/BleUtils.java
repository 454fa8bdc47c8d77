/*
 * Decodes payloads from a BLE temperature device at fixed byte offsets and writes command frames
 * to one protocol characteristic through the Android GATT API. Each temperature record becomes a
 * time string and a value. Records build up in a static map until a record with head 0x26 ends the
 * batch, and then getRecTemps hands the batch over and empties the map. syncTempUnit stores the
 * chosen unit so that syncTempUnitSucc can check the device's reply, so these two must be called
 * in that order. All state is static and shared by every caller.
 */
package com.jalnolor.android.shecaresdk.ble.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleUtils {

    private static final String TAG = "ContentValues";

    /**
     * Unit last sent by syncTempUnit and checked by syncTempUnitSucc; it starts as Celsius.
     */
    private static boolean IS_TEMP_UNIT_C = true;

    /**
     * Counts records in the current batch for logging only and goes back to 0 when the last record
     * arrives.
     */
    private static int tempNum = 0;

    private static final UUID DESC_CCC = BleParam.DESC_CCC;
    /**
     * Maps a time string to a temperature for every record since the last getRecTemps call; a
     * repeated time string overwrites the earlier value.
     */
    private static Map<String, Double> validTempMap = new HashMap<>();

    /**
     * Gives the code the device echoes back: 1 for Celsius, 2 otherwise.
     */
    private static int getBLETempUnit(boolean isTempUnitC){
        BleUtils.IS_TEMP_UNIT_C = isTempUnitC;
        if(isTempUnitC){
            return 1;
        }else{
            return 2;
        }
    }

    /**
     * A payload whose byte 4 is 0xfe carries the level in byte 3, read unsigned; a null payload or
     * any other byte 4 gives 0.
     */
    public static int getBatteryVolume(byte[] value) {
        int batteryVolume = 0;
        if (value != null) {
            if (value[4] == (byte) 0xfe) {
                Log.i(TAG, "BLE_CHARACTERISTIC_CHANGED! 收到 三代电量Response, 正在处理电量数据...!");
                batteryVolume = value[3] & 0xFF;//电量
            }
        }
        Log.i(TAG, "" + batteryVolume);
        return batteryVolume;
    }

    private static int getCharDayValue(byte[] value) {
        return (value[8] & 0xff);
    }

    private static int getCharHourValue(byte[] value) {
        return (value[9] & 0xff);
    }

    private static int getCharMinValue(byte[] value) {
        return (value[10] & 0xff);
    }

    private static int getCharMonthValue(byte[] value) {
        return (value[7] & 0xff);
    }

    /**
     * Byte 3 is the whole part and byte 4 the hundredths, both unsigned: 36 and 45 give 36.45.
     */
    private static double getCharTempValue(byte[] value) {
        return (value[3] & 0xff) + (value[4] & 0xff) / 100.0;
    }

    public static int getCharTotalNumValue(byte[] value) {
        return value[11] & 0xff;
    }

    /**
     * Byte 5 is the low byte and byte 6 the high byte: 0xE8 and 0x07 give 232 + 7 × 256 = 2024.
     */
    private static int getCharYearValue(byte[] value) {
        return (value[5] & 0xff) + (value[6] * 16 * 16);
    }

    /**
     * 获取固件版本
     */
    public static String getFirmVer(byte[] value) {
        return new String(value);
    }

    /**
     * Returns a copy and empties the shared map, so calling again before new records arrive gives
     * an empty map; call it after isTempRecComplete returns true.
     */
    public static Map<String, Double> getRecTemps(){
        Map<String, Double> map = new HashMap<>();
        for (Map.Entry<String, Double> m:validTempMap.entrySet()
                ) {
            map.put(m.getKey(), m.getValue());
        }
        validTempMap.clear();
        return map;
    }

    /**
     * Stores every record whatever its head byte; the return value only says whether this record
     * was the last one. The payload needs at least 12 bytes.
     */
    public static boolean isTempRecComplete(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic protocolConfigChar, byte[] value){
        boolean isRecComplete = false;

        double charTempValue = getCharTempValue(value);
        int charYearValue = getCharYearValue(value);
        int charMonthValue = getCharMonthValue(value);
        int charDayValue = getCharDayValue(value);
        int charHourValue = getCharHourValue(value);
        int charMinValue = getCharMinValue(value);
        Log.i(TAG, "" + charYearValue + "-" + charMonthValue
                + "-" + charDayValue + " " + charHourValue + ":"
                + charMinValue + "" + charTempValue + ""
                + getCharTotalNumValue(value) + "" + (tempNum + 1) + "");

        byte head = value[0];
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Fields are not zero-padded: 2024, 3, 5, 7 and 9 give the key "2024-3-5 7:9:00".
        String tempTime = charYearValue + "-" + charMonthValue
                + "-" + charDayValue + " " + charHourValue + ":"
                + charMinValue + ":00";
        validTempMap.put(tempTime, charTempValue);
        // Head 0x16 means more records follow and 0x26 ends the batch; a record with any other
        // head is still stored but does not end the batch.
        if (head == 0x16) {
            tempNum = tempNum + 1;
            Log.i(TAG, "处理非最后1条温度!");
        } else if (head == 0x26) {
            isRecComplete = true;

            Log.i(TAG, "处理最后1条温度!");
            tempNum = tempNum + 1;
            tempNum = 0;
        }

        return isRecComplete;
    }

    public static void requestBatteryVolume(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mProtocolConfigChar){
        Log.i(TAG, "开始请求电量!");
        mProtocolConfigChar.setValue(new byte[]{});
        mBluetoothGatt.writeCharacteristic(mProtocolConfigChar);
    }

    public static void requestFirmVer(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic protocolConfigChar){
        bluetoothGatt.readCharacteristic(protocolConfigChar);
    }

    public static void requestIndication(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic protocolConfigChar){
        Log.i(TAG, "requestIndication!");
        // Registering locally and writing the indication value into the CCC descriptor are both
        // needed. The characteristic must carry that descriptor, because getDescriptor returns
        // null if it is absent.
        bluetoothGatt.setCharacteristicNotification(protocolConfigChar, true);
        BluetoothGattDescriptor descriptor = protocolConfigChar.getDescriptor(DESC_CCC);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }

    public static void requestTemp(BluetoothGatt bluetoothGatt,BluetoothGattCharacteristic protocolConfigChar){
        Log.i(TAG, "发送温度请求指令!");
        protocolConfigChar.setValue(new byte[]{});
        bluetoothGatt.writeCharacteristic(protocolConfigChar);
    }

    public static void sendTempACK(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic protocolConfigChar,int count){
        protocolConfigChar.setValue(new byte[]{});
        bluetoothGatt.writeCharacteristic(protocolConfigChar);
    }

    public static void syncTempUnit(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic protocolConfigChar,boolean isTempUnitC){
        // Stored before the write so that syncTempUnitSucc checks the reply against this choice.
        BleUtils.IS_TEMP_UNIT_C = isTempUnitC;
        protocolConfigChar.setValue(new byte[]{});
        bluetoothGatt.writeCharacteristic(protocolConfigChar);
    }

    public static boolean syncTempUnitSucc(byte[] value){
        if(null!=value){
            // Byte 3 of the reply must equal 1 for Celsius or 2 otherwise; a null payload gives
            // false.
            if(value[3]==getBLETempUnit(IS_TEMP_UNIT_C)){
                return true;
            }
        }
        return false;
    }

    /**
     * 同步时间
     */
    public static void syncTime(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic protocolConfigChar){
        long now = System.currentTimeMillis();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf1.format(new Date(now));

        // Cuts fields out of the formatted string: "2024-03-05 07:09:41" gives year 24, month 3,
        // day 5, hour 7 and minute 9, and the seconds are dropped.
        int year = Integer.parseInt("" + time.subSequence(2, 4));
        int month = Integer.parseInt("" + time.subSequence(5, 7));
        int day = Integer.parseInt("" + time.subSequence(8, 10));

        int hour = Integer.parseInt("" + time.subSequence(11, 13));
        int minute = Integer.parseInt("" + time.subSequence(14, 16));

        Log.i(TAG, "同步时间!" + " syncTime year = " + year + ", month:" + month + ", day: " + day + ", hour:" + hour + ", minute: " + minute);

        // Each field takes one byte between fixed bytes; the two-digit year keeps every value
        // under 128.
        protocolConfigChar.setValue(new byte[]{0x5A, 0x03, 0x06, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) 0xFA});
        bluetoothGatt.writeCharacteristic(protocolConfigChar);
    }
}
