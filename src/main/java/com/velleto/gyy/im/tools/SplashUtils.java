/*
 * Shows an advertising splash as a dialog containing a bitmap, a countdown label and a skip text.
 * All view and timer state is static, so one splash exists at a time and each showSplash call
 * overwrites the previous references. The splash ends in three ways: a tap on the skip text, a tap
 * inside the ad band (which also opens AddViewActivity with the ad URL), or the end of a
 * seven-second countdown. All three go through removeSplash.
 */
package com.velleto.gyy.im.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleto.gyy.R;
import com.velleto.gyy.im.activity.AddViewActivity;

public class SplashUtils {

	public static Dialog splashDialog;
	
	private static RelativeLayout rLayout;
	private static TextView number;
	private static ImageView img;
	private static TextView tv;
	private static View view;
	private static LayoutInflater inflater;
	private static CountDownTimer timer;
	
	public static void showSplash(final Activity context,final Display display ,Bitmap bitmap,final String adUrl) {
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.dialog_add, null);
		img = view.findViewById(R.id.addImg);
		tv = view.findViewById(R.id.addTv);
		number = view.findViewById(R.id.number);
		rLayout = view.findViewById(R.id.rl);
		img.setImageBitmap(bitmap);
		
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeSplash();
			}
		});
		
		rLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						float x = event.getX();
						float y = event.getY();
						
						// 点击广告区域时打开广告页
						if (x>=0 && x<=display.getWidth() && y>= display.getHeight()*0.70 && y<= display.getHeight()*0.85) {

							Intent intent = new Intent(context, AddViewActivity.class);
							intent.putExtra("url", adUrl);
							
							context.startActivity(intent);
							
							removeSplash();
						}
						
						break;

					default:
						break;
				}
				// Every touch is consumed, so a release outside the band does nothing.
				return true;
			}
		});
		
		splashDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		// 是否全屏
		WindowManager.LayoutParams params = context.getWindow().getAttributes();
		// The dialog mirrors the host activity's fullscreen state.
		if ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			splashDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		splashDialog.setContentView(view);
		// Not cancelable, so the back key cannot close the splash; only the three exits above can.
		splashDialog.setCancelable(false);
		splashDialog.show();
		
		// Runs 7000 ms in total and ticks once every 1000 ms.
		timer = new CountDownTimer(7 * 1000, 1 * 1000) {// 计时器
            @Override
            public void onTick(long millisUntilFinished) {
            	// The label shows whole seconds left minus one. For example, a tick at 6998 ms
            	// gives (6998-1000)/1000 = 5, and onFinish later sets 0.
            	number.setText(((millisUntilFinished-1000)/1000)+"");
                Log.i("xxx",millisUntilFinished+"");
            }

            @Override
            public void onFinish() {
            	Log.i("xxx", "onFinish");
            	number.setText("0");
            	removeSplash();
            }
        };
        timer.start();
	}

	public static void removeSplash() {
		// The countdown is cancelled, so it cannot close or relabel a later splash. Nulling lets
		// the next showSplash build a fresh dialog.
		if (timer != null) timer.cancel();
		// A dialog that is not showing is neither dismissed nor cleared.
		if (splashDialog != null && splashDialog.isShowing()) {
			splashDialog.dismiss();
			splashDialog = null;
		}
	}
}
