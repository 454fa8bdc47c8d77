// Stand-in for the event bus inside JMessage: receivers registered through
// JMessageClient.registerEventReceiver get each posted event in their public one-argument methods
// that accept it: onEvent on the posting thread (the IM service's background thread for JMessage's
// own events), onEventMainThread on the main thread.
package cn.jpush.im.android.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus defaultBus = new EventBus();

    private final List<Object> receivers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return defaultBus;
    }

    /**
     * A second register of the same receiver is ignored here; the library's EventBus throws
     * instead.
     */
    public void register(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    public void post(final Object event) {
        for (final Object receiver : receivers) {
            for (final Method method : receiver.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !params[0].isInstance(event)) {
                    continue;
                }
                if (method.getName().equals("onEvent")) {
                    invoke(receiver, method, event);
                } else if (method.getName().equals("onEventMainThread")) {
                    // Always queued, even when post runs on the main thread, where the library's
                    // EventBus calls the method at once.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (receivers.contains(receiver)) {
                                invoke(receiver, method, event);
                            }
                        }
                    });
                }
            }
        }
    }

    private static void invoke(Object receiver, Method method, Object event) {
        try {
            method.invoke(receiver, event);
        } catch (IllegalAccessException e) {
            Log.e("EventBus", "could not deliver " + event + " to " + receiver, e);
        } catch (InvocationTargetException e) {
            Log.e("EventBus", "receiver " + receiver + " failed on " + event, e.getCause());
        }
    }
}
