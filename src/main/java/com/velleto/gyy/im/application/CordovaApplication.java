/*
 * Sets up the process-wide services at start: JPush, the JMessage client, a shared Volley queue,
 * the notification manager, the "userInfo" preferences and an in-memory key-value map. Registering
 * itself with JMessageClient makes onEvent receive incoming messages. For a message whose sender
 * differs from the chat target stored under "thread", onEvent builds a summary with the unread
 * count. It then fetches the thread id and posts a notification that opens ChatActivity. Static
 * helpers give other classes the preferences, the local IPv4 address and the shared map, which
 * must be created in onCreate before putData or getData are called.
 */
package com.velleto.gyy.im.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velleto.gyy.R;
import com.velleto.gyy.im.activity.ChatActivity;
import com.velleto.gyy.im.tools.UploadUtils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CordovaApplication extends Application {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";// 微信分享
	public static final String DOMAINS = "https://app.example";
	/**
	 * Created in onCreate; null before the application starts.
	 */
	public static RequestQueue requestQueue;
	public static SharedPreferences sp;
	private static Notification notification;
	/**
	 * Unread count of the sender's conversation, refreshed for each notified message and shown as
	 * the "[n条]" prefix.
	 */
	public static int num;
	private static JSONObject object;
	public static NotificationManager notificationManager;
	public static boolean flag = false;

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this);
		// The map must exist before the putData call at the end of onCreate and before any other
		// class uses the static helpers.
		map = new HashMap<>();

		JMessageClient.init(getApplicationContext());
		JMessageClient.setNotificationMode(0);

		requestQueue = Volley.newRequestQueue(this);
		// Registers this object so JMessageClient delivers MessageEvents to onEvent; onTerminate
		// undoes it.
		JMessageClient.registerEventReceiver(this);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Kept only in the in-memory map, not in preferences, so it is set again each time the
        // process starts.
        putData("firstPush", true);
	}

	/**
	 * 获取手机的串号和IP
	 */
	private void getPhoneInfo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();// 获取IMEI

		String ip = getHostIP();
		String installationCode = "1";
		String placeCode = "渠道1";
		UploadUtils.uploadInstallationInfo(installationCode, placeCode, imei, ip, new UploadUtils.LoadSuccess() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					String message = jsonObject.getString("result_code");
					Log.i("xxx", "上传统计信息返回结果:" + message);
					if (!message.equals("success")) {
						getPhoneInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Scans every interface and skips IPv6 and 127.0.0.1. The break leaves only the inner loop, so
	 * a matching address on a later interface replaces an earlier one; null is returned when none
	 * is found or a SocketException occurs.
	 */
	public static String getHostIP() {
		String hostIp = null;
		try {
			Enumeration nis = NetworkInterface.getNetworkInterfaces();
			while (nis.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface) nis.nextElement();
				Enumeration<InetAddress> ias = ni.getInetAddresses();
				while (ias.hasMoreElements()) {
					InetAddress ia = ias.nextElement();
					if (ia instanceof Inet6Address) {
						continue;// skip ipv6
					}
					String ip = ia.getHostAddress();
					if (!"127.0.0.1".equals(ip)) {
						hostIp = ia.getHostAddress();
						break;
					}
				}
			}
		} catch (SocketException e) {
			Log.i("yao", "SocketException");
			e.printStackTrace();
		}
		return hostIp;
	}

	public static SharedPreferences getSp() {
		return sp;
	}

	public void onTerminate(){
		super.onTerminate();
		JMessageClient.unRegisterEventReceiver(this);
		JMessageClient.logout();
	}
	//------------------------Jpush------------------------

	/**
	 * 监听通知事件
	 * @param event
	 */
	@SuppressLint("NewApi")
	public void onEvent(MessageEvent event){

		/**
		 * 判断当前聊天对象是否是要发消息的对象
		 */

		final Message msg = event.getMessage();
		// The "thread" preference holds the target id of the chat now open; messages from that
		// target get no notification.
		String target = sp.getString("thread","");

		Log.i("xxx","从本地取出通知标记："+target);


		String targetID = msg.getTargetID();

		Log.i("xxx","通知栏消息来自："+targetID);

		if(!targetID.equals(target)){

			msg.getTargetType();
			// The unread count comes from the single conversation with the sender.
			Conversation conv = JMessageClient.getSingleConversation(targetID);

			num = conv.getUnReadMsgCnt();
			final Intent notificationIntent = new Intent(this, ChatActivity.class);

			notificationIntent.putExtra("targetID",targetID);

			int isDoctor;
			int doctorId;
			int userId;

			// Ids starting with "ffff" belong to ordinary users; the numeric part is what follows
			// the first four characters, so "ffff42" gives 42. The own id comes the same way from
			// the "userName" preference, which must be set or parsing fails.
			if(targetID.startsWith("ffff")){ // 普通用户的targetID
				isDoctor = 2;	// 普通用户
				notificationIntent.putExtra("showZJ",true);
				doctorId = Integer.parseInt(sp.getString("userName",null).substring(4));
				userId = Integer.parseInt(targetID.substring(4));
			}else { // 医生的targetID
				isDoctor = 1;
				notificationIntent.putExtra("showZJ",false);
				userId = Integer.parseInt(sp.getString("userName",null).substring(4));
                doctorId = Integer.parseInt(targetID.substring(4));
			}

			notificationIntent.putExtra("userId",userId);
			notificationIntent.putExtra("doctorId",doctorId);
			notificationIntent.putExtra("isDoctor", isDoctor);
			// NEW_TASK is needed to start an activity from the application context; CLEAR_TOP
			// reuses an existing ChatActivity.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

			final Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.drawable.icon);
			builder.setContentTitle(msg.getFromName());

			// Each case writes "[n条]   sender:" followed by a bracketed summary of the content.
			switch (msg.getContentType()) {
			case text:
				String text = ((TextContent) msg.getContent()).getText();

				// Text is read as "kind:JSON", split at the first colon; for example
				// text:{"content":"hi"} with 3 unread gives "[3条]   sender:[hi]". Text without a
				// colon is shown raw.
				int indexOf = text.indexOf(":");
				int length = text.length();
				if(indexOf == -1){
					// "#[" marks emoji content, summarized as [表情图片] rather than shown raw.
					if(text.contains("#[")){
						builder.setContentText("["+num+"条]   "+msg.getFromName()+":[表情图片]");
					}else{
						builder.setContentText("["+num+"条]   "+msg.getFromName()+":["+text+"]");
					}
				}else{
					String firstStr = text.substring(0,indexOf);
					String body = text.substring(indexOf+1,length);

					if(firstStr.equals("text")){
						try {
							object = new JSONObject(body);
							String mString = object.getString("content");

							if(mString.contains("#[")){
							builder.setContentText("["+num+"条]   "+msg.getFromName()+":[表情图片]");
							}else{
								builder.setContentText("["+num+"条]   "+msg.getFromName()+":["+mString+"]");
							}
						} catch (JSONException e) {
							builder.setContentText("["+num+"条]   "+msg.getFromName()+":["+text+"]");
						}
					}else if(firstStr.equals("image")){
						try {
							// The image and transfer bodies are parsed only as a check; invalid
							// JSON falls back to showing the raw text.
							object = new JSONObject(body);
							builder.setContentText("["+num+"条]   "+msg.getFromName()+":[图片]");
						} catch (JSONException e) {
							builder.setContentText("["+num+"条]   "+msg.getFromName()+":["+text+"]");
						}
					}else if(firstStr.equals("transfer")){
						try {
							object = new JSONObject(body);
							builder.setContentText("["+num+"条]   "+msg.getFromName()+":[聊天转接信息]");
						} catch (JSONException e) {
							builder.setContentText("["+num+"条]   "+msg.getFromName()+":["+text+"]");
						}
					}else{
						builder.setContentText("["+num+"条]   "+msg.getFromName()+":["+text+"]");
					}
				}

				break;
			case image:
				builder.setContentText("["+num+"条]   "+msg.getFromName()+":[图片]");
				break;
			case voice:
				builder.setContentText("["+num+"条]   "+msg.getFromName()+"+[语音]");
				break;
			case custom:
				builder.setContentText("["+num+"条]   "+msg.getFromName()+":[视频]");
				break;

			default:
				break;

			}
			builder.setWhen(msg.getCreateTime());
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setAutoCancel(true);
			CharSequence tickerText = "您有一条新消息,请查看";
			builder.setTicker(tickerText);

				// The notification is posted only after getThread returns the thread id, so
				// tapping it opens the chat with threadId set. Request code 0 with
				// FLAG_UPDATE_CURRENT and the fixed notification id 124 mean each new message
				// updates the one pending intent and replaces the previous notification.
				UploadUtils.getThread(isDoctor, userId, doctorId, new UploadUtils.LoadSuccess() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							int threadId = jsonObject.getInt("thread_id");
							notificationIntent.putExtra("threadId",threadId);
							PendingIntent pendingIntent = PendingIntent.getActivity(
									CordovaApplication.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							builder.setContentIntent(pendingIntent);
							notification = builder.build();
							notificationManager.notify(124, notification);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		}
	}

	// 存储信息
	private static Map<String, Object> map;

	/**
	 * 存储一个key-value, value可以是保存的是String或jsonObject
	 *
	 * @param key
	 * @param value
	 */
	public static void putData(String key, Object value) {
		// A later put with the same key overwrites the earlier value.
		map.put(key, value);
	}

	/**
	 * 写key 取value 并且把key，value 从map中删除，删除根据boolean isDelete参数
	 *
	 * @param key
	 * @param isDelete
	 *            true 会移除map中的这个key 返回所要获取的值 false 不会移除map中的这个key 返回所要获取的值
	 * @return
	 */
	public static Object getData(String key, boolean isDelete) {
		// Returns null for an absent key; with isDelete true the value is removed after reading,
		// so a second read gets null.
		Object object = map.get(key);
		if (isDelete) {
			map.remove(key);
		}
		return object;
	}
}
