/*
 * Plays the video URI passed in the "video" extra with playback controls, and closes when playback
 * completes. The position is saved on pause and restored on resume.
 */
package com.velleto.gyy.im.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.velleto.gyy.R;

/**
 * 点击播放视频页面
 */
public class MediaVideoActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private VideoView video ;
	private Uri uri;
	private MediaController mMediaController;
	/**
	 * -1 means no position is saved.
	 */
	private int mPostitionWhenPaused = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediavideo);
		video = findViewById(R.id.video);
		String uris = this.getIntent().getStringExtra("video");
		uri = Uri.parse(uris);
		mMediaController = new MediaController(MediaVideoActivity.this);
		video.setMediaController(mMediaController);
		video.setOnCompletionListener(this);
		video.setOnErrorListener(this);
	}
	boolean fullscreen = false;
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false leaves the error unhandled here, so the framework's default error
		// handling applies.
		return false;
	}
	@Override
    public void onStart() {
        // onStart always reloads the URI and starts from the beginning; onResume, which runs
        // afterward, then seeks to any saved position.
        video.setVideoURI(uri);
        video.start();
        super.onStart();
    }
    @Override
    public void onPause() {
        // The position must be read before stopPlayback releases the player.
        mPostitionWhenPaused = video.getCurrentPosition();
        video.stopPlayback();
        super.onPause();
    }
    @Override
    public void onResume() {
        if (mPostitionWhenPaused >= 0) {
            video.seekTo(mPostitionWhenPaused);
            mPostitionWhenPaused = -1;
        }
        super.onResume();
    }
}
