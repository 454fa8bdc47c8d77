/*
 * Exercises ChatActivity2 end to end against the chat server that ServerTest provides. Each test
 * registers an order on that server, opens the screen the way the web page does, then drives it
 * through views, touch events and activity results. The other party talks through ChatPeer
 * sockets. Assertions read back the list adapter's rows, private fields by reflection, toasts, and
 * the last URL loaded into the Cordova WebView. Because the client uses a real socket, the tests
 * mix waitFor polling with idling Robolectric's main looper, and some steps need real sleeps where
 * the screen's timing depends on wall-clock time.
 */
package com.velleto.gyy.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.gyy.ChatPeer;
import com.velleto.gyy.CordovaApp;
import com.velleto.gyy.R;
import com.velleto.gyy.ServerTest;
import com.velleto.gyy.im.ImageViewActivity;
import com.velleto.gyy.web_plugin.AudioRecorder;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** chat/ChatActivity2, opened by the old page's IMPlugin, against the stand-in webim websocket. */
public class ChatActivity2Test extends ServerTest {
    /**
     * Incremented before each use, so the first order is 901. It is static, so tests that draw
     * from it never share an order on the server.
     */
    private static final AtomicInteger ORDERS = new AtomicInteger(900);
    private static final int USER = 7, DOCTOR = 9;
    /**
     * Prefix that every back-jump URL asserted below must start with.
     */
    private static final String SITE = "https://www.medchat.example/";
    /**
     * Connection for the other side of the chat, opened with the same user, doctor and order. It
     * is closed after each test so its socket cannot outlive the test.
     */
    private ChatPeer peer;
    private CordovaApp app;
    /**
     * Kept so a test can destroy the activity itself and check what happens afterwards.
     */
    private ActivityController<ChatActivity2> controller;

    /**
     * CordovaApp must be running before open(), because open() reaches IMPlugin through
     * CordovaApp.getAppView() and lastJump() reads that same WebView.
     */
    @Before
    public void startCordovaApp() {
        app = Robolectric.buildActivity(CordovaApp.class).setup().get();
    }

    @After
    public void closePeer() {
        if (peer != null) peer.close();
    }

    /** The page calls IMPlugin.getMessage; the screen it starts is run until the login reply. */
    private ChatActivity2 open(int chatType, int order, int usertype, int imState, int frequency) throws Exception {
        // Every value is passed as a string. In the tests below, chat_type 1 opens a consultation
        // and 2 opens a question.
        JSONObject args = new JSONObject().put("chat_type", "" + chatType).put("user_id", "" + USER).put("doctor_id", "" + DOCTOR)
                .put("usertype", "" + usertype).put("order_id", "" + order).put("webim_server", server.chatUrl())
                .put("im_state", "" + imState).put("doctor_avatar", server.baseUrl() + "img/doctor.png").put("doctor_name", "王医生")
                .put("doctor_department", "内科").put("doctor_technical", "主任医师").put("doctor_hospital", "人民医院")
                .put("doctor_speciality", "高血压").put("member_avatar", server.baseUrl() + "img/member.png").put("member_name", "张三")
                .put("frequency", "" + frequency).put("spare_hour", "0");
        // The arguments go in as the JSON array text "[args]" under callback id c1. The plugin
        // then starts an activity from CordovaApp, and the next line takes that started intent to
        // build ChatActivity2.
        CordovaApp.getAppView().getPluginManager().exec("IMPlugin", "getMessage", "c1", "[" + args + "]");
        controller = Robolectric.buildActivity(ChatActivity2.class, shadowOf(app).getNextStartedActivity()).setup();
        ChatActivity2 chat = controller.get();
        // A nonzero private threadId is what these tests treat as logged in, so every caller
        // receives a connected screen.
        waitFor(() -> (int) ReflectionHelpers.getField(chat, "threadId") != 0);
        return chat;
    }

