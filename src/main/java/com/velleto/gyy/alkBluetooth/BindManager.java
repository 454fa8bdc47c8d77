/*
 * Process-wide singleton that remembers the device type and a pending MAC address until ALKService
 * is running, and relays the service's events to the page's BindCallback. Every call that needs
 * the service looks it up in ServiceRegistry again. When the service is absent, the call starts
 * it, and setService later pushes the remembered type and address. Event methods always log, then
 * forward only if a callback is set, so an event arriving with no page attached is logged and
 * dropped.
 */
package com.velleto.gyy.alkBluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import com.velleto.gyy.application.MyApplication;
import com.velleto.gyy.utils.ServiceRegistry;

/**
 * 爱立康服务与页面之间的管理类：记住设备类型和要连接的地址交给ALKService，
 * 把服务的绑定、连接、测量、上传结果转给页面设置的BindCallback
 */
public class BindManager {
    private static final BindManager INSTANCE = new BindManager();
    private BindCallback callback;
    /**
     * scanDevices calls onBindStarted only when this is nonzero.
     */
    private int deviceType = 0;
    private String pendingAddress;

    public static BindManager getInstance() {
        return INSTANCE;
    }

    private ALKService getService() {
        return ServiceRegistry.getInstance().getService(ALKService.class);
    }

    public void setCallback(BindCallback callback) {
        this.callback = callback;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        ALKService service = getService();
        // If the service isn't running yet, the value waits in the field and setService applies
        // it.
        if (service != null) service.setDeviceType(deviceType);
    }

    // 启动爱立康服务，服务在onStartCommand中调用setService
    public void initBluetooth() {
        Log.i("xlyh", "启动爱立康服务");
        MyApplication.instance.startService(new Intent(MyApplication.instance, ALKService.class));
    }

    public void setService(ALKService service) {
        service.setDeviceType(deviceType);
        if (pendingAddress != null) {
            service.setMacAddress(pendingAddress);
            // Cleared after handing over, so a later setService call doesn't push an old address
            // again.
            pendingAddress = null;
        }
    }

    public void scanDevices() {
        ALKService service = getService();
        if (service == null) {
            // On this path no startScan call is made; the call only starts the service.
            initBluetooth();
        } else {
            service.startScan();
        }
        if (deviceType != 0 && callback != null) callback.onBindStarted();
    }

    // 连接指定地址的设备；服务没有运行时先启动服务，地址在setService时交给服务
    public void connectDevice(String address) {
        ALKService service = getService();
        if (service == null) {
            pendingAddress = address;
            initBluetooth();
        } else {
            service.setMacAddress(address);
            // The address is set before startScan, so the scan that follows already has the new
            // target.
            service.startScan();
        }
    }

    public void onBindResult(String name, String err) {
        Log.i("xlyh", "爱立康绑定结果：" + name + "，" + err);
        if (callback != null) callback.onBindResult(name, err);
    }

    public void onDeviceConnected(BluetoothDevice device) {
        Log.i("xlyh", "爱立康设备已连接：" + device.getAddress());
        if (callback != null) callback.onDeviceFound(device);
    }

    public void onUploadSuccess(String json) {
        Log.i("xlyh", "爱立康数据上传成功：" + json);
        if (callback != null) callback.onStatusChanged(json);
    }

    public void onMeasureError(String msg) {
        Log.i("xlyh", "爱立康测量异常：" + msg);
        if (callback != null) callback.showBindMessage(msg);
    }
}
