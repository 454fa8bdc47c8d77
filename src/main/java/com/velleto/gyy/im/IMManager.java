/*
 * A single process-wide instance links the IM service and the UI. sendToService hands outgoing
 * text to the registered IMService, and deliver passes incoming text to the one registered
 * MessageListener. Either call does nothing while its target is unset. An exception thrown by the
 * listener is printed and not passed on.
 */
package com.velleto.gyy.im;

public class IMManager {
    private static final IMManager INSTANCE = new IMManager();
    private IMService service;
    private MessageListener listener;
    private final int heartbeatInterval = 15;
    private String heartbeatMessage = "心跳包";

    public static IMManager getInstance() {
        return INSTANCE;
    }

    private void notifyListener(String message) {
        if (listener != null) {
            try {
                listener.onMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setService(IMService service) {
        this.service = service;
    }

    /**
     * Holds one listener at a time: a new call replaces the previous one, and null detaches it.
     */
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void deliver(String message) {
        notifyListener(message);
    }

    public void sendToService(String message) {
        if (service != null) {
            service.sendMessage(message);
        }
    }
}
