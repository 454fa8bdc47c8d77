/*
 * Builds the JSON command strings the chat client sends (login, send_message, update_read,
 * list_heartbeat) and parses incoming text into a JSONObject. Each builder puts a fixed cmd value
 * next to its fields and returns the serialized object.
 */
package com.velleto.gyy.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * 发送登陆message
	 * 
	 * @return 登陆消息的JSON字符串
	 */
	public static String getLoginString(int usertype, int selfUID,int ToUID,int chattype,int orderID){
		
		// Every numeric argument is stored as its decimal string, so a selfUID of 12 is sent as
		// "12", not 12.
		JSONObject object = new JSONObject();
		try {
			object.put("cmd", "login");
			object.put("usertype",String.valueOf(usertype));
			object.put("user_id", String.valueOf(selfUID));
			object.put("doctor_id",String.valueOf(ToUID));
			object.put("chat_type", String.valueOf(chattype));
			object.put("order_id", String.valueOf(orderID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	
	/**
	 * ToUID goes under doctor_id here as in login, and data is put unchanged.
	 */
	public static String sendTextString(Long msgid,int usertype, int selfUID,int ToUID,int chattype,int orderID,
			int kind,int threadId,String data) {
		JSONObject object = new JSONObject();
		try {
			// msgid is a boxed Long, so String.valueOf takes the Object overload and a null msgid
			// is sent as the text "null".
			object.put("msgid", String.valueOf(msgid));
			object.put("cmd", "send_message");
			object.put("usertype",String.valueOf(usertype));
			object.put("user_id", String.valueOf(selfUID));
			object.put("doctor_id",String.valueOf(ToUID));
			object.put("chat_type", String.valueOf(chattype));
			object.put("order_id", String.valueOf(orderID));
			object.put("thread_id", String.valueOf(threadId));
			object.put("kind", String.valueOf(kind));
			object.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	
	/**
	 * Returns null instead of throwing when str is not valid JSON, so callers have to check the
	 * result.
	 */
	public static JSONObject receiveMessage(String str){
		JSONObject result = null;
		try {
			result = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	//消息已读回执
	public static String sendUpdateRead(int ReadId, int readType) {
		JSONObject object = new JSONObject();
		try {
			// readType is sent under the usertype key, next to the message id being marked read.
			object.put("messageid", String.valueOf(ReadId));
			object.put("usertype",String.valueOf(readType));
			object.put("cmd", "update_read");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}



	/**
	 * Carries the same identifying fields as the login message, with cmd set to list_heartbeat.
	 */
	public static String sendHeartBeat(int usertype, int selfUID,
			int ToUID,int chattype,int orderID) {
		JSONObject object = new JSONObject();
		try {
			object.put("usertype", String.valueOf(usertype));
			object.put("cmd", "list_heartbeat");
			object.put("user_id", String.valueOf(selfUID));
			object.put("doctor_id", String.valueOf(ToUID));
			object.put("chat_type", String.valueOf(chattype));
			object.put("order_id", String.valueOf(orderID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
}
