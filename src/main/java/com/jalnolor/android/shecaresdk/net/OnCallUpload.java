/*
 * Callback contract that supplies an UploadData through upload() and receives either a plain
 * success or a failure message.
 */
package com.jalnolor.android.shecaresdk.net;

import com.jalnolor.android.shecaresdk.databean.net.req.UploadData;

public interface OnCallUpload {
    UploadData upload();
    void onSuccess();
    void onFailure(String errorInfo);
}