    /**
     * The ListView carries header views, so its adapter is a HeaderViewListAdapter. Unwrapping it
     * gives ChatListAdapter positions without the header offset.
     */
    private static List<ChatMessageBean> rows(ChatActivity2 chat) {
        ListView list = chat.findViewById(R.id.new_list);
        ChatListAdapter adapter = (ChatListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<ChatMessageBean> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add((ChatMessageBean) adapter.getItem(i));
        return rows;
    }

    /**
     * True only when exactly count rows exist and the last one is flagged as a response, meaning
     * the server has answered the message just sent. count must be at least 1, since the last row
     * is read at count - 1.
     */
    private static boolean delivered(ChatActivity2 chat, int count) {
        List<ChatMessageBean> rows = rows(chat);
        return rows.size() == count && rows.get(count - 1).isIsresponse();
    }

    private static String text(ChatActivity2 chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    /**
     * Back-jumps reach the page as javascript: URLs loaded into the Cordova WebView, so the last
     * loaded URL is the last jump the screen asked for.
     */
    private static String lastJump() {
        return shadowOf((WebView) CordovaApp.getAppView().getView()).getLastLoadedUrl();
    }

    /**
     * Returns the data of the newest message the server stored for the order, and throws if none
     * is stored.
     */
    private static String lastMessage(int order) {
        List<standin.ChatSocketServer.Message> messages = server.chat().order(order).messages();
        return messages.get(messages.size() - 1).data();
    }

    @Test
    public void g1ConsultationSendsAndReceivesAndBackJumpsThePage() throws Exception {
        int order = ORDERS.incrementAndGet();
        server.chat().openChat(order, USER, DOCTOR);
        peer = new ChatPeer(USER, DOCTOR, order, 1, 1);
        ChatPeer patient = new ChatPeer(USER, DOCTOR, order, 1, 0);
        String image = server.baseUrl() + "img/photo.png", voice = "{\"audiopath\":\"" + server.baseUrl() + "files/m11.amr\",\"audiowidth\":\"2\"}";
        // Messages 4, 8 and 12 come from the patient connection and the rest from peer. Message 6
        // is kind 2 with an image URL, message 11 is kind 3 with voice JSON, and the others are
        // kind 1 text. For example, i = 6 becomes peer.say(2, image).
        for (int i = 1; i <= 14; i++) (i % 4 == 0 ? patient : peer).say(i == 6 ? 2 : i == 11 ? 3 : 1, i == 6 ? image : i == 11 ? voice : "m" + i);
        patient.close();
        ChatActivity2 chat = open(1, order, 0, 1, 0);
        assertEquals(1, server.chat().online(order, 0));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.lin_doctorMessage).getVisibility());
        assertEquals("王医生 内科 人民医院 主任医师 高血压", String.join(" ", text(chat, R.id.new_doctor_name), text(chat, R.id.new_doctor_job),
                text(chat, R.id.new_doctor_room), text(chat, R.id.doctor_zhic), text(chat, R.id.new_doctor_message)));
        ImageView icon = chat.findViewById(R.id.new_doctor_icon);
        // Requiring a 160-pixel-wide bitmap means a placeholder drawable does not satisfy the
        // wait; only the decoded avatar does.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 160);
        // The first load holds the newest 10 of the 14 messages, which is why row 0 is m5.
        waitFor(() -> ((List<?>) ReflectionHelpers.getField(chat, "tblist")).size() == 10);
        // One second of looper time lets the delayed redraw hand tblist to the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, rows(chat).size());
        assertEquals("m5", rows(chat).get(0).getUserContent());

        // pulled down by touch; the list lays out once after the older rows arrive, before the redraw a second later
        ListView list = chat.findViewById(R.id.new_list);
        // Drags from y 10 to 2010 in 50-pixel steps, holds, then releases. That pull-down fetches
        // the 4 older messages, bringing tblist to 14.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 10; y <= 2010; y += 50) list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_MOVE, 50, 2010, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 50, 2010, 0));
        waitFor(() -> ((List<?>) ReflectionHelpers.getField(chat, "tblist")).size() == 14);
        list.requestLayout();
        // The 20 ms step runs the pending layout pass on its own, before the one-second step
        // releases the redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<ChatMessageBean> rows = rows(chat);
        assertEquals(14, rows.size());
        for (int i = 1; i <= 14; i++) {
            // Patient-side rows are type 1, peer text is 0, peer image is 2 and peer voice is 4.
            // For example, i = 8 gives type 1 and i = 11 gives type 4.
            assertEquals(i == 6 ? 2 : i == 11 ? 4 : i % 4 == 0 ? 1 : 0, rows.get(i - 1).getType());
            if (i != 6 && i != 11) assertEquals("m" + i, rows.get(i - 1).getUserContent());
        }
        // Row index 5 holds message 6, the image.
        assertEquals(image, rows.get(5).getImageUrl());

        EditText edit = chat.findViewById(R.id.new_edit);
        edit.setText("你好");
        chat.findViewById(R.id.new_sendBtn).performClick();
        // Each send adds one row, so waiting for row 15 to be flagged waits for the server's reply
        // to this send.
        waitFor(() -> delivered(chat, 15));
        // peer.next takes the next frame with that cmd that the peer received, so each send below
        // is matched in order.
        assertEquals("你好", peer.next("fromMsg").getString("data"));

        chat.findViewById(R.id.emojiLin).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView faces = chat.findViewById(R.id.emoji_vPager).findViewById(R.id.chart_face_gv);
        // Clicking the first face puts its code into the edit box, and the text sent is that
        // adapter item wrapped as "#[...]#".
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        chat.findViewById(R.id.new_sendBtn).performClick();
        waitFor(() -> delivered(chat, 16));
        assertEquals("#[" + faces.getAdapter().getItem(0) + "]#", peer.next("fromMsg").getString("data"));

        chat.findViewById(R.id.voiceLin).performClick();
        View record = chat.findViewById(R.id.audioBtn);
        // Holding the button for a second of looper time starts a recording. The test then writes
        // fixed bytes into the recorder's output file as the recorded audio.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        byte[] spoken = {9, 8, 7, 6, 5};
        Files.write(new File(AudioRecorder.getInstance(null).getOutputPath()).toPath(), spoken);
        Thread.sleep(900);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1900, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> delivered(chat, 17));
        JSONObject audio = new JSONObject(peer.next("fromMsg").getString("data"));
        // Fetching audiopath returns exactly the written bytes, so the path sent is the uploaded
        // recording.
        assertArrayEquals(spoken, fetch(audio.getString("audiopath")));
        assertTrue(audio.getDouble("audiowidth") >= 0.6);

