/*
 * Drives HomeActivity's web fragments by swapping each into fragLayout and inspecting its WebView
 * through Robolectric's shadow. The checks cover the page loaded, the JavaScript interfaces
 * registered, and the javascript: calls evaluated back. The camera and media bridges are called
 * directly, as the page would call them, with the activity results and files supplied by the test.
 * Their callbacks are parsed from the last evaluated script.
 */
package com.velleto.gyy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.velleto.gyy.R;
import com.velleto.gyy.ServerTest;
import com.velleto.gyy.activity.HomeActivity;
import com.velleto.gyy.web_plugin.AudioRecorder;
import com.velleto.gyy.web_plugin.Camera2;
import com.velleto.gyy.web_plugin.Media2;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class HomeFragmentsTest extends ServerTest {
    private HomeActivity home;

    @Before
    public void open() {
        // Permissions are granted before the activity is built, so the bridges may start the
        // camera and recording.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Fragments are private fields of HomeActivity. commitNow runs the transaction at once, so the
     * fragment's webView exists when it is read.
     */
    private WebView show(String field) {
        Fragment fragment = ReflectionHelpers.getField(home, field);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fragLayout, fragment).commitNow();
        return ReflectionHelpers.getField(fragment, "webView");
    }

    /**
     * Strips "javascript:name(" and the final character, then parses what is left as one JSON
     * object. It fails if the last script called a different function.
     */
    private static JSONObject jsArg(WebView web, String function) throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:" + function + "("));
        return new JSONObject(js.substring(("javascript:" + function + "(").length(), js.length() - 1));
    }

    @Test
    public void mainFragmentCameraAndMediaGoThroughHome() throws Exception {
        WebView web = show("mainFragment");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.webhost.example/gxpub/index.php?"));
        Camera2 camera = (Camera2) shadowOf(web).getJavascriptInterface("camera");
        ShadowActivity shadow = shadowOf(home);

        // Type 1 starts a capture, and the id 5 must come back in the ok callback.
        camera.getPicture("ok", "fail", "{\"type\":\"1\",\"id\":5}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes a 40 by 30 PNG to the capture's output URI as the photo taken.
        try (OutputStream out = home.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject photo = jsArg(web, "ok");
        assertEquals(5, photo.getInt("id"));
        assertTrue(new File(photo.getString("path")).length() > 0);

        // Type 2 opens a picker. Its result reuses the photo file just captured.
        camera.getPicture("ok", "fail", "{\"type\":\"2\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo.getString("path")))));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(jsArg(web, "ok").getString("path")).length() > 0);

        File cached = new File(home.getCacheDir(), "photo.png");
        Files.write(cached.toPath(), new byte[]{5, 6});
        // Two of these uploads use a file in the cache directory or a URL with the host spelled
        // localhost. Neither may end in a leaked callback, which the xlyh log lines show. Only
        // img_5 reaches uploaded.
        camera.uploadFile(cached.getPath(), server.baseUrl() + "upload/image", "img_0", "leaked");
        camera.uploadFile(photo.getString("path"), server.baseUrl().replace("127.0.0.1", "localhost") + "upload/image", "img_0", "leaked");
        camera.uploadFile(photo.getString("path"), server.baseUrl() + "upload/image", "img_5", "uploaded");
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:uploaded("));
        assertEquals("img_5", jsArg(web, "uploaded").getString("imageName"));
        assertTrue(ShadowLog.getLogsForTag("xlyh").stream().noneMatch(l -> l.msg.startsWith("javascript:leaked(")));

        Media2 media = (Media2) shadowOf(web).getJavascriptInterface("media");
        media.execute("startRecordingAudio", "", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        // 2048 bytes stand in the recorder's output file as the audio. The wait then lets duration
        // reach 0.6 before stopping.
        Files.write(new File(AudioRecorder.getInstance(null).getOutputPath()).toPath(), new byte[2048]);
        waitFor(() -> ReflectionHelpers.<Float>getField(media, "duration") >= 0.6f);
        media.execute("stopRecordingAudio", server.baseUrl() + "upload/audio", "audio", "recorded");
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:recorded("));
        assertEquals("SUCCESS", jsArg(web, "recorded").getString("result_code"));

        media.execute("startRecordingAudio", "", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        Files.write(new File(AudioRecorder.getInstance(null).getOutputPath()).toPath(), new byte[2048]);
        waitFor(() -> ReflectionHelpers.<Float>getField(media, "duration") >= 0.6f);
        // An upload URL the server does not serve makes the callback receive a string containing
        // 404.
        media.execute("stopRecordingAudio", server.baseUrl() + "no/upload", "audio", "notRecorded");
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:notRecorded(\""));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("404"));
    }

    @Test
    public void fragmentsLoadTheirPagesAndKeepBridgesOnTheirOwnHost() {
        // Each row lists the fragment field, its page path and the bridges it should register.
        // Every fragment has weixin; mainFragment also has camera and media.
        String[][] fragments = {{"knowledgeFragment", "knw/", "weixin"}, {"activeFragment", "activity/", "weixin"},
                {"shopFragment", "drp/", "weixin"}, {"mainFragment", "gxpub/", "weixin", "camera", "media"}};
        for (String[] f : fragments) {
            WebView web = show(f[0]);
            ShadowWebView shadow = shadowOf(web);
            String page = shadow.getLastLoadedUrl();
            assertTrue(page, page.startsWith("https://www.webhost.example/" + f[1]));
            // Leaving for another host loads that URL and removes every bridge. Returning to the
            // home host written in upper case restores them, so the host match ignores case.
            shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/x");
            assertEquals("https://elsewhere.example/x", shadow.getLastLoadedUrl());
            for (int i = 2; i < f.length; i++) {
                assertNull(f[0] + " " + f[i], shadow.getJavascriptInterface(f[i]));
            }
            shadow.getWebViewClient().shouldOverrideUrlLoading(web, "HTTPS://WWW.webhost.example/other");
            for (int i = 2; i < f.length; i++) {
                assertNotNull(f[0] + " " + f[i], shadow.getJavascriptInterface(f[i]));
            }
        }
    }
}
