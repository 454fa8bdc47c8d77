// Stand-in for the JPush service's side of a push: what a run or test calls to deliver one. It sends
// the broadcast the SDK sends to the app's own receivers (those the app's manifest declares for the
// action), addressed to the app's package.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class PushDelivery {

    public static void sendCustomMessage(Context context, String message, String extras) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        send(context, intent);
    }

    public static void openNotification(Context context, String alert, String extras) {
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
