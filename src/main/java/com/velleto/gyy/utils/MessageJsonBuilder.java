/*
 * Builds the JSON command strings for the chat connection, one static method per cmd value
 * (update_read, login, send_message, update_playstatus, list_heartbeat). parseJson turns received
 * text back into a JSONObject. Each builder resets the shared json field, fills it and returns its
 * toString().
 */
package com.velleto.gyy.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json封装
 */
public class MessageJsonBuilder {
    /**
     * Every builder replaces it with a fresh one, so no frame carries keys of an earlier one.
     */
    private static JSONObject json = new JSONObject();

    //更新消息阅读状态
    public static String buildUpdateReadJson(int messageid, int usertype) {
        json = new JSONObject();
        try {
            // Numbers are sent as strings, so messageid 42 becomes "42" rather than 42.
            json.put("messageid", String.valueOf(messageid));
            json.put("usertype", String.valueOf(usertype));
            json.put("cmd", "update_read");
        } catch (JSONException e) {
            // Every value is a string, so put is not expected to throw. If it did, the partly
            // filled object would still be returned as text.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 登录  实时消息
     */
    public static String buildLoginJson(int usertype, int user_id, int doctor_id,
                                        int chat_type, int order_id) {
        json = new JSONObject();
        try {
            // Login carries the same five ids as the heartbeat, in string form.
            json.put("cmd", "login");
            json.put("usertype", String.valueOf(usertype));
            json.put("user_id", String.valueOf(user_id));
            json.put("doctor_id", String.valueOf(doctor_id));
            json.put("chat_type", String.valueOf(chat_type));
            json.put("order_id", String.valueOf(order_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    //发送消息请求
    public static String buildSendMessageJson(Long msgid, int usertype, int user_id,
                                              int doctor_id, int chat_type, int order_id,
                                              int kind, int thread_id, String data) {
        json = new JSONObject();

        try {
            // msgid is a boxed Long, so a null msgid becomes the string "null".
            json.put("msgid", String.valueOf(msgid));
            json.put("cmd", "send_message");
            json.put("usertype", String.valueOf(usertype));
            json.put("user_id", String.valueOf(user_id));
            json.put("doctor_id", String.valueOf(doctor_id));
            json.put("chat_type", String.valueOf(chat_type));
            json.put("order_id", String.valueOf(order_id));
            json.put("thread_id", String.valueOf(thread_id));
            json.put("kind", String.valueOf(kind)); //消息种类
            // data goes in as given, and a null data leaves the key out, because JSONObject.put
            // removes a mapping when the value is null.
            json.put("data", data); //消息内容
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Unlike the other builders, this one takes ids that are already strings and puts them
     * unchanged.
     */
    public static String buildPlayStatusJson(String msgid, String usertype) {
        json = new JSONObject();

        try {
            json.put("messageid", msgid);
            json.put("usertype", usertype);
            json.put("cmd", "update_playstatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static JSONObject parseJson(String str) {
        // This local shadows the static field, so parsing never touches the shared builder object.
        JSONObject json = null;
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when str is not valid JSON, so callers have to check the result.
        return json;
    }

    public static String buildHeartbeatJson(int usertype, int user_id, int doctor_id, int chat_type,
                                            int order_id) {
        json = new JSONObject();

        try {
            json.put("usertype", String.valueOf(usertype));
            // Same fields as login, differing only in cmd.
            json.put("cmd", "list_heartbeat");
            json.put("user_id", String.valueOf(user_id));
            json.put("doctor_id", String.valueOf(doctor_id));
            json.put("chat_type", String.valueOf(chat_type));
            json.put("order_id", String.valueOf(order_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
