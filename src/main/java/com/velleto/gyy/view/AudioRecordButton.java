/*
 * Implements a hold-to-talk button: a long press starts the shared AudioRecorder, and releasing
 * decides whether the clip is kept. When the recorder reports that it started, stateHandler
 * launches a timer thread that adds 0.1 s every 100 ms and stops at 60 s with an automatic finish.
 * Touch handling switches between the recording and want-to-cancel icons as the finger leaves or
 * re-enters the button. On release, a clip that is too short is discarded, an in-range release
 * hands the file to the listener, and an out-of-range release cancels. isRecording and recordTime
 * are written both by the timer thread and by the UI handlers.
 */
package com.velleto.gyy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.velleto.gyy.R;
import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.web_plugin.AudioRecorder;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

public class AudioRecordButton extends AppCompatImageButton implements AudioRecorder.RecordListener {
    /**
     * Mirrors the icon being shown; setState only repaints when this value changes.
     */
    private int state = AUDIO_STATE_NORMAL;
    private boolean isRecording = false;
    private AudioFinishRecorderListener finishListener;
    /**
     * Seconds recorded so far, counted by the timer thread in 0.1 steps and capped at 60.
     */
    private float recordTime = 0f;
    /**
     * Directory passed to the recorder on each long press; setSaveDir changes it.
     */
    private String saveDir = FileUtils.recordDir;

    private AnimationDrawable recordingAnimation;

