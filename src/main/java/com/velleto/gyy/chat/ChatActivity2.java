/*
 * Runs one chat session between a member and a doctor over a WebSocket, for either a consultation
 * or a question, with text, emoji, image and voice messages. onCreate reads the session from the
 * Intent, opens the socket, builds the emoji pager, loads history over HTTP and wires the
 * controls. Outgoing messages go into tblist and the pending map tbIsSend at once, and the
 * server's echo with the same msgid confirms them. Frames from the other side are appended to
 * tblist, and after each list change SendMessageHandler redraws the list on the main thread.
 * closeOrder ends the session: it closes the socket without reconnecting, makes the web view
 * navigate and finishes.
 */
package com.velleto.gyy.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velleto.gyy.CordovaApp;
import com.velleto.gyy.R;
import com.velleto.gyy.chat.AudioRecordButton.AudioFinishRecorderListener;
import com.velleto.gyy.adapter.FaceAdapter;
import com.velleto.gyy.adapter.FaceVPAdapter;
import com.velleto.gyy.im.application.CordovaApplication;
import com.velleto.gyy.im.tools.StatusbarColorUtils;
import com.velleto.gyy.im.tools.UploadUtils;
import com.velleto.gyy.im.tools.UploadUtils.LoadError;
import com.velleto.gyy.im.tools.UploadUtils.LoadSuccess;
import com.velleto.gyy.im.tools.UploadUtils.LoadStringSuccess;
import com.velleto.gyy.im.tools.UploadUtils.LoadBitmapSuccess;
import com.velleto.gyy.im.view.DropDownListView;
import com.velleto.gyy.im.view.DropDownListView.OnDropDownListener;
import com.velleto.gyy.im.view.MyProgressDialog;
import com.velleto.gyy.utils.BitmapFileUtils;
import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.view.CircleImageView;
import com.velleto.gyy.web_plugin.AudioPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

import org.java_websocket.SSLSocketChannel2;
import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *聊天界面
 */
@SuppressLint({ "UseSparseArrays", "NewApi", "TrulyRandom" })
public class ChatActivity2 extends Activity implements OnClickListener{
	// Codes for SendMessageHandler: CHANGEVIEW switches the header once the doctor answers,
	// FREQUENCY refreshes the remaining time and turns, and SEND_OK and RECEIVE_OK redraw the list
	// after a send or a receive.
	public static final int CHANGEVIEW = 4096;
	public static final int FREQUENCY = 4352;
	public static final int SEND_OK = 4368;
	public static final int RECEIVE_OK = 4369;
	public static final int REFRESH = 17;
	// These values match the kind field of incoming frames and history rows, and are passed as the
	// kind of outgoing messages.
	private static final int MESSAGE = 1;	//文字消息
	private static final int IMAGE = 2;	//图片消息
	private static final int VOICE = 3;	//语音消息
	// Set by refreshMessages to the size of the page just loaded; PULL_TO_REFRESH_DOWN scrolls to
	// position - 1, the last of the older rows.
	private int position;			//本次加载的历史记录条数
	private int frequency;			//问题的可对话次数
	private int userType;			//登录者的类型
	private int userId;		//登录者的id
	private int doctorId;			//医生id
	private int threadId;			//对话id
	private int orderId;			//订单id
	private int chatType;			//聊天类型
	private String userName;   		//（医生或会员的名字）
	private String userIconUrl; 	//（医生或会员的头像）
	private String messageId;		//已加载的最早一条聊天记录的id
	private int im_state;			//im的状态，0为医生没有接診，1為接診了
	// Cleared at the start of every loadRecords, then filled with one page of history and merged
	// in front of tblist.
	private List<ChatMessageBean> pagelist = new ArrayList<ChatMessageBean>();  //分页加载的listview聊天内容数据
	public ArrayList<String> imageList = new ArrayList<String>();	 //所有加载图片的地址集合
	// Maps a row index in tblist to the index of its picture in imageList; rebuilt in
	// refreshMessages and extended for each image sent or received.
	public HashMap<Integer, Integer> imagePosition = new HashMap<Integer, Integer>(); //listview中图片位置对应所有图片的位置
	private boolean CAN_WRITE_EXTERNAL_STORAGE = true;   //sd卡写入权限
	// 102400 bytes; camera or gallery pictures measured above this go through compressAndSend
	// before upload.
	private static final int IMAGE_SIZE = 100 * 1024;	//超过该大小的图片先压缩再发送
	// Handler codes for ending a pull-down load and the first load; both stop the drop-down
	// indicator before redrawing.
	private static final int PULL_TO_REFRESH_DOWN = 1023;
	private static final int REFRESH_DOWN = 1024;
	private File mCurrentPhotoFile;  //相册选取的图片文件
	
	// Static, so it is shared across instances; initClient reaches it before initDatas assigns it
	// on the first run.
	private static ChatListAdapter adapter; //listview适配器
	private SendMessageHandler sendMessageHandler;
	private InputMethodManager imm;	//键盘管理，用于隐藏键盘
	private CircleImageView doctorIcon;	//将要聊天的医生的头像
	private static LinearLayout doctorMsgLin;	//医生信息布局
	private static DropDownListView listview;	//listview
	private LinearLayout back;	//返回按钮
	private LinearLayout voiceLin;	//语音布局
	private LinearLayout photoLin;	//图片布局
	private LinearLayout emojiLin;	//表情布局
	private LinearLayout voiceLin1;	//语音按钮布局
	private LinearLayout photoLin1;	//图片按钮布局
	private LinearLayout emojiLin1;	//表情按钮布局
	private LinearLayout remindLin;	//提醒布局
	private LinearLayout titleLin;	//倒计时-关闭问题的布局
	private RelativeLayout layout;
	private ViewPager viewPager;	//表情区
	private ImageView voiceBtn;	//语音按钮
	private ImageView photoBtn;	//图片按钮
	private ImageView emojiBtn;	//表情按钮
	private LinearLayout camera;	//拍照按钮
	private LinearLayout gallery;	//相册按钮
	private AudioRecordButton audioRecordButton; //录音按钮
	private LinearLayout mDotsLayout;	//表情下面点的布局
	private TextView doctor_name;	//将要沟通的医生的名称
	private TextView doctor_job;	//将要沟通的医生的职位（科室）
	private TextView doctor_room;	//将要沟通的医生的医院科室
	private TextView doctor_ZhiC;   //将要沟通的医生的职称
	private TextView doctor_message;	//将要沟通的医生的简介
	private TextView remindTv;
	private TextView timeTv;
	private EditText editText;    //文字编辑区
	private Button sendBtn;       //发送按钮
	// Replaced by each initClient call; every send and close goes through whichever client is
	// current.
	private WebSocketClient client; //websoket连接返回
	private String webim_server;	//连接服务器地址
	private String doctor_department;	//医生科室（职位）
	private String doctor_hospital;		//医生所在医院
	private String doctor_technical;   	//医生职称
	private String doctor_speciality;	//医生擅长
	private String spare_hour;			//问题剩余时长
	
	
	private String message = null;
	// Set just before the camera starts and read back in onActivityResult, since the result Intent
	// is not used to find the file.
	private String camPicPath;			//拍照文件图片地址
	private List<String> staticFacesList;    //表情名称
	private List<View> views = new ArrayList<View>();	//表情分页视图
	private int columns = 8;       //表情布局列数
	private int rows = 3;			//表情布局显示行数
	// Keyed by the id of each outgoing bean; an entry is removed when the server echoes that id as
	// msgid, so what remains is unconfirmed.
	private Map<Long, ChatMessageBean> tbIsSend = new HashMap<Long, ChatMessageBean>();  //已发送、等待服务器确认的消息
	// Rows in display order; handed to the adapter in initDatas, so after every change a message
	// must go to sendMessageHandler for the list to redraw.
	private List<ChatMessageBean> tblist = new ArrayList<ChatMessageBean>();  //聊天数据的集合

