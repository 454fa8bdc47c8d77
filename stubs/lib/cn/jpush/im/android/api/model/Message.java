// Stand-in for a JMessage message: its conversation (seen from the user who holds it), sender,
// content, direction and time; the send-complete callback runs on the main thread.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

import java.util.concurrent.atomic.AtomicInteger;

public class Message {
    private static final AtomicInteger ids = new AtomicInteger();

    private final int id = ids.incrementAndGet();
    private final Conversation conversation;
    private final UserInfo from;
    private final MessageContent content;
    private final MessageDirect direct;
    private final long createTime;
    private volatile BasicCallback onSendComplete;

    Message(Conversation conversation, UserInfo from, MessageContent content, MessageDirect direct, long createTime) {
        this.conversation = conversation;
        this.from = from;
        this.content = content;
        this.direct = direct;
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendComplete = callback;
    }

    BasicCallback getOnSendCompleteCallback() {
        return onSendComplete;
    }

    Conversation getConversation() {
        return conversation;
    }

    UserInfo getFromUser() {
        return from;
    }

    public Object getTargetInfo() {
        return conversation.getTargetInfo();
    }

    public String getTargetID() {
        return conversation.getTargetId();
    }

    public ConversationType getTargetType() {
        return ConversationType.single;
    }

    public String getFromName() {
        return from.getNickname().isEmpty() ? from.getUserName() : from.getNickname();
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageContent getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    @Override
    public String toString() {
        return "Message{id=" + id + ", from=" + from.getUserName() + ", target=" + getTargetID()
                + ", " + content.getContentType() + ", " + direct + "}";
    }
}
