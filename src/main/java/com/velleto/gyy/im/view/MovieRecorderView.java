/*
 * SurfaceView that shows the camera preview and records video from it. The camera lives in a
 * static field shared by all instances. surfaceCreated opens the camera if needed and starts the
 * preview; surfaceDestroyed and freeCameraResource release it. record unlocks the camera and hands
 * it to a new MediaRecorder that writes an MP4 under the app's video folder. stop ends the
 * recorder and locks the camera back, so stop has to come before the camera is freed.
 */
package com.velleto.gyy.im.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velleto.gyy.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 录制视频的预览画面：打开后置摄像头预览，record开始录到xlyh/video下的mp4，stop结束；
 * 摄像头为静态的，离开录制页面后用freeCameraResource释放
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Static so that freeCameraResource works without a view instance; null means no camera is
	 * open.
	 */
	private static Camera camera;
	private MediaRecorder mediaRecorder;
	private File recordFile;

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			openCamera();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		freeCameraResource();
	}

	private static void openCamera() {
		if (camera == null) {
			camera = Camera.open();
			// Turns the preview 90 degrees for portrait display; the recorder's orientation hint
			// below matches it.
			camera.setDisplayOrientation(90);
		}
	}

	public void record() throws IOException {
		File dir = new File(FileUtils.baseDir + "video/");
		dir.mkdirs();
		recordFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
		openCamera();
		// The camera must be unlocked before MediaRecorder can use it; stop locks it again.
		camera.unlock();
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(camera);
		mediaRecorder.setPreviewDisplay(getHolder().getSurface());
		// MediaRecorder needs this order: sources, then output format, then size, bit rate and
		// encoders, then output file, then prepare and start.
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setVideoSize(640, 480);
		// 1024 * 1024 is 1,048,576 bits per second.
		mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
		mediaRecorder.setOrientationHint(90);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
		mediaRecorder.prepare();
		mediaRecorder.start();
	}

	public void stop() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
			camera.lock();
		}
	}

	public File getRecordFile() {
		return recordFile;
	}

	public static void freeCameraResource() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
