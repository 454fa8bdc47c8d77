// Stand-in for a JMessage one-to-one conversation as one user holds it: the other user, the
// messages (oldest first) and the count of received messages not yet read.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Conversation {
    private final UserInfo owner;
    private final UserInfo target;
    private final long createTime;
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private int unread;

    Conversation(UserInfo owner, UserInfo target, long createTime) {
        this.owner = owner;
        this.target = target;
        this.createTime = createTime;
    }

    public static Conversation createSingleConversation(String userName) {
        return JMessageService.conversation(userName, true);
    }

    public Object getTargetInfo() {
        return target;
    }

    public String getTargetId() {
        return target.getUserName();
    }

    public Message createSendMessage(MessageContent content) {
        Message message = new Message(this, owner, content, MessageDirect.send, JMessageService.nextTime());
        messages.add(message);
        return message;
    }

    public Message createSendCustomMessage(Map<? extends String, ? extends String> values) {
        CustomContent content = new CustomContent();
        for (Map.Entry<? extends String, ? extends String> e : values.entrySet()) {
            content.setStringValue(e.getKey(), e.getValue());
        }
        return createSendMessage(content);
    }

    synchronized void received(Message message) {
        messages.add(message);
        unread++;
    }

    public synchronized void resetUnreadCount() {
        unread = 0;
    }

    public synchronized int getUnReadMsgCnt() {
        return unread;
    }

    public File getAvatarFile() {
        return target.getAvatarFile();
    }

    public Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public long getLastMsgDate() {
        Message latest = getLatestMessage();
        return latest == null ? createTime : latest.getCreateTime();
    }

    /** Up to limit messages, newest first, skipping the offset newest ones. */
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        List<Message> all = new ArrayList<>(messages);
        List<Message> page = new ArrayList<>();
        for (int i = all.size() - 1 - offset; i >= 0 && page.size() < limit; i--) {
            page.add(all.get(i));
        }
        return page;
    }
}
