/*
 * Runs the screen that binds a thermometer over Bluetooth and returns the result to its caller.
 * onCreate registers a receiver for adapter state changes, then either asks the user to enable
 * Bluetooth or, if it is already on, starts binding at once; when the adapter turns on later, the
 * receiver starts binding instead. The first checkbox follows the Bluetooth state and the second
 * follows the bind outcome. Either outcome posts a delayed finish, and onDestroy unregisters the
 * receiver, cancels BleManager and drops that pending finish.
 */
package com.jalnolor.android.shecaresdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.Toast;

import com.jalnolor.android.shecaresdk.ble.BleManager;
import com.jalnolor.android.shecaresdk.ble.bind.OnBindListener;

public class BindActivity extends AppCompatActivity {
    /**
     * Request code for the system enable prompt, checked in onActivityResult.
     */
    private static final int REQ_CODE = 10;
    /**
     * Created in onCreate, so it is null until then; it posts the delayed finish and removes it in
     * onDestroy.
     */
    private Handler handler;
    private CheckBox mStep1;
    private CheckBox mStep2;
    private OnBindListener bindListener = new OnBindListener() {
        @Override
        public void bindSuccess(String version, String macAddress) {
            BindActivity.this.mStep2.setChecked(true);
            // A later SpUtils.getString(SpUtils.ADDRESS) returns this address.
            SpUtils.getInstance().put(SpUtils.ADDRESS, macAddress);
            Intent intent = new Intent();
            intent.putExtra("macAddress", macAddress);
            intent.putExtra("version", version);
            // The caller receives the "macAddress" and "version" extras.
            BindActivity.this.setResult(RESULT_OK, intent);
            Toast.makeText(ShecareSdk.getContext(), "绑定成功", Toast.LENGTH_SHORT).show();
            // The one-second delay leaves the checkbox and toast visible before the screen closes.
            BindActivity.this.handler.postDelayed(BindActivity.this.runnable, 1000L);
        }

        @Override
        public void bindFailure(int code, String message) {
            // setResult is not called here, so the caller gets Activity's default RESULT_CANCELED
            // and no extras.
            BindActivity.this.mStep2.setChecked(false);
            Toast.makeText(ShecareSdk.getContext(), message, Toast.LENGTH_SHORT).show();
            BindActivity.this.handler.postDelayed(BindActivity.this.runnable, 1000L);
        }
    };
    /**
     * Both bind callbacks post this same runnable, so the single removeCallbacks in onDestroy
     * cancels whichever one is pending.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            BindActivity.this.finish();
        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // MIN_VALUE as the default means a missing extra matches neither state below.
                int intExtra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                if (intExtra == BluetoothAdapter.STATE_OFF) {
                    BindActivity.this.mStep1.setChecked(false);
                    Log.i("ble", "蓝牙关闭");
                } else if (intExtra == BluetoothAdapter.STATE_ON) {
                    Log.i("ble", "蓝牙打开");
                    BindActivity.this.mStep1.setChecked(true);
                    // When the enable prompt was shown, this is the path that starts binding once
                    // the user turns Bluetooth on.
                    BindActivity.this.bind();
                }
            }
        }
    };

    /**
     * Each call starts a new thread, so every STATE_ON broadcast begins another bindBleDevice
     * call.
     */
    private void bind() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                BleManager.getBleManager().bindBleDevice(null, BindActivity.this.bindListener);
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQ_CODE is the enable request from onCreate. Any other outcome only shows the hint. Binding
        // is started by the receiver, not here.
        if (requestCode == REQ_CODE && resultCode == RESULT_OK) {
            return;
        }
        Toast.makeText(this, "请打开手机蓝牙，否则无法连接体温计", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sdk_activity_bind);
        Log.e("ble", "bindactivity");
        this.handler = new Handler();
        this.mStep1 = findViewById(R.id.cb_step1);
        this.mStep2 = findViewById(R.id.cb_step2);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(this.receiver, intentFilter);
        BluetoothAdapter bleAdapter = BleManager.getBleManager().getBleAdapter();
        // A null adapter is handled the same way as a disabled one, by showing the enable request.
        if (bleAdapter == null || !bleAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQ_CODE);
            return;
        }
        // Bluetooth is already on, so no STATE_ON broadcast will arrive; step 1 is marked and
        // binding starts directly.
        this.mStep1.setChecked(true);
        bind();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops a late STATE_ON from starting another bind after BleManager is
        // cancelled.
        unregisterReceiver(this.receiver);
        BleManager.getBleManager().cancel();
        this.handler.removeCallbacks(this.runnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }
}