    /**
     * Created with no Looper argument, so it runs on the thread that builds the view. It is also
     * handed to the recorder through setHandler, so the recorder can post messages to it.
     */
    private Handler errorHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -4: // recording failed or left no usable file
                    Toast.makeText(getContext(), "录音权限被屏蔽或者录音设备损坏！\n请在设置中检查是否开启权限！", Toast.LENGTH_SHORT).show();
                    // Cancels the recorder before resetting, so the half-written clip is not
                    // delivered.
                    recorder.cancelRecording();
                    resetRecording();
                    break;
            }
        }
    };

    /**
     * Runs on its own thread, started by MSG_RECORD_STARTED, and loops until isRecording is
     * cleared by touch handling or by the 60 s cap.
     */
    private Runnable timerRunnable = new Runnable() {
        public void run() {
            while (isRecording) {
                try {
                    Thread.sleep(100L);
                    // The time is a float sum of 0.1 steps, so it drifts slightly; after about 600
                    // ticks it reaches 60 and is clamped.
                    recordTime = recordTime + 0.1F;
                    stateHandler.sendEmptyMessage(MSG_RECORD_TIME_CHANGED);
                    // At the cap it requests the finish on the handler thread and clears
                    // isRecording so the loop ends. That handler's reset also clears
                    // recordStarted, so the later finger release takes the early-return path.
                    if (recordTime >= 60.0F) {
                        recordTime = 60.0F;
                        stateHandler.sendEmptyMessage(MSG_RECORD_FINISHED);
                        isRecording = false;
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Message codes for stateHandler; the code only needs them to be distinct.
     */
    private static final int MSG_RECORD_STARTED = 272;
    private static final int MSG_RECORD_TIME_CHANGED = 273;
    private static final int MSG_RECORD_INVALID = 274;
    private static final int MSG_RECORD_FINISHED = 275;

    private static final int AUDIO_STATE_NORMAL = 1;
    private static final int AUDIO_STATE_RECORDING = 2;
    private static final int AUDIO_STATE_WANT_TO_CANCEL = 3;


    /**
     * Receives both timer ticks and recorder callbacks, so UI work and recorder calls happen on
     * the view's thread.
     */
    private Handler stateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_STARTED:
                    // The timer starts only if the finger is still down. If the user let go before
                    // the recorder reported its start, isRecording stays false, and ACTION_UP has
                    // already taken the too-short path.
                    if (isTouchDown) {
                        recordTime = 0f;
                        isRecording = true;
                        new Thread(timerRunnable).start();
                    }
                    break;
                // ACTION_UP posts this message with a 300 ms delay, after the recording has been
                // cancelled.
                case MSG_RECORD_INVALID:
                    isRecording = false;
                    Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                    break;
                // Automatic finish at the cap. It passes the unrounded recordTime, unlike the
                // release path, which rounds it to one decimal place.
                case MSG_RECORD_FINISHED:
                    recorder.stopRecording();
                    if (finishListener != null) {
                        File file = new File(recorder.getOutputPath());
                        if (FileUtils.isValidFile(file)) {
                            finishListener.onRecordFinished(recordTime, recorder.getOutputPath());
                        } else {
                            errorHandler.sendEmptyMessage(-4);
                        }
                    }
                    isRecording = false;
                    resetRecording();
                    break;
            }
        }

    };
    private AudioRecorder recorder;
    private boolean isTouchDown = false;
    private boolean recordStarted;

    /**
     * Delegates to the two-argument constructor, so both creation paths set up the recorder.
     */
    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A failure to create the directory is only logged, and construction continues.
        try {
            FileUtils.createDir(FileUtils.recordDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Registers this view as the start listener, which leads to onRecordStarted, and registers
        // errorHandler for the recorder's messages.
        recorder = AudioRecorder.getInstance(FileUtils.recordDir);
        recorder.setListener(this);
        recorder.setHandler(errorHandler);

        // The storage directory is reapplied on each long press, so a setSaveDir call made before
        // a press takes effect. recordStarted is set before startRecording so that a release can
        // tell a recording was requested.
        setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    FileUtils.createDir(saveDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recorder.setStorageDir(saveDir);
                finishListener.onRecordStart();
                recordStarted = true;
                recorder.startRecording();
                return false;
            }
        });
    }

    /**
     * Both the recording and want-to-cancel states show the same animated drawable; only the
     * normal state restores the static icon.
     */
    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            switch (state) {
                case AUDIO_STATE_NORMAL:
                    if (recordingAnimation.isRunning())
                        recordingAnimation.stop();
                    setImageResource(R.drawable.voice_btn);
                    break;
                case AUDIO_STATE_RECORDING:
                    setImageResource(R.drawable.voice_loading);

                    // Relies on voice_loading resolving to an AnimationDrawable; any other
                    // drawable makes this cast throw.
                    recordingAnimation = (AnimationDrawable) getDrawable();
                    recordingAnimation.start();
                    break;
                case AUDIO_STATE_WANT_TO_CANCEL:
                    setImageResource(R.drawable.voice_loading);
                    recordingAnimation = (AnimationDrawable) getDrawable();
                    recordingAnimation.start();
                    break;
            }

        }
    }

    /**
     * Horizontally the range is exactly the view's width, while vertically it allows 50 px of
     * slack. For a view 100 px tall, y from -50 to 150 counts as inside, and y = 151 is outside.
     */
    private boolean isOutOfRange(int x, int y) {
        if ((x < 0) || (x > getWidth()) || (y < -50) || (y > getHeight() + 50)) {
            return true;
        }
        return false;
    }

    /**
     * Returns every flag and the timer to their idle values and restores the static icon; it is
     * called after every outcome of a press.
     */
    private void resetRecording() {
        isRecording = false;
        setState(AUDIO_STATE_NORMAL);
        recordStarted = false;
        recordTime = 0f;
    }

    /**
     * Callbacks for the host screen: onRecordStart runs on the long press, and onRecordFinished
     * runs with the seconds and file path of a kept clip.
     */
    public interface AudioFinishRecorderListener {
        void onRecordFinished(float time, String filePath);

        void onRecordStart();
    }

    /**
     * Called by the recorder once recording has begun; it hands the event to stateHandler rather
     * than touching state directly.
     */
    @Override
    public void onRecordStarted() {
        stateHandler.sendEmptyMessage(MSG_RECORD_STARTED);
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            // The recording icon appears at once on touch, although recording itself begins only
            // when the long press fires.
            case MotionEvent.ACTION_DOWN:
                isTouchDown = true;
                setState(AUDIO_STATE_RECORDING);

                break;
            // Moves change the icon only while the timer is running.
            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    if (isOutOfRange(x, y))
                        setState(AUDIO_STATE_WANT_TO_CANCEL);
                    else
                        setState(AUDIO_STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouchDown = false;
                // If the finger is lifted before the long press fired, nothing was recorded, so
                // only the state is reset.
                if (!recordStarted) {
                    resetRecording();
                    return super.onTouchEvent(event);
                }
                // A recording of 0.6 s or less is too short; a
                // release before the timer started is treated as too short as well.
                if ((!this.isRecording) || (this.recordTime <= 0.6F)) {
                    recorder.cancelRecording();
                    stateHandler.sendEmptyMessageDelayed(MSG_RECORD_INVALID, 300L);
                } else if (state == AUDIO_STATE_RECORDING) {
                    recorder.stopRecording();
                    if (finishListener != null) {
                        // The time is rounded half-up to one decimal place from the float's exact
                        // binary value; for example, 2.95f, stored just above 2.95, becomes 3.0.
                        BigDecimal originTime = new BigDecimal(recordTime).setScale(1, BigDecimal.ROUND_HALF_UP);
                        File file = new File(recorder.getOutputPath());
                        if (FileUtils.isValidFile(file)) {
                            finishListener.onRecordFinished(originTime.floatValue(), recorder.getOutputPath());
                        } else {
                            errorHandler.sendEmptyMessage(-4);
                        }
                    }
                } else if (this.state == AUDIO_STATE_WANT_TO_CANCEL) {
                    recorder.cancelRecording();
                }
                isRecording = false;
                resetRecording();

                break;
            case MotionEvent.ACTION_CANCEL:
                // The recorder is cancelled only if a long press actually started it.
                isTouchDown = false;
                if (recordStarted)
                    recorder.cancelRecording();
                resetRecording();
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        finishListener = listener;
    }

    /**
     * The suffix is appended with no separator added, so it must carry its own path separator if
     * one is needed.
     */
    public void setSaveDir(String dirSuffix) {
        saveDir = FileUtils.recordDir + dirSuffix;
    }

}
