/*
 * Declares the SDK's public operations: setup with an application and app id, the user id, device
 * binding and status, the curve and insight URLs, a device data listener, and uploads of periods,
 * temperatures and initial data through OnCallUpload.
 */
package com.jalnolor.android.shecaresdk;

import android.app.Application;

import com.jalnolor.android.shecaresdk.databean.user.Period;
import com.jalnolor.android.shecaresdk.databean.user.Temperature;
import com.jalnolor.android.shecaresdk.net.OnCallUpload;

public interface IShecareSdk {
    void bindDevice();

    String getCurveUrl();

    int getDeviceStatus();

    String getInsightUrl();

    void init(Application application, String appId);

    void initUploadData(OnCallUpload onCallUpload);

    void setOnDeviceDataListener(OnDataListener onDataListener);

    void setUserId(String userId);

    void uploadPeriod(Period period);

    void uploadTemp(Temperature temperature);
}
