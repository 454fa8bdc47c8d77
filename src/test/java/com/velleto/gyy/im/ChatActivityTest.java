/*
 * Runs the chat screen end to end under Robolectric against a local test server. Each test opens
 * the chat through the web page's im_plugin bridge, starts the IMService that the chat asked for,
 * and waits until the chat has a nonzero threadId before it touches anything. ChatPeer sockets act
 * as the other side or seed history, and uploads go through the same HTTP endpoint. Assertions
 * read the list adapter's IMMessage rows, view state, toasts, logs and the server's recorded chat
 * state. The fields service, doctor, web and chatStart are filled while a test runs, and tearDown
 * releases only the last service and peer stored in them.
 */
package com.velleto.gyy.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.gyy.ChatPeer;
import com.velleto.gyy.R;
import com.velleto.gyy.ServerTest;
import com.velleto.gyy.activity.WebViewActivity;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;
import com.velleto.gyy.bean.IMMessage;
import com.velleto.gyy.utils.CloseKeyboardOnOutsideContainer;
import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.utils.api.ApiRequests;
import com.velleto.gyy.view.AudioRecordButton;
import com.velleto.gyy.view.BubbleImageView;
import com.velleto.gyy.web_plugin.AudioRecorder;
import com.velleto.gyy.web_plugin.IMPlugin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.ChatSocketServer;

public class ChatActivityTest extends ServerTest {
    /**
     * Static and shared by every test in the class, so each call to incrementAndGet hands out a
     * new order id (the first is 501). No two tests ever meet in the same server-side chat.
     */
    private static final AtomicInteger ORDERS = new AtomicInteger(500);
    /**
     * These ids go into every goChat payload, upload form, ChatPeer and server call, so all of
     * them address the same pair of chat members.
     */
    private static final int USER = 7, DOCTOR = 9;
    /**
     * Set by open and destroyed in tearDown. A test that reopens the chat overwrites it, so it
     * must destroy the earlier service itself first, as c1 does.
     */
    private ServiceController<IMService> service;
    private ChatPeer doctor;
    private WebViewActivity web;
    /**
     * The intent that goChat started for a result; pageAfter needs it to route the chat's result
     * back to the page.
     */
    private Intent chatStart;

    /** The page's goChat (im_plugin) opens the chat; the IMService it starts is run as Android would. */
    private ChatActivity open(int chatType, int order, int usertype, int imState, int frequency) throws Exception {
        // Uses the test server's own chat socket address. The heartbeat test calls the longer
        // overload to point the app at its delaying proxy instead.
        return open(chatType, order, usertype, imState, frequency, server.chatUrl());
    }