	// Placeholders, replaced by spare_hour and spare_minuate from the server in updateTime.
	private int hour = 24;
	private int minute = 60;
	
	// Created with the activity on the main thread, so heartbeat and reconnect run there;
	// onDestroy clears all its callbacks.
	private Handler timeHandler = new Handler();
	// Sends a keep-alive frame every minute; initClient schedules the first one a minute after
	// connecting.
	Runnable heartbeat = new Runnable(){
		@Override
		public void run() {
			try{
				// Rescheduling first keeps the one-minute cycle going even if building or sending
				// the frame throws.
				timeHandler.postDelayed(this, 60000);
				String normalString = JsonUtils.sendHeartBeat(userType,userId,doctorId,chatType,orderId);	
				// Skips the frame while the socket is closed, such as between a drop and the
				// reconnect.
				if (client != null && !client.getConnection().isClosed()) {
						client.send(normalString);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}};
	Runnable reconnect = new Runnable(){
		@Override
		public void run() {
			// Builds a new client and connects it; posted 5 seconds after an unexpected close.
			initClient();
		}};
		
		
	// The order of calls matters: the Intent fields are needed by initClient and initDatas, the
	// views must exist before initDatas and the emoji pager, and the face names must be read
	// before InitViewPager.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_chat_new);
		StatusbarColorUtils.setStatusbarColor(ChatActivity2.this);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); //键盘管理
		getIntentData();    //获取Intent数据
		initClient();	//连接websoket
		initStaticFaces();	//表情名称
	    initViews();		//初始化页面
	    InitViewPager();	//初始化表情区
	    initDatas();		//初始化聊天内容
	    initsetClickListener(); 
	}
	
	//获取intent的信息
	private void getIntentData() {
		// Each int extra missing from the Intent reads as -1 and each missing string as null;
		// webim_server must be present for initClient to build its URI.
		webim_server = getIntent().getStringExtra("webim_server");
		userType = getIntent().getIntExtra("usertype", -1);
		userId = getIntent().getIntExtra("user_id", -1);
		doctorId = getIntent().getIntExtra("doctor_id", -1);
		orderId = getIntent().getIntExtra("order_id", -1);
		chatType = getIntent().getIntExtra("chatType", -1);
		doctor_department = getIntent().getStringExtra("doctor_department");
		doctor_technical = getIntent().getStringExtra("doctor_technical");
		doctor_hospital = getIntent().getStringExtra("doctor_hospital");
		doctor_speciality = getIntent().getStringExtra("doctor_speciality");
		im_state = getIntent().getIntExtra("im_state", -1);
		userIconUrl = getIntent().getStringExtra("userIconUrl");
		userName = getIntent().getStringExtra("userName");
		frequency = getIntent().getIntExtra("frequency", -1);
		spare_hour = getIntent().getStringExtra("spare_hour");
	}

