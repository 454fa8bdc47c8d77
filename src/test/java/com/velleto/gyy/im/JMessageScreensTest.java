/*
 * Drives the instant-messaging screens end to end under Robolectric, against the test server from
 * ServerTest and the JMessageService model of the message service. Each test signs a user in,
 * registers the peers and pushes messages through JMessageService. It then checks what the
 * activities show, which intents they start, and what the server's im() records hold. signIn must
 * run before any screen starts, because it logs JMessageClient in and writes the user name into
 * CordovaApplication.sp. Asynchronous effects are awaited with waitFor, and the main looper is
 * idled by hand wherever a screen posts work. openChat, doctorSide and size all assume the doctor
 * account yyyy301 that most chat tests register.
 */
package com.velleto.gyy.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.velleto.gyy.R;
import com.velleto.gyy.ServerTest;
import com.velleto.gyy.im.activity.ChatActivity;
import com.velleto.gyy.im.activity.ChatListActivity;
import com.velleto.gyy.im.activity.MediaVideoActivity;
import com.velleto.gyy.im.activity.VideoActivity;
import com.velleto.gyy.im.activity.ZhuanJieActivity;
import com.velleto.gyy.im.application.CordovaApplication;
import com.velleto.gyy.im.tools.UploadUtils;
import com.velleto.gyy.web_plugin.AudioRecorder;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.JMessageService;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class JMessageScreensTest extends ServerTest {

    /** What the old web app did when someone signed in: JMessage login and the stored user name. */
    private static void signIn(String user, String nickname) throws Exception {
        // The account is registered with its password equal to its user name, which is why login
        // below passes the same string twice.
        JMessageService.register(user, user, nickname);
        // The status lives in a one-element array so the callback lambda can write it; it starts
        // at -1 so the wait cannot pass before the callback runs.
        int[] status = {-1};
        JMessageClient.login(user, user, new BasicCallback() {
            @Override
            public void gotResult(int code, String desc) {
                status[0] = code;
            }
        });
        // Only code 0 ends the wait, so any other result keeps the loop polling until waitFor
        // gives up.
        waitFor(() -> status[0] == 0);
        // commit() writes synchronously, so the userName key is stored before the test builds its
        // first activity.
        CordovaApplication.sp.edit().putString("userName", user).commit();
    }

    private static String target(ListView list, int position) {
        // The cast assumes every adapter item is a Conversation; the result is the peer's id at
        // that row.
        return ((Conversation) list.getAdapter().getItem(position)).getTargetId();
    }

    @Test
    public void h1ConversationList() throws Exception {
        // Covers the doctor's conversation list: the empty view, newest-first ordering as messages
        // arrive, opening a chat by click, and deleting a conversation by long click.
        signIn("yyyy901", "赵医生");
        JMessageService.register("ffff11", "ffff11", "小红");
        JMessageService.register("ffff12", "ffff12", "");
        Intent start = new Intent().putExtra("doctorId", 901).putExtra("isDoctor", 2);
        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class, start).setup().get();
        ListView list = activity.findViewById(R.id.chat_list);
        // Before any message arrives, the no_chat view is the one shown.
        assertTrue(activity.findViewById(R.id.no_chat).isShown());

        JMessageService.send("ffff11", "yyyy901", new TextContent("早上好"));
        JMessageService.send("ffff12", "yyyy901", new TextContent("医生您好"));
        waitFor(() -> list.getCount() == 2);
        // ffff12 sent last, so it sits at row 0: rows are ordered by the latest message.
        assertEquals("ffff12", target(list, 0));
        assertTrue(list.isShown());
        JMessageService.send("ffff11", "yyyy901", new TextContent("还在吗"));
        // A fresh message from ffff11 must move that conversation back to row 0.
        waitFor(() -> target(list, 0).equals("ffff11"));

        shadowOf(list).performItemClick(0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("ffff11", chat.getStringExtra("targetID"));
        // The threadId extra must equal the server's thread for user 11 and doctor 901, so the
        // list resolves the thread before starting the chat.
        assertEquals((int) server.im().thread(11, 901), chat.getIntExtra("threadId", -1));

        // Row 1 now holds ffff12, so confirming the dialog must drop it from the list and from
        // JMessageClient, and close the dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.commit_btn).performClick();
        assertEquals(1, list.getCount());
        assertNull(JMessageClient.getSingleConversation("ffff12"));
        assertFalse(confirm.isShowing());
    }

    @Test
    public void h5NotificationOpensChat() throws Exception {
        // An incoming message raises notification 124 while no chat is open; once its chat is
        // open, later messages from that peer raise none.
        signIn("yyyy301", "王丽华");
        JMessageService.register("ffff51", "ffff51", "小明");
        JMessageService.send("ffff51", "yyyy301", new TextContent("您好医生"));
        android.app.NotificationManager nm = CordovaApplication.notificationManager;
        waitFor(() -> shadowOf(nm).getNotification(124) != null);
        Notification n = shadowOf(nm).getNotification(124);
        // The expected text packs the unread count, the sender's nickname and the message text
        // into one line.
        assertEquals("[1条]   小明:[您好医生]", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("ffff51", open.getStringExtra("targetID"));
        assertEquals((int) server.im().thread(51, 301), open.getIntExtra("threadId", -1));

        // The notification is cancelled first, so the null check at the end only sees
        // notifications posted after the chat opened.
        nm.cancel(124);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ListView messages = chat.findViewById(R.id.list);
        JMessageService.send("ffff51", "yyyy301", new TextContent("在吗"));
        // The count is read through the list's own adapter, so it includes any header rows the
        // chat list adds.
        waitFor(() -> messages.getAdapter().getCount() == 3);
        // The sleep and the idle give a notification posted late from another thread time to reach
        // the manager before the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no notification for the open chat", shadowOf(nm).getNotification(124));
    }

    private static Conversation doctorSide(String patient) {
        // Reads the conversation as the doctor account sees it, so the test checks what was
        // delivered, independent of the client that is logged in.
        return JMessageService.getConversation("yyyy301", patient);
    }

    private static int size(Conversation conv) {
        // A missing conversation counts as 0, so waitFor can poll before the first message exists;
        // at most the newest 100 messages are counted.
        return conv == null ? 0 : conv.getMessagesFromNewest(0, 100).size();
    }

    private static ChatActivity openChat(String patient, int userId) throws Exception {
        int[] thread = {-1};
        // Gets a thread id from the server for this user and doctor 301, then waits for a positive
        // id before starting the chat, which needs it as an extra.
        UploadUtils.getThread(1, userId, 301, json -> thread[0] = json.optInt("thread_id"));
        waitFor(() -> thread[0] > 0);
        Intent start = new Intent().putExtra("targetID", "yyyy301").putExtra("userId", userId)
                .putExtra("doctorId", 301).putExtra("threadId", thread[0]).putExtra("isDoctor", 1);
        return Robolectric.buildActivity(ChatActivity.class, start).setup().get();
    }

    private static File picture(File file) throws Exception {
        // Parent folders are created first, because ImageIO.write fails when the directory is
        // missing.
        file.getParentFile().mkdirs();
        // Writes a blank 64 by 48 PNG, which is enough for the chat to treat the file as a
        // picture.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void h2ChatSendsTextVoicePhotosVideo() throws Exception {
        // Sends one message of each kind from the patient side; every wait requires the doctor's
        // conversation and the server's message list to grow together, one message at a time.
        signIn("ffff21", "小李");
        JMessageService.register("yyyy301", "yyyy301", "王丽华");
        ChatActivity chat = openChat("ffff21", 21);
        int thread = server.im().thread(21, 301);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        chat.findViewById(R.id.iv_emoticons_normal).performClick();
        // The idle lets the emoticon ViewPager build its pages before child 0 is read as the face
        // grid.
        looper.idle();
        GridView faces = (GridView) ((ViewPager) chat.findViewById(R.id.vPager)).getChildAt(0);
        EditText input = chat.findViewById(R.id.et_pet);
        input.setText("你好");
        // The caret goes after both characters, so the face is inserted at the end of the text.
        input.setSelection(2);
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        String typed = input.getText().toString();
        // A face is inserted as a #[face/png/f_static_NNN.png]# token with a three-digit number,
        // and the text is sent exactly as typed.
        assertTrue(typed, typed.matches("你好#\\[face/png/f_static_\\d{3}\\.png\\]#"));
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> size(doctorSide("ffff21")) == 1 && server.im().messages(thread).size() == 1);
        assertEquals(typed, ((TextContent) doctorSide("ffff21").getLatestMessage().getContent()).getText());
        assertEquals(typed, server.im().messages(thread).get(0).get("message").getAsString());

        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View record = chat.findViewById(R.id.id_recorder_button);
        record.performLongClick();
        // The recorder's output file is written by hand with 2048 bytes, so a non-empty file
        // exists when recording stops.
        Files.write(Paths.get(AudioRecorder.getInstance(null).getOutputPath()), new byte[2048]);
        // Two seconds pass between the long press and ACTION_UP, and that gives the asserted voice
        // duration of 2.
        looper.idleFor(Duration.ofSeconds(2));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> size(doctorSide("ffff21")) == 2 && server.im().messages(thread).size() == 2);
        assertEquals(2, ((VoiceContent) doctorSide("ffff21").getLatestMessage().getContent()).getDuration());

        // External storage is reported as mounted so the camera path is allowed to proceed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_take_picture).performClick();
        // A cancelled camera result must send nothing; the later wait for 4 messages proves it.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        chat.findViewById(R.id.btn_take_picture).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri path starts with /external/, which is stripped and the rest placed under
        // external storage; for example /external/a.jpg becomes a.jpg in that directory.
        picture(new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length())));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        chat.findViewById(R.id.btn_picture).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        File picked = picture(new File(chat.getCacheDir(), "picked.png"));
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        chat.findViewById(R.id.btn_picture).performClick();
        // gone.png is never written, so this pick must add no message: the total stays at 4 (text,
        // voice, camera photo, gallery photo).
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(chat.getCacheDir(), "gone.png"))));
        waitFor(() -> size(doctorSide("ffff21")) == 4 && server.im().messages(thread).size() == 4);
        assertEquals(ContentType.image, doctorSide("ffff21").getLatestMessage().getContentType());

        chat.findViewById(R.id.btn_video).performClick();
        Intent recordVideo = shadowOf(chat).getNextStartedActivity();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, recordVideo).setup().get();
        // The first press starts recording and the second stops it; the screen then sets a result
        // that carries the file path.
        video.findViewById(R.id.record_btn).performClick();
        video.findViewById(R.id.record_btn).performClick();
        Intent recorded = shadowOf(video).getResultIntent();
        String path = recorded.getStringExtra("path");
        // The file and its metadata (64x48, 2000 ms, one frame at 1,000,000 µs) are supplied so
        // the chat can read size, length and a thumbnail from the recorded path.
        Files.write(Paths.get(path), new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(chat).receiveResult(recordVideo, shadowOf(video).getResultCode(), recorded);
        waitFor(() -> size(doctorSide("ffff21")) == 5);
        CustomContent sent = (CustomContent) doctorSide("ffff21").getLatestMessage().getContent();
        assertEquals("video", sent.getStringValue("flag"));
        // The video goes out as CustomContent, and its videoPath equals the file_url the server
        // stored for the fifth message, index 4.
        assertEquals(server.im().messages(thread).get(4).get("file_url").getAsString(), sent.getStringValue("videoPath"));
    }

    @Test
    public void h2ChatShowsIncomingOlderAndRelogin() throws Exception {
        // Covers the first page of history, loading older messages by pulling down, live incoming
        // messages, and signing back in after being logged in elsewhere.
        signIn("ffff22", "小周");
        JMessageService.register("yyyy301", "yyyy301", "王丽华");
        for (int i = 1; i <= 20; i++) {
            JMessageService.send("yyyy301", "ffff22", new TextContent("第" + i + "条"));
        }
        // All 20 messages must be in the local conversation before the chat opens, or the page
        // size below would vary.
        waitFor(() -> size(JMessageClient.getSingleConversation("yyyy301")) == 20);
        ChatActivity chat = openChat("ffff22", 22);
        ListView list = chat.findViewById(R.id.list);
        // Unwrapping the HeaderViewListAdapter makes the counts exclude header rows.
        ListAdapter messages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Only 18 of the 20 messages show at first.
        assertEquals(18, messages.getCount());

        list.setSelection(0);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 50, 150, 0));
        // With the list at the top, the gesture drags down from y 10 to y 300, which triggers
        // loading of older messages.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 300, 0));
        // The idle runs the load that the pull posted; afterwards all 20 messages are shown,
        // oldest first.
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(20, messages.getCount());
        assertEquals("第1条", ((TextContent) ((Message) messages.getItem(0)).getContent()).getText());

        JMessageService.send("yyyy301", "ffff22", new TextContent("看到请回复"));
        waitFor(() -> messages.getCount() == 21);

        JMessageService.loginElsewhere("ffff22");
        // Logging the account in elsewhere must raise the relogin dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog relogin = ShadowDialog.getLatestDialog();
        assertEquals("该账号已在其他设备登陆！", ((TextView) relogin.findViewById(R.id.dialog_msg)).getText().toString());
        // The local conversation is already gone while the dialog is showing.
        assertNull(JMessageClient.getSingleConversation("yyyy301"));
        relogin.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> "登陆成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After logging back in, the conversation again holds all 21 messages, including the one
        // received before the kick.
        assertEquals(21, size(JMessageClient.getSingleConversation("yyyy301")));
    }

    @Test
    public void h3TransferToAnotherDoctor() throws Exception {
        // The doctor transfers a chat: showZJ exposes the transfer button, the doctor picker
        // returns the choice, and the chat sends a transfers message to the patient and then
        // finishes.
        signIn("yyyy301", "王丽华");
        JMessageService.register("ffff31", "ffff31", "小陈");
        int[] thread = {-1};
        UploadUtils.getThread(2, 31, 301, json -> thread[0] = json.optInt("thread_id"));
        waitFor(() -> thread[0] > 0);
        Intent start = new Intent().putExtra("targetID", "ffff31").putExtra("userId", 31).putExtra("doctorId", 301)
                .putExtra("threadId", thread[0]).putExtra("isDoctor", 2).putExtra("showZJ", true);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, start).setup().get();
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_zhuanjie).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();

        ZhuanJieActivity zhuanJie = Robolectric.buildActivity(ZhuanJieActivity.class, pick).setup().get();
        ExpandableListView doctors = zhuanJie.findViewById(R.id.elistview);
        waitFor(() -> doctors.getExpandableListAdapter() != null);
        // The assertion message notes that the chat's own doctor, 301, is left out of the picker.
        assertEquals("the chat's own doctor is left out", 2, doctors.getExpandableListAdapter().getGroupCount());
        doctors.expandGroup(0);
        doctors.expandGroup(1);
        // Flat positions count group rows and child rows together once both groups are expanded;
        // the first pick is dismissed with the negative button, so nothing is sent.
        doctors.performItemClick(null, 3, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        doctors.performItemClick(null, 1, 0);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) info.findViewById(R.id.et)).setText("孕12周，需产科随访");
        // The positive button sends the typed note with the chosen doctor and finishes the picker.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(zhuanJie::isFinishing);

        shadowOf(chat).receiveResult(pick, shadowOf(zhuanJie).getResultCode(), shadowOf(zhuanJie).getResultIntent());
        assertTrue(chat.isFinishing());
        waitFor(() -> size(JMessageService.getConversation("ffff31", "yyyy301")) == 1);
        CustomContent sent = (CustomContent) JMessageService.getConversation("ffff31", "yyyy301").getLatestMessage().getContent();
        assertEquals("transfers", sent.getStringValue("flag"));
        assertEquals("302", sent.getStringValue("doctorId"));
        assertEquals("孕12周，需产科随访", sent.getStringValue("message"));
        // The message carries the new doctor id, the note and the server's thread for patient 31
        // and doctor 302, all as strings; the server records exactly one transfer.
        assertEquals(String.valueOf(server.im().thread(31, 302)), sent.getStringValue("threadId"));
        assertEquals(1, server.im().transfers().size());
    }

    @Test
    public void h3TransferListTakesManyHospitals() throws Exception {
        // The picker is fed 30 hospitals through showListView directly, to check that the group
        // count and expanding the last group keep up.
        Intent start = new Intent().putExtra("threadId", 1).putExtra("userId", 31).putExtra("doctorId", 301);
        ZhuanJieActivity zhuanJie = Robolectric.buildActivity(ZhuanJieActivity.class, start).setup().get();
        ExpandableListView doctors = zhuanJie.findViewById(R.id.elistview);
        // The picker's own first load must finish before the injection, or it could overwrite the
        // injected list.
        waitFor(() -> doctors.getExpandableListAdapter() != null);
        JSONArray hosts = new JSONArray();
        for (int i = 1; i <= 30; i++) {
            hosts.put(new JSONObject().put("host_name", "医院" + i)
                    .put("doctor_info", new JSONArray().put(new JSONObject().put("doctor_id", "" + (400 + i)).put("department_name", "内科").put("doctor_name", "医生" + i))));
        }
        ReflectionHelpers.callInstanceMethod(zhuanJie, "showListView", ClassParameter.from(JSONObject.class, new JSONObject().put("host_info", hosts)));
        // 32 groups result from 30 injected hospitals, so the adapter holds two groups beyond the
        // injected ones.
        assertEquals(32, doctors.getExpandableListAdapter().getGroupCount());
        // With every group collapsed each group is one row, so flat position 31 is the last group
        // and the click expands it.
        doctors.performItemClick(null, 31, 31);
        assertTrue(doctors.isGroupExpanded(31));
    }

    @Test
    public void h4VideoRowPlaysVideo() throws Exception {
        signIn("ffff41", "小吴");
        JMessageService.register("yyyy301", "yyyy301", "王丽华");
        CustomContent video = new CustomContent();
        video.setStringValue("flag", "video");
        video.setStringValue("videoPath", server.baseUrl() + "files/1_visit.mp4");
        JMessageService.send("yyyy301", "ffff41", video);
        waitFor(() -> size(JMessageClient.getSingleConversation("yyyy301")) == 1);
        ChatActivity chat = openChat("ffff41", 41);
        ListView list = chat.findViewById(R.id.list);
        // Position getHeaderViewsCount() is the first message row after the headers, here the
        // single video message.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.jmsg_image).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();

        MediaVideoActivity player = Robolectric.buildActivity(MediaVideoActivity.class, play).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.video));
        assertEquals(server.baseUrl() + "files/1_visit.mp4", videoView.getVideoURIString());
        // The player starts the URL taken from the message at once, and finishes when playback
        // completes.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        videoView.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void h6ConnectivityLostAndRestored() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The original network info is kept so it can be restored later in the test.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // With no active network, the broadcast must produce a toast and a dialog whose positive
        // button leads to settings.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您的网络连接已中断", ShadowToast.getTextOfLatestToast().trim());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("去设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Restoring the network and broadcasting again must dismiss the same dialog.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is started from the application, not an activity, which Android
        // allows only with FLAG_ACTIVITY_NEW_TASK, hence the flag check.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.SETTINGS", settings.getAction());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
