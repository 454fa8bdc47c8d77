/*
 * Robolectric tests that drive the BluetoothPlugin JavaScript bridge of WebViewActivity, the SDK's
 * BindActivity and HomeActivity against the server from ServerTest and a Thermometer reached
 * through the StandInGatt and StandInScanner shadows. Most tests follow the same path: log in by
 * registering and saving a token, open a page whose bridge has set the shecare user, call one
 * bridge method as the page script would, then poll with waitFor. Polling is needed because
 * scanning, GATT traffic and HTTP calls finish on other threads. Results are checked on the
 * shecare side (devices, temps, periods, uploads, userInfo), on the app server (getMac,
 * getTemperatures), and through toasts and the last javascript callback the bridge evaluated.
 */
package com.velleto.gyy.web_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnolor.android.shecaresdk.BindActivity;
import com.jalnolor.android.shecaresdk.ShecareSdk;
import com.jalnolor.android.shecaresdk.SpUtils;
import com.jalnolor.android.shecaresdk.ble.BleManager;
import com.velleto.gyy.ServerTest;
import com.velleto.gyy.activity.HomeActivity;
import com.velleto.gyy.activity.WebViewActivity;
import com.velleto.gyy.utils.SharedPrefs;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer.Reading;
import standin.ShecareService;
import standin.device.StandInGatt;
import standin.device.StandInScanner;
import standin.device.Thermometer;

/**
 * Both shadows must be installed so that scans find the thermometer placed in range in setUp and
 * so that connections, reads, writes and indications reach it.
 */
@Config(shadows = {StandInGatt.class, StandInScanner.class})
public class BluetoothPluginTest extends ServerTest {
    // The address the thermometer advertises; bind results, SpUtils and both servers are compared
    // against it.
    private static final String MAC = "C8:FD:19:3A:5E:01";

