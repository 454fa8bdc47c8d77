/*
 * Backs a ListView of one single-chat JMessage conversation, keeping its messages oldest-first in
 * mMsgList. The constructor loads the newest page. dropDownToRefresh puts the next older page at
 * the front; the caller reads getOffset to keep its scroll place and must then call
 * refreshStartPosition, so that mStart moves past what was loaded. Sent or received messages are
 * added at the end with addMsgToList, which also raises mStart. getView picks one of two layouts
 * by direction and draws text, image, voice and custom video or transfer messages into one
 * ViewHolder. Voice playback shares one MediaPlayer that initMediaPlayer creates and
 * releaseMediaPlayer frees.
 */
package com.velleto.gyy.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.velleto.gyy.R;
import com.velleto.gyy.im.activity.MediaVideoActivity;
import com.velleto.gyy.im.application.CordovaApplication;
import com.velleto.gyy.im.tools.BitmapLoader;
import com.velleto.gyy.im.tools.HandleResponseCode;
import com.velleto.gyy.utils.EmojiUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 单聊消息列表：先显示最新的一页，下拉时一页页加载更早的消息。
 * 文字（含表情）、图片、语音（点击播放）、视频（点击播放）、转接（收到的点击进入新的会话）
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * Page size for the first load and for each drop-down load; e.g. with 40 stored messages the
	 * first load shows 18, the next adds 18 and the last adds 4.
	 */
	private static final int PAGE_MESSAGE_COUNT = 18;
	/**
	 * ListView needs view types in 0..getViewTypeCount()-1, so these two must stay 0 and 1 while
	 * that count is 2.
	 */
	private static final int TYPE_SEND = 0;
	private static final int TYPE_RECEIVE = 1;

	/**
	 * Static, so every adapter instance shares one listener; a tap on a transfer row does nothing
	 * while it is null.
	 */
	private static ZhuanListener zhuanListener;

	private Activity mContext;
	private Conversation mConv;
	private List<Message> mMsgList = new ArrayList<Message>();
	/**
	 * How many messages have been taken so far, counted from the newest; it is the start index for
	 * the next older page and grows with both loaded pages and appended messages.
	 */
	private int mStart;
	/**
	 * How many messages the last dropDownToRefresh put at the front; 0 when nothing was found or
	 * there is no conversation.
	 */
	private int mOffset;
	private boolean mHasLastPage;
	private MediaPlayer mp;
	/**
	 * The message whose voice is playing, compared by reference so a second tap on the same row
	 * stops it; it is cleared on completion or failure.
	 */
	private Message playing;

	public MessageAdapter(Activity context, String targetID) {
		mContext = context;
		// May be null when no conversation exists for targetID; the list then stays empty and
		// drop-down loads add nothing.
		mConv = JMessageClient.getSingleConversation(targetID);
		if (mConv != null) {
			List<Message> page = mConv.getMessagesFromNewest(0, PAGE_MESSAGE_COUNT);
			// getMessagesFromNewest gives newest first; reversing makes the page oldest-first, so
			// the list reads top to bottom in time.
			Collections.reverse(page);
			mMsgList.addAll(page);
			mStart = page.size();
		}
	}

	public static void setZhuanListener(ZhuanListener listener) {
		zhuanListener = listener;
	}

	/**
	 * Must run before voice rows are tapped, because playVoice returns at once while mp is null.
	 */
	public void initMediaPlayer() {
		mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				playing = null;
			}
		});
	}

	/**
	 * After this, voice taps are ignored until initMediaPlayer runs again.
	 */
	public void releaseMediaPlayer() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	public void addMsgToList(Message msg) {
		mMsgList.add(msg);
		// mStart counts from the newest message, so one message added at the newest end moves the
		// older-page start index by one.
		mStart++;
		notifyDataSetChanged();
	}

	public void removeMsgToList(Message msg) {
		// Nothing is redrawn when msg was not in the list.
		if (mMsgList.remove(msg)) {
			notifyDataSetChanged();
		}
	}

	/**
	 * 显示并发送一条图片消息
	 */
	public void setSendImg(String targetID, Message msg) {
		Log.i("xxx", "发送图片给：" + targetID);
		// The callback is set before sending, so the row is redrawn once the send ends; a non-zero
		// status is shown as a toast first.
		msg.setOnSendCompleteCallback(new BasicCallback() {
			@Override
			public void gotResult(int status, String desc) {
				if (status != 0) {
					HandleResponseCode.onHandle(mContext, status, false);
				}
				notifyDataSetChanged();
			}
		});
		// Added to the list before sending, so the image shows at once.
		addMsgToList(msg);
		JMessageClient.sendMessage(msg);
	}

	/**
	 * 在列表前面加上更早的一页，mOffset为加上的条数
	 */
	public void dropDownToRefresh() {
		// Reset first, so a missing conversation leaves mOffset at 0 and mHasLastPage false.
		mOffset = 0;
		if (mConv != null) {
			List<Message> older = mConv.getMessagesFromNewest(mStart, PAGE_MESSAGE_COUNT);
			Collections.reverse(older);
			// Put at index 0 in oldest-first order; e.g. mStart 18 with 30 stored messages returns
			// the 12 older ones and mOffset becomes 12. mStart is not changed here.
			mMsgList.addAll(0, older);
			mOffset = older.size();
		}
		// True only means this load found something; one more call that returns nothing sets it
		// false.
		mHasLastPage = mOffset > 0;
		notifyDataSetChanged();
	}

	public boolean isHasLastPage() {
		return mHasLastPage;
	}

	public int getOffset() {
		return mOffset;
	}

	/**
	 * Call once after each dropDownToRefresh; calling it twice skips a page, and not calling it
	 * loads the same page again.
	 */
	public void refreshStartPosition() {
		mStart += mOffset;
	}

	@Override
	public int getCount() {
		return mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Every message not sent by this side uses the receive layout.
		return mMsgList.get(position).getDirect() == MessageDirect.send ? TYPE_SEND : TYPE_RECEIVE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Message msg = mMsgList.get(position);
		ViewHolder holder;
		// Rows are recycled per view type, so a reused convertView already has the layout for this
		// direction.
		if (convertView == null) {
			int layout = getItemViewType(position) == TYPE_SEND ? R.layout.jmsg_item_send : R.layout.jmsg_item_receive;
			convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.time = convertView.findViewById(R.id.jmsg_time);
			holder.text = convertView.findViewById(R.id.jmsg_text);
			holder.image = convertView.findViewById(R.id.jmsg_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The first row uses 0 as the previous time, so it always shows a time; later rows show
		// one only after a gap of more than five minutes (300000 ms), e.g. 10:00 then 10:04 shows
		// none and 10:06 shows one.
		long previous = position == 0 ? 0 : mMsgList.get(position - 1).getCreateTime();
		if (msg.getCreateTime() - previous > 5 * 60 * 1000) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(msg.getCreateTime())));
		} else {
			holder.time.setVisibility(View.GONE);
		}
		// A recycled row may still hold an image, hidden text or a click listener from its last
		// message, so every field a case can change is reset here.
		holder.text.setVisibility(View.VISIBLE);
		holder.image.setVisibility(View.GONE);
		holder.text.setOnClickListener(null);
		holder.text.setClickable(false);
		holder.image.setOnClickListener(null);
		holder.image.setClickable(false);
		switch (msg.getContentType()) {
			case text:
				holder.text.setText(EmojiUtils.buildEmojiText(mContext, holder.text, ((TextContent) msg.getContent()).getText()));
				break;
			case image:
				holder.text.setVisibility(View.GONE);
				holder.image.setVisibility(View.VISIBLE);
				// Decoded from the local file on every bind at a sample size near 240×240; a file
				// that cannot be decoded gives null and an empty image.
				holder.image.setImageBitmap(BitmapLoader.getBitmapFromFile(((ImageContent) msg.getContent()).getLocalPath(), 240, 240));
				break;
			case voice:
				// The tap passes the message itself to playVoice, so a repeat tap on the same row
				// can be told apart from a tap on another row.
				final VoiceContent voice = (VoiceContent) msg.getContent();
				holder.text.setText("语音 " + voice.getDuration() + "″");
				holder.text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(msg, voice.getLocalPath());
					}
				});
				break;
			case custom:
				bindCustom(holder, msg);
				break;
			// Any other content type shows as an empty text row.
			default:
				holder.text.setText("");
				break;
		}
		return convertView;
	}

	/**
	 * Tells custom messages apart by their flag value: video shows a thumbnail that opens
	 * MediaVideoActivity, transfers shows a notice, and a set blackList flag shows a rejection
	 * note.
	 */
	private void bindCustom(ViewHolder holder, final Message msg) {
		final CustomContent content = (CustomContent) msg.getContent();
		String flag = content.getStringValue("flag");
		if ("video".equals(flag)) {
			holder.text.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
			// The video key is read as the thumbnail image path; when it cannot be decoded, the
			// stock video drawable is shown.
			Bitmap thumbnail = BitmapLoader.getBitmapFromFile(content.getStringValue("video"), 240, 240);
			if (thumbnail != null) {
				holder.image.setImageBitmap(thumbnail);
			} else {
				holder.image.setImageResource(R.drawable.video);
			}
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the local copy when its file exists, otherwise videoPath; both go under
					// the same video extra.
					String localPath = content.getStringValue("localPath");
					Intent intent = new Intent(mContext, MediaVideoActivity.class);
					if (localPath != null && new File(localPath).exists()) {
						intent.putExtra("video", localPath);
					} else {
						intent.putExtra("video", content.getStringValue("videoPath"));
					}
					mContext.startActivity(intent);
				}
			});
		} else if ("transfers".equals(flag)) {
			// The sender only sees a notice; only the receiving side gets a clickable row.
			if (msg.getDirect() == MessageDirect.send) {
				holder.text.setText("已转接给其他医生：" + content.getStringValue("message"));
			} else {
				holder.text.setText("医生为您转接了其他医生，点击进入新的会话\n" + content.getStringValue("message"));
				holder.text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String doctorId = content.getStringValue("doctorId");
						// Stored under transferInfo before the listener runs, so the next screen
						// can read it.
						CordovaApplication.putData("transferInfo", msg);
						if (zhuanListener != null) {
							// The target ID is doctorId with a yyyy prefix; 1 and true are passed
							// as isDoctor and isZhuan.
							zhuanListener.zhuan("yyyy" + doctorId, content.getStringValue("userId"), doctorId,
									content.getStringValue("threadId"), 1, true, content.getStringValue("message"));
						}
					}
				});
			}
		} else if (Boolean.TRUE.equals(content.getBooleanValue("blackList"))) {
			holder.text.setText("消息已发出，但被对方拒收了");
		} else {
			holder.text.setText("");
		}
	}

	private void playVoice(Message msg, String path) {
		if (mp == null) {
			return;
		}
		// A tap on the row that is playing stops it; a tap on any other voice row replaces the
		// current playback.
		if (playing == msg && mp.isPlaying()) {
			mp.stop();
			playing = null;
			return;
		}
		try {
			// reset puts the player back to idle, which setDataSource needs whether or not
			// something was playing.
			mp.reset();
			mp.setDataSource(path);
			// prepare runs synchronously on the calling thread, here the UI thread of the click.
			mp.prepare();
			mp.start();
			playing = msg;
		} catch (IOException e) {
			Log.i("xxx", "播放语音失败：" + e.getMessage());
			playing = null;
		}
	}

	/**
	 * Implemented by the screen that opens the new conversation after a transfer.
	 */
	public interface ZhuanListener {
		void zhuan(String targetID, String userId, String doctorId, String threadId, int isDoctor, boolean isZhuan, String info);
	}

	/**
	 * One holder serves both layouts, so both layouts must provide jmsg_time, jmsg_text and
	 * jmsg_image.
	 */
	private static class ViewHolder {
		TextView time;
		TextView text;
		ImageView image;
	}
}
