/*
 * Owns the Bluetooth adapter, the LE scanner and the current GATT connection, and starts either a
 * bind or a data connection. Each starts by scanning with the given MAC address, then connecting
 * to the found device with the path's callback. Before starting, an open connection is
 * disconnected and the caller sleeps 100 ms. If a scan is already running, the call cancels it and
 * retries itself after 1500 ms on the main-looper handler. The static flags are shared state:
 * bleConnectState is also written by BleGattCallback.
 */
package com.jalnolor.android.shecaresdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.jalnolor.android.shecaresdk.ShecareSdk;
import com.jalnolor.android.shecaresdk.ble.bind.BindGattCallback;
import com.jalnolor.android.shecaresdk.ble.bind.OnBindListener;
import com.jalnolor.android.shecaresdk.ble.connect.ConnectGattCallback;
import com.jalnolor.android.shecaresdk.ble.connect.OnReceiveDataListener;
import com.jalnolor.android.shecaresdk.ble.scan.OnScanCallback;
import com.jalnolor.android.shecaresdk.ble.scan.Scanner;

/**
 * 蓝牙管理器
 */
public class BleManager {
    /**
     * Static so that GATT callbacks can update it; bindBleDevice and startScan use it together
     * with gatt to decide whether to tear down first.
     */
    public static int bleConnectState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * 是否在扫描
     */
    public static boolean isScanning = false;
    /**
     * 本地设备
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set only on Lollipop and later; on older versions it stays null.
     */
    private BluetoothLeScanner bluetoothLeScanner;

    /**
     * cancel disconnects but never clears this field, so after the first connection gatt != null
     * holds and each later call goes through cancel and the sleep.
     */
    private BluetoothGatt gatt;

    /**
     * Always uses the main looper, so delayed retries run on the main thread.
     */
    private Handler handler;

    private static BleManager bleManager;

    /**
     * The first call builds the manager, which reads the Bluetooth service from
     * ShecareSdk.getContext(), so the SDK context must be available by then.
     */
    public static BleManager getBleManager() {
        if (bleManager == null) {
            synchronized (BleManager.class) {
                if (bleManager == null) {
                    bleManager = new BleManager();
                }
            }
        }
        return bleManager;
    }

    private BleManager() {
        //在主线程创建Handler，非主线程也用主线程的Looper
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            handler = new Handler();
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
        BluetoothManager bluetoothManager = (BluetoothManager) ShecareSdk.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }

    /**
     * Bind flow: teardown if needed, then scan for the MAC and connect with autoConnect false
     * through a new BindGattCallback.
     */
    public void bindBleDevice(final String macAddress, final OnBindListener bindListener) {
        if (bleConnectState == BluetoothProfile.STATE_CONNECTED || gatt != null) {
            cancel();
            try {
                // Blocks the calling thread for 100 ms after the disconnect request before any new
                // scan is started.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!isScanning) {
            isScanning = true;
            //开启扫描绑定
            Scanner.getScanner().startScan(macAddress, new OnScanCallback() {
                @Override
                public void onScannerResult(BluetoothDevice bluetoothDevice) {
                    // The flag is cleared before connecting, so a later call takes the fresh-scan
                    // branch rather than the retry.
                    isScanning = false;
                    gatt = bluetoothDevice.connectGatt(ShecareSdk.getContext(), false, new BindGattCallback(bindListener));
                }
            });
        } else {
            // Retry branch: clear the flag, stop scanning and disconnect, then call again after
            // 1500 ms, when the flag is false and a fresh scan starts; a call at t=0 rescans at
            // about t=1500 ms.
            isScanning = false;
            cancel();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindBleDevice(macAddress, bindListener);
                }
            }, 1500);
        }
    }

    /**
     * 停止扫描 断开蓝牙
     */
    public void cancel() {
        // Does not reset isScanning or null gatt; callers clear the flag themselves.
        Scanner.getScanner().stopScan();
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public BluetoothAdapter getBleAdapter() {
        if (bluetoothAdapter == null) {
            synchronized (BleManager.class) {
                if (bluetoothAdapter == null) {
                    bleManager = new BleManager();
                }
            }
        }
        return bluetoothAdapter;
    }

    /**
     * Fetches the scanner lazily when the constructor left it null.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BluetoothLeScanner getBleScanner() {
        if (bluetoothLeScanner == null) {
            synchronized (BleManager.class) {
                if (bluetoothLeScanner == null) {
                    bluetoothLeScanner = getBleAdapter().getBluetoothLeScanner();
                }
            }
        }
        return bluetoothLeScanner;
    }

    //开始扫描
    public void startScan(final String macAddress, final OnReceiveDataListener onReceiveDataListener) {
        // Same teardown, scan and retry pattern as bindBleDevice, but the found device is
        // connected for data with ConnectGattCallback.
        if (bleConnectState == BluetoothProfile.STATE_CONNECTED || gatt != null) {
            cancel();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!isScanning) {
            Log.i("ble", "开始扫描");
            isScanning = true;
            Scanner.getScanner().startScan(macAddress, new OnScanCallback() {
                @Override
                public void onScannerResult(BluetoothDevice bluetoothDevice) {
                    // A new callback is built for each found device, holding the caller's data
                    // listener.
                    ConnectGattCallback callback = new ConnectGattCallback(onReceiveDataListener);
                    isScanning = false;
                    gatt = bluetoothDevice.connectGatt(ShecareSdk.getContext(), false, callback);
                }
            });
        } else {
            Log.i("ble", "已经扫描");
            isScanning = false;
            cancel();
            // Gives the calling thread a looper if it has none; the retry itself is posted to the
            // main-looper handler.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScan(macAddress, onReceiveDataListener);
                }
            }, 1500);
        }
    }
}
