/*
 * Same binding flow as the other bind screen but with device type 1 and its own layout; it returns
 * the bound device id as a deviceId extra with RESULT_OK. The choice row leads through the
 * location permission check to either a scan with dialog and 20-second timeout, or a request to
 * enable the adapter. An EventBus event with bleON 1 shows the dialog and restarts the timeout.
 * BindCallback results are handled on the UI thread, and leaving the screen resets the type to 0
 * and rescans.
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

public class BindBthBGMActivity extends BaseActivity implements BindCallback {
    @BindView(R.id.linear_back)
    LinearLayout linBack;
    @BindView(R.id.choiceLin)
    LinearLayout choiceDeviceLin;


    private BindManager bindManager;
    private BleReceiver bleReceiver;
    /**
     * One pending timeout at a time: startScanTimeout removes any earlier post before posting a
     * new one.
     */
    private Handler scanTimer = new Handler();
    /**
     * Fires 20 s after the last arm unless onBindResult or onDestroy removed it; closes the dialog
     * and shows a toast.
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
        // This screen becomes the BindManager callback target; type 1 is set before initBluetooth,
        // and both exit paths set it back to 0.
        bindManager.setCallback(this);
        bleReceiver = new BleReceiver();
        IntentFilter stateChangeFilter = new IntentFilter();
        stateChangeFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Adapter state-change receiver; onDestroy unregisters it.
        registerReceiver(bleReceiver, stateChangeFilter);
        // Needed for onEvent to receive EventMessage posts; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        bindManager.setDeviceType(1);
        bindManager.initBluetooth();

    }

    // Reports that no device was found unless a bind result cancels this timer within 20 seconds.
    public void startScanTimeout() {
        scanTimer.removeCallbacks(scanTimeout);
        scanTimer.postDelayed(scanTimeout, 20000L);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_bth_bgm;
    }

    @Override
    public void onBackPressed() {
        // Default back handling first, then type 0 and a fresh scan, matching the back row branch
        // in onClick.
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
        // Reverses initView's registrations and clears a queued timeout so it cannot act on a
        // destroyed screen.
        unregisterReceiver(bleReceiver);
        EventBus.getDefault().unregister(this);
        scanTimer.removeCallbacks(scanTimeout);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        // Reacts only when bleON is 1, by showing the non-cancelable dialog and re-arming the
        // timeout.
        if (event.getBleON() == 1) {
            LoadingDialog.show(this, "\u6b63\u5728\u7ed1\u5b9a...", false);
            startScanTimeout();
        }
    }


    private void checkLocationPermission() {
        // Below API 23 no runtime check is made. Above it only coarse location is tested, while
        // coarse and fine are requested together with code 1144.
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
                // Decided by grantResults[0] alone; an empty result array is treated as a denial.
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
        // Here scanDevices runs before the dialog is shown, the reverse of the other bind screen.
        // When the adapter is off only enable() is called; without an adapter nothing happens.
        if (adapter != null && adapter.isEnabled()) {
            bindManager.scanDevices();
            LoadingDialog.show(this, "\u6b63\u5728\u7ed1\u5b9a...", false);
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
        // Posts to the main thread, since the result may be delivered from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Non-null deviceId is success: it is returned with RESULT_OK, the type goes back
                // to 0 and the screen finishes. Otherwise msg is shown and the screen stays open.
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
                // Runs for both outcomes, so the timeout toast cannot follow a result.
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
