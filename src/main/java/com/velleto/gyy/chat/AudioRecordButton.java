/*
 * Drives AudioRecorder from a press-and-hold gesture and hands the finished file to an
 * AudioFinishRecorderListener. A long click creates the save directory and starts recording. When
 * the recorder calls onRecordStarted, mhandler starts a timer thread, but only while the finger is
 * still down. That thread counts 0.1 s every 100 ms and forces a send at 60 s. On release,
 * onTouchEvent sends, cancels when the finger has moved outside, or discards short takes. A
 * missing output file is routed to errorHandler. isRecording and mTime are shared by the UI and
 * timer threads, and every path ends in reset.
 */
package com.velleto.gyy.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velleto.gyy.R;
import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.web_plugin.AudioRecorder;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * Press-and-hold record button. ACTION_DOWN only swaps the background. Recording starts from the
 * long click, and the timer thread starts only once AudioRecorder reports ready while the finger is
 * still down.
 */
public class AudioRecordButton extends Button implements
		AudioRecorder.RecordListener {

	/**
	 * The state only picks the background and, on release, decides between sending and cancelling.
	 * STATE_WANT_TO_CANCEL shows the same animation as STATE_RECORDING.
	 */
	private static final int STATE_NORMAL = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_WANT_TO_CANCEL = 3;

	private int mCurrentState = STATE_NORMAL;
	/**
	 * Both the UI thread and the timer thread write this flag, and the timer loop exits as soon as
	 * it reads false.
	 */
	private boolean isRecording = false;
	/**
	 * Pixels the finger may move above or below the button before a move counts as cancel; there
	 * is no horizontal slack.
	 */
	private static final int DISTANCE_Y_CANCEL = 50;
	/**
	 * Seconds recorded so far, advanced in 0.1 steps by the timer thread and zeroed by reset and
	 * on each prepared message.
	 */
	private float mTime = 0;

	private AudioFinishRecorderListener mListener;
	private AudioRecorder mAudioRecorder;
	private AnimationDrawable anim;
	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGE = 0x111;
	private static final int MSG_DIALOG_DISMISS = 0x112;
	
	private boolean mReady;// AudioRecorder 是否prepare完毕
	private String saveDir = FileUtils.recordDir;
	
	public AudioRecordButton(Context context) {
		this(context, null);
	}

	/**
	 * Cap in seconds; at 0.1 s per 100 ms tick it is reached after about 600 ticks.
	 */
	private static final int OVERTIME = 60;
	private static final int MSG_OVERTIME_SEND = 0x113;

	/*
	 * 录音的Runnable
	 */
	private Runnable mGetVoiceLevelRunnable = new Runnable() {
		@Override
		public void run() {
			// If the thread is interrupted, the exception is only printed and the loop carries on
			// while isRecording holds.
			while (isRecording) {
				try {
					Thread.sleep(100);
					mTime += 0.1f;
					mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
					if (mTime >= OVERTIME) { //大于60秒
						// Clamping to 60 keeps float drift from overshooting. The send is posted
						// to mhandler so that it runs on the handler's thread.
						mTime = OVERTIME;
						mhandler.sendEmptyMessage(MSG_OVERTIME_SEND);
						isRecording = false;
						break;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/*
	 * 处理录音状态的Handler
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_AUDIO_PREPARED:
				//此处检测是否手指的确有按住屏幕
				if(isTouch){
					// A tap leaves a dismissal scheduled 1300 ms later. Removing it stops that
					// message from clearing isRecording in this new session.
					mhandler.removeMessages(MSG_DIALOG_DISMISS);
					mTime = 0;
					isRecording = true;
					new Thread(mGetVoiceLevelRunnable).start();
				}
				break;
			case MSG_DIALOG_DISMISS:
				isRecording = false;
				break;
			case MSG_OVERTIME_SEND:
				// This path runs when the 60 s cap is hit with the finger still down. It reports
				// the unrounded mTime, and reset clears mReady, so the later ACTION_UP only
				// resets.
				mhandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300);
				mAudioRecorder.stopRecording();
				if (mListener != null) {
					File mAudioFile = new File(
							mAudioRecorder.getOutputPath());
					if (FileUtils.exists(mAudioFile)) {
						mListener.onFinished(mTime,
								mAudioRecorder.getOutputPath());
					}else {
						// A missing file is reported through errorHandler, which shows the
						// permission toast, cancels and resets.
						errorHandler.sendEmptyMessage(-4);	
					}

				}
				isRecording = false;
				reset();
			}
		}
	};
	private boolean isTouch = false;

	/**
	 * The recorder is also given this handler and can post -4 to it; any other code is ignored.
	 */
	private Handler errorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -4:
				Toast.makeText(getContext(),
				"录音权限被屏蔽或者录音设备损坏！\n请在设置中检查是否开启权限！", 0).show();
				mAudioRecorder.cancelRecording();
				reset();
				break;
			default:
				break;
			}
		}
	};

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			FileUtils.createDir(FileUtils.recordDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The button registers itself as the recorder's listener and error target, so
		// onRecordStarted and -4 messages come back here.
		mAudioRecorder = AudioRecorder.getInstance(FileUtils.recordDir);
		mAudioRecorder.setListener(this);
		mAudioRecorder.setHandler(errorHandler);

		// Recording starts only on a long press. The timer itself waits for onRecordStarted.
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				try {
					FileUtils.createDir(saveDir);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mAudioRecorder.setStorageDir(saveDir);
				mListener.onStart();
				// 已经开始录音
				mReady = true;
				mAudioRecorder.startRecording();
				return false;
			}
		});
	}
	
	/**
	 * 设置语音文件保存路径
	 * 
	 * @param saveDir
	 *            路径
	 */
	public void setSaveDir(String saveDir) {
		this.saveDir = saveDir;
	}
	
	/**
	 * 录音完成后的回调
	 */
	public interface AudioFinishRecorderListener {
		void onFinished(float seconds, String filePath);
		void onStart();
	}

	public void setAudioFinishRecorderListener(
			AudioFinishRecorderListener listener) {
		mListener = listener;
	}

	/*
	 * 回调方法，当AudioRecorder准备好之后
	 */
	public void onRecordStarted() {
		// The recorder's callback goes through mhandler, so the isTouch check and the timer start
		// run on the handler's thread.
		mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			// isTouch lets MSG_AUDIO_PREPARED skip starting the timer if the finger has already
			// lifted.
			isTouch = true;
			//此处只是获取开始,录音程序开始在onlongclick中
			changeState(STATE_RECORDING);
			break;

		case MotionEvent.ACTION_MOVE:
			//第一个判断如果是单击,那么没有进入长点击不开始录音,否则如果正在录音
			if (isRecording) {
				if (wantToCancel(x, y)) {
					changeState(STATE_WANT_TO_CANCEL);
				} else {
					changeState(STATE_RECORDING);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			isTouch = false;
			// mReady is still false when no long click fired, as with a short tap, so only the
			// look is reset.
			if(!mReady){
				reset();
				return super.onTouchEvent(event);
			}
			// Takes under 0.6 s, and releases made before the timer started, fall to the else
			// branch and are cancelled.
			if (isRecording && !(mTime < 0.6f) ) {
				if (mCurrentState == STATE_RECORDING) {
					mAudioRecorder.stopRecording();
					if (mListener != null) {
						// The value is rounded half-up to one decimal, so an mTime such as
						// 3.4999998 is reported as 3.5.
						BigDecimal fs = new BigDecimal(mTime );
			    	
						float time =fs .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						File mAudioFile = new File(
								mAudioRecorder.getOutputPath());
						if (FileUtils.exists(mAudioFile)) {
							mListener.onFinished(time,
									mAudioRecorder.getOutputPath());
						}else {
							errorHandler.sendEmptyMessage(-4);	
						}
					}
				} else if (mCurrentState == STATE_WANT_TO_CANCEL) {
					mAudioRecorder.cancelRecording();
				}
			} else {//用户单击录音时会进入该
				//此处判断是单击时,还取消掉录音
				mAudioRecorder.cancelRecording();
				// After 1300 ms this clears isRecording again, unless a new prepared message
				// removes it first.
				mhandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300);
			}
			isRecording = false;
			reset();
			break;

		case MotionEvent.ACTION_CANCEL:
			isTouch = false;
			reset();
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 恢复状态及标志位
	 */
	private void reset() {
		// Clearing mReady and mTime here makes a later release, after an overtime send or an
		// error, take the !mReady path.
		isRecording = false;
		changeState(STATE_NORMAL);
		mReady = false;
		mTime = 0;
	}

	// 根据是手指是否取消录音
	private boolean wantToCancel(int x, int y) {
		// 判断是否在左边，右边，上边，下边
		if (x < 0 || x > getWidth() || y < -DISTANCE_Y_CANCEL || y > getHeight()
				+ DISTANCE_Y_CANCEL)
		{
			// With a height of 100, x = -1 or y = -60 counts as cancel, while y = 140 does not,
			// since the slack reaches 150.
			return true;
		}
		return false;

	}

	//动作状态的改变
	private void changeState(int state) {
		// Equal states return early and the initial state is NORMAL, so NORMAL is only entered
		// after a recording state has assigned anim.
		if (mCurrentState != state) {
			mCurrentState = state;
			switch (mCurrentState) {
			case STATE_NORMAL:
				if (anim.isRunning()) {
					anim.stop();
				}
				setBackgroundResource(R.drawable.voice_btn);
				break;
			case STATE_RECORDING:
				// The background is read back as an AnimationDrawable, so R.anim.voice_loading has
				// to be an animation-list.
				setBackgroundResource(R.anim.voice_loading); 
		        anim = (AnimationDrawable) getBackground(); 
		        anim.start();
				break;
			case STATE_WANT_TO_CANCEL:
				setBackgroundResource(R.anim.voice_loading);
				anim = (AnimationDrawable) getBackground(); 
		        anim.start();
				break;
			}
		}
	}

	@Override
	public boolean onPreDraw() {
		return false;
	}

}
