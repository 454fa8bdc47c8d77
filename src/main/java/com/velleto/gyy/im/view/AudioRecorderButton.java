/*
 * Press-and-hold voice button that drives an AudioRecorder. A long click gives the recorder this
 * view as listener along with the error handler, then starts it. onRecordStarted switches the view
 * into recording state and stamps the start time. onTouchEvent then tracks whether the finger has
 * left the button. On release it cancels, rejects a clip that is too short, or stops and hands the
 * duration and file path to the callback. Every outcome, including a recorder error, ends in
 * reset, which returns the button to idle.
 */
package com.velleto.gyy.im.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.velleto.gyy.im.tools.ShowToast;
import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.web_plugin.AudioRecorder;

/**
 * 按住说话：长按开始录音（web_plugin.AudioRecorder），松开发送，上滑出按钮后松开取消；
 * 不足0.6秒不发送
 */
public class AudioRecorderButton extends Button implements AudioRecorder.RecordListener {

	/**
	 * Clips shorter than this are dropped; a release 450 ms after start gives 0.45 s, which is
	 * cancelled with a toast.
	 */
	private static final float MIN_SECONDS = 0.6f;

	private AudioRecorder recorder;
	private AudioFinishRecorderCallBack callBack;
	private boolean recording;
	private boolean wantToCancel;
	private long startTime;

	/**
	 * Receives messages posted by the recorder; code -4 shows the permission toast and returns the
	 * button to idle.
	 */
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -4) {
				ShowToast.showToast(getContext(), "录音失败，请检查录音权限！");
				reset();
			}
		}
	};

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
		recorder = AudioRecorder.getInstance(FileUtils.recordDir);
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Listener, handler and folder are set before startRecording so that
				// onRecordStarted and error messages reach this view.
				recorder.setListener(AudioRecorderButton.this);
				recorder.setHandler(errorHandler);
				recorder.setStorageDir(FileUtils.recordDir);
				recorder.startRecording();
				return true;
			}
		});
	}

	public void setFinishRecorderCallBack(AudioFinishRecorderCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onRecordStarted() {
		recording = true;
		wantToCancel = false;
		startTime = SystemClock.uptimeMillis();
		setText("松开 结束");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (recording) {
					// Dragging past the top, left or right edge marks the gesture for cancel;
					// moving below the button does not.
					wantToCancel = event.getY() < 0 || event.getX() < 0 || event.getX() > getWidth();
					setText(wantToCancel ? "松开手指，取消发送" : "松开 结束");
				}
				break;
			case MotionEvent.ACTION_UP:
				if (recording) {
					float seconds = (SystemClock.uptimeMillis() - startTime) / 1000f;
					if (wantToCancel) {
						recorder.cancelRecording();
					} else if (seconds < MIN_SECONDS) {
						recorder.cancelRecording();
						ShowToast.showToast(getContext(), "录音时间太短");
					} else {
						recorder.stopRecording();
						if (callBack != null) {
							callBack.onFinish(seconds, recorder.getOutputPath());
						}
					}
					// All three release outcomes end here, so the next long click starts from
					// idle.
					reset();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (recording) {
					recorder.cancelRecording();
					reset();
				}
				break;
		}
		// super still sees every event, which keeps long-click detection working.
		return super.onTouchEvent(event);
	}

	private void reset() {
		recording = false;
		wantToCancel = false;
		setText("按住 说话");
	}

	public interface AudioFinishRecorderCallBack {
		void onFinish(float seconds, String filePath);
	}
}
