/*
 * Checks that MessageJsonBuilder writes each frame as a JSON string whose cmd names the command,
 * with numeric arguments written as strings. It also checks that a frame never carries keys left
 * over from the frame built before it, and that parseJson returns null for malformed text.
 */
package com.velleto.gyy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageJsonBuilderTest {

    @Test
    public void framesCarryTheirCommandAndStringValues() throws Exception {
        // Of the nine arguments, 7 becomes user_id, 1 becomes kind and the last becomes data.
        JSONObject send = new JSONObject(MessageJsonBuilder.buildSendMessageJson(
                42L, 0, 7, 9, 2, 11, 1, 5, "你好"));
        assertEquals("send_message", send.getString("cmd"));
        assertEquals("7", send.getString("user_id"));
        assertEquals("1", send.getString("kind"));
        assertEquals("你好", send.getString("data"));

        JSONObject heartbeat = new JSONObject(MessageJsonBuilder.buildHeartbeatJson(0, 7, 9, 2, 11));
        assertEquals("list_heartbeat", heartbeat.getString("cmd"));

        JSONObject play = new JSONObject(MessageJsonBuilder.buildPlayStatusJson("3", "1"));
        assertEquals("update_playstatus", play.getString("cmd"));
        assertFalse(play.has("kind"));
    }

    @Test
    public void aFrameCarriesNoKeysOfTheFrameBeforeIt() throws Exception {
        // The returned frame is ignored; only whether it leaks keys into the next frame matters.
        MessageJsonBuilder.buildSendMessageJson(42L, 0, 7, 9, 2, 11, 1, 5, "你好");
        JSONObject heartbeat = new JSONObject(MessageJsonBuilder.buildHeartbeatJson(0, 7, 9, 2, 11));
        assertFalse(heartbeat.has("msgid"));
        assertFalse(heartbeat.has("data"));
        MessageJsonBuilder.buildSendMessageJson(43L, 0, 7, 9, 2, 11, 1, 5, "在吗");
        // A frame built right after a send must lack the send's kind and thread_id keys.
        JSONObject read = new JSONObject(MessageJsonBuilder.buildUpdateReadJson(3, 0));
        assertEquals("update_read", read.getString("cmd"));
        assertFalse(read.has("kind"));
        assertFalse(read.has("thread_id"));
    }

    @Test
    public void malformedTextParsesToNull() {
        assertNull(MessageJsonBuilder.parseJson("{not json"));
    }
}
