/*
 * Orders conversations by last message time, newest first; branches are used because subtracting
 * the two longs could overflow.
 */
package com.velleto.gyy.im.tools;

import cn.jpush.im.android.api.model.Conversation;

import java.util.Comparator;

/**
 * 会话按最后一条消息的时间排序，最新的在前
 */
public class SortConvList implements Comparator<Conversation> {

	@Override
	public int compare(Conversation o1, Conversation o2) {
		long d1 = o1.getLastMsgDate();
		long d2 = o2.getLastMsgDate();
		return d1 > d2 ? -1 : (d1 < d2 ? 1 : 0);
	}
}
