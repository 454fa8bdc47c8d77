/*
 * Handles connectivity-change broadcasts. When an active, available network exists, it closes any
 * open disconnect dialog. Otherwise it shows a toast and an alert whose button opens the system
 * settings screen. The dialog reference is static, so it is shared by every receiver instance and
 * a later broadcast can dismiss a dialog that an earlier one showed.
 */
package com.velleto.gyy.im.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velleto.gyy.im.tools.ShowToast;

public class NetworkStateReceiver extends BroadcastReceiver {

	private static AlertDialog noticeDialog;// 网络断开提示框
	private NetworkInfo info;
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when there is no default network, which takes the
			// disconnected branch.
			info = manager.getActiveNetworkInfo();

			if (info != null && info.isAvailable()) {
				info.getTypeName();
				
				if (noticeDialog != null && noticeDialog.isShowing()) {
					noticeDialog.dismiss();
					noticeDialog = null;
				}
			} else {
				ShowToast.showToast(context,
						"\t\t\t\t\t\t\t您的网络连接已中断\t\t\t\t\t\t\t ");

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("网络连接异常，请检查网络！");
				builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent("android.settings.SETTINGS");
						// NEW_TASK lets the settings screen start from a receiver context that may
						// not be an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}

				});
				// An older alert is dismissed before the new one replaces the reference, so
				// repeated disconnect broadcasts leave one alert visible.
				if (noticeDialog != null && noticeDialog.isShowing()) {
					noticeDialog.dismiss();
				}
				noticeDialog = builder.create();
				noticeDialog.show();
			}
		}
	}
}
