/*
 * Two small immutable event types: one carries a JMessage Message, the other a target ID string;
 * each takes its value in the constructor and is only read after that.
 */
package com.velleto.gyy.im.tools;

import cn.jpush.im.android.api.model.Message;

/**
 * 应用内通过JMessage的EventBus传递的事件
 */
public class Event {

	public static class MessageEvent {
		private final Message message;

		public MessageEvent(Message message) {
			this.message = message;
		}

		public Message getMessage() {
			return message;
		}
	}

	public static class StringEvent {
		private final String targetID;

		public StringEvent(String targetID) {
			this.targetID = targetID;
		}

		public String getTargetID() {
			return targetID;
		}
	}
}
