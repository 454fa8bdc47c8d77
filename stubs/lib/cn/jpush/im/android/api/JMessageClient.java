// Stand-in for JMessage's client entry point on this device, over the in-memory IM service
// (model.JMessageService): login and logout, conversations of the logged-in user, sending, user
// lookup, and the event receivers (see eventbus.EventBus). init starts a process afresh: no user
// logged in, no receivers. The stand-in posts no notifications of its own, so the notification
// mode and the open conversation change nothing.
package cn.jpush.im.android.api;

import android.content.Context;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.JMessageService;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JMessageClient {
    private static final List<Object> receivers = new CopyOnWriteArrayList<>();

    public static void init(Context context) {
        for (Object receiver : receivers) {
            EventBus.getDefault().unregister(receiver);
        }
        receivers.clear();
        // JMessage keeps the user logged in between runs, so its init does not log anyone out the
        // way this stub does.
        JMessageService.logout();
    }

    public static void setNotificationMode(int mode) {
    }

    public static void registerEventReceiver(Object receiver) {
        EventBus.getDefault().register(receiver);
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        EventBus.getDefault().unregister(receiver);
        receivers.remove(receiver);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        JMessageService.login(userName, password, callback);
    }

    public static void logout() {
        JMessageService.logout();
    }

    public static Conversation getSingleConversation(String userName) {
        return JMessageService.conversation(userName, false);
    }

    public static List<Conversation> getConversationList() {
        return JMessageService.conversations();
    }

    public static boolean deleteSingleConversation(String userName) {
        return JMessageService.deleteConversation(userName);
    }

    public static void getUserInfo(String userName, GetUserInfoCallback callback) {
        JMessageService.getUserInfo(userName, callback);
    }

    public static void sendMessage(Message message) {
        JMessageService.sendMessage(message);
    }

    public static void enterSingleConversaion(String userName) {
    }

    public static void exitConversaion() {
    }
}
