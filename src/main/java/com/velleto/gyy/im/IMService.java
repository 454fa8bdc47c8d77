package com.velleto.gyy.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Started, never bound, service that holds one connection, sends the login and repeats the
 * heartbeat.
 */
public class IMService extends Service {
    private String address;
    private String login;
    private String heart;
    private WebSocketClient client;
    private Timer heartbeatTimer;


    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; other code reaches the service through IMManager.setService.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        heartbeatTimer.cancel();
        if (client != null)
            client.close();

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All three extras are expected on the start intent; each start ends the earlier timer and
        // connection and starts a new connect thread. Not sticky: a restart would come without them.
        address = intent.getStringExtra("address");
        login = intent.getStringExtra("login");
        heart = intent.getStringExtra("heart");
        if (heartbeatTimer != null)
            heartbeatTimer.cancel();
        if (client != null)
            client.close();
        heartbeatTimer = new Timer();
        IMManager.getInstance().setService(this);
        new ConnectThread().start();
        return START_NOT_STICKY;
    }

    /**
     * Runs the connection setup off the main thread; each run replaces the client field.
     */
    private class ConnectThread extends Thread {

        @Override
        public void run() {
            final Timer timer = heartbeatTimer;
            try {

                client = new WebSocketClient(new URI(address), new Draft_17(), null, 5000) {
                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        Log.i("xlyh", "连接已断开");
                        // Stops this connection's heartbeat without a new timer, so none resumes
                        // from this callback.
                        timer.cancel();
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.i("xlyh", "连接发生错误");
                        timer.cancel();
                        // a cancelled timer cannot schedule again, so the reconnect needs a fresh one
                        heartbeatTimer = new Timer();
                        // Reconnects 5 s later on that timer (a stop cancels it) by starting a new
                        // thread, which builds a new client.
                        heartbeatTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                new ConnectThread().start();
                            }
                        }, 5000);
                    }

                    @Override
                    public void onMessage(String message) {
                        Log.i("xlyh", "IMService>>>onMessage:" + message);
                        // A listener failure is logged here so it never propagates out of the
                        // callback.
                        try {
                            dispatchMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onOpen(ServerHandshake arg0) {
                        Log.i("xlyh", "login");
                        // The login text is sent from this callback, not right after construction.
                        client.send(login);

                    }
                };

                if (client.connectBlocking()) {
                    // The first heartbeat goes out 1 s after the connection opened, then every 60 s
                    // on the timer's own thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            client.send(heart);
                        }
                    }, 1000, 60000);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendMessage(String message) {

        // Messages passed in before a client exists are dropped without notice.
        if(client!=null){
            client.send(message);
            Log.i("xlyh", "发送数据:"+message);
        }

    }

    public void dispatchMessage(String message) {
        IMManager.getInstance().deliver(message);

    }

}
