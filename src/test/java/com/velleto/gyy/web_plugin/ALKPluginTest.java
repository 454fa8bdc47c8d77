/*
 * Exercises the ALK Bluetooth bridge that WebViewActivity exposes to JavaScript as alk_plugin.
 * Tests call bridge methods, drive the bind screens and ALKService by hand, and simulate meters
 * with AlkDevice objects that are placed in range, measured, and checked for connection. The test
 * server's alk() records the bindings and readings. Every controller and device a test creates is
 * listed so tearDown can destroy and remove it, keeping state from leaking into the next test.
 * Scans run on time, so tests advance them by idling the main looper for set spans; startedService
 * must come after the call that made the app request the service.
 */
package com.velleto.gyy.web_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.dravovel.linkerlib.device.connect.AlkDevice;
import com.velleto.gyy.R;
import com.velleto.gyy.ServerTest;
import com.velleto.gyy.activity.BindBthActivity;
import com.velleto.gyy.activity.BindBthBGMActivity;
import com.velleto.gyy.activity.WebViewActivity;
import com.velleto.gyy.alkBluetooth.ALKService;
import com.velleto.gyy.alkBluetooth.BindCallback;
import com.velleto.gyy.alkBluetooth.BindManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AlkService;

public class ALKPluginTest extends ServerTest {
    /**
     * Every activity, service and device a test creates goes into these lists, so tearDown can
     * release it even when the test fails.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<ALKService>> services = new ArrayList<>();
    private final List<AlkDevice> devices = new ArrayList<>();

    @Before
    public void grantLocation() {
        // Location permissions are granted before each test, so code paths that check them can
        // run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Screens are destroyed first, then services, and finally the devices are taken out of
        // range so no later scan finds them.
        activities.forEach(ActivityController::destroy);
        services.forEach(ServiceController::destroy);
        devices.forEach(AlkDevice::takeOutOfRange);
    }

    @Test
    public void bindThermometerReturnsItsName() throws Exception {
        // The adapter is on before binding, so this test goes straight to scanning without an
        // enable step.
        BluetoothAdapter.getDefaultAdapter().enable();
        WebViewActivity web = webView();
        bridge(web).bindBlueTooth("0", "u1");
        Intent request = shadowOf(web).getNextStartedActivityForResult().intent;
        BindBthActivity screen = start(BindBthActivity.class, request);
        startedService();
        AlkDevice thermometer = device(AlkDevice.THERMOMETER, "A4:C1:38:00:01:02");

        screen.findViewById(R.id.choiceLin).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(screen::isFinishing);

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(thermometer.getAddress(), server.alk().getBoundMac("u1", "alk_tmp"));
        Intent result = shadowOf(screen).getResultIntent();
        // The expected device id ends with the last three bytes of the address: 00:01:02 gives
        // GYY-T000102.
        assertEquals("GYY-T000102", result.getStringExtra("deviceId"));
        shadowOf(web).receiveResult(request, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        // Passing the result back to the web screen must call the page's JavaScript callback with
        // the device id.
        assertEquals("javascript:bindBlueToothCallBack(\"GYY-T000102\")", shadowOf(web.webView).getLastEvaluatedJavascript());
        // After 20 more seconds the latest toast is still the bind-success one, so no later toast
        // such as a scan timeout replaced it.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindReportsNoDeviceAndServerRefusal() throws Exception {
        // The adapter starts off here: pressing choiceLin enables it, and the STATE_ON broadcast
        // lets the scan begin with nothing in range.
        WebViewActivity web = webView();
        bridge(web).bindBlueTooth("1", "u1b");
        BindBthBGMActivity screen = start(BindBthBGMActivity.class, shadowOf(web).getNextStartedActivityForResult().intent);
        startedService();

        screen.findViewById(R.id.choiceLin).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The 20-second idle lets the scan time out, so the screen shows the no-device toast and
        // closes its progress dialog.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals("未扫描到设备", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The meter is already bound to u9, so binding it for u1b must be refused, leave the
        // screen open and store nothing for u1b.
        server.alk().bind("u9", "alk_glucose", "A4:C1:38:00:02:01");
        device(AlkDevice.GLUCOSE_METER, "A4:C1:38:00:02:01");
        screen.findViewById(R.id.choiceLin).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> "该设备已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("", server.alk().getBoundMac("u1b", "alk_glucose"));

        // One forced failure of the bind request must show the bind-failure toast, close the
        // dialog and keep the screen open.
        server.failNext("alk/bundl_alk_glucose", 1);
        screen.findViewById(R.id.choiceLin).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.linear_back).performClick();
    }

    @Test
    public void connectDisconnectAndUnbindReachTheService() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        String address = "A4:C1:38:00:03:02";
        // The binding exists on the server before the service starts, so initBluetooth and the
        // service connect to the thermometer without a bind screen.
        server.alk().bind("u2", "alk_tmp", address);
        AlkDevice thermometer = device(AlkDevice.THERMOMETER, address);
        WebViewActivity web = webView();
        web.setUserId("u2");
        BindManager.getInstance().initBluetooth();
        ALKService service = startedService();
        waitForConnection(thermometer);

        bridge(web).disconnect();
        bridge(web).unbind("0");
        // After disconnect and unbind, the service holds no address and the device is no longer
        // connected.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(service.getDeviceAddress());
        assertFalse(thermometer.isConnected());

        bridge(web).connectBlueTooth("GYY-T000302", address, "u2");
        waitForConnection(thermometer);
        assertEquals(address, service.getDeviceAddress());

        bridge(web).disconnect();
        bridge(web).unbind("0");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(thermometer.isConnected());
        // A reading taken after unbinding must reach no server record.
        thermometer.measureTemperature("36.8", 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(server.alk().getTemperatures("u2").isEmpty());
    }

    @Test
    public void serviceTurnsBluetoothOnForABoundUser() throws Exception {
        // The user has a bound device while the adapter is off, so starting the service must
        // enable Bluetooth.
        server.alk().bind("u4", "alk_tmp", "A4:C1:38:00:05:02");
        WebViewActivity web = webView();
        web.setUserId("u4");
        BindManager.getInstance().initBluetooth();
        startedService();
        waitFor(() -> BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void readingsOfTheConnectedDeviceAreUploaded() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        List<String> uploads = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        // The callback records status strings, which carry the upload reply, and bind messages, so
        // the test can count uploads and warnings.
        BindManager.getInstance().setCallback(new BindCallback() {
            public void onStatusChanged(String status) { uploads.add(status); }
            public void onDeviceFound(BluetoothDevice device) { }
            public void onBindResult(String deviceId, String msg) { }
            public void showBindMessage(String msg) { messages.add(msg); }
            public void onBindStarted() { }
        });
        AlkDevice meter = device(AlkDevice.GLUCOSE_METER, "A4:C1:38:00:04:01");
        // Two readings are stored on the meter before it connects; on connection both go up in one
        // upload listing two ids.
        meter.measureGlucose("5.6", "2024-05-01 07:30");
        meter.measureGlucose("7.8", "2024-05-01 10:00");
        WebViewActivity web = webView();
        bridge(web).connectBlueTooth("GYY-X000401", meter.getAddress(), "u3");
        startedService();
        waitForConnection(meter);
        waitFor(() -> uploads.size() == 1);
        meter.measureGlucose("6.1", "2024-05-01 12:00");
        waitFor(() -> uploads.size() == 2);
        // One forced failure of the glucose upload drops that reading; the wait ends when the
        // failure has been used, and the server then holds only three readings.
        server.failNext("alk/add_alk_glu", 1);
        meter.measureGlucose("9.9", "2024-05-01 15:00");
        waitFor(() -> server.pendingFailures("alk/add_alk_glu") == 0);

        List<AlkService.Glucose> glucose = server.alk().getGlucose("u3");
        assertEquals(List.of("5.6", "7.8", "6.1"), glucose.stream().map(AlkService.Glucose::gluInfo).toList());
        assertEquals("2024-05-01 10:00", glucose.get(1).addtime());
        assertEquals("{\"glu_id\":[" + glucose.get(0).id() + "," + glucose.get(1).id() + "]}", uploads.get(0));
        assertEquals("{\"glu_id\":[" + glucose.get(2).id() + "]}", uploads.get(1));

        AlkDevice thermometer = device(AlkDevice.THERMOMETER, "A4:C1:38:00:04:02");
        bridge(web).connectBlueTooth("GYY-T000402", thermometer.getAddress(), "u3");
        waitForConnection(thermometer);
        // A normal reading is uploaded and echoed with its server id, time and value.
        thermometer.measureTemperature("36.6", 0);
        waitFor(() -> uploads.size() == 3);
        // The reading sent with 3 as its second argument is rejected with a warning and never
        // stored, so the server keeps one temperature.
        thermometer.measureTemperature("45.1", 3);
        waitFor(() -> messages.size() == 1);

        assertEquals("体温数据异常，请重新测量", messages.get(0));
        List<AlkService.Temperature> temperatures = server.alk().getTemperatures("u3");
        assertEquals(1, temperatures.size());
        JSONObject upload = new JSONObject(uploads.get(2));
        assertEquals(String.valueOf(temperatures.get(0).id()), upload.getString("tmp_id"));
        assertEquals(temperatures.get(0).addtime(), upload.getString("addtime"));
        assertEquals("36.6", upload.getString("tmp"));
    }

    private WebViewActivity webView() {
        // about:blank gives the WebView a page without loading any content, so the bridge can be
        // used at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "about:blank");
        return start(WebViewActivity.class, intent);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, and the controller is kept
        // for tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    private static ALKPlugin bridge(WebViewActivity web) {
        // The bridge is the object the activity registered as alk_plugin; the cast fails if
        // another type was registered.
        return (ALKPlugin) shadowOf(web.webView).getJavascriptInterface("alk_plugin");
    }

    /** Runs ALKService as the system would for the start request the app made. */
    private ALKService startedService() {
        // Takes the next start request the app made, so it must follow the call that asks for the
        // service; startCommand then delivers that intent as the system would.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<ALKService> controller = Robolectric.buildService(ALKService.class, intent).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    private AlkDevice device(int type, String address) {
        AlkDevice device = new AlkDevice(type, address);
        // The device is placed in range at once, and it is listed so tearDown can take it out
        // again.
        device.placeInRange();
        devices.add(device);
        return device;
    }

    /** Lets the scan run, a second at a time, until the device is connected. */
    private static void waitForConnection(AlkDevice device) throws InterruptedException {
        waitFor(() -> {
            // Each poll first advances the main looper by one second, so a timed scan makes
            // progress between checks.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return device.isConnected();
        });
    }
}
