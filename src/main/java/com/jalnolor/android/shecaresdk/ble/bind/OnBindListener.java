/*
 * Callback for a bind's outcome: firmware version and MAC, or server code and message.
 */
package com.jalnolor.android.shecaresdk.ble.bind;

/**
 * bind call back
 */
public interface OnBindListener {
    void bindSuccess(String firmver, String macAddress);
    void bindFailure(int code, String msg);
}
