/*
 * Static entry point that routes device work to BleManager and BindActivity, and server work to
 * HttpClients. init stores the application, app id and secret in static fields, and getContext is
 * what SpUtils and BindActivity use for preferences and toasts. setUserId supplies the id that
 * keys the upload flag and goes into unbind requests. init has to run before anything touches
 * SpUtils.
 */
package com.jalnolor.android.shecaresdk;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jalnolor.android.shecaresdk.ble.BleManager;
import com.jalnolor.android.shecaresdk.ble.bind.OnUnBindListener;
import com.jalnolor.android.shecaresdk.ble.connect.OnReceiveDataListener;
import com.jalnolor.android.shecaresdk.databean.net.req.BindDevice;
import com.jalnolor.android.shecaresdk.databean.net.resp.BindDeviceResp;
import com.jalnolor.android.shecaresdk.databean.net.resp.UploadDataResp;
import com.jalnolor.android.shecaresdk.databean.user.Period;
import com.jalnolor.android.shecaresdk.databean.user.Temperature;
import com.jalnolor.android.shecaresdk.databean.user.UserInfo;
import com.jalnolor.android.shecaresdk.net.HttpClients;
import com.jalnolor.android.shecaresdk.net.OnCallBack;
import com.jalnolor.android.shecaresdk.net.OnCallUpload;

import java.util.List;

public class ShecareSdk {
    private static Application application;
    private static ShecareSdk shecareSdk;
    public static final int versionCode = 4;
    /**
     * Starts true and changes only through setIsDebug.
     */
    public static boolean isDebug = true;
    public static String sdkAppId;
    public static String sdkSecret;
    /**
     * Null until setUserId. Java string concatenation turns null into "null", so the upload key is
     * then "uploadDatanull"; for user "42" it is "uploadData42".
     */
    public static String sdkUserId;

    private ShecareSdk() {
    }

    /**
     * Uses request code 10. On success the activity's onActivityResult gets RESULT_OK with the
     * "macAddress" and "version" extras.
     */
    public static void bindDevice(Activity activity) {
        activity.startActivityForResult(new Intent(activity, BindActivity.class), 10);
    }

    public static void getAnalysis(OnCallBack<String> onCallBack) {
        HttpClients.getAnalysis(onCallBack);
    }

    /**
     * Returns BleManager's static state field as it is.
     */
    public static int getConnectStatus() {
        return BleManager.bleConnectState;
    }

    public static Application getContext() {
        return application;
    }

    public static String getCurveUrl() {
        return HttpClients.getCurveUrl();
    }

    /**
     * Creates the instance on the first call, checking again under the class lock.
     */
    public static ShecareSdk getInstance() {
        if (shecareSdk == null) {
            synchronized (ShecareSdk.class) {
                if (shecareSdk == null) {
                    shecareSdk = new ShecareSdk();
                }
            }
        }
        return shecareSdk;
    }

    /**
     * SpUtils reads getContext in its constructor, so this must run before its first use.
     */
    public static void init(Application application, String sdkAppId, String sdkSecret) {
        ShecareSdk.application = application;
        ShecareSdk.sdkAppId = sdkAppId;
        ShecareSdk.sdkSecret = sdkSecret;
    }

    /**
     * Uploads the initial data once per user. The flag is read under UPLOAD_DATA + sdkUserId and
     * set to true only on success, so after a failure the next call sends again.
     * onCallUpload.upload() is evaluated only when the flag is not set.
     */
    public static void initUploadData(final OnCallUpload onCallUpload) {
        if (SpUtils.getInstance().getBoolean(SpUtils.UPLOAD_DATA + sdkUserId)) {
            return;
        }
        HttpClients.uploadData(onCallUpload.upload(), new OnCallBack<UploadDataResp>() {
            @Override
            public void onFailure(int code, String message) {
                onCallUpload.onFailure(message);
            }

            @Override
            public void onSuccess(UploadDataResp uploadDataResp) {
                // The key is built from sdkUserId when the response arrives, not when the request
                // was sent.
                SpUtils.getInstance().put(SpUtils.UPLOAD_DATA + ShecareSdk.sdkUserId, true);
                onCallUpload.onSuccess();
            }
        });
    }

    public static void setIsDebug(boolean isDebug) {
        ShecareSdk.isDebug = isDebug;
    }

    /**
     * Starts a scan for the given address. It returns without notifying the listener when the
     * address is null or empty, or when the adapter is missing or off.
     */
    public static void setOnDeviceDataListener(String macAddress, OnReceiveDataListener onReceiveDataListener) {
        if (TextUtils.isEmpty(macAddress)) {
            Log.i("ble_conn", "蓝牙地址为空，无法扫描");
            return;
        }
        BluetoothAdapter bleAdapter = BleManager.getBleManager().getBleAdapter();
        if (bleAdapter == null || !bleAdapter.isEnabled()) {
            return;
        }
        BleManager.getBleManager().startScan(macAddress, onReceiveDataListener);
    }

    public static void setUserId(String sdkUserId) {
        ShecareSdk.sdkUserId = sdkUserId;
    }

    /**
     * Sends a bind request with bonded set to 0, which changes only the server record; BleManager
     * is not called. A null listener returns before any request is made.
     */
    public static void unBindDevice(String macAddress, final OnUnBindListener onUnBindListener) {
        if (onUnBindListener == null) {
            return;
        }
        BindDevice bindDevice = new BindDevice();
        bindDevice.setUserId(sdkUserId);
        bindDevice.setMacAddress(macAddress);
        bindDevice.setBonded(0);
        HttpClients.bindDevice(bindDevice, new OnCallBack<BindDeviceResp>() {
            @Override
            public void onFailure(int code, String message) {
                onUnBindListener.unBindFailure(message);
            }

            @Override
            public void onSuccess(BindDeviceResp bindDeviceResp) {
                onUnBindListener.unBindSuccess();
            }
        });
    }

    public static void uploadPeriods(List<Period> list, OnCallBack<UploadDataResp> onCallBack) {
        HttpClients.uploadPeriods(list, onCallBack);
    }

    /**
     * text is passed through unchanged to HttpClients.uploadTemps.
     */
    public static void uploadTemps(String text, List<Temperature> list, OnCallBack<UploadDataResp> onCallBack) {
        HttpClients.uploadTemps(text, list, onCallBack);
    }

    public static void uploadUserInfo(UserInfo userInfo, OnCallBack<UploadDataResp> onCallBack) {
        HttpClients.uploadUserInfo(userInfo, onCallBack);
    }
}
