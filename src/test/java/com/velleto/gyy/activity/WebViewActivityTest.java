/*
 * Exercises WebViewActivity and the JavaScript bridges it registers on its WebView. It covers page
 * loading and error recovery, camera and gallery pictures, uploads, audio recording and playback,
 * saved login, location, push registration, chat hand-off and the WeChat bridge. Each test gets a
 * fresh activity from open, pulls a bridge object from the ShadowWebView by its JavaScript name,
 * and calls its methods directly as page script would. Replies are read from the last evaluated
 * JavaScript string, which jsArg parses. Background work is advanced with idle, runFor and
 * waitFor, and permissions are granted or refused per test to steer each bridge onto its success
 * or error path.
 */
package com.velleto.gyy.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.velleto.gyy.R;
import com.velleto.gyy.ServerTest;
import com.velleto.gyy.im.ChatActivity;
import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.utils.SharedPrefs;
import com.velleto.gyy.web_plugin.AudioPlayer;
import com.velleto.gyy.web_plugin.AudioRecorder;
import com.velleto.gyy.web_plugin.BaiduLocationPlugin;
import com.velleto.gyy.web_plugin.Camera;
import com.velleto.gyy.web_plugin.IMPlugin;
import com.velleto.gyy.web_plugin.JPushPlugin;
import com.velleto.gyy.web_plugin.Media;
import com.velleto.gyy.web_plugin.Plugin;
import com.velleto.gyy.weixin.WeiXin;
import com.velleto.gyy.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class WebViewActivityTest extends ServerTest {
    /**
     * The url extra every test starts with; loaded-URL checks compare against it and against
     * variants with extra parameters.
     */
    private static final String PAGE = "https://www.shop-portal.example/page?apptype=1";

    private WebViewActivity activity;

    /**
     * A new activity before each test, so the bridge objects and the WebView's last-evaluated
     * script start fresh.
     */
    @Before
    public void open() {
        activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", PAGE)).setup().get();
    }

    private ShadowWebView web() {
        return shadowOf(activity.webView);
    }

    /**
     * The cast is unchecked, so T is taken from the caller's variable; asking for the wrong bridge
     * name fails with ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    private <T> T bridge(String name) {
        return (T) web().getJavascriptInterface(name);
    }

    /**
     * Only the most recent evaluated string is kept, so a reply must be read before the next call
     * overwrites it; it is null until any script runs.
     */
    private String js() {
        return web().getLastEvaluatedJavascript();
    }

    /**
     * Expects the form javascript:name(json) and parses what lies between the opening parenthesis
     * and the last character. For javascript:ok({"id":7}) the prefix and the trailing ) are
     * removed, leaving {"id":7}; a string argument such as fail("x") fails to parse.
     */
    private JSONObject jsArg(String function) throws Exception {
        String js = js();
        assertTrue(js, js.startsWith("javascript:" + function + "("));
        return new JSONObject(js.substring(("javascript:" + function + "(").length(), js.length() - 1));
    }

    private static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Runs the queued main-looper tasks, which is where the bridges' replies are posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera or gallery app's part: a small picture written where the app asked. */
    private static void drawPicture(OutputStream out) throws Exception {
        // try-with-resources on the existing stream closes it, so the reader sees a complete 40 by
        // 30 PNG.
        try (out) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shellLoadsShowsErrorRefreshesAndGoesBack() {
        assertEquals(PAGE, web().getLastLoadedUrl());
        // An error hides the WebView and shows the error layout; refresh reverses this and reloads
        // the same URL.
        web().getWebViewClient().onReceivedError(activity.webView, null, null);
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorLayout).getVisibility());

        activity.findViewById(R.id.refreshLayout).performClick();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(PAGE, web().getLastLoadedUrl());

        // The history entry lets canGoBack answer true. A same-site link loads in place, while a
        // link to another host is not loaded and goes to an ACTION_VIEW intent instead.
        web().pushEntryToHistory(PAGE);
        web().getWebViewClient().shouldOverrideUrlLoading(activity.webView, PAGE + "&next=1");
        assertEquals(PAGE + "&next=1", web().getLastLoadedUrl());
        web().getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://elsewhere.example/x");
        assertEquals(PAGE + "&next=1", web().getLastLoadedUrl());
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://elsewhere.example/x"), outside.getData());
        web().pushEntryToHistory(PAGE + "&next=1");
        // With history present, back calls goBack once and keeps the activity open; the second
        // back finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getPictureTakesPhotoOrPicksFromGalleryAndHandsBackACopy() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity shadow = shadowOf(activity);
        Camera camera = bridge("camera");

        // Type 1 captures a photo into the EXTRA_OUTPUT URI the activity supplies and echoes the
        // id from the arguments; type 2 picks from the gallery.
        camera.getPicture("ok", "fail", "{\"type\":\"1\",\"id\":7}");
        idle();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes the picture into the supplied URI before delivering the result, as the
        // camera app would.
        drawPicture(activity.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        JSONObject photo = jsArg("ok");
        assertEquals(7, photo.getInt("id"));
        assertTrue(new File(photo.getString("path")).length() > 0);

        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png");
        picked.getParentFile().mkdirs();
        drawPicture(new FileOutputStream(picked));
        camera.getPicture("ok", "fail", "{\"type\":\"2\"}");
        idle();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String copy = jsArg("ok").getString("path");
        // The picked picture is copied into an image_data folder instead of being returned as the
        // picked path, and the copy differs from the photo's path.
        assertTrue(copy.contains("/image_data/") && !copy.equals(photo.getString("path")));
        assertTrue(new File(copy).length() > 0);
    }

    @Test
    public void uploadFileSendsThePictureToTheAppsServerOnly() throws Exception {
        File photo = new File(FileUtils.baseDir + "image_data/photo.png");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        File cached = new File(activity.getCacheDir(), "photo.png");
        Files.write(cached.toPath(), new byte[]{5, 6});
        Camera camera = bridge("camera");

        camera.uploadFile(cached.getPath(), server.baseUrl() + "upload/image", "img_0", "leaked");
        camera.uploadFile(photo.getPath(), server.baseUrl().replace("127.0.0.1", "localhost") + "upload/image", "img_0", "leaked");
        camera.uploadFile(photo.getPath(), server.baseUrl() + "upload/image", "img_1", "uploaded");
        // Refused uploads send no reply, so the first script to appear is the reply to the third
        // upload.
        waitFor(() -> js() != null);
        JSONObject reply = jsArg("uploaded");
        // Replies are logged on the xlyh tag, so the absence of any leaked line shows that
        // callback never ran.
        assertTrue(ShadowLog.getLogsForTag("xlyh").stream().noneMatch(l -> l.msg.startsWith("javascript:leaked(")));
        assertEquals("SUCCESS", reply.getString("result_code"));
        assertEquals("img_1", reply.getString("imageName"));
        // Downloading the returned URL confirms the server holds the four bytes of photo.png and
        // not the cache file.
        try (InputStream in = new URL(reply.getString("url")).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3, 4}, in.readAllBytes());
        }
    }

    /**
     * Spins the main looper in real time, sleeping 20 ms per pass, for work done on real threads;
     * a final idle drains whatever arrived at the end.
     */
    private static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /**
     * Reads AudioPlayer's static player field by reflection; stopPlayingAudio leaves it null.
     */
    private static MediaPlayer player() {
        return ReflectionHelpers.getStaticField(AudioPlayer.class, "player");
    }

    @Test
    public void mediaRecordsUploadsAndPlays() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        // Every source reports a 5000 ms duration, so prepared players can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Media media = bridge("media");

        media.execute("startRecordingAudio", "", "", "");
        idle();
        // The recorder is a singleton whose output path is where it writes; 2048 zero bytes are
        // written there so the upload has content.
        File recording = new File(AudioRecorder.getInstance(null).getOutputPath());
        Files.write(recording.toPath(), new byte[2048]);
        // The wait for at least one second matters: a stop made earlier drops the recording, as
        // recordingUnderASecondIsDroppedWithAToast shows.
        waitFor(() -> ReflectionHelpers.<Float>getField(media, "recordedSeconds") >= 1);
        media.execute("stopRecordingAudio", server.baseUrl() + "upload/audio", "audio", "recorded");
        waitFor(() -> js() != null);
        JSONObject reply = jsArg("recorded");
        assertEquals("SUCCESS", reply.getString("result_code"));
        assertTrue(reply.getString("url").endsWith(".wav"));

        media.execute("startRecordingAudio", "", "", "");
        idle();
        Files.write(new File(AudioRecorder.getInstance(null).getOutputPath()).toPath(), new byte[2048]);
        waitFor(() -> ReflectionHelpers.<Float>getField(media, "recordedSeconds") > 0);
        // Pushing the counter to 59.5 seconds makes recording stop on its own, seen as the
        // recording flag turning false; a later stop still uploads the file.
        ReflectionHelpers.setField(media, "recordedSeconds", 59.5f);
        waitFor(() -> !ReflectionHelpers.<Boolean>getField(media, "recording"));
        media.execute("stopRecordingAudio", server.baseUrl() + "upload/audio", "audio", "recordedLong");
        waitFor(() -> js().startsWith("javascript:recordedLong("));
        assertEquals("SUCCESS", jsArg("recordedLong").getString("result_code"));

        media.execute("startRecordingAudio", "", "", "");
        idle();
        Files.write(new File(AudioRecorder.getInstance(null).getOutputPath()).toPath(), new byte[2048]);
        waitFor(() -> ReflectionHelpers.<Float>getField(media, "recordedSeconds") >= 1);
        // An upload path the server does not serve makes the callback receive a quoted string
        // containing 404.
        media.execute("stopRecordingAudio", server.baseUrl() + "no/upload", "audio", "notRecorded");
        waitFor(() -> js().startsWith("javascript:notRecorded(\""));
        assertTrue(js(), js().contains("404"));

        // Plays the uploaded URL, then a local path. The second call replaces the data source, and
        // stop releases the player and clears the field.
        media.execute("startPlayingAudio", reply.getString("url"), "", "");
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
        media.execute("startPlayingAudio", recording.getPath(), "", "");
        idle();
        assertEquals(DataSource.toDataSource(recording.getPath()), shadowOf(player()).getDataSource());
        media.execute("stopPlayingAudio", "", "", "");
        idle();
        assertNull(player());
    }

    @Test
    public void pluginSavesAndCleansTheLoginThatHomeReads() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Plugin plugin = bridge("plugin");
        // saveData stores the token and member flag where HomeActivity reads them, so a new
        // HomeActivity stays on the home screen.
        plugin.saveData("{\"token\":\"tk1\",\"is_member_login\":\"1\"}");
        assertEquals("tk1", SharedPrefs.getToken(activity));
        HomeActivity member = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(member).getNextStartedActivity());

        // cleanData clears the token and writes an apptype cookie of 1_official through
        // writeCookie, so a new HomeActivity redirects to WebViewActivity.
        plugin.cleanData();
        idle();
        assertEquals("1_official", jsArg("writeCookie").getString("apptype"));
        assertEquals("", SharedPrefs.getToken(activity));
        HomeActivity visitor = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(WebViewActivity.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());

        // toNative finishes the web shell.
        plugin.toNative("{}");
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a network-provider fix stamped with the current wall-clock and elapsed-realtime
     * times.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void locationReportsEachFixUntilStopped() throws Exception {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BaiduLocationPlugin location = bridge("baidulocation_plugin");
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // Each fix after getCurrentPosition reaches located with lat and lng, and a second later
        // another fix replaces it.
        location.getCurrentPosition("located", "notLocated");
        shadowOf(manager).simulateLocation(fix(30.25, 120.16));
        idle();
        assertEquals(30.25, jsArg("located").getDouble("lat"), 1e-9);
        assertEquals(120.16, jsArg("located").getDouble("lng"), 1e-9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(manager).simulateLocation(fix(30.5, 120.5));
        idle();
        assertEquals(30.5, jsArg("located").getDouble("lat"), 1e-9);

        // After stop a later fix adds no script, so the last reply still shows 30.5.
        location.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(manager).simulateLocation(fix(31, 121));
        idle();
        assertEquals(30.5, jsArg("located").getDouble("lat"), 1e-9);
    }

    @Test
    public void jpushGivesTheRegistrationId() throws Exception {
        JPushPlugin jpush = bridge("jpush_plugin");
        jpush.getRegistrationID("registered");
        idle();
        String rid = jsArg("registered").getString("regId");
        // The reply's regId equals what JPushInterface returns for this activity and is non-empty.
        assertEquals(JPushInterface.getRegistrationID(activity), rid);
        assertFalse(rid.isEmpty());
    }

    @Test
    public void goChatOpensTheChatWithEveryExtraAndLoadsTheReturnedUrl() throws Exception {
        // Each row is page key, intent key, value. The value goes in as a string and must come out
        // as an int extra, so chat_type "2" becomes chatType 2.
        String[][] numbers = {{"chat_type", "chatType", "2"}, {"user_id", "user_id", "11"}, {"doctor_id", "doctor_id", "22"},
                {"usertype", "usertype", "0"}, {"order_id", "order_id", "33"}, {"im_state", "im_state", "1"}, {"frequency", "frequency", "3"}};
        // Each row maps a page key to an intent key; the value is v_ followed by the page key,
        // such as v_backurl under backurl.
        String[][] texts = {{"doctor_avatar", "userIconUrl"}, {"doctor_name", "userName"}, {"webim_server", "webim_server"},
                {"doctor_department", "doctor_department"}, {"doctor_technical", "doctor_technical"}, {"doctor_hospital", "doctor_hospital"},
                {"doctor_speciality", "doctor_speciality"}, {"spare_hour", "spare_hour"}, {"backurl", "backurl"}, {"endurl", "endurl"}};
        JSONObject page = new JSONObject();
        for (String[] n : numbers) page.put(n[0], n[2]);
        for (String[] t : texts) page.put(t[0], "v_" + t[0]);
        IMPlugin im = bridge("im_plugin");
        im.goChat(page.toString());

        // Chat is started for result with request code 1414, and the url in its result is loaded
        // into the WebView.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1414, started.requestCode);
        Intent chat = started.intent;
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        for (String[] n : numbers) assertEquals(n[1], Integer.parseInt(n[2]), chat.getIntExtra(n[1], -1));
        for (String[] t : texts) assertEquals(t[1], "v_" + t[0], chat.getStringExtra(t[1]));

        shadowOf(activity).receiveResult(chat, Activity.RESULT_OK, new Intent().putExtra("url", PAGE + "&ended=1"));
        assertEquals(PAGE + "&ended=1", web().getLastLoadedUrl());
    }

    @Test
    public void weixinWithoutWeChatToastsAndLoginAnswersThroughTheEntryActivity() throws Exception {
        WeiXin weixin = bridge("weixin");
        // Without the WeChat package installed, every call including loginWX toasts the
        // not-installed message.
        String[][] calls = {{"register", "[]"}, {"unregister", "[]"}, {"openWeixin", "[]"}, {"showToast", "[\"hi\"]"},
                {"send", "[{\"type\":\"text\",\"text\":\"t\",\"isSendToTimeline\":true}]"},
                {"wxpay", "[{\"trade_no\":\"n1\",\"trade_type\":\"APP\"}]"}, {"getcode", "[]"},
                {"loginWX", "[{\"appid\":\"wx1\",\"scope\":\"snsapi_userinfo\",\"state\":\"st9\"}]"}};
        for (String[] call : calls) {
            // Resetting before each call means every call must produce its own toast.
            ShadowToast.reset();
            weixin.execute(call[0], call[1], "done", "loggedIn");
            assertEquals(call[0], "未检测到微信客户端，请安装重试！", ShadowToast.getTextOfLatestToast());
        }

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c1";
        resp.state = "st9";
        resp.lang = "zh_CN";
        resp.country = "CN";
        // The login reply comes through WXEntryActivity.onResp, which finishes itself and answers
        // loggedIn with result SUCCESS, the state st9 and an openid starting with o.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        waitFor(() -> js() != null);
        JSONObject reply = jsArg("loggedIn");
        assertEquals("SUCCESS", reply.getString("result_code"));
        assertEquals("st9", reply.getString("state"));
        assertTrue(reply.getString("openid").startsWith("o"));
    }

    /**
     * Installs a package with WeChat's package name and the signature the SDK checks, read by
     * reflection from WXApiImplComm, so the SDK treats the app as present.
     */
    private static void installWeChat() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    @Test
    public void weixinPayStaysUnpaidAndGetcodeResets() throws Exception {
        installWeChat();
        WeiXin weixin = bridge("weixin");
        // With WeChat present, pay toasts, logs an unpaid state on the xlyh tag and starts no
        // activity.
        weixin.execute("wxpay", "[{\"trade_no\":\"n2\",\"trade_type\":\"APP\"}]", "done", "paid");
        assertEquals("正在调起微信支付", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowLog.getLogsForTag("xlyh").stream().anyMatch(l -> l.msg.contains("未支付")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.getSharedPreferences("wxcode", 0).edit().putString("code", "c7").commit();
        // getcode answers with the stored code once and then with null, so the first read consumes
        // it.
        weixin.execute("getcode", "[]", "code", "done");
        idle();
        assertEquals("javascript:code(\"c7\")", js());
        weixin.execute("getcode", "[]", "code", "done");
        idle();
        assertEquals("javascript:code(null)", js());
    }

    /**
     * Sends a share-image request and unpacks the image object from the intent started toward
     * WeChat; it returns null when nothing was started.
     */
    private WXImageObject sharedImage(WeiXin weixin, String data, String imageType) {
        weixin.execute("send", "[{\"type\":\"image\",\"data\":\"" + data + "\",\"imageType\":\"" + imageType
                + "\",\"isSendToTimeline\":false}]", "done", "");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        return sent == null ? null : (WXImageObject) new SendMessageToWX.Req(sent.getExtras()).message.mediaObject;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weixinSharesImagesFromTheWebAndFromStorageAndAnswersBadArguments() throws Exception {
        installWeChat();
        WeiXin weixin = bridge("weixin");
        weixin.execute("register", "[]", "done", "");
        // Discards intents left by register, so sharedImage reads the share intent itself.
        shadowOf(activity).clearNextStartedActivities();

        // A web URL is downloaded into imageData with no image path set.
        WXImageObject web = sharedImage(weixin, server.baseUrl() + "img/share.png", "url");
        assertNull(web.imagePath);
        assertTrue(web.imageData.length > 0);

        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/my photo.png");
        photo.getParentFile().mkdirs();
        drawPicture(new FileOutputStream(photo));
        // A storage path, including its space, resolves against external storage and is passed on
        // as imagePath.
        WXImageObject local = sharedImage(weixin, "/Pictures/my photo.png", "path");
        assertEquals(photo.getCanonicalPath(), new File(local.imagePath).getCanonicalPath());

        // Malformed arguments answer the fail callback with the JSON Exception text.
        weixin.execute("send", "{not json", "done", "failed");
        idle();
        assertEquals("javascript:failed(\"JSON Exception\")", js());
    }

    /**
     * Answers the latest permission request with all denials after checking that its first
     * permission is the expected one, then idles so the bridge's error reply runs.
     */
    private void refuse(String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle();
    }

    @Test
    public void refusedPermissionsTakeTheErrorPaths() throws Exception {
        Camera camera = bridge("camera");
        camera.getPicture("ok", "fail", "{\"type\":\"2\"}");
        idle();
        refuse(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Refusing storage sends the gallery request to its fail callback with a message string.
        assertEquals("javascript:fail(\"请允许打操作SDCard！！\")", js());

        camera.getPicture("ok", "fail", "{\"type\":\"1\"}");
        idle();
        refuse(Manifest.permission.CAMERA);
        // Camera and recording refusals toast instead of calling back.
        assertEquals("请允许打开相机！！", ShadowToast.getTextOfLatestToast());

        Media media = bridge("media");
        media.execute("startRecordingAudio", "", "", "");
        idle();
        refuse(Manifest.permission.RECORD_AUDIO);
        assertEquals("请开启应用录音权限", ShadowToast.getTextOfLatestToast());

        BaiduLocationPlugin location = bridge("baidulocation_plugin");
        location.getCurrentPosition("located", "notLocated");
        refuse(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location refusal replies notLocated, and a later fix still leaves notLocated as the last
        // script instead of reaching located.
        assertEquals("javascript:notLocated(\"需要定位权限\")", js());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(30, 120));
        idle();
        assertTrue(js().startsWith("javascript:notLocated("));
    }

    @Test
    public void recordingUnderASecondIsDroppedWithAToast() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        Media media = bridge("media");
        media.execute("startRecordingAudio", "", "", "");
        idle();
        File recording = new File(AudioRecorder.getInstance(null).getOutputPath());
        Files.write(recording.toPath(), new byte[2048]);
        // Stopping before one second has been counted gets a toast and the recording file deleted.
        media.execute("stopRecordingAudio", server.baseUrl() + "upload/audio", "audio", "recorded");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertFalse(recording.exists());
        // Real time passes and still no reply has been sent, so the recording was dropped without
        // an upload.
        runFor(300);
        assertNull(js());
    }
}
