/*
 * Receives either the typed result of a request or an error code and message.
 */
package com.jalnolor.android.shecaresdk.net;

public interface OnCallBack<T> {
    void onSuccess(T success);
    void onFailure(int errorCode, String errorMsg);
}
