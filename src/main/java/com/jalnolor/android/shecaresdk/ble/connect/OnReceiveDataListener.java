package com.jalnolor.android.shecaresdk.ble.connect;

import com.jalnolor.android.shecaresdk.databean.user.Temperature;

import java.util.List;

/**
 * receiver data call back
 */
public interface OnReceiveDataListener {
    /**
     * success call back
     * @param dataList data list
     */
    void onReceiverData(List<Temperature> dataList);

    /**
     * failure call back
     * @param code code
     * @param msg msg
     */
    void onReceiverFailure(int code, String msg);

}
