/*
 * Bridges page JavaScript to native audio recording, upload and playback for a WebView. execute is
 * exposed through @JavascriptInterface and posts every call to the UI thread, where
 * handleAudioAction checks the microphone permission and dispatches on the action string. When the
 * shared AudioRecorder starts, its callback makes eventHandler launch a background timer that
 * counts the duration in 0.1 s steps up to 60 s. On stop, clips under 0.6 s are discarded and
 * longer ones are uploaded. The server's reply is passed back by calling the page's named
 * JavaScript function.
 */
package com.velleto.gyy.web_plugin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.utils.api.ApiRequests;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Media2 extends Activity implements AudioRecorder.RecordListener {
    private static final int MSG_RECORD_STARTED = 0x110;
    private static final int MSG_RECORD_DURATION_CHANGED = 0x111;
    private static final int MSG_RECORD_TOO_SHORT = 0x112;
    private static final int MSG_RECORD_STOPPED = 0x113;

    private Activity activity;
    private WebView webView;
    private AudioRecorder recorder;
    private String audioDir = FileUtils.recordDir;
    /**
     * recording and duration are shared between the handler's thread and the timer thread. The
     * timer loop keeps running only while recording is true.
     */
    private boolean recording = false;
    private float duration = 0;

    public Media2(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Each pass sleeps 100 ms and adds 0.1 to duration, so the 60 s limit is reached after about
     * 600 passes. Any code that sets recording to false ends the loop.
     */
    private Runnable durationTimer = new Runnable() {

        @Override
        public void run() {
            while (recording) {
                try {
                    // 每0.1秒执行一次
                    Thread.sleep(100);
                    duration += 0.1f;
                    eventHandler.sendEmptyMessage(MSG_RECORD_DURATION_CHANGED);
                    // At the limit, duration is clamped to exactly 60 and a stop message is sent,
                    // so recording cannot run longer than a minute.
                    if (duration >= 60) {
                        duration = 60;
                        eventHandler.sendEmptyMessage(MSG_RECORD_STOPPED);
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
     * The no-argument Handler binds to the looper of the thread that constructs this object. All
     * message handling, including starting the timer, runs on that thread.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_STARTED:
                    // duration is reset here rather than at the start request, so the count covers
                    // only time after the recorder has really started.
                    recording = true;
                    duration = 0;
                    new Thread(durationTimer).start();
                    break;
                case MSG_RECORD_STOPPED:
                    // 判断文件的合法性
                    if (FileUtils.isValidFile(new File(recorder.getOutputPath()))) {
                    }
                    recording = false;
                    recorder.stopRecording();
                    break;
                // Sent with a 1.3 s delay from the stop action after a short clip has been
                // cancelled.
                case MSG_RECORD_TOO_SHORT:
                    recording = false;
                    Toast.makeText(activity,"录音时间太短",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    private void resetRecordingState() {
        recording = false;
        duration = 0;
    }

    /**
     * Turns response text into a JavaScript argument. JSON objects, arrays, numbers, booleans and
     * null pass through unchanged, while plain words, quoted strings and unparsable text become a
     * quoted string. For example, {"a":1} stays {"a":1}, ok becomes "ok", and null input becomes
     * "".
     */
    private static String toJsonLiteral(String text) {
        if (text != null) {
            try {
                Object value = new JSONTokener(text).nextValue();
                if (value instanceof JSONObject || value instanceof JSONArray
                        || value instanceof Number || value instanceof Boolean
                        || value == JSONObject.NULL) {
                    return value.toString();
                }
            } catch (JSONException e) {
                // 非JSON内容按字符串传递
            }
        }
        return JSONObject.quote(text == null ? "" : text);
    }
    @Override
    public void onRecordStarted() {
        // The recorder calls this on whatever thread started it. Posting a message moves the timer
        // start onto the handler's thread.
        eventHandler.sendEmptyMessage(MSG_RECORD_STARTED);
    }

    /**
     * 调用H5的js方法方法
     * @param function js的方法名称
     * @param msg 传递给js的信息
     */
    public void callJavascript(final String function, final String msg){
        // msg is inserted verbatim between the parentheses, so it must already be a valid
        // JavaScript expression, such as the output of toJsonLiteral.
        Log.i("xlyh","javascript:" + function + "(" + msg + ")");
        if (webView!=null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    webView.evaluateJavascript("javascript:" + function + "(" + msg + ")", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            handleResult((String)value);
                        }
                        //js调用被回调，
                        public void handleResult(String result) {

                        }
                    });
                }
            });
        }
    }

    /**
     * 处理音频操作逻辑
     * @param action
     * @param arg1
     * @param arg2
     * @param callback
     */
    public void handleAudioAction(String action, final String arg1, final String arg2, final String callback){
        // Without the permission, the code requests it with code 5, matching
        // onRequestPermissionsResult, and drops the current action. The page must call again once
        // permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO
            };
            ActivityCompat.requestPermissions(activity, permissions, 5);
        } else {
            Log.i("xlyh" , "权限已允许！" + action + "###"+ arg1 + "###" + arg2 + "###" + callback);
            if (action.equals("startRecordingAudio")) {
                Log.i("xxx" ,"startRecordingAudio:");
                try {
                    FileUtils.createDir(FileUtils.recordDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // getInstance only uses its argument on the first call, so setStorageDir applies
                // audioDir every time.
                recorder = AudioRecorder.getInstance(FileUtils.recordDir);
                recorder.setListener(Media2.this);
                recorder.setStorageDir(audioDir);
                recorder.startRecording();

            } else if (action.equals("stopRecordingAudio")) {
                Log.i("xxx","stopRecordingAudio");
                // Below 0.6 s of timed recording, the file is deleted and a short-recording toast
                // appears 1.3 s later.
                if (duration < 0.6f) {
                    recorder.cancelRecording();
                    eventHandler.sendEmptyMessageDelayed(MSG_RECORD_TOO_SHORT, 1300);
                } else {
                    recorder.stopRecording();
                    BigDecimal b = new BigDecimal(duration);
                    // BigDecimal takes the float's exact binary value and rounds it half-up to one
                    // decimal, so 3.2999997 becomes 3.3.
                    float second = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    final File file = new File(recorder.getOutputPath());

                    // Only a file that passes FileUtils.isValidFile is uploaded. arg1 and arg2 are
                    // passed straight to ApiRequests.uploadFile.
                    if (FileUtils.isValidFile(file)){
                        //上传文件到服务器
                        Call<ResponseBody> call = ApiRequests.uploadFile(arg1,arg2,file);

                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> responseBodyCall, Response<ResponseBody> response) {
                                try {
                                    // The success body and the error body are both read, so the
                                    // page receives the server's text either way. Transport
                                    // failures go to onFailure, which only logs and never calls
                                    // the page back.
                                    String result = (response.isSuccessful() ? response.body() : response.errorBody()).string();
                                    callJavascript(callback,toJsonLiteral(result));

                                    Log.i("xlyh",result);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> responseBodyCall, Throwable t) {
                                Log.i("xlyh",t.getLocalizedMessage());
                            }
                        });
                    }

                }
                // Both stop branches end here, which also ends a timer loop that is still running
                // and returns duration to 0 for the next recording.
                recording = false;
                resetRecordingState();
            } else if (action.equals("startPlayingAudio")) {
                Log.i("xxx","startPlayingAudio>>>"+arg1);

                //如果正在播放先暂停掉,再播放新的
                AudioPlayer.pause();
                AudioPlayer.play(activity, arg1, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releasing on completion means the next play builds a new player.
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
    public void execute(final String action, final String arg1, final String arg2, final String callback){
        // Bridge calls arrive on a background thread, so the action is moved to the UI thread
        // before it touches the recorder, the player or the WebView.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleAudioAction(action,arg1,arg2,callback);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 5: {//录音
                // Code 5 matches the recording permission request. A denied or empty result only
                // shows a toast to enable recording permission.
                boolean b = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (grantResults.length <= 0 || !b) {
                    Toast.makeText(activity, "请开启应用录音权限", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
