/*
 * Holds the string UUIDs of a BLE thermometer's service and characteristics, plus parsed UUID
 * objects. These are a one-element array built from the service UUID, in the UUID[] form scan
 * filters take, and a descriptor UUID. Parsing runs once, at class initialization.
 */
package com.jalnolor.android.shecaresdk.ble.utils;

import java.util.UUID;

public class BleParam {

    public static final String BLE_THERMOMETER_SERVICE_UUID = "6e5a1000-3c7b-4d2f-9a61-b8c4e2d0f5a7";

    public static final String TEMP_CHAR_UUID = "6e5a1001-3c7b-4d2f-9a61-b8c4e2d0f5a7";

    public static final String ACK_CHAR_UUID = "6e5a1002-3c7b-4d2f-9a61-b8c4e2d0f5a7";

    public static final String TIME_SYNC_UUID = "6e5a1003-3c7b-4d2f-9a61-b8c4e2d0f5a7";

    public static final String TEMP_UNIT_UUID = "6e5a1004-3c7b-4d2f-9a61-b8c4e2d0f5a7";

    public static final String FIRMWAREVERSION_CHAR_UUID = "6e5a1005-3c7b-4d2f-9a61-b8c4e2d0f5a7";

    public static final UUID[] TEMPER_SERVICEUUIDS = {UUID.fromString(BLE_THERMOMETER_SERVICE_UUID)};

    public static final UUID DESC_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
