/*
 * One button toggles recording, with the recording flag as the only state. A failed start calls
 * stop to release the recorder and leaves the flag false, so the next tap tries again. onPause
 * stops a recording in progress and resets the button; no result is set on that path, only on a
 * stopping tap.
 */
package com.velleto.gyy.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velleto.gyy.R;
import com.velleto.gyy.im.tools.ShowToast;
import com.velleto.gyy.im.view.MovieRecorderView;

import java.io.IOException;

/**
 * 录制视频：点击开始，再点击结束，把视频路径（"path"）以RESULT_OK返回
 */
public class VideoActivity extends Activity {

	private MovieRecorderView recorderView;
	private Button recordBtn;
	private boolean recording;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		recorderView = findViewById(R.id.movie_recorder);
		recordBtn = findViewById(R.id.record_btn);
		recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!recording) {
					try {
						recorderView.record();
						recording = true;
						recordBtn.setText("停止录制");
					} catch (IOException | RuntimeException e) {
						// Also reached when the failure happens after recording began, so the view
						// is stopped before the user is told.
						recorderView.stop();
						ShowToast.showToast(VideoActivity.this, "无法录制视频，请检查摄像头和录音权限");
					}
				} else {
					recorderView.stop();
					recording = false;
					Intent data = new Intent();
					// The file path is read after stop, so the caller receives the finished
					// recording.
					data.putExtra("path", recorderView.getRecordFile().getAbsolutePath());
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		if (recording) {
			recorderView.stop();
			recording = false;
			recordBtn.setText("开始录制");
		}
		super.onPause();
	}
}
