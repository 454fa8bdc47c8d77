/*
 * The player is created once in onCreate, and each start command starts it. onDestroy stops and
 * releases it, so a stopped service never reuses the player.
 */
package com.velleto.gyy.clock;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

/**
 * 提醒响铃：循环播放系统默认闹铃，直到服务被停止
 */
public class PlayMusic extends Service {
	private MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		mediaPlayer.setLooping(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mediaPlayer.start();
		// START_NOT_STICKY: if the system kills the service, it is not recreated, so the ringing
		// doesn't come back on its own.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mediaPlayer.stop();
		mediaPlayer.release();
		super.onDestroy();
	}
}
