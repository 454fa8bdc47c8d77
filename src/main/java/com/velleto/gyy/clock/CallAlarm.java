/*
 * Receives the alarm broadcast scheduled by ClockPlugin and opens the Alarmalert screen with the
 * same title, text and id extras.
 */
package com.velleto.gyy.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 定时服务推送接收广播
 */
public class CallAlarm extends BroadcastReceiver {
	private String title;
	private String text;
	private int id;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the "alart" action that ClockPlugin schedules is handled; any other broadcast is
		// ignored.
		if (intent.getAction().equals("alart")) {
			Intent i = new Intent(context,Alarmalert.class);	
			//打开的界面执行什么动作
			title = intent.getStringExtra("title");
			text = intent.getStringExtra("text");
			id = intent.getIntExtra("id",-1);
			i.putExtra("title", title);
			i.putExtra("text", text);
			i.putExtra("id", id);
			//-----------------在BroadcastReceiver中启动Activity的时候，需要在intent 中增加FLAG_ACTIVITY_NEW_TASK 标志
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
		

}
