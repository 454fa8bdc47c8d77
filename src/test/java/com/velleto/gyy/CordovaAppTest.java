/*
 * Drives the Cordova activity's plugins under Robolectric, either through the plugin manager or
 * through the page's JavaScript bridge, and reads their answers by draining the native-to-page
 * queue. Steps that go to the server, such as the WeChat login, are awaited with waitFor. WeChat
 * itself is imitated by installing a package with its name and signature and by feeding responses
 * to WXEntryActivity.
 */
package com.velleto.gyy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velleto.gyy.chat.ChatActivity2;
import com.velleto.gyy.clock.Alarmalert;
import com.velleto.gyy.clock.PlayMusic;
import com.velleto.gyy.clock.SimpleDialog;
import com.velleto.gyy.im.application.CordovaApplication;
import com.velleto.gyy.wxapi.WXEntryActivity;

import cn.jpush.android.api.JPushInterface;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The old Cordova page: plugins called as cordova.js's bridge calls them, answers read from the page's queue. */
public class CordovaAppTest extends ServerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Holds everything drained so far; sent() keeps appending, so earlier answers stay visible to
     * later checks.
     */
    private final StringBuilder page = new StringBuilder();
    private CordovaApp app;
    private NativeToJsMessageQueue queue;

    private void start() {
        // Each call builds a fresh activity, so its plugins see whatever shadows the test set up
        // before the call.
        app = Robolectric.buildActivity(CordovaApp.class).setup().get();
        // The queue is read from the web view's field by name and set to bridge mode 0 before any
        // answer is read.
        queue = ReflectionHelpers.getField(CordovaApp.getAppView(), "nativeToJsMessageQueue");
        queue.setBridgeMode(0);
    }

    private void exec(String service, String action, String callbackId, String args) {
        CordovaApp.getAppView().getPluginManager().exec(service, action, callbackId, args);
    }

    /** Everything the native side has sent to the page so far ("S01 id s..." success, "F09 id s..." error). */
    private String sent() {
        // popAndEncode empties the queue, so without this buffer a second sent() would lose what
        // the first one returned.
        String messages = queue.popAndEncode(false);
        if (messages != null) page.append(messages);
        return page.toString();
    }

    /** WeChat hands its answer to the app's WXEntryActivity. */
    private void wechatAnswers(String code, String state) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = state;
        // Called directly, as the SDK would after parsing WeChat's intent; it also stores the code
        // and finishes the activity.
        entry.onResp(resp);
    }

    /** The page's prompt() as cordova.js sends it, answered by the app's WebChromeClient. */
    private static String prompt(WebView web, String origin, String value) {
        // The receiver is empty because only the text set on the result is read.
        JsPromptResult answer = new JsPromptResult(result -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, origin, "", value, answer);
        return answer.getStringResult();
    }

    @Test
    public void startPageReachesEveryPluginThroughTheBridge() throws Exception {
        app = Robolectric.buildActivity(CordovaApp.class).setup().get();
        WebView web = (WebView) CordovaApp.getAppView().getView();
        assertEquals(CordovaApplication.DOMAINS, shadowOf(web).getLastLoadedUrl());
        // gap_init from a foreign origin gets an empty answer and navigation there is refused,
        // while sub-paths of DOMAINS are allowed.
        assertEquals("", prompt(web, "https://other.example/", "gap_init:0"));
        assertFalse(CordovaApp.getAppView().getPluginManager().shouldAllowNavigation("https://other.example/"));
        assertTrue(CordovaApp.getAppView().getPluginManager().shouldAllowNavigation(CordovaApplication.DOMAINS + "/sub"));

        // From the app's own origin, gap_init returns the bridge secret, and every exec through
        // _cordovaNative must carry it.
        int secret = Integer.parseInt(prompt(web, CordovaApplication.DOMAINS + "/", "gap_init:0"));
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
        assertTrue(bridge.exec(secret, "JPushPlugin", "getRegistrationID", "c0", "[]").contains("S01 c0 s" + JPushInterface.getRegistrationID(context)));
        for (String name : new String[] {"IMPlugin", "ClockPlugin", "SensorPlugin", "LoginPluginWX", "Pgwxpay"}) {
            String answer = bridge.exec(secret, name, "none", "c" + name, "[]");
            // The unknown action "none" must come back as error status 07, 08 or 09 for that
            // plugin's callback, which shows each plugin name is registered.
            assertTrue(name + ": " + answer, answer.matches("\\d+ F0[789] c" + name + " .*"));
        }
    }

    @Test
    public void imPluginOpensChatWithExtras() {
        start();
        // All values arrive as strings. The plugin turns chatType, the ids and frequency into int
        // extras, keeps spare_hour a string, and passes doctor_name and doctor_avatar on as
        // userName and userIconUrl.
        exec("IMPlugin", "getMessage", "c1", "[{\"chat_type\":\"2\",\"user_id\":\"11\",\"doctor_id\":\"22\",\"usertype\":\"0\","
                + "\"order_id\":\"33\",\"webim_server\":\"ws://127.0.0.1:9/\",\"im_state\":\"1\",\"doctor_avatar\":\"http://img/d.png\","
                + "\"doctor_name\":\"李医生\",\"doctor_department\":\"产科\",\"doctor_technical\":\"主任医师\",\"doctor_hospital\":\"市妇幼\","
                + "\"doctor_speciality\":\"孕期保健\",\"frequency\":\"3\",\"spare_hour\":\"2\"}]");
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity2.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals(11, chat.getIntExtra("user_id", 0));
        assertEquals(22, chat.getIntExtra("doctor_id", 0));
        assertEquals(33, chat.getIntExtra("order_id", 0));
        assertEquals("ws://127.0.0.1:9/", chat.getStringExtra("webim_server"));
        assertEquals("李医生", chat.getStringExtra("userName"));
        assertEquals("http://img/d.png", chat.getStringExtra("userIconUrl"));
        assertEquals("市妇幼", chat.getStringExtra("doctor_hospital"));
        assertEquals(3, chat.getIntExtra("frequency", 0));
        assertEquals("2", chat.getStringExtra("spare_hour"));
    }

    @Test
    public void clockSchedulesCancelsAndRings() {
        start();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // A weekly alarm whose date is tomorrow's weekday (Monday 1 to Sunday 7), so its first
        // trigger is exactly one day ahead.
        exec("ClockPlugin", "getClock", "c1", "['{\"id\":\"7\",\"title\":\"吃药\",\"text\":\"饭后半小时\",\"every\":\"week\","
                + "\"hour\":\"8\",\"minute\":\"30\",\"date\":\"" + tomorrow.getDayOfWeek().getValue() + "\"}']");
        // A one-off alarm given as an absolute time in milliseconds, far in the future.
        long at = LocalDateTime.of(2030, 5, 6, 7, 45).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        exec("ClockPlugin", "getClock", "c2", "['{\"id\":\"8\",\"title\":\"复查\",\"text\":\"带上化验单\",\"every\":\"\",\"at\":\"" + at + "\"}']");
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The expected first trigger is today at 8:30:10 plus 86 400 000 ms, compared to the
        // second; the weekly repeat interval is seven days.
        long weekly = LocalDate.now().atTime(8, 30, 10).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + 86400000L;
        assertEquals(weekly / 1000, alarms.getScheduledAlarms().get(0).triggerAtTime / 1000);
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).interval);

        exec("ClockPlugin", "removeClock", "c3", "['{\"id\":\"7\"}']");
        // Removing id 7 cancels only the weekly alarm, leaving the one-off alarm at index 0, due
        // at its time to the minute.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm once = alarms.getScheduledAlarms().get(0);
        assertEquals(at / 60000, once.triggerAtTime / 60000);

        alarms.fireAlarm(once);
        // Firing delivers the alarm's intent, and idling the looper lets its handling run and
        // start Alarmalert.
        shadowOf(context.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Alarmalert.class.getName(), started.getComponent().getClassName());
        Alarmalert alert = Robolectric.buildActivity(Alarmalert.class, started).setup().get();

        Intent musicIntent = shadowOf(context).getNextStartedService();
        // The default alarm sound is registered with a 3000 ms length before the service is
        // created, so the service's player can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ServiceController<PlayMusic> music = Robolectric.buildService(PlayMusic.class, musicIntent).create().startCommand(0, 1);
        MediaPlayer player = ReflectionHelpers.getField(music.get(), "mediaPlayer");
        assertTrue(player.isPlaying() && player.isLooping());
        ShadowVibrator vibrator = shadowOf(context.getSystemService(Vibrator.class));
        // Ringing also vibrates with this pattern, shows the dialog with the alarm's title and
        // text, and posts a notification whose id is the alarm id 8.
        assertArrayEquals(new long[] {1000, 2000, 1000, 3000}, vibrator.getPattern());
        SimpleDialog dialog = (SimpleDialog) ShadowDialog.getLatestDialog();
        assertEquals("复查", ((TextView) dialog.findViewById(R.id.simple_dialog_title)).getText().toString());
        assertEquals("带上化验单", ((TextView) dialog.findViewById(R.id.simple_dialog_message)).getText().toString());
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(8);
        assertEquals("复查", notification.extras.getString(Notification.EXTRA_TITLE));

        // The dialog's button stops PlayMusic; destroying the service releases its player (state
        // END), the vibration is cancelled and the alert finishes.
        dialog.findViewById(R.id.simple_dialog_button).performClick();
        assertEquals(PlayMusic.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        music.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(vibrator.isCancelled());
        assertTrue(alert.isFinishing() && !dialog.isShowing());
    }

    @Test
    public void sensorLogsPedometerOrToastsWithoutCounter() {
        start();
        exec("SensorPlugin", "sensor", "c1", "[]");
        // Without a step counter, the plugin only shows this toast.
        assertEquals("该手机暂不支持计步功能！", ShadowToast.getTextOfLatestToast());

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true);
        SensorManager sensors = context.getSystemService(SensorManager.class);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        // A second start builds a new activity, so the plugin now sees the step feature and the
        // added counter sensor.
        start();
        // Two counter readings, 1200 then 1234: the log shows 1234 - 1200 = 34 steps since the
        // first reading and 1234 in total.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {1200}).build(), counter);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {1234}).build(), counter);
        exec("SensorPlugin", "sensor", "c2", "[]");
        assertTrue(ShadowLog.getLogsForTag("xxx").stream().anyMatch(l -> l.msg.equals("#1即时##34")));
        assertTrue(ShadowLog.getLogsForTag("xxx").stream().anyMatch(l -> l.msg.equals("*2总计**1234")));
    }

    @Test
    public void jpushAnswersRegistrationId() {
        start();
        exec("JPushPlugin", "getRegistrationID", "c1", "[]");
        String regId = JPushInterface.getRegistrationID(context);
        // The id must not be empty, or the contains check below would pass on the bare prefix.
        assertFalse(regId.isEmpty());
        assertTrue(sent().contains("S01 c1 s" + regId));
    }

    private void installWeChat() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        String signature = ReflectionHelpers.getStaticField(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        // The package carries the signature constant that the SDK's WXApiImplComm holds, so the
        // SDK treats WeChat as installed.
        wechat.signatures = new Signature[] {new Signature(signature)};
        shadowOf(context.getPackageManager()).installPackage(wechat);
    }

    @Test
    public void wechatLoginGoesThroughServerAndChecksState() throws Exception {
        start();
        exec("LoginPluginWX", "loginWX", "c0", "[{\"appid\":\"wxapp\",\"scope\":\"snsapi_userinfo\",\"state\":\"s0\"}]");
        // Before installWeChat, the login fails at once, both as a toast and as an error for
        // callback c0.
        assertEquals("未检测到微信客户端，请安装重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(sent().contains("F09 c0 s未检测到微信客户端，请安装重试！"));

        installWeChat();
        exec("LoginPluginWX", "loginWX", "c1", "[{\"appid\":\"wxapp\",\"scope\":\"snsapi_userinfo\",\"state\":\"s1\"}]");
        wechatAnswers("code1", "s1");
        // The code goes to the server and back on other threads, so the answer has to be awaited.
        waitFor(() -> sent().contains("S01 c1 "));
        // The JSON answer starts right after the 7 characters of "S01 c1 ".
        JSONObject reply = new JSONObject(sent().substring(sent().indexOf("S01 c1 ") + 7));
        assertEquals("SUCCESS", reply.getString("result_code"));
        assertEquals("s1", reply.getString("state"));

        exec("LoginPluginWX", "loginWX", "c2", "[{\"appid\":\"wxapp\",\"scope\":\"snsapi_userinfo\",\"state\":\"s2\"}]");
        wechatAnswers("code2", "forged");
        // A state other than the one sent in the request is refused with an error rather than
        // passed on.
        assertTrue(sent().contains("F09 c2 sstate mismatch"));
    }

    @Test
    public void wxpayStaysUnpaidAndGetcodeResets() throws Exception {
        installWeChat();
        start();
        exec("Pgwxpay", "wxpay", "c1", "[{\"trade_no\":\"T100\",\"trade_type\":\"APP\"}]");
        assertEquals("正在调起微信支付", ShadowToast.getTextOfLatestToast());
        // The order is reported unpaid, so the plugin shows a failure toast, logs 未支付 and opens no
        // pay screen.
        waitFor(() -> "微信支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowLog.getLogsForTag("xlyh").stream().anyMatch(l -> l.msg.contains("未支付")));
        assertNull(shadowOf(context).getNextStartedActivity());

        // The code from an auth answer is kept. The first getcode returns it and the second
        // returns null, so reading it clears it.
        wechatAnswers("code9", null);
        exec("Pgwxpay", "getcode", "c2", "[]");
        exec("Pgwxpay", "getcode", "c3", "[]");
        // An action the plugin does not know fails with Invalid Action.
        exec("Pgwxpay", "refund", "c4", "[]");
        assertTrue(sent().contains("S01 c2 scode9"));
        assertTrue(sent().contains("S01 c3 snull"));
        assertTrue(sent().contains("F09 c4 sInvalid Action"));
    }
}