        byte[] png = fetch(server.baseUrl() + "img/photo.png");
        File picked = new File(chat.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png);
        chat.findViewById(R.id.photoLin).performClick();
        chat.findViewById(R.id.galleryBtn).performClick();
        // The gallery result hands back the picked file's URI. The screen adds an own-image row of
        // type 3 and sends the uploaded file's URL.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, ChatActivity2.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> delivered(chat, 18));
        assertEquals(3, rows(chat).get(17).getType());
        assertArrayEquals(png, fetch(peer.next("fromMsg").getString("data")));

        chat.findViewById(R.id.cameraBtn).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera output URI uses the app's provider authority. With its leading /external
        // removed, the URI path maps under external storage, where the photo is written before
        // RESULT_OK is returned with no data.
        assertEquals("com.velleto.gyy.provider", output.getAuthority());
        Files.write(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external", "")).toPath(), png);
        shadowOf(chat).receiveResult(camera, ChatActivity2.RESULT_OK, null);
        waitFor(() -> delivered(chat, 19));
        assertArrayEquals(png, fetch(peer.next("fromMsg").getString("data")));

        // An incoming message must appear as a type 0 row. The screen then answers with
        // update_read, and the server marks the last message read for usertype 0.
        peer.say(1, "请描述症状");
        waitFor(() -> rows(chat).size() == 20);
        assertEquals(0, rows(chat).get(19).getType());
        assertEquals("请描述症状", rows(chat).get(19).getUserContent());
        peer.next("update_read");
        List<standin.ChatSocketServer.Message> messages = server.chat().order(order).messages();
        assertTrue(messages.get(messages.size() - 1).read(0));

        // Back finishes the screen, jumps the page to the member index, and the server then sees
        // the user go offline.
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        assertEquals("javascript:Prompt_Jump('" + SITE + "gxpub/index.php?ctls=member_snsindex&meds=vip_member', 1)", lastJump());
        waitFor(() -> server.chat().online(order, 0) == 0);
    }