    /**
     * Builds the WebView page, calls goChat through the JavaScript interface, then starts by hand
     * the activity and the service that goChat requested, because Robolectric only records started
     * components and never launches them.
     */
    private ChatActivity open(int chatType, int order, int usertype, int imState, int frequency, String webim) throws Exception {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "问诊").putExtra("url", server.baseUrl() + "img/page.png");
        web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // Every value is sent as a string, so the numbers are concatenated with "". Until the
        // server answers, the header shows spare_hour and frequency from this payload: c1 sees the
        // 24-hour, 3-turn text right after opening, while c8 waits for the server's 30-minute text
        // to replace it.
        JSONObject data = new JSONObject().put("chat_type", "" + chatType).put("user_id", "" + USER)
                .put("doctor_id", "" + DOCTOR).put("usertype", "" + usertype).put("order_id", "" + order)
                .put("webim_server", webim).put("im_state", "" + imState)
                .put("backurl", "/order/back").put("endurl", "/order/end")
                .put("doctor_avatar", server.baseUrl() + "img/doctor.png").put("doctor_name", "王医生")
                .put("member_avatar", server.baseUrl() + "img/member.png").put("member_name", "小李")
                .put("doctor_department", "内科").put("doctor_technical", "主任医师").put("doctor_hospital", "人民医院")
                .put("doctor_speciality", "发热").put("frequency", "" + frequency).put("spare_hour", "24");
        ((IMPlugin) shadowOf(web.webView).getJavascriptInterface("im_plugin")).goChat(data.toString());
        // goChat has to use startActivityForResult with request code 1414; a plain startActivity
        // would leave this call with nothing to return.
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(1414, started.requestCode);
        chatStart = started.intent;
        // The chat is built from the exact intent that goChat produced, so all the extras reach it
        // as they would on a device.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, started.intent).setup().get();
        // The chat's request to start IMService is taken from the shadow application; create and
        // startCommand with startId 1 then run it, which opens the socket and logs in.
        Intent imService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(IMService.class, imService).create().startCommand(0, 1);
        // threadId is read by reflection and becomes nonzero once the chat is ready. Tests that
        // send or wait for rows right after open rely on this wait.
        waitFor(() -> (int) ReflectionHelpers.getField(activity, "threadId") != 0);
        return activity;
    }

    /** Hands the chat's result back to the page, as Android does when the chat finishes. */
    private String pageAfter(ChatActivity chat) {
        // Delivers the chat's result code and intent to the page's onActivityResult. The page then
        // loads a javascript: URL, for example Prompt_Jump('/order/end', 1) after a question
        // closes.
        shadowOf(web).receiveResult(chatStart, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        return shadowOf(web.webView).getLastLoadedUrl();
    }

    /**
     * Null checks are needed because some tests never call open or never create a doctor peer.
     * Only the last service and peer held in the fields are released here.
     */
    @After
    public void tearDown() {
        if (service != null) service.destroy();
        if (doctor != null) doctor.close();
    }

    /**
     * Reads adapter items, not the views on screen, so rows scrolled out of sight are counted too.
     * The order is the adapter's, oldest first, as c2 shows.
     */
    private static List<IMMessage> rows(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.report_list);
        List<IMMessage> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((IMMessage) list.getAdapter().getItem(i));
        return rows;
    }

    /**
     * Passing a null convertView makes the adapter inflate a fresh row, so the assertions see the
     * message's current state rather than a reused view.
     */
    private static View row(ChatActivity chat, int position) {
        ListView list = chat.findViewById(R.id.report_list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns null while the image view holds a placeholder or any drawable that is not a bitmap;
     * the image tests poll this until Picasso delivers.
     */
    private static Bitmap shown(View imageRow) {
        Drawable d = ((ImageView) imageRow.findViewById(R.id.content)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * A blocking GET that returns the whole body. It loads the test images and also checks that
     * uploaded files can be downloaded again.
     */
    private static byte[] fetch(String url) throws Exception {
        try (var in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Uploads a file the way the doctor's app does and returns the reply field. */
    private static String upload(String cmd, String name, byte[] data, String field) throws Exception {
        // A multipart form carrying the action, cmd, both member ids and a name field. The file
        // part is added under the name that this field gives.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("action", "file_upload").addFormDataPart("cmd", cmd)
                .addFormDataPart("member_id", "" + USER).addFormDataPart("doctor_id", "" + DOCTOR)
                .addFormDataPart("name", "webim_image")
                .addFormDataPart("webim_image", name, RequestBody.create(MediaType.parse("application/octet-stream"), data)).build();
        Request request = new Request.Builder().url(server.baseUrl() + "ws/webim_file_upload.php").post(body).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // The field to read depends on what was uploaded: the tests ask for original_url after
            // image_upload and for thumb_name after audio_upload.
            return new JSONObject(response.body().string()).getString(field);
        }
    }

    /**
     * Reserves a new id and registers a plain chat for it on the server. Question tests call
     * openQuestion directly with ORDERS instead.
     */
    private static int order() {
        int order = ORDERS.incrementAndGet();
        server.chat().openChat(order, USER, DOCTOR);
        return order;
    }

    /**
     * Covers three header states: a plain chat (type 1), a question still waiting for the doctor
     * (imState 0), and the same question once answered (imState 1).
     */
    @Test
    public void c1OpensLogsInAndShowsTheHeaderOfEachChatType() throws Exception {
        int order = order();
        ChatActivity chat = open(1, order, 0, 1, 0);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.lin_doctorMessage).getVisibility());
        assertEquals("王医生", ((TextView) chat.findViewById(R.id.new_doctor_name)).getText().toString());
        assertEquals("人民医院", ((TextView) chat.findViewById(R.id.new_doctor_room)).getText().toString());
        // With chat type 1 the doctor card is shown and the countdown title is hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.titleLin).getVisibility());
        // The server counts one usertype-0 connection for this order once the service has logged
        // in.
        assertEquals(1, server.chat().online(order, 0));
        service.destroy();
        // Destroying the service closes its socket. Waiting until the server sees zero keeps that
        // old login from counting against the next open.
        waitFor(() -> server.chat().online(order, 0) == 0);

        int question = ORDERS.incrementAndGet();
        server.chat().openQuestion(question, USER, DOCTOR, 3, 600);
        // imState 0 means the question has no answer yet, so the waiting banner shows and the
        // doctor card stays hidden.
        ChatActivity waiting = open(2, question, 0, 0, 3);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.lin_remind).getVisibility());
        // The expected text contains literal carriage returns around the department name, so the
        // match is exact, separators included.
        assertEquals("您的问题已经发送给\r内科\r的医生，请耐心等待。", ((TextView) waiting.findViewById(R.id.remind_tv1)).getText().toString());
        assertEquals(View.GONE, waiting.findViewById(R.id.lin_doctorMessage).getVisibility());
        // The second open below overwrites service, so this instance has to be destroyed here;
        // tearDown would never see it.
        service.destroy();

        // The same question reopened with imState 1 shows the countdown title, built from
        // spare_hour 24 and frequency 3.
        ChatActivity answered = open(2, question, 0, 1, 3);
        assertEquals(View.VISIBLE, answered.findViewById(R.id.titleLin).getVisibility());
        assertEquals("24小时或3次对话后，问题关闭", ((TextView) answered.findViewById(R.id.timeTv)).getText().toString());
    }

    /**
     * Fifteen messages are seeded before the chat opens. The first load must show the newest 10,
     * and a pull-down must prepend the older 5.
     */
    @Test
    public void c2LoadsTheFirstPageAndOlderOnPullDownInOrder() throws Exception {
        int order = order();
        ChatPeer patient = new ChatPeer(USER, DOCTOR, order, 1, 0);
        doctor = new ChatPeer(USER, DOCTOR, order, 1, 1);
        // Odd-numbered messages come from the doctor peer and even-numbered ones from the patient
        // peer, so the types in the list alternate.
        for (int i = 1; i <= 15; i++) (i % 2 == 0 ? patient : doctor).say(1, "m" + i);
        // The seeding patient peer is closed before the chat opens, so the app is the only
        // patient-side connection.
        patient.close();
        ChatActivity chat = open(1, order, 0, 1, 0);
        // The first page holds m6 to m15. m6 was sent from the patient side, so it is type 1; m7
        // came from the doctor, so it is type 0.
        waitFor(() -> rows(chat).size() == 10);
        assertEquals("m6", rows(chat).get(0).getUserContent());
        assertEquals(1, rows(chat).get(0).getType());
        assertEquals(0, rows(chat).get(1).getType());
        // There is no real swipe gesture here, so the next statement fetches the refresh listener
        // by reflection and calls onRefresh directly.
        SwipeRefreshLayout swipe = chat.findViewById(R.id.swiperereshlayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> rows(chat).size() == 15);
        // After the refresh, the rows run in order from m1 to m15, which shows that the older page
        // was placed before the existing rows.
        for (int i = 0; i < 15; i++) assertEquals("m" + (i + 1), rows(chat).get(i).getUserContent());
    }

    @Test
    public void c3ReceivesTextImageAndVoiceAndSendsReadReceipts() throws Exception {
        int order = order();
        ChatActivity chat = open(1, order, 0, 1, 0);
        // The doctor peer connects after the chat is open, so all three messages arrive live
        // rather than as history.
        doctor = new ChatPeer(USER, DOCTOR, order, 1, 1);
        // The image is uploaded first, and the kind-2 message carries the URL that the server
        // returned.
        String image = upload("image_upload", "a.png", fetch(server.baseUrl() + "img/a.png"), "original_url");
        String voice = upload("audio_upload", "v.amr", new byte[]{1, 2, 3}, "thumb_name");
        doctor.say(1, "您好");
        doctor.say(2, image);
        // A kind-3 message carries a JSON string holding the audio path and a width given as a
        // string.
        doctor.say(3, new JSONObject().put("audiopath", voice).put("audiowidth", "3.5").toString());
        waitFor(() -> rows(chat).size() == 3);
        assertEquals("您好", ((TextView) row(chat, 0).findViewById(R.id.content)).getText().toString());
        assertEquals(image, rows(chat).get(1).getImageUrl());
        assertEquals(voice, rows(chat).get(2).getUserVoiceUrl());
        // A received voice message is type 4 and shows the unread dot until it is played.
        assertEquals(4, rows(chat).get(2).getType());
        assertEquals(View.VISIBLE, row(chat, 2).findViewById(R.id.receiver_voice_unread).getVisibility());
        // For each stored message, in the order the server holds them, the doctor receives an
        // update_read with that id, and the server records it as read by usertype 0.
        for (ChatSocketServer.Message m : server.chat().order(order).messages()) {
            assertEquals("" + m.id(), doctor.next("update_read").getString("messageid"));
            assertTrue(m.read(0));
        }
    }

    @Test
    public void c4SendsTextWithAFaceAndTheEchoClearsTheSpinner() throws Exception {
        int order = order();
        ChatActivity chat = open(1, order, 0, 1, 0);
        doctor = new ChatPeer(USER, DOCTOR, order, 1, 1);
        EditText edit = chat.findViewById(R.id.new_edit);
        edit.setText("你好");
        // The cursor is placed after the two typed characters so the face is inserted at the end.
        edit.setSelection(2);
        chat.findViewById(R.id.emojiLin).performClick();
        // Lets the emoji panel lay out before its grid is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView faces = chat.findViewById(R.id.emoji_vPager).findViewById(R.id.chart_face_gv);
        // Clicking face 0 inserts a #[face/png/<item>]# token, which is displayed as a single
        // ImageSpan.
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        assertEquals("你好#[face/png/" + faces.getAdapter().getItem(0) + "]#", edit.getText().toString());
        assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
        // The grid's last cell works as delete; one click removes the whole face token and leaves
        // the text as it was.
        int delete = faces.getAdapter().getCount() - 1;
        faces.performItemClick(faces.getAdapter().getView(delete, null, faces), delete, delete);
        assertEquals("你好", edit.getText().toString());
        faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);

        chat.findViewById(R.id.new_sendBtn).performClick();
        // The text sent over the socket drops the face/png/ prefix from the token, keeping only
        // the item between #[ and ]#.
        assertEquals("你好#[" + faces.getAdapter().getItem(1) + "]#", doctor.next("fromMsg").getString("data"));
        // isIsresponse turns true when the server's echo of the message comes back, and only then
        // do the spinner and the fail icon disappear.
        waitFor(() -> rows(chat).get(0).isIsresponse());
        View sent = row(chat, 0);
        assertEquals(View.GONE, sent.findViewById(R.id.send_progress).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.send_fail).getVisibility());
        TextView content = sent.findViewById(R.id.mycontent);
        // The sent row turns the face token back into an image span when it is displayed.
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);

        // Text made only of spaces is refused with a toast, and the server still holds only the
        // first message.
        edit.setText("  ");
        chat.findViewById(R.id.new_sendBtn).performClick();
        assertEquals("发送的内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.chat().order(order).messages().size());
    }

    @Test
    public void c5SendsAnImageFromTheCameraAndFromTheGallery() throws Exception {
        int order = order();
        ChatActivity chat = open(1, order, 0, 1, 0);
        doctor = new ChatPeer(USER, DOCTOR, order, 1, 1);
        byte[] png = fetch(server.baseUrl() + "img/photo.png");
        chat.findViewById(R.id.photoLin).performClick();
        // Tapping the photo button asks for permissions with request code 3.
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        // An activity started for a result before the permission is granted is taken off the
        // queue, so the next read returns the camera intent.
        shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Robolectric never calls back on its own, so the grant result is delivered to the chat
        // directly.
        chat.onRequestPermissionsResult(3, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.velleto.gyy.provider", output.getAuthority());
        // The content URI's path starts with /external and maps onto the external storage
        // directory. Writing the PNG there puts a picture in place for the chat to read when the
        // result arrives.
        Files.write(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external", "")).toPath(), png);
        // The camera result carries no data, because the picture is at the EXTRA_OUTPUT URI.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        JSONObject photo = doctor.next("fromMsg");
        assertEquals("2", photo.getString("kind"));

        chat.findViewById(R.id.galleryLin).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(chat.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png);
        // A gallery result points at the picked file through the intent's data URI.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        JSONObject pick = doctor.next("fromMsg");
        assertEquals("2", pick.getString("kind"));

        // Both sends have to be echoed. Rows that the user sent as images are type 3.
        waitFor(() -> rows(chat).size() == 2 && rows(chat).get(0).isIsresponse() && rows(chat).get(1).isIsresponse());
        assertEquals(3, rows(chat).get(1).getType());
        for (JSONObject sent : List.of(photo, pick)) {
            // Each sent URL must lie under the server's files/ path and return a non-empty
            // download.
            assertTrue(sent.getString("data").startsWith(server.baseUrl() + "files/"));
            assertTrue(fetch(sent.getString("data")).length > 0);
        }
    }

    @Test
    public void c6RecordsAndSendsVoiceAndPlaysAVoiceBubble() throws Exception {
        int order = order();
        // The doctor's voice message is sent before the chat opens, so it loads as history in the
        // first row.
        doctor = new ChatPeer(USER, DOCTOR, order, 1, 1);
        String voice = upload("audio_upload", "d.amr", new byte[]{4, 5, 6}, "thumb_name");
        int heard = doctor.say(3, new JSONObject().put("audiopath", voice).put("audiowidth", "2").toString()).getInt("messageid");
        ChatActivity chat = open(1, order, 0, 1, 0);
        waitFor(() -> rows(chat).size() == 1);

        // RECORD_AUDIO is granted up front so that pressing the button records straight away
        // instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.voiceLin).performClick();
        AudioRecordButton button = chat.findViewById(R.id.audioBtn);
        assertTrue(button.isShown());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // One second of paused-clock time lets the button start the recorder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        byte[] spoken = {9, 8, 7, 6, 5};
        // The shadow MediaRecorder writes no audio, so known bytes are put at the recorder's
        // output path; the upload check compares against them.
        Files.write(new File(AudioRecorder.getInstance(null).getOutputPath()).toPath(), spoken);
        // The finger is held until the button's own timer reaches 0.7 s, and it is lifted at 1900
        // ms.
        waitFor(() -> (float) ReflectionHelpers.getField(button, "recordTime") >= 0.7f);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1900, MotionEvent.ACTION_UP, 5, 5, 0));
        JSONObject sent = doctor.next("fromMsg");
        assertEquals("3", sent.getString("kind"));
        JSONObject audio = new JSONObject(sent.getString("data"));
        // The uploaded file must match the written bytes exactly, and the reported width must be
        // at least 0.6.
        assertArrayEquals(spoken, fetch(audio.getString("audiopath")));
        assertTrue(audio.getDouble("audiowidth") >= 0.6);
        waitFor(() -> rows(chat).size() == 2 && rows(chat).get(1).isIsresponse());
        // A voice message sent by the user is type 5 once echoed.
        assertEquals(5, rows(chat).get(1).getType());

        // Registers a 2000 ms duration for the doctor's voice URI, so the shadow MediaPlayer can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.parse(voice)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        View bubble = row(chat, 0);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.receiver_voice_unread).getVisibility());
        bubble.findViewById(R.id.voice_receiver_image).performClick();
        // Tapping the bubble clears its unread dot.
        assertEquals(View.GONE, bubble.findViewById(R.id.receiver_voice_unread).getVisibility());
        View anim = ((ViewGroup) bubble.findViewById(R.id.voice_receiver_image)).getChildAt(0);
        // While the voice plays, the bubble's first child uses the voice_receive animation as its
        // background.
        assertEquals(R.drawable.voice_receive, shadowOf(anim.getBackground()).getCreatedFromResId());
        // Playing the message is reported to the server as played by usertype 0, on the message
        // the doctor sent.
        waitFor(() -> server.chat().order(order).messages().get(0).played(0));
        assertEquals(heard, server.chat().order(order).messages().get(0).id());
        // Three seconds covers the 2000 ms clip, so playback has ended and the static icon is
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.drawable.voice_static_left, shadowOf(anim.getBackground()).getCreatedFromResId());
    }

    @Test
    public void c7TappingAnImageOpensTheViewerAtItsPlace() throws Exception {
        int order = order();
        ChatActivity chat = open(1, order, 0, 1, 0);
        List<String> sent = doctorSendsTwoImages(chat, order);
        BubbleImageView bubble = row(chat, 1).findViewById(R.id.content);
        waitFor(() -> { // Picasso keeps its targets weakly and hands loads over in 200 ms batches of the paused clock
            System.gc();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return bubble.getDrawable() instanceof BitmapDrawable;
        });
        // Tapping the second image opens the viewer with every image URL of the chat, in list
        // order.
        bubble.performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(sent, viewer.getStringArrayListExtra("images"));
        ImageViewActivity images = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
        // The viewer opens at the tapped image: 2 of 2.
        assertEquals("2", ((TextView) images.findViewById(R.id.imageView_current_tv)).getText().toString());
        assertEquals("/2", ((TextView) images.findViewById(R.id.imageView_total_tv)).getText().toString());
        ((ViewPager) images.findViewById(R.id.images_vp)).setCurrentItem(0);
        assertEquals("1", ((TextView) images.findViewById(R.id.imageView_current_tv)).getText().toString());
        // Tapping the image in the viewer closes it.
        images.findViewById(R.id.imageView_item_giv).performClick();
        assertTrue(images.isFinishing());
    }

    /** The doctor sends the pictures a.png and b.png; their URLs once both rows are shown. */
    private List<String> doctorSendsTwoImages(ChatActivity chat, int order) throws Exception {
        // Stores the peer in the doctor field so tearDown closes it; calling this twice in one
        // test would leave the first peer open.
        doctor = new ChatPeer(USER, DOCTOR, order, 1, 1);
        String first = upload("image_upload", "a.png", fetch(server.baseUrl() + "img/a.png"), "original_url");
        String second = upload("image_upload", "b.png", fetch(server.baseUrl() + "img/b.png"), "original_url");
        doctor.say(2, first);
        doctor.say(2, second);
        waitFor(() -> rows(chat).size() == 2);
        return List.of(first, second);
    }

    @Test
    public void c8QuestionCountsDownTurnsAndClosesAtZero() throws Exception {
        int order = ORDERS.incrementAndGet();
        // The question allows 2 turns, and the displayed text reads 30 as minutes.
        server.chat().openQuestion(order, USER, DOCTOR, 2, 30);
        ChatActivity chat = open(2, order, 0, 0, 2);
        TextView time = chat.findViewById(R.id.timeTv);
        // The text with 30 minutes and 2 turns comes from the server and replaces the 24-hour
        // value from the payload.
        waitFor(() -> time.getText().toString().equals("30分钟或2次对话后，问题关闭"));
        doctor = new ChatPeer(USER, DOCTOR, order, 2, 1);
        doctor.say(1, "请描述一下症状");
        // The doctor's first reply uses one turn, 2 to 1, and swaps the waiting banner for the
        // countdown title.
        waitFor(() -> time.getText().toString().equals("30分钟或1次对话后，问题关闭"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.titleLin).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.lin_remind).getVisibility());
        // The second reply uses the last turn. The chat finishes, returns the end URL to the page,
        // and the server closes the question.
        doctor.say(1, "多喝水，注意休息");
        waitFor(chat::isFinishing);
        assertEquals("javascript:Prompt_Jump('/order/end', 1)", pageAfter(chat));
        waitFor(() -> server.chat().order(order).closed());
    }

    @Test
    public void heartbeatStartsOnceASlowConnectionOpens() throws Exception {
        int order = ORDERS.incrementAndGet();
        server.chat().openQuestion(order, USER, DOCTOR, 2, 30);
        // A loopback socket with a backlog of 1 that the app connects to in place of the chat
        // server.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread proxy = new Thread(() -> {
                try (Socket app = slow.accept()) {
                    // Waits 1.5 s before dialing the real server, so the app's connection is
                    // accepted but gets no answer for that time.
                    Thread.sleep(1500);
                    URI chat = new URI(server.chatUrl());
                    try (Socket real = new Socket(chat.getHost(), chat.getPort())) {
                        // Server-to-app bytes are copied on a second thread, while this thread
                        // copies app-to-server bytes until either side closes.
                        new Thread(() -> {
                            try {
                                real.getInputStream().transferTo(app.getOutputStream());
                            } catch (IOException e) {
                                // either side closed
                            }
                        }).start();
                        app.getInputStream().transferTo(real.getOutputStream());
                    }
                } catch (Exception e) {
                    // either side closed
                }
            });
            // A daemon thread cannot keep the JVM alive if the proxy is still blocked when the
            // test ends.
            proxy.setDaemon(true);
            proxy.start();
            ChatActivity chat = open(2, order, 0, 0, 2, "ws://127.0.0.1:" + slow.getLocalPort() + "/");
            TextView time = chat.findViewById(R.id.timeTv);
            // The countdown text only arrives from the server, so seeing it shows that the delayed
            // connection still finished logging in.
            waitFor(() -> time.getText().toString().equals("30分钟或2次对话后，问题关闭"));
        }
    }

    @Test
    public void c8BackReturnsPromptJumpToTheBackUrl() throws Exception {
        ChatActivity chat = open(1, order(), 0, 1, 0);
        // Back finishes the chat and returns the back URL, not the end URL.
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(chat.isFinishing());
        assertEquals("javascript:Prompt_Jump('/order/back', 1)", pageAfter(chat));
    }

    @Test
    public void aMessageTheServerRefusesShowsTheFailIconAfterTenSeconds() throws Exception {
        int order = ORDERS.incrementAndGet();
        server.chat().openQuestion(order, USER, DOCTOR, 2, 600);
        ChatActivity chat = open(2, order, 0, 1, 2);
        // The test server's update_question_state command, answering 200, comes before the send,
        // and after it the server stores nothing the chat sends.
        assertEquals(200, ApiRequests.sendWebimCommand("update_question_state", order).execute().code());
        ((EditText) chat.findViewById(R.id.new_edit)).setText("还在吗");
        chat.findViewById(R.id.new_sendBtn).performClick();
        // After 9 s the message still shows no fail icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.send_fail).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 11 s in total the fail icon shows and the spinner is gone, so the send timeout
        // lies between 9 and 11 seconds.
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.send_fail).getVisibility());
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.send_progress).getVisibility());
        assertTrue(server.chat().order(order).messages().isEmpty());
    }

    @Test
    public void aQuestionWhoseTimeRunsOutClosesWithTheEndUrl() throws Exception {
        int order = ORDERS.incrementAndGet();
        // A question with no time left makes the chat finish on its own with the end URL.
        server.chat().openQuestion(order, USER, DOCTOR, 2, 0);
        ChatActivity chat = open(2, order, 0, 1, 2);
        waitFor(chat::isFinishing);
        assertEquals("javascript:Prompt_Jump('/order/end', 1)", pageAfter(chat));
        waitFor(() -> server.chat().order(order).closed());
    }

    @Test
    public void theDoctorsFirstReplyMarksTheQuestionAnsweredAndUsesATurn() throws Exception {
        int order = ORDERS.incrementAndGet();
        server.chat().openQuestion(order, USER, DOCTOR, 2, 600);
        // usertype 1 opens the app from the doctor's side, so the message sent below is the
        // doctor's reply.
        ChatActivity chat = open(2, order, 1, 1, 2);
        ((EditText) chat.findViewById(R.id.new_edit)).setText("您好，请讲");
        chat.findViewById(R.id.new_sendBtn).performClick();
        waitFor(() -> server.chat().order(order).answered());
        TextView time = chat.findViewById(R.id.timeTv);
        waitFor(() -> time.getText().toString().endsWith("1次对话后，问题关闭"));
        // The server marks the question answered, and the reply uses one turn: 2 becomes 1 on
        // screen and frequency reads 1 on the server.
        assertEquals(1, server.chat().order(order).frequency());
    }

    @Test
    public void theFirstEchoOfAChatWithoutOrderPushesTheDoctorOnce() throws Exception {
        // Order 0 opens a chat that belongs to no order.
        server.chat().openChat(0, USER, DOCTOR);
        ChatActivity chat = open(1, 0, 0, 1, 0);
        for (String text : List.of("医生您好", "在吗")) {
            ((EditText) chat.findViewById(R.id.new_edit)).setText(text);
            chat.findViewById(R.id.new_sendBtn).performClick();
            waitFor(() -> rows(chat).get(rows(chat).size() - 1).isIsresponse());
        }
        // Two messages are echoed, but the doctor must be pushed only once.
        waitFor(() -> server.chat().order(0).pushes() == 1);
        // Running the looper empty gives a late second push a chance to show up before the count
        // is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.chat().order(0).pushes());
    }

    @Test
    public void aNoonMessageShowsItsNoonStamp() throws Exception {
        int order = order();
        ChatActivity chat = open(1, order, 0, 1, 0);
        // The message is handed straight to the service's dispatcher, without going through the
        // socket.
        service.get().dispatchMessage(new JSONObject().put("cmd", "fromMsg").put("usertype", "1").put("kind", "1")
                .put("messageid", "1").put("order_id", "" + order).put("add_time", "2025-06-01 12:30:00").put("data", "午安").toString());
        waitFor(() -> rows(chat).size() == 1);
        // The stamp is shown to the minute: the seconds are dropped and hour 12 stays 12.
        assertEquals("2025-06-01 12:30", ((TextView) row(chat, 0).findViewById(R.id.chat_time)).getText().toString());
    }

    @Test
    public void aButtonInsideTheKeyboardContainerGetsItsClick() throws Exception {
        ChatActivity chat = open(1, order(), 0, 1, 0);
        CloseKeyboardOnOutsideContainer box = new CloseKeyboardOnOutsideContainer(chat);
        Button button = new Button(chat);
        AtomicInteger clicks = new AtomicInteger();
        button.setOnClickListener(v -> clicks.incrementAndGet());
        // The button takes the top-left 200 by 100 pixels of the container, so a touch at (50, 50)
        // lands on it.
        box.addView(button, new FrameLayout.LayoutParams(200, 100));
        chat.addContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Lays the container out before touching, so the button has its bounds.
        shadowOf(Looper.getMainLooper()).idle();
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A down and an up inside the button must reach it as exactly one click.
        assertEquals(1, clicks.get());
    }

    @Test
    public void aScrollThatStopsShowsNoToast() throws Exception {
        ChatActivity chat = open(1, order(), 0, 1, 0);
        ListView list = chat.findViewById(R.id.report_list);
        // The list's scroll listener is fetched by reflection and sent a touch-scroll followed by
        // idle.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aRecordingHeldForTheFullMinuteStopsTheRecorderAndIsSent() throws Exception {
        int order = order();
        ChatActivity chat = open(1, order, 0, 1, 0);
        doctor = new ChatPeer(USER, DOCTOR, order, 1, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.voiceLin).performClick();
        AudioRecordButton button = chat.findViewById(R.id.audioBtn);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // One second of paused-clock time starts the recorder before its MediaRecorder is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AudioRecorder recorder = AudioRecorder.getInstance(null);
        MediaRecorder mic = ReflectionHelpers.getField(recorder, "recorder");
        Files.write(new File(recorder.getOutputPath()).toPath(), new byte[]{9, 8, 7});
        waitFor(() -> (float) ReflectionHelpers.getField(button, "recordTime") > 0);
        // Sending should now happen with no release, at the one-minute limit.
        ReflectionHelpers.setField(button, "recordTime", 59.8f); // most of the minute held, without waiting it out
        JSONObject sent = doctor.next("fromMsg");
        assertEquals("3", sent.getString("kind"));
        // The recorder's MediaRecorder ends up released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
    }

    @Test
    public void aRecordingGoesToTheCallersFolderAndATakenOverTouchReleasesIt() throws Exception {
        ChatActivity chat = open(1, order(), 0, 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.voiceLin).performClick();
        AudioRecordButton button = chat.findViewById(R.id.audioBtn);
        // The save folder set on the button decides where the recording goes: under
        // FileUtils.recordDir, in doctor.
        button.setSaveDir("doctor/");
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AudioRecorder recorder = AudioRecorder.getInstance(null);
        File output = new File(recorder.getOutputPath());
        assertEquals(new File(FileUtils.recordDir, "doctor"), output.getParentFile());
        MediaRecorder mic = ReflectionHelpers.getField(recorder, "recorder");
        Files.write(output.toPath(), new byte[]{1, 2});
        // A cancel, as when another view takes the touch over, releases the recorder and deletes
        // the file.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
        assertFalse(output.exists());
    }

    @Test
    public void aMessageAwaitingItsEchoStillFailsAfterOlderHistoryLoads() throws Exception {
        int order = ORDERS.incrementAndGet();
        server.chat().openQuestion(order, USER, DOCTOR, 2, 600);
        ChatPeer patient = new ChatPeer(USER, DOCTOR, order, 2, 0);
        // Eleven messages are seeded so the first page holds 10 and one older message is left for
        // the refresh.
        for (int i = 1; i <= 11; i++) patient.say(1, "m" + i);
        patient.close();
        ChatActivity chat = open(2, order, 0, 1, 2);
        waitFor(() -> rows(chat).size() == 10);
        assertEquals(200, ApiRequests.sendWebimCommand("update_question_state", order).execute().code());
        ((EditText) chat.findViewById(R.id.new_edit)).setText("还在吗");
        chat.findViewById(R.id.new_sendBtn).performClick();
        SwipeRefreshLayout swipe = chat.findViewById(R.id.swiperereshlayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Eleven history rows plus the pending send make 12 rows, and the pending message moves to
        // the last position.
        waitFor(() -> rows(chat).size() == 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The pending message still fails after 11 s, even though older history was inserted while
        // it waited.
        assertEquals(View.VISIBLE, row(chat, 11).findViewById(R.id.send_fail).getVisibility());
        assertEquals(View.GONE, row(chat, 11).findViewById(R.id.send_progress).getVisibility());
    }

    @Test
    public void aRecycledImageRowKeepsTheImageOfItsNewMessage() throws Exception {
        int order = order();
        ChatActivity chat = open(1, order, 0, 1, 0);
        String first = doctorSendsTwoImages(chat, order).get(0);
        ListView list = chat.findViewById(R.id.report_list);
        // Two separate views are bound to position 1, the second image, and the test waits until
        // both show it.
        View recycled = list.getAdapter().getView(1, null, list);
        View other = list.getAdapter().getView(1, null, list);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown(recycled) != null && shown(other) != null;
        });
        Bitmap secondImage = shown(recycled);
        // Clears the cached thumbnail of the first image, so binding position 0 again has to load
        // it anew.
        Picasso.with(chat).invalidate(first.replace(".png", "_sm.png"));
        // The recycled view starts loading the first image.
        list.getAdapter().getView(0, recycled, list);
        // Keeping the pending target in a local stops it from being collected before it completes.
        Object loading = ReflectionHelpers.getField(recycled.getTag(), "target"); // Picasso holds it weakly: not collected yet, as on a phone
        list.getAdapter().getView(0, other, list);
        // The recycled view goes back to position 1 while its load for position 0 is still
        // running.
        list.getAdapter().getView(1, recycled, list);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Waits until the other view shows the reloaded first image, which means that load has
            // finished.
            return shown(other) != secondImage;
        });
        // The finished load for position 0 must not overwrite the recycled view, which now shows
        // position 1 again.
        assertSame(secondImage, shown(recycled));
    }

    @Test
    public void aSecondStartOfTheChatServiceEndsTheFirstConnection() throws Exception {
        int order = ORDERS.incrementAndGet();
        server.chat().openQuestion(order, USER, DOCTOR, 2, 30);
        ChatActivity chat = open(2, order, 0, 0, 2);
        TextView time = chat.findViewById(R.id.timeTv);
        waitFor(() -> time.getText().toString().equals("30分钟或2次对话后，问题关闭"));
        // Clearing the text makes sure any countdown shown next comes from the new connection.
        time.setText("");
        // A second start command with startId 2 reaches the running service.
        service.startCommand(0, 2);
        waitFor(() -> time.getText().toString().equals("30分钟或2次对话后，问题关闭"));
        // The server counts one connection again, so the first one was closed and not kept
        // alongside.
        waitFor(() -> server.chat().online(order, 0) == 1);
    }

    @Test
    public void aChatServiceStoppedBeforeItHasAConnectionStopsCleanly() {
        // No address extra is given, so the service never gets a connection; create, start and
        // destroy in a row must not throw.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IMService.class)
                .putExtra("login", "{}").putExtra("heart", "{}");
        Robolectric.buildService(IMService.class, start).create().startCommand(0, 1).destroy();
    }

    @Test
    public void anUnreachableChatServerIsTriedAgainLaterNotAtOnce() throws Exception {
        int port;
        // Binds a free port and closes it at once, so nothing listens there.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IMService.class)
                .putExtra("address", "ws://127.0.0.1:" + port + "/").putExtra("login", "{}").putExtra("heart", "{}");
        ServiceController<IMService> unreachable = Robolectric.buildService(IMService.class, start).create().startCommand(0, 1);
        // Waits for the first connection error in the log.
        waitFor(() -> errors() >= 1);
        Thread.sleep(1000);
        unreachable.destroy();
        // One more second brings no second error, so the service does not reconnect at once.
        assertEquals(1, errors());
    }

    /**
     * Counts the log entries under the tag whose message is exactly the connection error text.
     */
    private static long errors() {
        return ShadowLog.getLogsForTag("xlyh").stream().filter(l -> l.msg.equals("连接发生错误")).count();
    }

    @Test
    public void theDoctorsPushAnsweredWithAnErrorStatusLeavesTheChatRunning() throws Exception {
        server.chat().openChat(0, USER, DOCTOR);
        ChatActivity chat = open(1, 0, 0, 1, 0);
        // A local HTTP server that answers every request with status 500 and no body, since -1
        // means no response body.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        // The API base URL is read from a system property; it is saved here and restored in
        // finally so later tests reach the real server.
        String api = System.getProperty("gyy.api.url");
        System.setProperty("gyy.api.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            ((EditText) chat.findViewById(R.id.new_edit)).setText("医生您好");
            chat.findViewById(R.id.new_sendBtn).performClick();
            // Waits for the log line that follows the push's reply, then checks that the sent row
            // still counts as echoed.
            waitFor(() -> ShadowLog.getLogsForTag("xlyh").stream().anyMatch(l -> l.msg.startsWith("更新状态updateState")));
            assertTrue(rows(chat).get(0).isIsresponse());
        } finally {
            System.setProperty("gyy.api.url", api);
            failing.stop(0);
        }
    }
}
