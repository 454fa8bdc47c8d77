/*
 * Conversation adapter that shares its List with the caller, so setToTop, addNewConversation and
 * sortConvList change the caller's data in place. Each row shows the nickname or user name, an
 * avatar only if NativeImageLoader already holds it in memory, a preview of the latest message,
 * its time and an unread badge. addNewConversation doesn't notify, so a later
 * notifyDataSetChanged, direct or through setToTop or sortConvList, is needed before the row
 * appears.
 */
package com.velleto.gyy.im.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.velleto.gyy.R;
import com.velleto.gyy.im.tools.NativeImageLoader;
import com.velleto.gyy.im.tools.SortConvList;
import com.velleto.gyy.utils.EmojiUtils;
import com.velleto.gyy.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会话列表：头像、昵称、最后一条消息、时间和未读数；列表与页面共用同一个List
 */
public class ChatListAdapter extends BaseAdapter {

	private Activity mContext;
	private List<Conversation> mDatas;

	public ChatListAdapter(Activity context, List<Conversation> datas) {
		mContext = context;
		mDatas = datas;
	}

	/**
	 * 收到消息的会话放到第一条
	 */
	public void setToTop(Conversation conv) {
		// Matches on target ID and removes only the first match. The given object is then inserted
		// at the front, so the list holds the new Conversation even when an entry for the same
		// target existed.
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i).getTargetId().equals(conv.getTargetId())) {
				mDatas.remove(i);
				break;
			}
		}
		mDatas.add(0, conv);
		notifyDataSetChanged();
	}

	public void addNewConversation(Conversation conv) {
		for (Conversation c : mDatas) {
			// A conversation whose target ID is already listed is ignored, and the existing entry
			// keeps its place.
			if (c.getTargetId().equals(conv.getTargetId())) {
				return;
			}
		}
		mDatas.add(0, conv);
	}

	public void sortConvList() {
		// Sorts the shared list in place by SortConvList's order, then refreshes.
		Collections.sort(mDatas, new SortConvList());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jmsg_conv_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = convertView.findViewById(R.id.conv_avatar);
			holder.name = convertView.findViewById(R.id.conv_name);
			holder.content = convertView.findViewById(R.id.conv_msg);
			holder.time = convertView.findViewById(R.id.conv_time);
			holder.unread = convertView.findViewById(R.id.conv_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Conversation conv = mDatas.get(position);
		// Target info must be a UserInfo; any other kind fails this cast.
		UserInfo info = (UserInfo) conv.getTargetInfo();
		// An empty nickname falls back to the user name.
		holder.name.setText(info.getNickname().isEmpty() ? info.getUserName() : info.getNickname());
		// Only the memory cache is read; a miss shows the default avatar and starts no load here.
		Bitmap avatar = NativeImageLoader.getInstance().getBitmapFromMemCache(info.getUserName());
		if (avatar != null) {
			holder.avatar.setImageBitmap(avatar);
		} else {
			holder.avatar.setImageResource(R.drawable.user_default_60);
		}
		Message latest = conv.getLatestMessage();
		if (latest != null) {
			holder.content.setText(preview(holder.content, latest));
			// Both views are cleared when there is no latest message, so a recycled row doesn't
			// keep old text.
			holder.time.setText(formatTime(latest.getCreateTime()));
		} else {
			holder.content.setText("");
			holder.time.setText("");
		}
		int unread = conv.getUnReadMsgCnt();
		if (unread > 0) {
			holder.unread.setVisibility(View.VISIBLE);
			// Counts above 99 are capped in the badge: 150 shows "99+", 7 shows "7".
			holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		return convertView;
	}

	private CharSequence preview(TextView view, Message msg) {
		switch (msg.getContentType()) {
			case text:
				return EmojiUtils.buildEmojiText(mContext, view, ((TextContent) msg.getContent()).getText());
			case image:
				return "[图片]";
			case voice:
				return "[语音]";
			case custom:
				// Custom messages are labelled by their "flag" string; any other flag, like any
				// other content type, gives an empty preview.
				String flag = ((CustomContent) msg.getContent()).getStringValue("flag");
				if ("video".equals(flag)) {
					return "[视频]";
				} else if ("transfers".equals(flag)) {
					return "[聊天转接信息]";
				}
				return "";
			default:
				return "";
		}
	}

	private String formatTime(long time) {
		// Today's messages show hour and minute, older ones month-day, using Locale.CHINA and the
		// default time zone.
		String pattern = DateUtils.isToday(time) ? "HH:mm" : "MM-dd";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	private static class ViewHolder {
		CircleImageView avatar;
		TextView name;
		TextView content;
		TextView time;
		TextView unread;
	}
}