    @Test
    public void questionWaitsForTheDoctorCountsDownTurnsAndClosesAtZero() throws Exception {
        int order = ORDERS.incrementAndGet();
        // The server gets 2 and 30 for this order. The countdown text later shows 30 minutes and
        // one turn left after the first doctor reply.
        server.chat().openQuestion(order, USER, DOCTOR, 2, 30);
        ChatActivity2 chat = open(2, order, 0, 0, 2);
        // Until the doctor replies, a waiting notice naming the department is shown and the title
        // bar is hidden.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.lin_remind).getVisibility());
        assertEquals("您的问题已经发送给\r内科\r的医生，请耐心等待。", text(chat, R.id.remind_tv1));
        assertEquals(View.GONE, chat.findViewById(R.id.titleLin).getVisibility());

        peer = new ChatPeer(USER, DOCTOR, order, 2, 1);
        peer.say(1, "请描述一下症状");
        waitFor(() -> text(chat, R.id.timeTv).equals("30分钟或1次对话后，问题关闭"));
        assertEquals(View.GONE, chat.findViewById(R.id.lin_remind).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.titleLin).getVisibility());
        // The second doctor reply uses the last turn, so the screen closes itself, jumps to the
        // question page and the server closes the order.
        peer.say(1, "多喝水");
        waitFor(chat::isFinishing);
        assertEquals("javascript:Prompt_Jump('" + SITE + "webim/index.php?ctls=question_im&meds=member_client&question_id="
                + order + "&doctor_id=" + DOCTOR + "', 1)", lastJump());
        waitFor(() -> server.chat().order(order).closed() && server.chat().online(order, 0) == 0);
    }

    @Test
    public void doctorReplyMarksTheQuestionAnsweredAndUsesATurn() throws Exception {
        int order = ORDERS.incrementAndGet();
        server.chat().openQuestion(order, USER, DOCTOR, 2, 90);
        // From the doctor side, the 90 given to the server shows as one hour in the countdown.
        ChatActivity2 chat = open(2, order, 1, 1, 2);
        waitFor(() -> text(chat, R.id.timeTv).equals("1小时或2次对话后，问题关闭"));
        ((EditText) chat.findViewById(R.id.new_edit)).setText("按时服药");
        chat.findViewById(R.id.new_sendBtn).performClick();
        // Sending as the doctor takes one turn, so 2 becomes 1, and the server marks the question
        // answered.
        waitFor(() -> text(chat, R.id.timeTv).equals("1小时或1次对话后，问题关闭") && server.chat().order(order).answered());
        assertEquals("按时服药", lastMessage(order));
        chat.onBackPressed();
        assertEquals("javascript:Prompt_Jump('" + SITE + "doctor/index.php?ctls=question_index&meds=questionList', 1)", lastJump());
        // Leaving from the doctor side leaves the question open.
        assertTrue(!server.chat().order(order).closed());
    }

    @Test
    public void refusedMessageIsToastedAndTheConnectionStays() throws Exception {
        int order = ORDERS.incrementAndGet();
        // With 0 given as the turns value, the server refuses the send. The screen only toasts,
        // stays online as usertype 1, and nothing is stored.
        server.chat().openQuestion(order, USER, DOCTOR, 0, 30);
        ChatActivity2 chat = open(2, order, 1, 1, 1);
        ((EditText) chat.findViewById(R.id.new_edit)).setText("按时服药");
        chat.findViewById(R.id.new_sendBtn).performClick();
        waitFor(() -> ShadowToast.showedToast("对话次数已用完"));
        assertEquals(1, server.chat().online(order, 1));
        assertTrue(server.chat().order(order).messages().isEmpty());
        chat.onBackPressed();
    }

    @Test
    public void questionWithNoTimeLeftClosesOnOpening() throws Exception {
        int order = ORDERS.incrementAndGet();
        // With 0 as the time value, the question closes as soon as the screen opens.
        server.chat().openQuestion(order, USER, DOCTOR, 3, 0);
        ChatActivity2 chat = open(2, order, 0, 1, 3);
        waitFor(chat::isFinishing);
        waitFor(() -> server.chat().order(order).closed());
        assertTrue(lastJump().contains("meds=member_client&question_id=" + order));
    }

    @Test
    public void firstEchoOfAnOrderlessChatPushesTheOtherPartyOnce() throws Exception {
        // Order 0 stands for a chat without an order. Two sends must trigger exactly one push to
        // the other party.
        server.chat().openChat(0, USER, DOCTOR);
        ChatActivity2 chat = open(1, 0, 1, 1, 0);
        EditText edit = chat.findViewById(R.id.new_edit);
        for (int i = 1; i <= 2; i++) {
            edit.setText("第" + i + "条");
            chat.findViewById(R.id.new_sendBtn).performClick();
            int count = i;
            waitFor(() -> delivered(chat, count));
        }
        assertEquals(1, server.chat().order(0).pushes());
        chat.onBackPressed();
        waitFor(() -> server.chat().online(0, 1) == 0);
    }

    @Test
    public void eachFrameCarriesOnlyItsOwnFields() throws Exception {
        // A text frame is built first, so any fields it leaves behind would show in the frames
        // built after it. None of those frames may carry msgid, data, kind or thread_id.
        JsonUtils.sendTextString(1L, 0, USER, DOCTOR, 1, 5, 1, 1001, "你好");
        for (String frame : new String[] {JsonUtils.sendHeartBeat(0, USER, DOCTOR, 1, 5), JsonUtils.getLoginString(0, USER, DOCTOR, 1, 5),
                JsonUtils.sendUpdateRead(3, 0)}) {
            JSONObject o = new JSONObject(frame);
            for (String stale : new String[] {"msgid", "data", "kind", "thread_id"}) assertFalse(frame, o.has(stale));
        }
    }

    @Test
    public void socketFramesAreHandledOnTheMainThread() throws Exception {
        int order = ORDERS.incrementAndGet();
        server.chat().openChat(order, USER, DOCTOR);
        ChatActivity2 chat = open(1, order, 0, 1, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebSocketClient client = ReflectionHelpers.getField(chat, "client");
        // Frames are fed to the client from a background thread, as the socket would deliver them.
        Thread socket = new Thread(() -> {
            client.onMessage("{\"cmd\":\"fromMsg\",\"usertype\":\"1\",\"kind\":\"1\",\"messageid\":\"1\",\"order_id\":\"" + order
                    + "\",\"add_time\":\"2026-12-15 10:00:00\",\"data\":\"您好\"}");
            client.onMessage("{\"cmd\":\"error\",\"code\":\"104\"}");
            client.onMessage("{\"cmd\":\"notice\"}");
        });
        socket.start();
        socket.join();
        // Right after the thread ends, nothing has reached tblist, which shows handling is posted
        // to the main looper. Idling it then applies the message and shows a toast for code 104
        // and one for the unknown cmd.
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(chat, "tblist")).size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您好", rows(chat).get(0).getUserContent());
        assertTrue(ShadowToast.showedToast("消息发送过频繁！"));
        assertTrue(ShadowToast.showedToast("未知错误!"));
        chat.onBackPressed();
    }

    @Test
    public void destroyedWithoutClosingTheOrderGoesOfflineForGood() throws Exception {
        int order = ORDERS.incrementAndGet();
        server.chat().openChat(order, USER, DOCTOR);
        ChatActivity2 chat = open(1, order, 0, 1, 0);
        assertEquals(1, server.chat().online(order, 0));
        // Destroying the activity must remove the heartbeat callback and disconnect.
        controller.destroy();
        Handler timer = ReflectionHelpers.getField(chat, "timeHandler");
        assertFalse(timer.hasCallbacks(ReflectionHelpers.getField(chat, "heartbeat")));
        waitFor(() -> server.chat().online(order, 0) == 0);
        // Six seconds of looper time plus a real pause show that no reconnect brings the user back
        // online.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(500);
        assertEquals(0, server.chat().online(order, 0));
    }

    @Test
    public void slowServerNeitherHoldsTheOpeningNorIsRetriedAtOnce() throws Exception {
        // A bare listener that accepts each connection, holds it until the latch opens, then
        // closes it without any websocket handshake.
        try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            AtomicInteger accepted = new AtomicInteger(), closed = new AtomicInteger();
            CountDownLatch answer = new CountDownLatch(1);
            Thread serve = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = slow.accept();
                        accepted.incrementAndGet();
                        answer.await(5, TimeUnit.SECONDS);
                        s.close();
                        closed.incrementAndGet();
                    }
                } catch (Exception e) {
                    // the test closed the listener
                }
            });
            serve.setDaemon(true);
            serve.start();
            // The extras are supplied directly instead of going through IMPlugin.
            Intent start = new Intent(app, ChatActivity2.class).putExtra("webim_server", "ws://127.0.0.1:" + slow.getLocalPort() + "/")
                    .putExtra("chatType", 1).putExtra("usertype", 1).putExtra("user_id", USER).putExtra("doctor_id", DOCTOR).putExtra("order_id", 0);
            controller = Robolectric.buildActivity(ChatActivity2.class, start).setup();
            // setup() returned while the connection was still held open, so opening does not wait
            // for the server.
            assertEquals("opened before the server answered", 0, closed.get());
            answer.countDown();
            waitFor(() -> closed.get() >= 1);
            // A real second with no new accept shows that a closed connection is not retried at
            // once. Five seconds of looper time then brings the second attempt.
            Thread.sleep(1000);
            assertEquals(1, accepted.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitFor(() -> accepted.get() == 2);
            // The adapter is static and must point at the current activity's client after the
            // reconnect.
            ChatListAdapter adapter = ReflectionHelpers.getStaticField(ChatActivity2.class, "adapter");
            assertSame(ReflectionHelpers.getField(controller.get(), "client"), ReflectionHelpers.getField(adapter, "client"));
            controller.destroy();
        }
    }

    @Test
    public void recordButtonRecordsIntoItsDirectoryAfterATapAndStopsAtTheMinute() throws Exception {
        int order = ORDERS.incrementAndGet();
        server.chat().openChat(order, USER, DOCTOR);
        peer = new ChatPeer(USER, DOCTOR, order, 1, 1);
        ChatActivity2 chat = open(1, order, 0, 1, 0);
        chat.findViewById(R.id.voiceLin).performClick();
        AudioRecordButton record = chat.findViewById(R.id.audioBtn);
        File dir = new File(chat.getCacheDir(), "voice");
        record.setSaveDir(dir.getPath() + "/");
        AudioRecorder recorder = AudioRecorder.getInstance(null);
        byte[] spoken = {9, 8, 7, 6, 5};

        // The first one-second press and release only has to leave the button ready; the second
        // press is the recording that gets sent.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(300); // the real time a long press takes: the released recording's timer has stopped
        record.dispatchTouchEvent(MotionEvent.obtain(1100, 1100, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(dir.getPath(), new File(recorder.getOutputPath()).getParent());
        Files.write(new File(recorder.getOutputPath()).toPath(), spoken);
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        record.dispatchTouchEvent(MotionEvent.obtain(1100, 2900, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> delivered(chat, 1));
        assertArrayEquals(spoken, fetch(new JSONObject(peer.next("fromMsg").getString("data")).getString("audiopath")));

        Thread.sleep(300);
        record.dispatchTouchEvent(MotionEvent.obtain(3000, 3000, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Files.write(new File(recorder.getOutputPath()).toPath(), spoken);
        waitFor(() -> {
            // Each poll raises mTime to at least 59.5, so the timer soon reaches the limit. The
            // recording stops without a release, the recorder is freed and audiowidth is 60.
            ReflectionHelpers.setField(record, "mTime", Math.max(59.5f, (float) ReflectionHelpers.getField(record, "mTime")));
            return delivered(chat, 2);
        });
        assertNull("the recorder is released at the limit", ReflectionHelpers.getField(recorder, "recorder"));
        assertEquals(60.0, new JSONObject(peer.next("fromMsg").getString("data")).getDouble("audiowidth"), 0.01);
        chat.onBackPressed();
    }

    @Test
    public void imageViewerKeepsItsPictureWhenRecreated() throws Exception {
        File picture = new File(app.getCacheDir(), "viewed.png");
        Files.write(picture.toPath(), fetch(server.baseUrl() + "img/photo.png"));
        Intent viewer = new Intent(app, ImageViewActivity.class).putStringArrayListExtra("images", new ArrayList<>(List.of(picture.getPath())))
                .putExtra("clickedIndex", 0);
        ActivityController<ImageViewActivity> images = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup();
        // After recreation the viewer must still show the file it was given.
        images.recreate();
        assertNotNull(((ImageView) images.get().findViewById(R.id.imageView_item_giv)).getDrawable());
    }

    /**
     * Reads the whole body at the URL, which is used to compare uploaded files byte for byte.
     */
    private static byte[] fetch(String url) throws Exception {
        try (var in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
