/*
 * Acts as one chat client in tests. The constructor connects, logs in and waits for the login
 * reply. frame builds each request with the peer's ids, say sends a message and waits for its
 * echo, and next takes frames by command from the inbox that the socket thread fills.
 */
package com.velleto.gyy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/** The other party of a chat (or a seeding member): a websocket client logged in to the stand-in chat server. */
public class ChatPeer extends WebSocketClient {
    /**
     * Filled on the socket thread by onMessage and drained on the test thread by next, so it is a
     * concurrent queue.
     */
    final ConcurrentLinkedQueue<JSONObject> inbox = new ConcurrentLinkedQueue<>();
    final int user, doctor, order, chatType, usertype;

    public ChatPeer(int user, int doctor, int order, int chatType, int usertype) throws Exception {
        super(new URI(ServerTest.server.chatUrl()), new Draft_17());
        this.user = user;
        this.doctor = doctor;
        this.order = order;
        this.chatType = chatType;
        this.usertype = usertype;
        assertTrue(connectBlocking());
        send(frame("login").toString());
        next("login");
    }

    JSONObject frame(String cmd, String... kv) throws Exception {
        JSONObject o = new JSONObject().put("cmd", cmd).put("user_id", "" + user).put("doctor_id", "" + doctor)
                .put("order_id", "" + order).put("chat_type", "" + chatType).put("usertype", "" + usertype);
        // Extra fields come as key, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    public JSONObject say(int kind, String data) throws Exception {
        // nanoTime gives each message an id, so say can pick out its own echo.
        String msgid = "" + System.nanoTime();
        send(frame("send_message", "msgid", msgid, "kind", "" + kind, "data", data).toString());
        // Any other fromMsg frames read while waiting are removed from the inbox and lost.
        for (JSONObject echo; ; ) if (msgid.equals((echo = next("fromMsg")).optString("msgid"))) return echo;
    }

    /** The next frame with this cmd, running the app's main looper while waiting. */
    public JSONObject next(String cmd) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper lets the app's posted work run, and that work may be what
            // sends the awaited frame.
            shadowOf(Looper.getMainLooper()).idle();
            // Only the first matching frame is taken; frames with other commands stay queued for
            // later calls.
            for (JSONObject o : inbox) if (cmd.equals(o.optString("cmd")) && inbox.remove(o)) return o;
            Thread.sleep(20);
        }
        throw new AssertionError("no " + cmd);
    }

    @Override public void onOpen(ServerHandshake h) { }
    @Override public void onMessage(String s) { try { inbox.add(new JSONObject(s)); } catch (Exception e) { throw new RuntimeException(e); } }
    @Override public void onClose(int code, String reason, boolean remote) { }
    @Override public void onError(Exception e) { }
}
