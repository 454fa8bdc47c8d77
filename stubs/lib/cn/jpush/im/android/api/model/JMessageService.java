// Stand-in for the JMessage service behind the client, kept in memory in this process: the
// registered users, each user's conversations and messages, and which user this device is logged
// in as. A message sent to a user lands in that user's conversation with the sender (unread count
// up) and, when that user is the one logged in here, is posted as a MessageEvent from the
// service's background thread. A run or test plays the other side with register (a user with
// password and nickname), send (a message from another user) and loginElsewhere (the same user
// logs in on another device: this device gets LoginStateChangeEvent user_logout); getConversation
// shows what a user holds. JMessageClient and the model classes call the rest.
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class JMessageService {
    public static final int ERROR_NOT_LOGGED_IN = 899001;
    public static final int ERROR_NO_SUCH_USER = 899002;
    public static final int ERROR_WRONG_PASSWORD = 899003;
    public static final int ERROR_FILE_NOT_FOUND = 899004;

    private static final class Account {
        final UserInfo info;
        final String password;
        final Map<String, Conversation> conversations = new LinkedHashMap<>();

        Account(UserInfo info, String password) {
            this.info = info;
            this.password = password;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static Account device;
    private static long lastTime;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "jmessage");
            t.setDaemon(true);
            return t;
        }
    });

    private JMessageService() {
    }

    // ---- the service's side, for runs and tests ----

    public static synchronized void register(String userName, String password, String nickname) {
        if (!accounts.containsKey(userName)) {
            accounts.put(userName, new Account(new UserInfo(userName, nickname == null ? "" : nickname), password));
        }
    }

    public static void send(final String fromUser, final String toUser, final MessageContent content) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Message message;
                synchronized (JMessageService.class) {
                    Account from = accounts.get(fromUser);
                    if (from == null || !accounts.containsKey(toUser)) {
                        throw new IllegalArgumentException("unknown user: " + fromUser + " or " + toUser);
                    }
                    message = conversation(from, toUser).createSendMessage(content);
                }
                deliver(message);
            }
        });
    }

    public static void loginElsewhere(final String userName) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo kicked = null;
                synchronized (JMessageService.class) {
                    if (device != null && device.info.getUserName().equals(userName)) {
                        kicked = device.info;
                        device = null;
                    }
                }
                if (kicked != null) {
                    EventBus.getDefault().post(new LoginStateChangeEvent(LoginStateChangeEvent.Reason.user_logout, kicked));
                }
            }
        });
    }

    public static synchronized Conversation getConversation(String owner, String target) {
        Account account = accounts.get(owner);
        return account == null ? null : account.conversations.get(target);
    }

    // ---- this device's client ----

    public static void login(final String userName, final String password, final BasicCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                synchronized (JMessageService.class) {
                    Account account = accounts.get(userName);
                    if (account == null) {
                        status = ERROR_NO_SUCH_USER;
                    } else if (!account.password.equals(password)) {
                        status = ERROR_WRONG_PASSWORD;
                    } else {
                        device = account;
                        status = 0;
                    }
                }
                answer(callback, status);
            }
        });
    }

    public static synchronized void logout() {
        device = null;
    }

    public static synchronized Conversation conversation(String target, boolean create) {
        if (device == null) {
            return null;
        }
        Conversation conv = device.conversations.get(target);
        if (conv == null && create && accounts.containsKey(target)) {
            conv = conversation(device, target);
        }
        return conv;
    }

    public static synchronized List<Conversation> conversations() {
        return device == null ? new ArrayList<Conversation>() : new ArrayList<>(device.conversations.values());
    }

    public static synchronized boolean deleteConversation(String target) {
        return device != null && device.conversations.remove(target) != null;
    }

    public static void getUserInfo(final String userName, final GetUserInfoCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final UserInfo info;
                synchronized (JMessageService.class) {
                    Account account = accounts.get(userName);
                    info = account == null ? null : account.info;
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (info == null) {
                            callback.gotResult(ERROR_NO_SUCH_USER, "no such user: " + userName, null);
                        } else {
                            callback.gotResult(0, "Success", info);
                        }
                    }
                });
            }
        });
    }

    public static void sendMessage(final Message message) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean loggedIn;
                synchronized (JMessageService.class) {
                    loggedIn = device != null && device.info == message.getFromUser();
                }
                answer(message.getOnSendCompleteCallback(), loggedIn ? deliver(message) : ERROR_NOT_LOGGED_IN);
            }
        });
    }

    static synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    // ---- inside the service ----

    private static Conversation conversation(Account owner, String target) {
        Conversation conv = owner.conversations.get(target);
        if (conv == null) {
            conv = new Conversation(owner.info, accounts.get(target).info, nextTime());
            owner.conversations.put(target, conv);
        }
        return conv;
    }

    private static int deliver(Message sent) {
        Message received;
        boolean online;
        synchronized (JMessageService.class) {
            Account to = accounts.get(sent.getTargetID());
            if (to == null) {
                return ERROR_NO_SUCH_USER;
            }
            Conversation conv = conversation(to, sent.getFromUser().getUserName());
            received = new Message(conv, sent.getFromUser(), sent.getContent(), MessageDirect.receive, sent.getCreateTime());
            conv.received(received);
            online = device == to;
        }
        Log.i("JMessage", "delivered " + received);
        if (online) {
            EventBus.getDefault().post(new MessageEvent(received));
        }
        return 0;
    }

    private static void answer(final BasicCallback callback, final int status) {
        if (callback == null) {
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(status, status == 0 ? "Success" : "error " + status);
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