    private Application app;
    private ShecareService shecare;
    private Thermometer thermometer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shecare = server.shecare();
        // Android requires location permissions for BLE scans, so they are granted before any scan
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A new thermometer with no stored readings is made for each test. placeInRange registers
        // it for the current application, and each test has its own application, so devices from
        // earlier tests are not found.
        thermometer = new Thermometer(MAC, "V2.1");
        thermometer.placeInRange();
    }

    @Test
    public void bindBluetooth() throws Exception {
        login("t-bind");
        WebViewActivity page = open("u-bind");
        // bindBluetooth only starts BindActivity for a result. Robolectric does not run started
        // activities, so the test builds the screen itself from the captured intent.
        bridge(page).bindBluetooth("onBound");
        Intent bind = shadowOf(page).getNextStartedActivityForResult().intent;
        BindActivity screen = Robolectric.buildActivity(BindActivity.class, bind).setup().get();
        waitFor(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(MAC, result.getStringExtra("macAddress"));
        assertEquals("V2.1", result.getStringExtra("version"));
        // A successful bind is visible in two places: as the user's device on the shecare service,
        // and as the address stored in the SDK's SpUtils.
        assertEquals(Set.of(MAC), shecare.devices("u-bind"));
        assertEquals(MAC, SpUtils.getInstance().getString(SpUtils.ADDRESS));
        // The finish is checked only after the main looper's clock has moved one second ahead, so
        // a finish posted with a delay has had time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());

        // This hands the result back to the page as Android would. The page then evaluates
        // onBound() and sends the address to the app server under the logged-in token.
        shadowOf(page).receiveResult(bind, Activity.RESULT_OK, result);
        waitFor(() -> "javascript:onBound()".equals(lastCall(page)));
        assertEquals(MAC, server.getMac("t-bind"));
    }

    @Test
    public void bindingAnAlreadyBoundDeviceAnswers407AndStillBinds() throws Exception {
        // The device is bound before the bind screen opens. The test name says the server answers
        // 407 for this, yet the screen still reports success and no second entry appears.
        shecare.addUser("u-again");
        shecare.bindDevice("u-again", MAC);
        // The user is set directly on ShecareSdk, not through the bridge, and BindActivity is
        // built without a start intent.
        ShecareSdk.setUserId("u-again");
        BindActivity screen = Robolectric.buildActivity(BindActivity.class).setup().get();
        waitFor(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        assertEquals(MAC, shadowOf(screen).getResultIntent().getStringExtra("macAddress"));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of(MAC), shecare.devices("u-again"));
    }

    @Test
    public void wrongSignatureOrUnknownUserShowsTheServersMessage() throws Exception {
        shecare.addUser("u-sign");
        ShecareSdk.setUserId("u-sign");
        // sdkSecret is static, so the real value is kept and put back at 117; otherwise the later
        // bridge calls would also be signed wrongly.
        String secret = ShecareSdk.sdkSecret;
        ShecareSdk.sdkSecret = "not-the-secret";
        BindActivity screen = Robolectric.buildActivity(BindActivity.class).setup().get();
        waitFor(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // A rejected signature leaves the screen cancelled and binds nothing.
        assertEquals(Set.of(), shecare.devices("u-sign"));

        ShecareSdk.sdkSecret = secret;
        // With a null userId, open sets no user; the unknown "u-nobody" is then set through the
        // bridge and was never added to shecare.
        WebViewActivity page = open(null);
        bridge(page).setUserId("u-nobody", "", "");
        bridge(page).unBindBluetooth(MAC, "onUnbound");
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // On this failure only the server's message is toasted; no javascript callback is
        // evaluated, so the last evaluated script stays null.
        assertNull(lastCall(page));
    }

    @Test
    public void getTemperatureUploadsTheReadingsAcksThemAndAddsThem() throws Exception {
        login("t-temp");
        thermometer.measure(36.55, LocalDateTime.of(2024, 3, 5, 7, 9));
        thermometer.measure(36.82, LocalDateTime.of(2024, 3, 6, 6, 58));
        WebViewActivity page = open("u-temp");
        bridge(page).getTemperature(MAC, "onTemp");
        // Both halves of the condition are needed. The app server must hold both readings, and the
        // thermometer must have dropped them, which it does only on the ACK write that follows the
        // upload.
        waitFor(() -> server.getTemperatures("t-temp").size() == 2 && thermometer.storedReadings() == 0);
        // Keys are built from the device bytes: month, day, hour and minute are not zero-padded,
        // and seconds are always :00 because a reading carries none. So 07:09 becomes "7:9:00",
        // and 36.55 is kept as "36.55".
        assertEquals(Map.of("2024-3-5 7:9:00", "36.55", "2024-3-6 6:58:00", "36.82"), shecare.temps("u-temp"));
        assertEquals(Set.of(new Reading("2024-3-5 7:9:00", 36.55), new Reading("2024-3-6 6:58:00", 36.82)),
                Set.copyOf(server.getTemperatures("t-temp")));

        thermometer.measure(36.61, LocalDateTime.of(2024, 3, 7, 7, 2));
        bridge(page).getTemperature(MAC, "onTemp");
        // The success log is counted rather than the readings because the first call already
        // logged it once. A count of 2 shows that the reading taken after the first exchange was
        // uploaded as a new batch.
        waitFor(() -> ShadowLog.getLogsForTag("xlyh").stream().filter(l -> l.msg.equals("上传体温成功")).count() == 2);
        assertEquals(3, server.getTemperatures("t-temp").size());
        // The new reading is appended after the first two, at index 2.
        assertEquals(new Reading("2024-3-7 7:2:00", 36.61), server.getTemperatures("t-temp").get(2));
    }

    @Test
    public void getTemperatureAgainWhileScanningScansOnceMore() throws Exception {
        login("t-twice");
        thermometer.measure(36.7, LocalDateTime.of(2024, 3, 9, 7, 0));
        WebViewActivity page = open("u-twice");
        // BleManager keeps a static instance and a static isScanning flag. Clearing both keeps
        // earlier tests from leaking into this one, so the first call starts a fresh scan.
        ReflectionHelpers.setStaticField(BleManager.class, "bleManager", null);
        BleManager.isScanning = false;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The looper is drained first, so the loop below can tell when the first call has queued
        // work on it, such as the posted scan result.
        main.idle();
        bridge(page).getTemperature(MAC, "onTemp");
        // One five-second deadline bounds both busy-wait loops, so a run where nothing is posted
        // fails in waitFor instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (main.isIdle() && System.currentTimeMillis() < end) Thread.sleep(5);
        bridge(page).getTemperature(MAC, "onTemp");
        while (main.getLastScheduledTaskTime().toMillis() < SystemClock.uptimeMillis() + 1000 && System.currentTimeMillis() < end) Thread.sleep(5);
        main.idleFor(Duration.ofMillis(1500));
        waitFor(() -> server.getTemperatures("t-twice").size() == 1 && thermometer.storedReadings() == 0);
        // Even with two calls and a second scan, the single reading is uploaded and stored exactly
        // once.
        assertEquals(Map.of("2024-3-9 7:0:00", "36.7"), shecare.temps("u-twice"));
    }

    @Test
    public void homeListensToTheBoundThermometerAtStart() throws Exception {
        login("t-home");
        // No bridge call is made here. HomeActivity picks up the address the app server holds for
        // the token, and the shecare user id is the token itself.
        server.setMac("t-home", MAC);
        shecare.addUser("t-home");
        thermometer.measure(36.61, LocalDateTime.of(2024, 3, 7, 6, 45));
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> server.getTemperatures("t-home").size() == 1 && thermometer.storedReadings() == 0);
        assertEquals(Map.of("2024-3-7 6:45:00", "36.61"), shecare.temps("t-home"));
        assertEquals(List.of(new Reading("2024-3-7 6:45:00", 36.61)), server.getTemperatures("t-home"));

        thermometer.measure(36.48, LocalDateTime.of(2024, 3, 8, 6, 50));
        // The second reading is taken while HomeActivity is still connected, so the thermometer
        // sends it at once without a new scan.
        waitFor(() -> server.getTemperatures("t-home").size() >= 2 && thermometer.storedReadings() == 0);
        assertEquals(List.of(new Reading("2024-3-7 6:45:00", 36.61), new Reading("2024-3-8 6:50:00", 36.48)), server.getTemperatures("t-home"));
    }

    @Test
    public void setUserIdUploadsTheHistoryOncePerUser() throws Exception {
        shecare.addUser("u-h2");
        // The history holds one temperature, one period entry and the cycle and menstruation
        // lengths, all as strings.
        String history = "{\"temperature\":[{\"tmp\":\"36.40\",\"datetime\":\"2024-03-01 07:00:00\",\"deleted\":\"0\"}],"
                + "\"periodList\":[{\"date\":\"2024-02-20\",\"period\":\"1\",\"deleted\":\"0\"}],"
                + "\"physiologicInfo\":{\"cycleLength\":\"28\",\"mensLength\":\"5\"}}";
        WebViewActivity page = open("u-h1");
        bridge(page).setUserId("u-h1", history, "onHistory");
        waitFor(() -> "javascript:onHistory(1)".equals(lastCall(page)));
        // The same user is set a second time, then a different user. After onOther arrives, u-h1
        // must still show one upload, so a repeat for the same user does not upload again.
        bridge(page).setUserId("u-h1", history, "onAgain");
        bridge(page).setUserId("u-h2", history, "onOther");
        waitFor(() -> "javascript:onOther(1)".equals(lastCall(page)));
        assertEquals(1, shecare.uploads("u-h1"));
        assertEquals(1, shecare.uploads("u-h2"));
        assertEquals(Map.of("2024-03-01 07:00:00", "36.40"), shecare.temps("u-h1"));
        // The period value sent as the string "1" is stored as the number 1.
        assertEquals(Map.of("2024-02-20", 1), shecare.periods("u-h1"));
        assertEquals(28, shecare.userInfo("u-h1").get("cycleLength").getAsInt());
    }

    @Test
    public void uploadPeriodPhyinfoAndTemperatureReachUploadRecord() throws Exception {
        WebViewActivity page = open("u-up");
        bridge(page).uploadPeriod("{\"periodList\":[{\"date\":\"2024-03-01\",\"period\":\"1\",\"deleted\":\"0\"},"
                + "{\"date\":\"2024-03-06\",\"period\":\"2\",\"deleted\":\"0\"}]}", "cb");
        bridge(page).uploadPhyinfo("{\"cycleLength\":\"30\",\"mensLength\":\"6\"}", "cb");
        bridge(page).uploadTemperature("{\"temperature\":[{\"tmp\":\"36.6\",\"datetime\":\"2024-03-07 07:30:00\",\"deleted\":\"0\"}]}", "cb");
        // Each of the three bridge calls counts as one upload for the user.
        waitFor(() -> shecare.uploads("u-up") == 3);
        assertEquals(Map.of("2024-03-01", 1, "2024-03-06", 2), shecare.periods("u-up"));
        assertEquals(6, shecare.userInfo("u-up").get("mensLength").getAsInt());
        assertEquals(Map.of("2024-03-07 07:30:00", "36.6"), shecare.temps("u-up"));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unBindBluetoothUnbindsAndClearsTheStoredDevice() throws Exception {
        WebViewActivity page = open("u-unbind");
        shecare.bindDevice("u-unbind", MAC);
        // The address is written straight into the SDK's "shecareSdk" preferences with commit, so
        // it is stored before unBindBluetooth runs.
        app.getSharedPreferences("shecareSdk", 0).edit().putString(SpUtils.ADDRESS, MAC).commit();
        bridge(page).unBindBluetooth(MAC, "onUnbound");
        waitFor(() -> "javascript:onUnbound(1)".equals(lastCall(page)));
        assertEquals(Set.of(), shecare.devices("u-unbind"));
        // A null result means the unbind removed the key, not that it wrote an empty value.
        assertNull(app.getSharedPreferences("shecareSdk", 0).getString(SpUtils.ADDRESS, null));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void curvesUrlAndAnalysisAreTheUsers() throws Exception {
        WebViewActivity page = open("u-curve");
        bridge(page).uploadTemperature("{\"temperature\":[{\"tmp\":\"36.85\",\"datetime\":\"2024-03-08 07:00:00\",\"deleted\":\"0\"}]}", "cb");
        // The upload must finish first so that the curve page fetched below already lists the
        // reading.
        waitFor(() -> shecare.uploads("u-curve") == 1);

        bridge(page).getCurvesUrl("onCurve");
        // The callback is read right after the call without waitFor, so the test expects
        // getCurvesUrl to have evaluated it before returning.
        String curveUrl = argument(lastCall(page), "onCurve").get("curveUrl").getAsString();
        assertTrue(curveUrl, curveUrl.startsWith(server.baseUrl() + "curve?appId=") && curveUrl.endsWith("&userId=u-curve"));
        // The URL points at the test server. The page it serves must show the uploaded reading as
        // a table row with the ℃ sign.
        try (InputStream in = new URL(curveUrl).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<td>2024-03-08 07:00:00</td><td>36.85℃</td>"));
        }

        bridge(page).getAnalysisResultUrl("onAnalysis");
        // The analysis comes from a server call, so this waits for its callback. The 36.85 reading
        // on that date must yield the state in the first list entry.
        waitFor(() -> lastCall(page).startsWith("javascript:onAnalysis("));
        JsonObject analysis = argument(lastCall(page), "onAnalysis");
        assertEquals(200, analysis.get("code").getAsInt());
        JsonObject day = analysis.getAsJsonObject("data").getAsJsonArray("listAll").get(0).getAsJsonObject();
        assertEquals("2024-03-08", day.get("nowdate").getAsString());
        assertEquals("高温期", day.getAsJsonArray("list").get(0).getAsJsonObject().get("state").getAsString());
    }

    private void login(String token) {
        server.addUser(token);
        // The token is saved where the app reads it, as a real login would.
        SharedPrefs.saveToken(app, token);
    }

    /** The page: a WebViewActivity whose script has set the thermometer user (when userId is given). */
    private WebViewActivity open(String userId) {
        // about:blank loads no script. The tests play the page themselves by calling bridge
        // methods directly.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "about:blank").putExtra("title", "体温");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        if (userId != null) {
            shecare.addUser(userId);
            // An empty history and callback name only set the user for the bridge, with no upload
            // expected.
            bridge(page).setUserId(userId, "", "");
        }
        return page;
    }

    private static BluetoothPlugin bridge(WebViewActivity page) {
        // This is the object the activity registered with addJavascriptInterface under
        // "bluetooth_plugin", read back from the WebView shadow.
        return (BluetoothPlugin) shadowOf(page.webView).getJavascriptInterface("bluetooth_plugin");
    }

    private static String lastCall(WebViewActivity page) {
        // Null until the bridge evaluates some javascript. For example, after a successful unbind
        // it is "javascript:onUnbound(1)".
        return shadowOf(page.webView).getLastEvaluatedJavascript();
    }

    private static JsonObject argument(String call, String function) {
        String prefix = "javascript:" + function + "(";
        assertTrue(call, call.startsWith(prefix) && call.endsWith(")"));
        // For example, "javascript:onCurve({...})" with function "onCurve" strips the 16-character
        // prefix and the closing parenthesis, leaving "{...}" to parse. If the call has another
        // shape, the assertion above fails and shows the call.
        return JsonParser.parseString(call.substring(prefix.length(), call.length() - 1)).getAsJsonObject();
    }
}
