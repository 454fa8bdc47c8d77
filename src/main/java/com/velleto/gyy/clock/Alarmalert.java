/*
 * Shows the reminder when an alarm fires. It starts the PlayMusic service, vibrates on a repeating
 * pattern, opens a dialog with the title and text from the launching intent, and posts a
 * status-bar notification. Tapping the dialog stops the sound and vibration and closes the screen.
 */
package com.velleto.gyy.clock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.velleto.gyy.CordovaApp;
import com.velleto.gyy.R;

//定时提醒，弹框
@SuppressLint("NewApi")
public class Alarmalert extends Activity {
	private static Alarmalert alarmAlert ;
	private  Vibrator vibrator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		String text = getIntent().getStringExtra("text");
		// Defaults to -1 when the extra is absent; this value becomes both the notification id and
		// the PendingIntent request code.
		final int id = getIntent().getIntExtra("id",-1);
		//播放音乐的Service
		Intent intent = new Intent(this, PlayMusic.class);
		startService(intent);
		//开启震动
		vibrator=(Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Pattern in milliseconds: wait 1000, vibrate 2000, pause 1000, vibrate 3000. Repeat index
		// 1 makes it loop from the 2000 ms vibration onward until cancel() is called.
		long[] pattern = { 1000, 2000, 1000, 3000 };
		vibrator.vibrate(pattern,1);
		//弹出对话框
		final SimpleDialog dialog = new SimpleDialog(this,R.style.Theme_dialog);
		dialog.show();
		dialog.setTitle(title);
		dialog.setMessage(text);
		// This listener is the only place that stops the music service and the vibration, so both
		// keep running until the user taps the dialog.
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				//停止播放音乐的Service
				Intent intent =new Intent(Alarmalert.this, PlayMusic.class);
				stopService(intent);	
				//震动停止
				vibrator.cancel();
				//关闭对话框、关闭此页面
				dialog.dismiss();
				Alarmalert.this.finish();
			}
		});
		//显示提醒
		showNotify(title,text,id);
	}
	//显示提醒
		private void showNotify(String title,String text,int id) {
			//构建通知
			@SuppressWarnings("deprecation")
			Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.drawable.icon);
			builder.setContentTitle(title);
			builder.setContentText(text);
			builder.setWhen(System.currentTimeMillis());
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
			builder.setAutoCancel(true);
			CharSequence tickerText = "您有一条新消息,请查看";
			builder.setTicker(tickerText);
			
			//点击通知时打开主页面
			Intent it = new Intent(this, CordovaApp.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The alarm id is the request code, and FLAG_CANCEL_CURRENT replaces any earlier
			// PendingIntent with the same id, so each reminder opens the main page with fresh
			// extras.
			PendingIntent pit = PendingIntent.getActivity(this, id, it, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(pit);
			Notification ntf = builder.build();
			//mNotificationManager 通过服务获取,系统服务的
			NotificationManager mNotificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// Posting with the same id replaces an existing notification for that reminder instead
			// of adding a second one.
			mNotificationManager.notify(id, ntf);
		}
		//获得当前Activity的对像
		private static Alarmalert getInstance(){
		    return alarmAlert;
		}
}
