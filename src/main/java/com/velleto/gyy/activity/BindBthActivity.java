/*
 * Screen that binds a Bluetooth device through BindManager with device type 2 and hands the bound
 * device id back to its caller. Tapping the choice row checks location permission. It then either
 * starts a scan with a loading dialog and a 20-second timeout, or asks the adapter to turn on; an
 * EventBus event with bleON 1 later shows the dialog and re-arms the timeout. Bind results arrive
 * through the BindCallback methods, which move to the UI thread. Leaving by back key or back row
 * resets the device type to 0 and calls scanDevices again.
 */
package com.velleto.gyy.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.velleto.gyy.R;
import com.velleto.gyy.alkBluetooth.BindCallback;
import com.velleto.gyy.alkBluetooth.BindManager;
import com.velleto.gyy.base.BaseActivity;
import com.velleto.gyy.bean.EventMessage;
import com.velleto.gyy.bluetooth.BleReceiver;
import com.velleto.gyy.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindBthActivity extends BaseActivity implements BindCallback {
    @BindView(R.id.linear_back)
    LinearLayout linBack;
    @BindView(R.id.choiceLin)
    LinearLayout choiceDeviceLin;
    private BindManager bindManager;
    private BleReceiver bleReceiver;
    /**
     * scanTimer and scanTimeout form a single pending timeout; startScanTimeout removes any
     * earlier post before posting, so at most one is queued.
     */
    private Handler scanTimer = new Handler();
    /**
     * Runs on the handler's thread 20 s after the last startScanTimeout unless a bind result or
     * onDestroy removed it; closes the dialog and shows a toast.
     */
    private Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            LoadingDialog.dismiss();
            showToast("\u672a\u626b\u63cf\u5230\u8bbe\u5907");
        }
    };

    @Override
    public void initData() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initView() {
        linBack.setOnClickListener(this);
        choiceDeviceLin.setOnClickListener(this);
        bindManager = BindManager.getInstance();
        // Makes this activity the receiver of bind callbacks on the instance returned by
        // getInstance; this screen sets type 2 below, and leaving it resets the type to 0.
        bindManager.setCallback(this);
        bleReceiver = new BleReceiver();
        IntentFilter stateChangeFilter = new IntentFilter();
        stateChangeFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Listens for adapter on/off changes; the matching unregisterReceiver is in onDestroy.
        registerReceiver(bleReceiver, stateChangeFilter);
        // Registration is what lets onEvent receive EventMessage posts on the main thread.
        EventBus.getDefault().register(this);
        bindManager.setDeviceType(2);
        bindManager.initBluetooth();

    }

    // Reports that no device was found unless a bind result cancels this timer within 20 seconds.
    public void startScanTimeout() {
        scanTimer.removeCallbacks(scanTimeout);
        scanTimer.postDelayed(scanTimeout, 20000L);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_bth;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the device type returns to 0 and a new scan starts, the
        // same steps as the back row in onClick.
        super.onBackPressed();
        bindManager.setDeviceType(0);
        bindManager.scanDevices();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_back:
                bindManager.setDeviceType(0);
                bindManager.scanDevices();
                finish();
                break;
            case R.id.choiceLin:
                checkLocationPermission();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in initView and drops a pending timeout so its toast
        // cannot fire after the screen is destroyed.
        unregisterReceiver(bleReceiver);
        EventBus.getDefault().unregister(this);
        scanTimer.removeCallbacks(scanTimeout);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        // Only bleON equal to 1 reacts: the non-cancelable dialog is shown and the 20 s timeout
        // restarts.
        if (event.getBleON() == 1) {
            LoadingDialog.show(this, "\u6b63\u5728\u7ed1\u5b9a...", false);
            startScanTimeout();
        }
    }

    private void checkLocationPermission() {
        // Runtime permission checks apply from API 23 (M); older versions go straight to binding.
        // Only coarse location is checked, but coarse and fine are both requested under code 1144.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1144);
            } else {
                bindWhenBluetoothOn();
            }
        } else {
            bindWhenBluetoothOn();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1144:
                // Only the first result, coarse location, decides; an empty array, as when the
                // request is cancelled, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bindWhenBluetoothOn();
                } else {
                    LoadingDialog.dismiss();
                    showToast("\u83b7\u53d6\u6743\u9650\u5931\u8d25\uff0c\u65e0\u6cd5\u8fdb\u884c\u7ed1\u5b9a\uff01\u8bf7\u91cd\u8bd5\uff01");
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void bindWhenBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter on, the dialog shows, a scan starts and the timeout is armed. If it is
        // off, only enable() is called here. A null adapter, meaning no Bluetooth support, does
        // nothing.
        if (adapter != null && adapter.isEnabled()) {
            LoadingDialog.show(this, "\u6b63\u5728\u7ed1\u5b9a...", false);
            bindManager.scanDevices();
            startScanTimeout();
        } else if (adapter != null) {
            adapter.enable();
        }
    }

    @Override
    public void onStatusChanged(String status) {

    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {

    }


    @Override
    public void onBindResult(final String deviceId, final String msg) {
        // UI work is posted to the main thread so it is safe whichever thread BindManager calls
        // back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-null deviceId is success: it returns as the deviceId extra with RESULT_OK,
                // the type resets to 0 and the screen finishes. Null is failure, and msg is shown
                // instead.
                if (deviceId != null) {
                    showToast("\u7ed1\u5b9a\u6210\u529f");
                    LoadingDialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("deviceId", deviceId);
                    setResult(RESULT_OK, intent);
                    bindManager.setDeviceType(0);
                    finish();
                } else {
                    showToast(msg);
                    LoadingDialog.dismiss();
                }
                // Cancelling after either branch keeps the no-device toast from showing once a
                // result has arrived.
                scanTimer.removeCallbacks(scanTimeout);
            }
        });
    }


    @Override
    public void showBindMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    @Override
    public void onBindStarted() {

    }
}
