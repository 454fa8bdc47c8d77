/*
 * Records, uploads and plays audio for page JavaScript through one execute entry point, which runs
 * each action on the UI thread after a RECORD_AUDIO check. Timing begins only once the recorder
 * reports its start: a timer thread adds 0.1 s every 100 ms while recording is true and stops the
 * recorder at 60 s. Stopping uploads recordings of at least one second and passes the server reply
 * to the page; shorter ones are cancelled with a toast. recording and recordedSeconds are shared
 * by the timer thread, the handler and the stop path.
 */
package com.velleto.gyy.web_plugin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.velleto.gyy.activity.WebViewActivity;
import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.utils.api.ApiRequests;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class Media extends Activity implements AudioRecorder.RecordListener {
    private WebViewActivity webActivity;
    /**
     * Set on each start; the too-short branch checks it for null because a stop can arrive before
     * any start.
     */
    private AudioRecorder recorder;
    private String audioPath = FileUtils.recordDir;
    /**
     * recording also serves as the timer loop's run flag; clearing it from any thread ends the
     * loop.
     */
    private boolean recording = false;
    private float recordedSeconds = 0.0f;


    public Media(WebViewActivity activity) {
        this.webActivity = activity;
    }

    private static final int RECORDING_STARTED = 0x110;
    private static final int RECORDING_TIME = 0x113;
    private static final int RECORDING_TOO_SHORT = 0x112;

    /**
     * Bound to the looper of the thread that constructs Media, so the cases below run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent from onRecordStarted, so the count starts from actual recording rather than
                // from the command.
                case RECORDING_STARTED:
                    recordedSeconds = 0.0f;
                    recording = true;
                    new Thread(timerTask).start();
                    break;
                // Time limit reached: the recorder is stopped, and this path does no upload.
                case RECORDING_TIME:
                    File file = new File(recorder.getOutputPath());
                    if (FileUtils.isValidFile(file)) {
                    }
                    recording = false;
                    recorder.stopRecording();
                    break;
                // Posted 300 ms after a too-short stop; it only shows a toast.
                case RECORDING_TOO_SHORT:
                    recording = false;
                    Toast.makeText(webActivity, "录音时间太短", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            while (recording) {
                try {
                    Thread.sleep(100);
                    recordedSeconds += 0.1f;
                    // 计时消息，handler 中没有对应分支
                    handler.sendEmptyMessage(273);
                    // About 600 ticks of 0.1 s; float sums drift, so the cap uses >= and then pins
                    // the value to exactly 60.
                    if (recordedSeconds >= 60.0f) {
                        recordedSeconds = 60.0f;
                        handler.sendEmptyMessage(RECORDING_TIME);
                        recording = false;
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Zeroes the count and clears recording, which ends a running timer loop at its next check.
     */
    private void resetRecording() {
        recording = false;
        recordedSeconds = 0.0f;
    }

    @Override
    public void onRecordStarted() {
        handler.sendEmptyMessage(RECORDING_STARTED);
    }

    public void handleCommand (final String action , final String params , final String params2 , final String callbackId) {
        // Without permission, the system is asked and this command is dropped, not retried.
        if (ContextCompat.checkSelfPermission(webActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            webActivity.requestRecordAudioPermission();
        } else {
            Log.i("xlyh","权限已允许！" + action + "###" + params + "###" + params2 + "###" + callbackId);
            if (action.equals("startRecordingAudio")) {
                Log.i("xxx","startRecordingAudio:");
                try {
                    // A failure to create the directory is only printed; recording is still
                    // attempted.
                    FileUtils.createDir(FileUtils.recordDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recorder = AudioRecorder.getInstance(FileUtils.recordDir);
                // The listener is set before startRecording so the start notice that begins timing
                // is not missed.
                recorder.setListener(this);
                recorder.setStorageDir(audioPath);
                recorder.startRecording();
            } else if (action.equals("stopRecordingAudio")) {
                Log.i("xxx","stopRecordingAudio");
                // One-second minimum: e.g. 0.8 s cancels the recording and shows the toast, while
                // 1.0 s or more stops it and uploads.
                if (recordedSeconds >= 1) {
                    recorder.stopRecording();
                    BigDecimal decimal = new BigDecimal(recordedSeconds);
                    float recordedSecondsWithScaled = decimal.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();

                    // 在上传音频文件之前需要停止录音并获取录音文件
                    File recordedFile = new File(recorder.getOutputPath());
                    if (FileUtils.isValidFile(recordedFile)){
                        // params is the signed upload URL and params2 the file name, matching
                        // ApiRequests.uploadFile(signUrl, fileName, file).
                        ApiRequests.uploadFile(params, params2, recordedFile).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    // A success body goes to the page as it is; an error body is
                                    // quoted so it arrives as a string literal, e.g. bad becomes
                                    // "bad".
                                    String msg = response.isSuccessful() ? response.body().string() : JSONObject.quote(response.errorBody().string());
                                    webActivity.callJavascript(callbackId , msg);
                                    Log.i("xlyh",msg);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable e) {
                                Log.i("xlyh",e.getLocalizedMessage());
                            }
                        });
                    }

                } else {
                    if (recorder != null) {
                        recorder.cancelRecording();
                    }
                    handler.sendEmptyMessageDelayed(RECORDING_TOO_SHORT, 300);
                }
                // Runs after both branches, ending the timer thread and zeroing the count for the
                // next recording.
                recording = false;
                resetRecording();
            }else if (action.equals("startPlayingAudio")) {
                Log.i("xxx","startPlayingAudio>>>" + params);
                // Pausing first stops an earlier clip before the one in params is played.
                AudioPlayer.pause();
                AudioPlayer.play(webActivity, params, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The player is released at the end of each clip as well as on
                        // stopPlayingAudio.
                        AudioPlayer.pause();
                        AudioPlayer.release();
                    }
                });
            } else if (action.equals("stopPlayingAudio")) {
                Log.i("xxx","stopPlayingAudio");
                AudioPlayer.pause();
                AudioPlayer.release();
            }
        }

    }

    @JavascriptInterface
    public void execute(final String action , final String params , final String params2 ,final String callbackId) {
        // Bridge calls arrive off the UI thread, so handleCommand is posted there along with its
        // permission request and recorder calls.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleCommand( action ,params , params2 ,callbackId);
            }
        });

    }
}