	//收到webscoket返回的数据
	private void onEventMessage(String message) throws Exception {
		// Routing goes by substring tests on the raw text, in this order: login (without fromMsg), fromMsg,
		// result_code, update_read or list_heartbeat, question_frequency, error. A payload that
		// contains several of these keys is handled only by the first branch that matches. This
		// runs on the main thread (onMessage posts it there), and list changes are followed by a
		// message to sendMessageHandler, which redraws.
		JSONObject jsonObject = JsonUtils.receiveMessage(message);
		// The login reply gives the thread id that sendTextString and getHistory use; until it
		// arrives threadId is 0.
		if (message.contains("login") && !message.contains("fromMsg")) {//返回登陆信息
			threadId = Integer.parseInt(jsonObject.getString("thread_id"));	//对话id
		}else if (message.contains("fromMsg")) {//返回对话信息
			int _usertype = Integer.parseInt(jsonObject.getString("usertype"));
			int kind = Integer.parseInt(jsonObject.getString("kind"));			
			int messageID = Integer.parseInt(jsonObject.getString("messageid"));
			int order_id = Integer.parseInt(jsonObject.getString("order_id"));
		// Only frames from the other side for this order are shown; echoes of own messages take
		// the next branch whatever their order_id.
		if (_usertype != userType && orderId == order_id) {//是别人返回的数据
			// The first message from the doctor on a question not yet accepted switches the header
			// through CHANGEVIEW.
			if(im_state==0&&chatType==2){//医生没有接诊，先发送一条消息
				sendMessageHandler.sendEmptyMessage(CHANGEVIEW);
			}
			String time = jsonObject.getString("add_time");
			switch (kind) {
				case MESSAGE: //文字消息
					String content = jsonObject.getString("data");
					tblist.add(new ChatMessageBean(0,
							content, time));
					// Text and image frames are acknowledged as read at once; voice frames are
					// not, and their rows keep the unplayed flag false.
					client.send(JsonUtils.sendUpdateRead(messageID,userType));
					break;
				case IMAGE: //图片消息
					String url = jsonObject.getString("data");
					tblist.add(new ChatMessageBean(2,url, null, time));
					// The new row is the last in tblist and its picture the last in imageList, so
					// both indices are size - 1; with 5 rows and 2 pictures the entry is 4 to 1.
					imageList.add(tblist.get(tblist.size() - 1).getImageUrl());
					imagePosition.put(tblist.size() - 1, imageList.size() - 1);
					client.send(JsonUtils.sendUpdateRead(messageID,userType));
					break;
				case VOICE: //语音消息
					JSONObject json = new JSONObject(jsonObject.getString("data"));
					String path = json.getString("audiopath");
					float width = Float.parseFloat(json.getString("audiowidth"));
					// Type 4 is a received voice row; width carries the recorded length the sender
					// put in audiowidth.
					tblist.add(new ChatMessageBean(messageID,userType, 4, null, path, width, time, false));
					break;
				default:
					break;
			}
		// The redraw is posted even when the kind is unknown and nothing was added.
		sendMessageHandler.sendEmptyMessage(RECEIVE_OK);
		} else if (_usertype == userType) {//是自己返回的数据
			
			 // The flag is read once: later echoes find no value and skip this. A push request is
			 // sent only when chatType is 1 and orderId is 0.
			 if(Boolean.TRUE.equals(CordovaApplication.getData("firstPush", true))){
		        	Log.i("chat", "第一次回复消息，进行消息推送");
					if ( chatType==1&&orderId==0) {
						if(userType == 0){
							UploadUtils.updateState("im_jpush_doctor", orderId,userId,doctorId);
						}else {
							UploadUtils.updateState("im_jpush_member", orderId,userId,doctorId);
						}
	                }	
			 }
			 
			// questionUpdatePending stays true until the server answers with "success". Until then, every echoed
			// message of a user of type 1 repeats this request.
			if (userType==1&&questionUpdatePending) {
				UploadUtils.update("update_question", orderId, new LoadStringSuccess() {
					@Override
					public void onSuccess(String string) throws Exception {
						if(string.contains("success")){
							questionUpdatePending=false;
						}
					}
				});
			}
			// msgid is the bean id that sendTextString put in the outgoing frame, so the echo
			// finds its pending bean; an unknown id leaves the rows as they are.
			long id = Long.parseLong(jsonObject.getString("msgid"));
			ChatMessageBean cmb = tbIsSend.get(id);
			if(cmb!=null){
				cmb.setIsresponse(true);
				cmb.setIsfail(false);
				tbIsSend.remove(id);
			}
			sendMessageHandler.sendEmptyMessage(RECEIVE_OK);
		}
		} else if (message.contains("result_code")) {//消息发送失败
			// The Toast is posted to the main thread, where this method already runs.
			final String err_code_des = jsonObject.getString("err_code_des");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ChatActivity2.this, err_code_des, Toast.LENGTH_SHORT).show();
				}
			});
		} else if (message.contains("update_read")||message.contains("list_heartbeat")) {
			//已读回执与心跳，不做处理
		} else if (message.contains("question_frequency")) {
			// frequency is updated whatever the order, but the countdown is only refreshed for
			// this order.
			frequency = Integer.parseInt(jsonObject.getString("frequency"));
			int order_id = Integer.parseInt(jsonObject.getString("order_id"));
			if(order_id==orderId){
				sendMessageHandler.sendEmptyMessage(FREQUENCY);
			}
		}else if(message.contains("error")){
			// Only code 104, sending too often, is reported; other error codes are dropped.
			int code =  Integer.parseInt(jsonObject.getString("code"));
			if(code==104){
				Toast.makeText(this, "消息发送过频繁！", Toast.LENGTH_SHORT).show(); 
			}
		}else{
			// Reached by any frame that matches none of the keys tested above.
			Toast.makeText(this, "未知错误!", Toast.LENGTH_SHORT).show(); 
		}
	}
	
	/**
	 * 连接服务器
	 */
	@SuppressLint("TrulyRandom")
	private void initClient() {
		try {
			client = new WebSocketClient(new URI(
					webim_server), new Draft_17()) {
				@Override
				public void onOpen(ServerHandshake arg0) {
					// The login frame goes out as soon as the handshake completes, carrying the
					// same session fields as every later frame.
					send(JsonUtils.getLoginString(userType,userId,doctorId,chatType,orderId));
				}
				
				// Called on the socket library's thread; each frame is handed to the main thread
				// because onEventMessage touches views and the lists the adapter reads.
				public void onMessage(final String arg0) {
					Log.i("chat", arg0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								onEventMessage(arg0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				public void onError(Exception arg0) {
					Log.i("chat", "连接发生错误");					
				}
				
				// Code 0 with the exact reason "关闭订单" is what closeOrder and onDestroy pass, and it
				// ends the session for good. Any other close, including one with a different reason
				// text, builds and connects a fresh client through initClient 5 seconds later.
				public void onClose(int arg0, String arg1, boolean arg2) {
					if(arg0==0&&arg1.equals("关闭订单")){
						Log.i("chat", "关闭订单");
					}else {
						Log.i("chat", "连接已断开");
						timeHandler.postDelayed(reconnect, 5000);
					}
				}
			};

			// 使用系统默认的证书校验，并校验主机名
			if (webim_server.startsWith("wss")) {
				// Null key and trust managers make the SSLContext use the platform defaults.
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new SecureRandom());
				client.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sc) {
					@Override
					public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key, String host, int port) throws IOException {
						// Creating the engine with host and port gives it the peer name the
						// endpoint check below compares against.
						SSLEngine e = sslcontext.createSSLEngine(host, port);
						// Hostname checking through the HTTPS endpoint algorithm is switched on
						// only for API level 24 and above.
						if (Build.VERSION.SDK_INT >= 24) {
							SSLParameters params = e.getSSLParameters();
							params.setEndpointIdentificationAlgorithm("HTTPS");
							e.setSSLParameters(params);
						}
						// The engine must be in client mode before the handshake starts.
						e.setUseClientMode(true);
						return new SSLSocketChannel2(channel, e, exec, key);
					}
				});
			}
			// The login frame is sent from onOpen, once the handshake finishes. threadId stays 0
			// until the login reply arrives, so messages sent before then carry 0.
			client.connect();
			// adapter is null on the first call, since onCreate runs initClient before initDatas;
			// on reconnects this points the adapter at the new client.
			if (adapter != null) adapter.setClient(client);
            // The first heartbeat goes out one minute after connecting.
            timeHandler.removeCallbacks(heartbeat);
            if (client != null) 
                timeHandler.postDelayed(heartbeat, 60 * 1000);                
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Cleared only when update_question answers with success; read in the echo branch of
	// onEventMessage.
	private boolean questionUpdatePending=true;
	// Only questions (chatType 2) have a limit. With turns left it asks the server for the
	// remaining time and shows whichever unit is non-zero; otherwise it closes the order. The
	// argument only tags the log line. closeOrder gets 3 if no turns were left before asking, 2 if
	// none were left when the reply came, 1 if hour and minute are both 0. Example: hour 0, minute
	// 35, frequency 3 shows 35 minutes or 3 turns.
	private void updateTime(int i) {
		Log.i("chat", i+"");	
			if (chatType==2) {
				if(frequency > 0){
					UploadUtils.update("get_spare_minuate", orderId, new LoadStringSuccess() {
						@Override
						public void onSuccess(String string) throws Exception {
							Log.i("chat", string);
							JSONObject json = new JSONObject(string);
							hour = Integer.parseInt(json.getString("spare_hour"));
							minute = Integer.parseInt(json.getString("spare_minuate"));
							
								// frequency is read again because a FREQUENCY frame may have
								// changed it while the request was in flight.
								if(frequency>0){
									if(hour > 0){
										timeTv.setText(hour+"小时或"+frequency+"次对话后，问题关闭");
									}else if (minute > 0) {
										timeTv.setText(minute+"分钟或"+frequency+"次对话后，问题关闭");
									}else {
										closeOrder(1);
									}
								}else{
									closeOrder(2);
								}}
					});
				}else{
					closeOrder(3);}
			}
		
	}

	/**
	 * 关闭订单
	 */
	protected void closeOrder(int code) {		
		// Code 0 is a user leaving; only the automatic closes, codes 1 to 3, on a question update
		// its state on the server, with no callback.
		if (chatType == 2 && code!=0) {
			UploadUtils.update("update_question_state", orderId, null);
		}
		// Code 0 with this exact reason makes onClose skip the reconnect.
		client.getConnection().closeConnection(0, "关闭订单");
		timeHandler.removeCallbacks(heartbeat);
		Log.i("chat", code+"关闭订单，销毁调用"+client.getConnection().isClosed());
		// The target page depends on chat type, user type and code. For chatType 1, url is set
		// only when orderId is non-zero and code is 0; otherwise the field keeps its earlier
		// value, null at first.
		if (chatType==1) {
			if(orderId !=0 && code==0){
				if (userType == 0) {
					url="https://www.medchat.example/gxpub/index.php?ctls=member_snsindex&meds=vip_member";
				} else {
					url="https://www.medchat.example/doctor/index.php?ctls=doctor_home_second&meds=doctor_images_text";
				}
			}		
		}else if(chatType==2){
			// Leaving a question goes to a list page; an automatic close opens the question page
			// for the same question id.
			if (code==0) {
				if (userType == 0) {
					url="https://www.medchat.example/doctor/index.php?ctls=question_index&meds=myQuestion";
				} else {
					Log.i("chat", "调用url");
					url="https://www.medchat.example/doctor/index.php?ctls=question_index&meds=questionList";
				}
			}else{
				if (userType==0) {
					url="https://www.medchat.example/webim/index.php?ctls=question_im&meds=member_client&question_id="+orderId+"&doctor_id="+doctorId;
				} else {
					url="https://www.medchat.example/webim/index.php?ctls=question_im&meds=doctor_client&question_id="+orderId;
				}
			}
		}
		// type is never reassigned in this class, so the JavaScript call passes 1.
		message = "Prompt_Jump('"+url+"', "+type+")";
		Log.i("chat", "调用url"+url);
			// The host app's web view performs the navigation; finish then removes this screen.
			CordovaApp.getAppView().loadUrl("javascript:"+message);
		finish();
	}


	// url and type feed the Prompt_Jump call built in closeOrder.
	private String url=null;
	private int  type=1;
	//初始化聊天内容
	private void initDatas() {
		// Picks which header shows, doctor card, waiting notice or countdown line, by chat type,
		// user type and whether the doctor has accepted. Only user type 0 sees the doctor card,
		// and only question chats start the countdown through updateTime.
		if(chatType==1){
			if(userType==0){
				doctorMsgLin.setVisibility(View.VISIBLE);
				titleLin.setVisibility(View.GONE);
				remindLin.setVisibility(View.GONE);
				showDoctorMessage();
			}else {
				doctorMsgLin.setVisibility(View.GONE);
				titleLin.setVisibility(View.GONE);
				remindLin.setVisibility(View.GONE);
			}
		}else{
			if(userType==0){
				if(im_state==0){
					doctorMsgLin.setVisibility(View.GONE);
					remindLin.setVisibility(View.VISIBLE);
					titleLin.setVisibility(View.GONE);
					remindTv.setText("您的问题已经发送给"+"\r"+doctor_department+"\r"+"的医生，请耐心等待。");
				}else{
					doctorMsgLin.setVisibility(View.VISIBLE);
					remindLin.setVisibility(View.GONE);
					showDoctorMessage();
					titleLin.setVisibility(View.VISIBLE);
					updateTime(1);
				}
			}else {
				doctorMsgLin.setVisibility(View.GONE);
				remindLin.setVisibility(View.GONE);
				titleLin.setVisibility(View.VISIBLE);
				updateTime(2);
			}
		}
		
		// The handler is created here, before loadRecords, because refreshMessages posts to it.
		adapter = new ChatListAdapter(this);
		// Must exist before loadRecords and before any frame arrives, since both post to it.
		sendMessageHandler = new SendMessageHandler(this);
		adapter.setUserName(userName);
		adapter.setUserIcon(userIconUrl);
		// The adapter is given these same list and map objects, and the code below redraws it with
		// notifyDataSetChanged after changing them.
		adapter.setMessageList(tblist);
		adapter.setListview(listview);
		adapter.setImageList(imageList);
		adapter.setImagePosition(imagePosition);
		adapter.setClient(client);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listview.setSelection(listview.getBottom());
		// Flag 1 is the first load: it shows a spinner and scrolls to the bottom when done.
		loadRecords(1); 
	}
	/**
	 * 展示医生信息
	 */
	private void showDoctorMessage() {
		// The icon is fetched asynchronously; the text fields are set at once from the Intent
		// data.
		UploadUtils.load(userIconUrl, new LoadBitmapSuccess() {
			@Override
			public void onSuccess(Bitmap bmp) {
				doctorIcon.setImageBitmap(bmp);
			}
		});
		doctor_name.setText(userName);
		doctor_job.setText(doctor_department);
		doctor_room.setText(doctor_hospital);
		doctor_ZhiC.setText(doctor_technical);
		doctor_message.setText(doctor_speciality);
	}
	/**
	 * 加载历史聊天记录
	 * @param flag == 1 为首次加载
	 * 			   != 1 为下拉加载更早的聊天记录
	 */
	private void loadRecords(final int flag) {
		// pagelist is reused, so clearing it keeps rows of an earlier page from being merged
		// again.
		if(pagelist!=null){
			pagelist.clear();
		} 
		if (flag == 1) {
			MyProgressDialog.showloadSpinner(ChatActivity2.this,
					"正在加载聊天记录...", true);
			// The first load asks by doctor, user and order; later loads ask for rows before
			// messageId in this thread.
			UploadUtils.getOneHistory(doctorId, userId, orderId,
					new LoadStringSuccess() {
						@Override
						public void onSuccess(String response) throws Exception {
							MyProgressDialog.stoploadSpinner();
							refreshMessages(response, flag);	
						}
					});	
		} else {
			UploadUtils.getHistory(orderId, threadId,
					messageId, new LoadStringSuccess() {
						@Override
						public void onSuccess(String response) throws Exception {
							refreshMessages( response, flag);
						}
					});
		}
	}
	/**
	 * 刷新聊天记录
	 * @param response
	 * @param flag
	 * @throws JSONException
	 */
	protected void refreshMessages(String response, int flag)
			throws JSONException {
		Log.i("chat", response);
		// A JSON array is a page of rows; an object with result_code is a server error; anything
		// else is reported as a load failure.
		if(response.startsWith("[")){
			JSONArray jsonArray = new JSONArray(response);
			if (jsonArray.length()!=0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					int _usertype = Integer.parseInt(jsonObject.getString("usertype"));
					int kind = Integer.parseInt(jsonObject.getString("kind"));
					String time = jsonObject.getString("add_time");
					// Rows written by the viewer's own user type go on the own side as types 1, 3
					// and 5; the rest go on the far side as 0, 2 and 4.
					if (userType == _usertype) {
						switch (kind) {
						case MESSAGE:
							String message = jsonObject.getString("message");
							pagelist.add(new ChatMessageBean(1, message, time));
							break;
						case IMAGE:
							message = jsonObject.getString("message");
							pagelist.add(new ChatMessageBean(3,message, null, time));
							break;
						case VOICE:
							JSONObject jso = new JSONObject(jsonObject.getString("message"));
							float width = Float.parseFloat(jso.getString("audiowidth"));
							String audiopath = jso.getString("audiopath");
							// Both branches build the same bean; own voice rows are marked as
							// played.
							if(_usertype==0){
								pagelist.add(new ChatMessageBean(5,null,audiopath, width, time, true));
							}else{
								pagelist.add(new ChatMessageBean(5, null, audiopath, width, time, true));
							}
							break;
						default:
							break;
						}
					} else {
						switch (kind) {
						case MESSAGE:
							String message = jsonObject.getString("message");
							pagelist.add(new ChatMessageBean(0,message, time));
							break;
						case IMAGE:
							message = jsonObject.getString("message");
							pagelist.add(new ChatMessageBean(2,message, null, time));
							break;
						case VOICE:
							JSONObject jso = new JSONObject(jsonObject.getString("message"));
							float width = Float.parseFloat(jso.getString("audiowidth"));
							String audiopath = jso.getString("audiopath");
							// For far-side voice the played flag comes from read_user for user
							// type 0 and from read_doctor otherwise; 0 means unplayed.
							if(userType==0){
								if(Integer.parseInt(jsonObject.getString("read_user"))==0){
									pagelist.add(new ChatMessageBean(4,null,audiopath, width, time, false));
								}else{
									pagelist.add(new ChatMessageBean(4, null, audiopath, width, time, true));
								}
							}else{
								if(Integer.parseInt(jsonObject.getString("read_doctor"))==0){
									pagelist.add(new ChatMessageBean(4, null, audiopath, width, time, false));
								}else{
									pagelist.add(new ChatMessageBean(4, null, audiopath, width, time, true));
								}
							}
							break;
						default:
							break;
						}
					}
				}
				// messageId comes from the array's last row, which after the reverse below is the
				// first row of the page, and anchors the next pull-down.
				JSONObject joi = jsonArray.getJSONObject(jsonArray.length() - 1);
					messageId = joi.getString("messageid");
			}else{
				Toast.makeText(this, "暂无消息记录！", Toast.LENGTH_SHORT).show(); 
			}
		}else if(response.contains("result_code")){
			JSONObject json=new JSONObject(response);
			String message=json.getString("err_code_des");			
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show(); 
		}else{
			Toast.makeText(this, "加载历史消息出错！", Toast.LENGTH_SHORT).show(); 
		}
		// Reversing turns the server's order around before the page is placed in front of the rows
		// already shown.
		Collections.reverse(pagelist);
		// Kept in the field for PULL_TO_REFRESH_DOWN; a page of 10 rows sets 10 and the list later
		// scrolls to row 9.
		position = pagelist.size();
		if (pagelist.size() != 0) {
			// Page first, then the existing rows: tblist becomes the older history followed by
			// what was already on screen.
			pagelist.addAll(tblist);		
			tblist.clear();		
			tblist.addAll(pagelist);
			// Both picture indexes are rebuilt from scratch because every existing row index in
			// tblist has shifted by the page size.
			if(imageList != null){imageList.clear();}
			if(imagePosition != null){imagePosition.clear();}
			int index = 0;
			// This local position counts pictures and is separate from the field set above.
			int position = 0;
			for(ChatMessageBean cmb:tblist){
				// Every row, including any still in tbIsSend, is marked as answered here.
				cmb.setIsresponse(true);
				if(cmb.getType()==2||cmb.getType()==3){
					if(cmb.getImageLocal()==null){
						imageList.add(cmb.getImageUrl());
					}else{
						imageList.add(cmb.getImageLocal());
					}			
					// Example: row types 1, 3, 0, 2 give an imageList of two entries and the map 1
					// to 0, 3 to 1; an own picture uses its local path when it has one.
					imagePosition.put(index, position);
					position++;
				}
				index++;
			}
			adapter.setImageList(imageList); 
			adapter.setImagePosition(imagePosition);  
			// The one-second delay gives the drop-down indicator time before the list jumps; an
			// empty page still posts the message so the indicator stops.
			if (flag == 1) {
				sendMessageHandler.sendEmptyMessageDelayed(REFRESH_DOWN,1000);
			}else {
				sendMessageHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH_DOWN,1000);
			}
		}else {
			if (flag == 1) {
				sendMessageHandler.sendEmptyMessageDelayed(REFRESH_DOWN,1000);
			}else {
				sendMessageHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH_DOWN,1000);
			}
		}
	}
	
	//设置监听
	private void initsetClickListener() {
		back.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		voiceLin1.setOnClickListener(this);
		photoLin1.setOnClickListener(this);
		emojiLin1.setOnClickListener(this);
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new PageChange());
		// Touching the field closes every panel and resets the three buttons; returning false lets
		// the field still handle the touch and show the keyboard.
		editText.setOnTouchListener(new android.view.View.OnTouchListener() {//触摸编辑框
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {//触摸编辑区，收起语音、图片、表情面板
				photoLin.setVisibility(View.GONE);
				voiceLin.setVisibility(View.GONE);
				emojiLin.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
				voiceBtn.setImageResource(R.drawable.voice_normal);
				photoBtn.setImageResource(R.drawable.picture_normal);
				emojiBtn.setImageResource(R.drawable.express_normal);
				return false;
			}
		});
		audioRecordButton.setAudioFinishRecorderListener(new AudioFinishRecorderListener() {
			@Override
			public void onFinished(float seconds, String filePath) {
				sendVoice(seconds,filePath);
			}
			@Override
			public void onStart() {
				// Stops any voice playing in the list before recording starts.
				adapter.stopPlayVoice();
			}
		});
		// Pulling down past the top loads the page before messageId.
		listview.setOnDropDownListener(new OnDropDownListener() 
		{
			@Override
			public void onDropDown() { 
				loadRecords(2);				
			}
		});
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change, including the end of a scroll, hides the doctor card,
				// the panels and the keyboard.
				doctorMsgLin.setVisibility(View.GONE);
				photoLin.setVisibility(View.GONE);
				voiceLin.setVisibility(View.GONE);
				emojiLin.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
				voiceBtn.setImageResource(R.drawable.voice_normal);
				photoBtn.setImageResource(R.drawable.picture_normal);
				emojiBtn.setImageResource(R.drawable.express_normal);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	// Adds a sent voice row at once and uploads the file; the socket frame goes out only after the
	// upload returns, with a JSON object holding the server's file name and the length in seconds.
	// A failed upload or a closed socket marks the row failed; an echo with the row id confirms
	// it.
	protected void sendVoice(final float seconds, final String filePath) {
		final File file=new File(filePath);
		// Type 5 is a sent voice row; the local file path is kept for playback.
		final ChatMessageBean messageBean = new ChatMessageBean(5, filePath, null, seconds, returnTime(), true);
		final Long id = messageBean.getId();
		// Registered before the upload starts so the echo can find it however the timing falls.
		tbIsSend.put(id, messageBean);
		UploadUtils.sendFile(userId, doctorId, "audio_upload", "webim_audio", file, new LoadSuccess() {
			@Override
			public void onSuccess(JSONObject response) {
				Log.i("chat", response.toString());
				String data = null;
				try {
					data = response.getString("thumb_name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("audiopath", data);
					jsonObject.put("audiowidth", seconds);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String message = JsonUtils.sendTextString(id, userType,userId,doctorId,chatType,orderId,VOICE,threadId, jsonObject.toString());
				if (client.getConnection().isOpen()) {
					client.send(message);
				}else {
					messageBean.setIsfail(true);
				}
			}
		}, new LoadError() {
			@Override
			public void onError() {
				Toast.makeText(ChatActivity2.this, "网络连接错误！", Toast.LENGTH_SHORT).show(); 
				messageBean.setIsfail(true);
			}
		});
		// The row is added right after the upload starts, without waiting for its result.
		tblist.add(messageBean);
		sendMessageHandler.sendEmptyMessage(SEND_OK);
	}
	
	//发送图片信息
	protected void sendImage(String pathLocal) {
		// Works like sendVoice for a picture: the row shows the local file at once, and after
		// upload the frame carries the server's original_url.
		final File file=new File(pathLocal);
		final ChatMessageBean messageBean = new ChatMessageBean(3, null, pathLocal, returnTime());
		final long id = messageBean.getId();
		tbIsSend.put(id, messageBean);
		UploadUtils.sendFile(userId, doctorId, "image_upload", "webim_image", file, new LoadSuccess() {
			@Override
			public void onSuccess(JSONObject response) {
				Log.i("chat", response.toString());
				String data=null;
				try {
					data = response.getString("original_url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String message = JsonUtils.sendTextString(id, userType,userId,doctorId,chatType,orderId,IMAGE,threadId, data);
				if (client.getConnection().isOpen()) {
					client.send(message);
				}else {
					messageBean.setIsfail(true);
				}
			}
		}, new LoadError() {
			@Override
			public void onError() {
				Toast.makeText(ChatActivity2.this, "网络连接错误！", Toast.LENGTH_SHORT).show();  
				messageBean.setIsfail(true);
			}
		});
		tblist.add(messageBean);
		// The local path is indexed so the new picture can be opened from the list before the
		// upload finishes.
		imageList.add(tblist.get(tblist.size()-1).getImageLocal());
		imagePosition.put(tblist.size()-1,imageList.size()-1);
		sendMessageHandler.sendEmptyMessage(SEND_OK);
	}
	
	/**
	 * 发送文字消息
	 */
	private void sendMessage(String content) {
		// Text needs no upload and is sent over the socket straight away.
		String message = content;
		String strs = "face/png/";
		// Every face/png/ prefix is removed from emoji placeholders before sending and showing;
		// hi#[face/png/f_static_001.png]# becomes hi#[f_static_001.png]#.
		if (content.contains(strs)) {
			message = content.replace(strs, "");
		}
		// MESSAGE is 1, which is also the bean type of a sent text row.
		ChatMessageBean messageBean = new ChatMessageBean(MESSAGE, message, returnTime());
		long id = messageBean.getId();
		tbIsSend.put(id, messageBean);
		tblist.add(messageBean);
		String str = JsonUtils.sendTextString(id,userType,userId,doctorId,chatType,orderId,MESSAGE, threadId,message);
		// If the socket is down the row stays in the list marked failed and remains in tbIsSend.
		if (client.getConnection().isOpen()) {
			client.send(str);
		}else {
			messageBean.setIsfail(true);
		}
		sendMessageHandler.sendEmptyMessage(SEND_OK);
	}

	/**
	 * 返回标准时间
	 * @return
	 */
	public static String returnTime(){
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
		// time uses the device's default time zone.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		String time = sDateFormat.format(new Date());
		return time;
	}
	
	//初始化视图
	private void initViews() {
		// All views come from activity_chat_new; this must run before any method that touches
		// them.
		back=findViewById(R.id.lin_back);
		doctorMsgLin = findViewById(R.id.lin_doctorMessage);
		doctorIcon = findViewById(R.id.new_doctor_icon);
		doctor_name = findViewById(R.id.new_doctor_name);
		doctor_job = findViewById(R.id.new_doctor_job);
		doctor_room = findViewById(R.id.new_doctor_room);
		doctor_ZhiC = findViewById(R.id.doctor_zhic);
		doctor_message = findViewById(R.id.new_doctor_message);
		listview = findViewById(R.id.new_list);
		remindLin = findViewById(R.id.lin_remind);
		titleLin = findViewById(R.id.titleLin);
		timeTv = findViewById(R.id.timeTv);
		remindTv = findViewById(R.id.remind_tv1);
		editText = findViewById(R.id.new_edit);
		sendBtn = findViewById(R.id.new_sendBtn);
		voiceBtn = findViewById(R.id.new_voiceBtn);
		photoBtn = findViewById(R.id.new_photoBtn);
		emojiBtn = findViewById(R.id.new_emojiBtn);
		layout = findViewById(R.id.showView);
		voiceLin = findViewById(R.id.lin_voice);
		photoLin = findViewById(R.id.lin_photo);
		emojiLin = findViewById(R.id.lin_emoji);
		voiceLin1 = findViewById(R.id.voiceLin);
		photoLin1 = findViewById(R.id.photoLin);
		emojiLin1 = findViewById(R.id.emojiLin);
		mDotsLayout = findViewById(R.id.emoji_face_container);
		viewPager = findViewById(R.id.emoji_vPager);
		camera = findViewById(R.id.cameraBtn);
		gallery = findViewById(R.id.galleryBtn);
		audioRecordButton = findViewById(R.id.audioBtn);
	}

	// closeOrder already calls finish; the super call follows it.
	@Override
	public void onBackPressed() {
		closeOrder(0);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.lin_back:
			closeOrder(0);
			break;
		// Blank or whitespace-only text is refused, and the input is cleared whether or not
		// anything was sent.
		case R.id.new_sendBtn://发送文字信息
			doctorMsgLin.setVisibility(View.GONE);
			String content = editText.getText().toString().trim();
			if (!content.isEmpty()) {
				sendMessage(content);
			} else {
				Toast.makeText(this, "发送的内容不能为空！", Toast.LENGTH_SHORT)
						.show();
			}
			editText.setText("");
			break;
		// Each panel button shows its panel inside the shared area, hides the other two,
		// highlights its own icon and hides the keyboard.
		case R.id.voiceLin://语音按钮(语音录制)
			doctorMsgLin.setVisibility(View.GONE);
			voiceBtn.setImageResource(R.drawable.voice_select);
			photoBtn.setImageResource(R.drawable.picture_normal);
			emojiBtn.setImageResource(R.drawable.express_normal);
			layout.setVisibility(View.VISIBLE);
			voiceLin.setVisibility(View.VISIBLE);
			photoLin.setVisibility(View.GONE);
			emojiLin.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
			break;
		case R.id.photoLin://图片按钮(拍照或选取图片)
			doctorMsgLin.setVisibility(View.GONE);
			voiceBtn.setImageResource(R.drawable.voice_normal);
			photoBtn.setImageResource(R.drawable.picture_select);
			emojiBtn.setImageResource(R.drawable.express_normal);
			layout.setVisibility(View.VISIBLE);
			photoLin.setVisibility(View.VISIBLE);
			voiceLin.setVisibility(View.GONE);
			emojiLin.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
			break;
		case R.id.emojiLin://表情按钮(选择表情)
			voiceBtn.setImageResource(R.drawable.voice_normal);
			photoBtn.setImageResource(R.drawable.picture_normal);
			emojiBtn.setImageResource(R.drawable.express_select);
			layout.setVisibility(View.VISIBLE);
			emojiLin.setVisibility(View.VISIBLE);
			photoLin.setVisibility(View.GONE);
			voiceLin.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
			break;
		// Request code 1 is read back in onActivityResult as a camera result.
		case R.id.cameraBtn://拍照
			if (CAN_WRITE_EXTERNAL_STORAGE == false) {//判断是否有SD写入权限 有则进行写操作
				Toast.makeText(ChatActivity2.this,
						"权限未开通\n请到设置中开通相册权限",
						Toast.LENGTH_SHORT).show();
				break;
			}
			String sdStatus = Environment.getExternalStorageState();
		        if(sdStatus.equals(Environment.MEDIA_MOUNTED)) { 
		            Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				camPicPath = getSavePicPath();
				// From API level 24 a file URI may not be handed to another app, so a content URI
				// from FileProvider is used there.
				Uri mImageUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, "com.velleto.gyy.provider", new File(camPicPath)) : Uri.fromFile(new File(camPicPath));
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,mImageUri);
				startActivityForResult(imageCaptureIntent,1);
		        } else {
		            Toast.makeText(ChatActivity2.this,
					"请检查内存卡", Toast.LENGTH_SHORT).show();       
		       }
			break;
		case R.id.galleryBtn://从相册选择图片
			if (CAN_WRITE_EXTERNAL_STORAGE == false) {//判断是否有SD写入权限 有则进行写操作
				Toast.makeText(ChatActivity2.this,
						"权限未开通\n请到设置中开通相册权限",
						Toast.LENGTH_SHORT).show();
				break;
			}
			//获取SD卡状态
			String state = Environment.getExternalStorageState();
			//判断是否有SD卡
			if(state.equals(Environment.MEDIA_MOUNTED)){
				// Request code 2 marks a gallery pick.
				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				//打开本地相册
				startActivityForResult(intent, 2);
			}else{
				Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than OK or cancelled are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:   //拍照
					FileInputStream fis = null;
					try {
						// Opening the stream throws if the picture is missing, which skips both
						// sending and the missing-file message.
						fis = new FileInputStream(camPicPath);
						File file = new File(camPicPath);
						if (file.exists()) {
							// Above IMAGE_SIZE, as measured by getImageSize, the picture is shrunk
							// first; otherwise the file is sent as it is.
							Bitmap localBitmap = ImageCheckoutUtil.getLocalBitmap(camPicPath);
							int imageSize = ImageCheckoutUtil.getImageSize(localBitmap);
							if (imageSize > IMAGE_SIZE) {
								compressAndSend(camPicPath);
							} else {
								sendImage(camPicPath);
							}
						} else {
							Toast.makeText(ChatActivity2.this,
									"该文件不存在!", Toast.LENGTH_SHORT).show();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fis != null) {
								fis.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
				case 2://相册
						// The gallery returns a content URI, which FileUtils turns into a file
						// path before checking and sending.
						Uri uri = data.getData();  
						String path = FileUtils.getPathFromUri(getApplicationContext(), uri);
						mCurrentPhotoFile = new File(path);  
						if (mCurrentPhotoFile.exists()) {
							Bitmap localBitmap = ImageCheckoutUtil.getLocalBitmap(path);
							int imageSize = ImageCheckoutUtil.getImageSize(localBitmap);
							if (imageSize > IMAGE_SIZE) {
								compressAndSend(path);
							} else {
								sendImage(path);
							}
						} else {
							Toast.makeText(ChatActivity2.this,
									"该文件不存在!", Toast.LENGTH_SHORT).show();
						}
					break;
				default:
					break;
			}
		}else if (resultCode==RESULT_CANCELED) {
			// A cancelled camera or gallery shows a notice and nothing is sent.
			Toast.makeText(ChatActivity2.this,"操作取消", Toast.LENGTH_SHORT).show();
		} 
	}

	/**
	 * 将图片压缩后发送
	 * @param path
	 */
	private void compressAndSend(final String path) {
			// Decoding, rotating and saving are done off the main thread. sendImage is then called
			// on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The shrunk picture goes to a new file path under image_data, not over
						// the source file.
						final String pathLocal = getSavePicPath();
						Bitmap bmp = BitmapFileUtils.decodeSampledBitmap(path);
						Bitmap bm =BitmapFileUtils.rotateBitmap(bmp, path);
						boolean isSucess = FileUtils.saveBitmap(bm, pathLocal);
						File file2 = new File(pathLocal);
						// Both the save result and the file on disk are checked; if either fails
						// nothing is sent and no message is shown.
						if(file2.exists()&&isSucess){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									sendImage(pathLocal);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();	
	}

	// Builds a path in image_data under FileUtils.baseDir, named by the current time in
	// milliseconds with a .png suffix. A failure to create the folder is only logged and the path
	// is still returned. Two calls in the same millisecond return the same path.
	private String getSavePicPath() {
		String SD_CARD_PATH = FileUtils.baseDir + "image_data/";
		try {
			FileUtils.createDir(SD_CARD_PATH);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String name = String.valueOf(
				System.currentTimeMillis()).concat(".png");
		String fileName = SD_CARD_PATH + name;
		return fileName;
	}

	// Coming back from the camera or gallery, all panels are closed and the keyboard is hidden.
	@Override
	protected void onResume() {
		super.onResume();
		photoLin.setVisibility(View.GONE);
		voiceLin.setVisibility(View.GONE);
		emojiLin.setVisibility(View.GONE);
		layout.setVisibility(View.GONE);
		voiceBtn.setImageResource(R.drawable.voice_normal);
		photoBtn.setImageResource(R.drawable.picture_normal);
		emojiBtn.setImageResource(R.drawable.express_normal);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);  //强制隐藏键盘
	}

	// Removing all timeHandler callbacks stops the heartbeat and any pending reconnect, and the
	// close reason then keeps onClose from scheduling a new one.
	@Override
	public void onDestroy() {
		// Stops any voice playback started from the list.
		AudioPlayer.pause();
		AudioPlayer.release();
		timeHandler.removeCallbacksAndMessages(null);
		client.getConnection().closeConnection(0, "关闭订单");
		// Clearing the lists empties the data the adapter reads.
		tbIsSend.clear();
		tblist.clear();
		pagelist.clear();
		imageList.clear();
		imagePosition.clear();
		// Checked after the close above; a second close is sent only if the connection still
		// reports open.
		if(client.getConnection().isOpen()){
			// 关闭websocket连接
			client.getConnection().closeConnection(0, "关闭订单 ");
			Log.i("chat", "socket关闭");				
		}
		super.onDestroy();
	}

	/*********************************************************************/
	// 初始化表情资源
	private void initStaticFaces() {
		try {
			staticFacesList = new ArrayList<String>();
			// Only file names in the face/png asset folder are listed; the delete icon is taken
			// out so it is not paged as a face, and viewPagerItem adds it back at the end of each
			// page.
			String[] faces = getAssets().list("face/png");
			for (int i = 0; i < faces.length; i++) {
				staticFacesList.add(faces[i]);
			}
			// 移除删除按钮图片
			staticFacesList.remove("emotion_del_normal.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化表情视图
	private void InitViewPager() {
		// One grid page and one dot per page; each dot is 20 by 20 pixels.
		for (int i = 0; i < getPagerCount(); i++) {
			views.add(viewPagerItem(i));
			LayoutParams params = new LayoutParams(20, 20);
			mDotsLayout.addView(dotsItem(i), params);
		}
		FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
		viewPager.setAdapter(mVpAdapter);
		// The pager opens on the first page, so its dot starts selected.
		mDotsLayout.getChildAt(0).setSelected(true);
	}

	// Each page holds columns * rows - 1 faces, 23 with 8 by 3, because the last cell is the
	// delete icon. The count is rounded up: 50 faces give 50 / 23 = 2 with a remainder, so 3
	// pages, while 46 give exactly 2.
	private int getPagerCount() {
		int count = staticFacesList.size();
		return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1)
				: count / (columns * rows - 1) + 1;
	}

	private View viewPagerItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.face_gridview, null);// 表情布局
		GridView gridview = layout.findViewById(R.id.chart_face_gv);
		/**
		 * 注：因为每一页末尾都有一个删除图标，所以每一页的实际表情columns *rows-1;
		 * 空出最后一个位置给删除图标
		 * */
		List<String> subList = new ArrayList<String>();
		// Faces for this page, clipped at the end of the list; with 50 faces, page 2 takes indexes
		// 46 to 50, four faces, before the delete icon is appended.
		subList.addAll(staticFacesList.subList(
				position * (columns * rows - 1),
				(columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList
						.size() : (columns * rows - 1) * (position + 1)));
		/**
		 * 末尾添加删除图标
		 * */
		subList.add("emotion_del_normal.png");
		FaceAdapter mGvAdapter = new FaceAdapter( subList, this);
		gridview.setAdapter(mGvAdapter);
		// Eight columns match the page size above: three rows of eight cells.
		gridview.setNumColumns(columns);
		// 单击表情执行的操作
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					LinearLayout linearLayout = (LinearLayout) view;
					// The face name is read from the second child of the cell view that
					// FaceAdapter supplied.
					String png = ((TextView) linearLayout.getChildAt(1))
							.getText().toString();
					if (!png.contains("emotion_del_normal")) {// 如果不是删除图标
						insert(getFace(png));
					} else {
						delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return gridview;
	}

	private SpannableStringBuilder getFace(String png) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		try {
			/**
			 * tempText显示为图片，但删除时删除的是整段tempText文字
			 * */
			String tempText = "#[" + png + "]#";
			// The placeholder text stays in the field and is what gets sent; the ImageSpan only
			// draws the picture over it.
			sb.append(tempText);
			// The span covers exactly the placeholder, and the exclusive flags keep text typed at
			// either edge out of it.
			sb.setSpan(
					new ImageSpan(ChatActivity2.this, BitmapFactory
							.decodeStream(getAssets().open(png))),
					sb.length() - tempText.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 补上替换的图片
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}

	/**
	 * 向输入框里添加表情
	 * */
	private void insert(CharSequence text) {
		// Any selected text is removed first, then the face goes in at the cursor.
		int iCursorStart = Selection.getSelectionStart((editText.getText()));
		int iCursorEnd = Selection.getSelectionEnd((editText.getText()));
		if (iCursorStart != iCursorEnd) {
			editText.getText().replace(iCursorStart, iCursorEnd, "");
		}
		int iCursor = Selection.getSelectionEnd((editText.getText()));
		editText.getText().insert(iCursor, text);
	}

	/**
	 * 删除图标执行事件
	 * 
	 * 注：如果删除的是表情，在删除时实际删除的是tempText即#[face/png/f_static_000.png]#;
	 *     如果删除的是普通文本，则只删除最后一个字符
	 * */
	private void delete() {
		// With a selection the whole selection goes. Otherwise a placeholder right before the
		// cursor is removed whole, by its fixed length of 29 characters, else one character.
		// Example: hi followed by a placeholder with the cursor at 31 removes 2 to 31 and leaves
		// hi. A cursor at 0 removes nothing.
		if (editText.getText().length() != 0) {
			int iCursorEnd = Selection.getSelectionEnd(editText.getText());
			int iCursorStart = Selection.getSelectionStart(editText.getText());
			if (iCursorEnd > 0) {
				if (iCursorEnd == iCursorStart) {
					if (isDeletePng(iCursorEnd)) {
						String st = "#[face/png/f_static_000.png]#";
						editText.getText().delete(
								iCursorEnd - st.length(),
								iCursorEnd);
					} else {
						editText.getText().delete(iCursorEnd - 1,
								iCursorEnd);
					}
				} else {
					editText.getText().delete(iCursorStart,
							iCursorEnd);
				}
			}
		}
	}

	/**
	 * 判断即将删除的字符串是否是图片占位字符串tempText 例如：#[face/png/f_static_000.png]#
	 * 
	 * @return
	 */
	private boolean isDeletePng(int cursor) {
		// Looks only at the 29 characters before the cursor, the length of a placeholder with a
		// three-digit number, and tests them against the placeholder pattern; shorter text before
		// the cursor gives false.
		String st = "#[face/png/f_static_000.png]#";
		String content = editText.getText().toString()
				.substring(0, cursor);
		if (content.length() >= st.length()) {
			String checkStr = content.substring(content.length()
					- st.length(), content.length());
			String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(checkStr);
			return m.matches();
		}
		return false;
	}

	// 表情页切换时，底部小圆点
	private ImageView dotsItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView iv = layout.findViewById(R.id.face_dot);
		// The id equals the page index, matching the order of dots in mDotsLayout.
		iv.setId(position);
		return iv;
	}
	class PageChange implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// All dots are cleared first so that only the dot of the selected page stays
			// highlighted.
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
				mDotsLayout.getChildAt(i).setSelected(false);
			}
			mDotsLayout.getChildAt(arg0).setSelected(true);
		}
	}
	
	// Holds the activity weakly, so a pending delayed message does not keep a closed screen alive;
	// messages arriving after it is gone are dropped.
	class SendMessageHandler extends Handler{
		WeakReference<ChatActivity2> mActivity;
		SendMessageHandler(ChatActivity2 activity) {
			mActivity = new WeakReference<ChatActivity2>(activity);
			}
	
			@Override
			public void handleMessage(Message msg) {
				ChatActivity2 theActivity = mActivity.get();
				if (theActivity != null) {
					switch (msg.what) {
					case PULL_TO_REFRESH_DOWN: // 下拉刷新
						listview.onDropDownComplete();
						adapter.notifyDataSetChanged();
						// Scrolls to the last row of the page just added so the view stays near
						// where the pull started.
						listview.setSelection(position - 1);
						break;
					case REFRESH_DOWN:
						listview.onDropDownComplete();
						adapter.notifyDataSetChanged();
						listview.setSelection(listview.getBottom());
						break;
					case SEND_OK: // 消息已发送
						// Clears the input again after any send, including voice and picture
						// sends.
						theActivity.editText.setText("");		
						adapter.notifyDataSetChanged();
						listview.setSelection(listview.getBottom());
						break;
					case RECEIVE_OK: // 收到信息
						doctorMsgLin.setVisibility(View.GONE);
						
						adapter.notifyDataSetChanged();
						listview.setSelection(listview.getBottom());
						break;
					case CHANGEVIEW: // 医生已接诊，切换界面
						// Marks the doctor as having accepted, so later frames no longer post
						// CHANGEVIEW.
						im_state = 1;
						remindLin.setVisibility(View.GONE);
						titleLin.setVisibility(View.VISIBLE);
						doctorMsgLin.setVisibility(View.VISIBLE);
						break;
					case FREQUENCY: // 问题可对话次数
						// Recomputes the countdown from the server with the new turn count, which
						// may close the order.
						updateTime(3);
						break;
					default:
						break;
					}
				}
		}
	}
}
