/*
 * Plays the video whose path comes in the "video" intent extra and lets the user leave it in three
 * ways. A touch anywhere on the screen or cancel_click finishes without setting a result, while
 * send_click sets RESULT_OK. Each of the three exits stops playback before finishing.
 */
package com.mirero.ecloud.im.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mirero.ecloud.R;

public class ChatVideoSendDialog extends Activity {
	private VideoView videoPreview;
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.im_chat_sendvid_dialog);
		videoPreview = (VideoView) findViewById(R.id.videoPreview);
		videoPath = this.getIntent().getStringExtra("video");
		showVideo();
	}

	/**
	 * 播放预览视频，控制条不可见
	 */
	private void showVideo() {
		MediaController mc = new MediaController(this);
		// The controller is attached but kept invisible, so the preview plays without visible
		// playback controls.
		mc.setVisibility(View.INVISIBLE);
		mc.setAnchorView(videoPreview);
		videoPreview.setMediaController(mc);
		videoPreview.setVideoPath(videoPath);
		videoPreview.start();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (videoPreview != null) {
			videoPreview.stopPlayback();
		}
		finish();

		// Consuming the touch means the first touch ends the dialog.
		return true;
	}

	/**
	 * 取消点击
	 */
	public void cancel_click(View view) {
		if (videoPreview != null) {
			videoPreview.stopPlayback();
		}
		finish();
	}

	/**
	 * 发送
	 */
	public void send_click(View view) {
		if (videoPreview != null) {
			videoPreview.stopPlayback();
		}
		// No data intent is attached, so the caller must already hold the video path it passed in.
		setResult(Activity.RESULT_OK);
		finish();
	}
}
