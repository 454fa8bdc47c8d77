/*
 * Drives HomeActivity under Robolectric against the test server inherited from ServerTest. It
 * checks what the home screen shows from the server catalogue, where taps, tabs and pushes lead,
 * the storage-permission update flow and the double-back exit. The @Before hook seeds a logged-in
 * member so that setup lands on the home screen instead of redirecting. Tests that need another
 * state change the catalogue or preferences first, and restore catalogue entries in finally blocks
 * so later tests see the original data. Most tests go through start, which blocks until the
 * asynchronous loads have filled the doctor list and the last article slot.
 */
package com.velleto.gyy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velleto.gyy.R;
import com.velleto.gyy.ServerTest;
import com.velleto.gyy.application.MyApplication;
import com.velleto.gyy.utils.SharedPrefs;
import com.yyydjk.library.BannerLayout;

import java.time.Duration;
import java.util.Arrays;

import cn.jpush.android.api.PushDelivery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends ServerTest {
    /**
     * Registered with the server and also stored in preferences; setNotices keys the unread count
     * by this token, so both sides must use the same value.
     */
    private static final String TOKEN = "home-token";

    /**
     * Runs before every test. It grants storage permission so the update check proceeds without a
     * prompt, and stores a token and member status so HomeActivity treats the session as a member;
     * nonMemberStartOpensThePortal clears this again.
     */
    @Before
    public void member() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.addUser(TOKEN);
        // Zero notices keeps the unread dot hidden by default; unreadDotFollowsTheNoticeCount
        // raises the count to 2 for its second activity.
        server.setNotices(TOKEN, 0);
        SharedPrefs.saveToken(MyApplication.instance, TOKEN);
        SharedPrefs.saveMemberStatus(MyApplication.instance, "1");
    }

    /**
     * Runs the activity through setup, then waits on two signals that come from separate loads:
     * the doctor adapter having rows and the eighth article title being non-empty. Asserting
     * before both have arrived would race the background requests.
     */
    private HomeActivity start() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView doctors = activity.findViewById(R.id.listview);
        waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() > 0
                && ((TextView) activity.findViewById(R.id.tv_8)).length() > 0);
        return activity;
    }

    /**
     * Fails with ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started activity from the shadow queue, asserts that it targets
     * WebViewActivity and returns its url extra. Each call consumes one intent, so calls must
     * match clicks one for one; an empty queue gives a NullPointerException.
     */
    private static String nextUrl(HomeActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    /**
     * Expects the first question slot to carry the catalogue nickname and the third to show the
     * fixed anonymous label. Banner pages are counted on the ViewPager that BannerLayout holds as
     * its first child.
     */
    @Test
    public void homeShowsTheCatalogue() throws Exception {
        HomeActivity activity = start();
        JsonArray questions = server.catalogue().getAsJsonArray("questions");
        JsonArray articles = server.catalogue().getAsJsonArray("articles");
        assertEquals(questions.get(0).getAsJsonObject().get("member_nickname").getAsString(), text(activity, R.id.user_name_1));
        assertEquals("匿名", text(activity, R.id.user_name_3));
        assertEquals(articles.get(7).getAsJsonObject().get("article_title").getAsString(), text(activity, R.id.tv_8));
        ViewPager banners = (ViewPager) ((BannerLayout) activity.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(server.catalogue().getAsJsonArray("banners").size(), banners.getAdapter().getCount());
        ListView doctors = activity.findViewById(R.id.listview);
        assertEquals(server.catalogue().getAsJsonArray("doctors").size(), doctors.getAdapter().getCount());
        // A member stays on the home screen, so nothing was started during setup or loading.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shortListsFillTheirFirstSlots() throws Exception {
        JsonArray questions = server.catalogue().getAsJsonArray("questions");
        JsonArray articles = server.catalogue().getAsJsonArray("articles");
        // The loop runs five times: it adds articles 0 to 4, and questions only while i < 2, that
        // is questions 0 and 1.
        JsonArray twoQuestions = new JsonArray();
        JsonArray fiveArticles = new JsonArray();
        for (int i = 0; i < 5; i++) {
            if (i < 2) twoQuestions.add(questions.get(i));
            fiveArticles.add(articles.get(i));
        }
        // Replaces the shared catalogue arrays. The finally block puts the originals back even if
        // the wait times out, because other tests read the full lists.
        server.catalogue().add("questions", twoQuestions);
        server.catalogue().add("articles", fiveArticles);
        HomeActivity activity;
        try {
            activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ListView doctors = activity.findViewById(R.id.listview);
            // Waits on user_name_2 and tv_5 instead of calling start(): with only five articles
            // the eighth slot stays empty and start() would never return.
            waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() > 0
                    && text(activity, R.id.user_name_2).length() > 0 && text(activity, R.id.tv_5).length() > 0);
        } finally {
            server.catalogue().add("questions", questions);
            server.catalogue().add("articles", articles);
        }
        // Filled slots take items in order and the rest are cleared to empty strings, for example
        // question slot 3 and article slot 6.
        assertEquals(questions.get(1).getAsJsonObject().get("member_nickname").getAsString(), text(activity, R.id.user_name_2));
        assertEquals("", text(activity, R.id.user_name_3));
        assertEquals(articles.get(4).getAsJsonObject().get("article_title").getAsString(), text(activity, R.id.tv_5));
        assertEquals("", text(activity, R.id.tv_6));
    }

    @Test
    public void serverErrorsLeaveTheHomeScreenEmpty() throws Exception {
        // Covers every request the home screen makes on start, so each one takes its failure
        // branch.
        String[] calls = {"adv/slide", "question/qa", "knw/knowledge", "doctor/recommend", "message/isHasNoticemobile", "tmp/get_macaddress"};
        for (String call : calls) server.failNext(call, 1);
        HomeActivity failed = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each pending count reaching zero shows that the failed activity's request to that
        // endpoint has been answered.
        waitFor(() -> Arrays.stream(calls).allMatch(call -> server.pendingFailures(call) == 0));
        // A second, normal start shows that the failures were used up and that the server answers
        // again.
        start();
        // The failed instance keeps empty text slots, an empty doctor adapter and a hidden unread
        // dot.
        assertEquals("", text(failed, R.id.user_name_1));
        assertEquals("", text(failed, R.id.tv_1));
        assertEquals(0, ((ListView) failed.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(View.GONE, failed.findViewById(R.id.unreadImg).getVisibility());
    }

    @Test
    public void unreadDotFollowsTheNoticeCount() throws Exception {
        // With zero notices the dot is hidden once loading is done.
        assertEquals(View.GONE, start().findViewById(R.id.unreadImg).getVisibility());
        server.setNotices(TOKEN, 2);
        // A fresh activity reads the raised count only when its notice request returns, hence the
        // wait instead of a direct assert.
        HomeActivity activity = start();
        waitFor(() -> activity.findViewById(R.id.unreadImg).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tapsOpenTheirPages() throws Exception {
        HomeActivity activity = start();
        JsonArray questions = server.catalogue().getAsJsonArray("questions");
        ViewPager banners = (ViewPager) ((BannerLayout) activity.findViewById(R.id.banner)).getChildAt(0);
        // The first banner page opens the banner's adv_pic_url with the channel appended as the
        // apptype parameter.
        banners.getChildAt(0).performClick();
        String bannerUrl = server.catalogue().getAsJsonArray("banners").get(0).getAsJsonObject().get("adv_pic_url").getAsString();
        assertEquals(bannerUrl + "&apptype=" + MyApplication.channel, nextUrl(activity));

        // Question slots lead to different pages: slot 1 opens a member chat and slot 3 a question
        // detail, each carrying that slot's question id.
        activity.findViewById(R.id.wenda_lin_1).performClick();
        assertTrue(nextUrl(activity).contains("meds=member_chat&question_id=" + questions.get(0).getAsJsonObject().get("question_id").getAsString()));
        activity.findViewById(R.id.wenda_lin_3).performClick();
        assertTrue(nextUrl(activity).contains("meds=question_detail&footpage=0&question_id=" + questions.get(2).getAsJsonObject().get("question_id").getAsString()));

        activity.findViewById(R.id.health_relative_1).performClick();
        assertTrue(nextUrl(activity).contains("article_id=" + server.catalogue().getAsJsonArray("articles").get(0).getAsJsonObject().get("article_id").getAsString()));

        ListView doctors = activity.findViewById(R.id.listview);
        // performItemClick with position 0 fires the list's item listener as a tap on the first
        // row, which opens that doctor's page.
        doctors.performItemClick(doctors.getChildAt(0), 0, 0);
        assertTrue(nextUrl(activity).contains("doctor_id=" + server.catalogue().getAsJsonArray("doctors").get(0).getAsJsonObject().get("doctor_id").getAsString()));

        activity.findViewById(R.id.quest_lin).performClick();
        assertTrue(nextUrl(activity).contains("meds=question_add"));
        activity.findViewById(R.id.wd_more).performClick();
        assertTrue(nextUrl(activity).contains("meds=question_list"));
    }

    @Test
    public void bottomTabsOpenPagesAndHomeStays() throws Exception {
        HomeActivity activity = start();
        // The non-home tabs open WebView pages whose URLs end with their button_num value.
        activity.findViewById(R.id.knowledgeLin).performClick();
        assertTrue(nextUrl(activity).endsWith("&button_num=2"));
        activity.findViewById(R.id.meLin).performClick();
        assertTrue(nextUrl(activity).endsWith("&button_num=5"));
        activity.findViewById(R.id.homeLin).performClick();
        // Idling lets the fragment transaction commit before isVisible is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragLayout).isVisible());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nonMemberStartOpensThePortal() {
        SharedPrefs.clearUserInfo(MyApplication.instance);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With user info cleared, setup immediately starts the portal page with the channel
        // appended, before any catalogue load, so no wait is needed.
        assertEquals("https://www.shop-portal.example/?apptype=" + MyApplication.channel, nextUrl(activity));
    }

    @Test
    public void updateCheckNeedsStoragePermission() throws Exception {
        // With storage denied, setup requests the permission, and Robolectric records that request
        // as a started activity with the REQUEST_PERMISSIONS action.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // Counts the update calls made so far, so the later wait can look for exactly one more.
        long updates = server.calls().stream().filter("member/apk_update"::equals).count();
        // A denial under request code 123 shows a confirm dialog whose confirm button opens this
        // app's details settings screen.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Kept so the test can prove that a grant with no newer version opens no new dialog.
        Dialog refused = ShadowDialog.getLatestDialog();
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits for one more update request and for a line on the xlyh tag with the update-check
        // prefix, which marks the reply as handled.
        waitFor(() -> server.calls().stream().filter("member/apk_update"::equals).count() == updates + 1
                && ShadowLog.getLogsForTag("xlyh").stream().anyMatch(log -> log.msg.startsWith("检查更新：")));
        assertSame(refused, ShadowDialog.getLatestDialog());

        // Publishes a newer build with version code 2, name 2.0 and a download URL on the test
        // server; the finally block restores the old entry.
        JsonObject current = server.catalogue().getAsJsonObject("apk_update");
        JsonObject newer = current.deepCopy();
        newer.addProperty("version_code", "2");
        newer.addProperty("version_name", "2.0");
        newer.addProperty("apk_url", server.baseUrl() + "files/gyy-2.0.apk");
        newer.addProperty("update_desc", "修复已知问题");
        server.catalogue().add("apk_update", newer);
        try {
            activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // The offer dialog replacing the refusal dialog is the sign that the newer version was
            // seen.
            waitFor(() -> ShadowDialog.getLatestDialog() != refused);
        } finally {
            server.catalogue().add("apk_update", current);
        }
        Dialog offer = ShadowDialog.getLatestDialog();
        // The title joins the version name and the description with a newline.
        assertEquals("发现新版本 2.0\n修复已知问题", ((TextView) offer.findViewById(R.id.dialog_confirm_title)).getText().toString());
        offer.findViewById(R.id.dialog_confirm_sure).performClick();
        // Confirming queues exactly one DownloadManager request, for the APK URL, saved under the
        // public Downloads directory with the URL's file name.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest download = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse(server.baseUrl() + "files/gyy-2.0.apk"), download.getUri());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/gyy-2.0.apk", download.getDestination().getPath());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        HomeActivity activity = start();
        // The first back press only shows a toast; idling 2.5 seconds lets that two-second window
        // lapse.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2500));
        SecurityManager previous = System.getSecurityManager();
        // This SecurityManager allows everything except exit, which it turns into a
        // SecurityException carrying the status. The test keeps running and reads the status, and
        // the previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            // After the lapse this press starts a new window and starts nothing; the next press,
            // inside the window, exits.
            assertNull(shadowOf(activity).getNextStartedActivity());
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } catch (SecurityException expected) {
            exit = expected.getMessage();
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals("exit 0", exit);
        // The home-category intent is recorded even though exit threw, so it was started before
        // System.exit(0) was reached.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void pushesOpenPagesAndShowMessages() throws Exception {
        HomeActivity activity = start();
        // A notification whose extras hold a URL in eventType opens that URL in WebViewActivity; a
        // custom message is shown as a toast listing the message and its extras.
        PushDelivery.openNotification(activity, "新消息", "{\"eventType\":\"https://www.medportal.example/page\",\"referId\":7}");
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("https://www.medportal.example/page", nextUrl(activity));

        PushDelivery.sendCustomMessage(activity, "你好", "{\"k\":1}");
        shadowOf(activity.getMainLooper()).idle();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("message : 你好\nextras : {\"k\":1}\n", ShadowToast.getTextOfLatestToast());
    }
}
