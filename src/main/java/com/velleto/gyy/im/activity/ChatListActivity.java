/*
 * Lists the JMessage conversations, sorted, with an empty-state label. Tapping a row asks the
 * server for a thread id and then opens ChatActivity. A long press confirms and deletes the
 * conversation. Registered JMessage events reach the onEventMainThread overloads. Incoming
 * messages move their conversation to the top and load its avatar, new conversations are added,
 * and a login from another device offers to log in again.
 */
package com.velleto.gyy.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.velleto.gyy.R;
import com.velleto.gyy.im.adapter.ChatListAdapter;
import com.velleto.gyy.im.application.CordovaApplication;
import com.velleto.gyy.im.tools.Event;
import com.velleto.gyy.im.tools.HandleResponseCode;
import com.velleto.gyy.im.tools.NativeImageLoader;
import com.velleto.gyy.im.tools.ShowToast;
import com.velleto.gyy.im.tools.SortConvList;
import com.velleto.gyy.im.tools.StatusbarColorUtils;
import com.velleto.gyy.im.tools.UploadUtils;
import com.velleto.gyy.im.view.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天列表页面
 */
public class ChatListActivity extends Activity {
	private static final String TAG_D = "yyyy";
	private ImageView back;
	private ListView lv;
	private List<Conversation> mDatas = new ArrayList<Conversation>();
	private ChatListAdapter mListAdapter;
	private int doctorId;//接收传递过来的医生id
	private Activity mAct = this;
	private int isDoctor;//医生和患者的标识
	private int userId;//发消息患者的id
	/**
	 * Screen density, used to turn the 50 dp avatar size into pixels.
	 */
	private double mDensity;
	private TextView noChat;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.chat_list, null);
		setContentView(view);
		// Delivers JMessage events to this activity's onEventMainThread methods until onDestroy
		// unregisters it.
		JMessageClient.registerEventReceiver(this);
		StatusbarColorUtils.setStatusbarColor(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
		back = findViewById(R.id.back);
		noChat = findViewById(R.id.no_chat);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		// Both ids are -1 when the launching intent does not carry them.
		doctorId = intent.getIntExtra("doctorId", -1);
		isDoctor = intent.getIntExtra("isDoctor", -1);
		lv = findViewById(R.id.chat_list);
		initConvListAdapter();
	}

	/**
	 * 初始化对话列表的Adapter
	 */
	private void initConvListAdapter() {
		// Replaces the initial empty list with the SDK's conversation list; only lists with more
		// than one entry need sorting.
		mDatas = JMessageClient.getConversationList();
		if (mDatas.size() > 1) { 
			Collections.sort(mDatas, new SortConvList());
		}
		mListAdapter = new ChatListAdapter(mAct, mDatas);
		lv.setAdapter(mListAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final Intent intent = new Intent(ChatListActivity.this, ChatActivity.class);
				//获取发消息一方的userName
				UserInfo userInfo = (UserInfo) mDatas.get(position).getTargetInfo();
				final String targetID = userInfo.getUserName();
				// Drops the first four characters of the user name and parses the rest as the
				// patient id, e.g. "abcd123" gives 123. A non-numeric remainder throws
				// NumberFormatException.
				String userid = targetID.substring(4, targetID.length());
				userId = Integer.parseInt(userid);
				// The chat screen opens only after this request returns. If the response lacks
				// "thread_id", the error is logged and nothing opens.
				UploadUtils.getThread(2, userId, doctorId, new UploadUtils.LoadSuccess() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							int threadId = jsonObject.getInt("thread_id");
							//传递患者和医生的id
							intent.putExtra("userId", userId);
							intent.putExtra("doctorId", doctorId);
							intent.putExtra("threadId", threadId);
							intent.putExtra("isDoctor", isDoctor);
							intent.putExtra("targetID", targetID);
							intent.putExtra("showZJ", true);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("xxx", "错误："+e.getLocalizedMessage());
						}	
					}
				});
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Kept as a field so the dialog's own click listener can dismiss it.
			private Dialog dialog1;
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final Conversation conv = mDatas.get(position);
				dialog1 = MyProgressDialog.createConfirmDialog(ChatListActivity.this, "是否删除该会话？",new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						switch(v.getId()){
						case R.id.cancel_btn:
							//取消删除
							dialog1.dismiss();
							break;
						case R.id.commit_btn:
							//删除会话
							String targetID = ((UserInfo) conv.getTargetInfo()).getUserName();
							// Deletes the conversation in the SDK first, then removes the same
							// position from the local list and refreshes the rows.
							JMessageClient.deleteSingleConversation(targetID);
							//移除集合中的数组
							mDatas.remove(position);
							mListAdapter.notifyDataSetChanged();	
							dialog1.dismiss();
							break;
						}
					}
				});	
				dialog1.show();
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
	}
	
	/**
	 * 收到消息时，对话列表作出响应
	 * @param event 
	 */
	public void onEventMainThread(MessageEvent event) {// 在对话列表需要处理新消息，因为要将接收到消息的对话项放置首位，并添加新消息提醒
		final Message msg = event.getMessage();// 获取收到的消息
		Log.d("JMessage", "收到消息：msg = " + msg.toString());
		// Any incoming message means there is at least one conversation, so the empty-state label
		// is hidden.
		lv.setVisibility(View.VISIBLE);
		noChat.setVisibility(View.GONE);
		UserInfo userInfo = (UserInfo) msg.getTargetInfo();
		final String targetID = userInfo.getUserName();
		final Conversation conv = JMessageClient.getSingleConversation(targetID);
		if (conv != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Avatar lookup order: memory cache, then the conversation's avatar file, then
					// an asynchronous fetch through setAvatarCache.
					if (NativeImageLoader.getInstance().getBitmapFromMemCache(targetID) != null) {
						// 使用缓存里的头像
						Log.i("Test", "conversation ");
					} else {
						File file = conv.getAvatarFile();// 获取用户头像
						if (file != null && file.exists()) {
							// For example, a density of 3.0 gives a 150-pixel avatar.
							int size = (int) (50 * mDensity);
							NativeImageLoader.getInstance().putUserAvatar(targetID, file.getAbsolutePath(), size);
							mListAdapter.notifyDataSetChanged();
						} else {
							NativeImageLoader.getInstance().setAvatarCache(targetID, (int) (50 * mDensity), new NativeImageLoader.CacheAvatarCallBack() {
								@Override
								public void onCacheAvatarCallBack(int status) {
									// Status 0 means the avatar was cached; other codes go to
									// HandleResponseCode.
									if (status == 0) {
										mListAdapter.notifyDataSetChanged();
									} else {
										HandleResponseCode.onHandle(ChatListActivity.this, status, false);
									}
								}
							});
						}
					}
				}
			});
			// Runs right away without waiting for the avatar, so the row moves to the top first
			// and its image fills in later.
			mListAdapter.setToTop(conv);// 更新到第一条
		}
	}

	/**
	 * Adds the conversation for the target id carried by the event, if the SDK has it.
	 */
	public void onEventMainThread(Event.StringEvent event) { 
		String targetID = event.getTargetID();
		final Conversation conv = JMessageClient.getSingleConversation(targetID);
		if (conv != null) {
			mListAdapter.addNewConversation(conv);
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
		// Also registers the application object for JMessage events. This activity stays
		// registered until onDestroy.
		JMessageClient.registerEventReceiver(ChatListActivity.this.getApplication());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		//将chat缓存数据置空防止影响会话列表
		CordovaApplication.sp.edit().putString("thread", "").commit();
		// mDatas is assigned only in onCreate, so this count reflects any later deletions from the
		// list.
		if(mDatas.size()==0){
			noChat.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		}else{
			lv.setVisibility(View.VISIBLE);
			noChat.setVisibility(View.GONE);
		}
		if (null != mListAdapter) {
			// Re-sorts when the screen returns, because conversations may have changed while it
			// was hidden.
			mListAdapter.sortConvList();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		JMessageClient.unRegisterEventReceiver(this);
		super.onDestroy();
	}
	/**
	 * 收到其他登录事件
	 * @param event 登录状态改变事件
	 */
	public void onEventMainThread(LoginStateChangeEvent event) {
		final LoginStateChangeEvent.Reason reason = event.getReason();
		final UserInfo myInfo = event.getMyInfo();
		switch (reason) {
		// Only user_logout is handled; every other reason is ignored.
		case user_logout:
			//被踢下线
			Log.i("xxx", "用户换设备登录");
			dialog = MyProgressDialog.createDialog(mAct, "该账号已在其他设备登陆！", "重新登陆",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(v.getId()){
					case R.id.cancel_btn:
						//取消登录
						dialog.dismiss();
						finish();
						break;
					case R.id.commit_btn:
						//重新登录
						final String user = myInfo.getUserName();
						dialog.dismiss();
						MyProgressDialog.showLoadingDialog(mAct, "正在连接，请稍候...");
						// Passes the user name as both the user name and the password.
						JMessageClient.login(user, user, new BasicCallback() {
								@Override
							public void gotResult(int responseCode,String responseMessage) {
								// Response code 0 means success. On failure this screen also
								// closes.
								if(responseCode==0){
									MyProgressDialog.closeDialog();
									ShowToast.showToast(mAct, "登陆成功！");
								}else{
									MyProgressDialog.closeDialog();
									ShowToast.showToast(mAct, "登陆失败！");
									finish();
								}
							}
						});
						break;
					}
				}
			});
			dialog.show();
			break;
		default:
			break;
		}	
	}
}
