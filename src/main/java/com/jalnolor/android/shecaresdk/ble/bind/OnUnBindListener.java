/*
 * Callback telling whether an unbind worked, with a message on failure.
 */
package com.jalnolor.android.shecaresdk.ble.bind;

public interface OnUnBindListener {
    void unBindSuccess();
    void unBindFailure(String errormsg);
}
