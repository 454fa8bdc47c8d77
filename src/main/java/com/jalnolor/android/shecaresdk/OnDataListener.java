/*
 * Callback for a device's bind outcome, with version and MAC address, and for received readings.
 */
package com.jalnolor.android.shecaresdk;

import com.jalnolor.android.shecaresdk.databean.ReceiveData;

public interface OnDataListener {
    void onBindState(int state, String message, String version, String macAddress);

    void onDeviceData(ReceiveData receiveData);
}
