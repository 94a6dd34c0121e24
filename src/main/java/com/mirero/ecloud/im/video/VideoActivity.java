/*
 * Records a video while the shoot label is held down and returns the recorded file's path to the
 * caller in the "videopath" extra. The cancel button instead opens VideoInfoListActivity to pick
 * an existing video, and that screen's "paths" extra is handed back under the same key. A press
 * starts MovieRecorderView.record and repeats a hint toast every second. Sliding well above the
 * label deletes the file and stops recording. A release either finishes through the handler or
 * deletes a recording that is too short. isFinish is cleared in onSaveInstanceState and set again
 * in onResume, and it blocks finishing and Back in between.
 */
package com.mirero.ecloud.im.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;

import java.io.File;

public class VideoActivity extends BaseActivity {

	public static final String TAG = "VideoActivity";

	/**
	 * Request code for the video picker; onActivityResult accepts only this code.
	 */
	protected static final int REPLY = 0;

	private MovieRecorderView mRecorderView;
	private int screenHeight;
	private TextView mShootTv;
	private Button mPositive, mCancel;
	private Handler mHandler;
	private String videopath = "";
	/**
	 * True while the activity is resumed; false from onSaveInstanceState until the next onResume,
	 * when finishActivity and Back do nothing.
	 */
	private boolean isFinish = true;
	private ImageView video_back_view;
	private boolean isPlaying = false;
	private Toast toast_press;
	private float downY ;
	private String videoFilePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_video_item);
		videoFilePath = this.getIntent().getStringExtra("videosFilePath");

		mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mHandler = new Handler();
		screenHeight = dm.heightPixels;
		// 录制点击
		mShootTv = (TextView) findViewById(R.id.shoot_text);
		mShootTv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					toast_press = Toast.makeText(ECloudApp.i(),
							R.string.towards_remove_cancel, Toast.LENGTH_LONG);
					toast_press
							.setGravity(Gravity.CENTER, 0, 200);
					showUntilCancel();
					// Both an ending recording and a long enough release post message 1, so
					// finishing always runs on the main-thread handler below.
					mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {

						@Override
						public void onRecordFinish() {
							handler.sendEmptyMessage(1);
						}
					}, videoFilePath);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {// 手指上移超出范围时取消录制
					// getY is relative to the label's top edge, so -30 means the finger is more
					// than 30 pixels above the label.
					if (event.getY() < -30) {
						toast_press.setText(R.string.undo_cancel);
						toast_press.setDuration(1000);
						showUntilCancel();
						// Deleting the file here means the later ACTION_UP finds no file and
						// neither finishes nor shows the too-short toast.
						if (mRecorderView.getRecordFile() != null) {
							File f = new File(mRecorderView.getRecordFile());
							f.delete();
						}
						mRecorderView.stop();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (toast_press != null) {
						toast_press.cancel();
						toast_press = null;
					}
					// Example: a time count of 2 or more posts message 1 and returns the file. A
					// count of 0 or 1 deletes the file, stops recording and shows the too-short
					// toast.
					if (mRecorderView.getRecordFile() != null && new File(mRecorderView.getRecordFile()).exists()) {

						if (mRecorderView.getTimeCount() > 1)
							handler.sendEmptyMessage(1);
						else {
							if (mRecorderView.getRecordFile() != null) {
								File f = new File(mRecorderView
										.getRecordFile());
								f.delete();
							}
							mRecorderView.stop();
							Toast toast = Toast.makeText(ECloudApp.i(),
									R.string.recording_time_is_too_short,
									Toast.LENGTH_SHORT);
							toast.setGravity(
									Gravity.BOTTOM
											| Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
						}
					}
				}

				return false;
			}

		});
		mCancel = (Button) findViewById(R.id.cancel_button);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoActivity.this, VideoInfoListActivity.class);
				startActivityForResult(intent, REPLY);
			}
		});

	}

	/**
	 * Re-shows the toast every 1000 ms so it stays up for as long as the finger is down. Setting
	 * toast_press to null, on release or in finishActivity, ends the loop at its next tick.
	 */
	private void showUntilCancel() {
		if (toast_press != null) {
			toast_press.show();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showUntilCancel();
				}
			}, 1000);
		}
	}

	/**
	 * Created on the main thread during construction, so messages sent from the recorder callback
	 * are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Asks the media scanner to scan the recorded file before returning the path.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.parse("file://"
										+ mRecorderView.getRecordFile())));
				finishActivity();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Recording is stopped once the activity starts saving its state, and finishing is held
		// off until it resumes.
		isFinish = false;
		mRecorderView.stop();
	}

	@Override
	public void onPause() {
		super.onPause();
		isPlaying = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 结束Activity
	 */
	private void finishActivity() {
		// The request is ignored unless isFinish is true.
		if (isFinish) {
			// 录制完成
			if (toast_press != null) {
				toast_press.cancel();
				toast_press = null;
			}
			mRecorderView.stop();
			// The path is read after stop, so the returned file refers to the finished recording.
			videopath = mRecorderView.getRecordFile();
			Intent intent = new Intent();
			intent.putExtra("videopath", videopath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled picker leaves this screen open. If nothing was ticked, "paths" can be null
		// and is still returned as "videopath".
		if (resultCode == RESULT_OK && requestCode == REPLY) {
			mRecorderView.stop();
			String paths = intent.getStringExtra("paths");
			Intent resultIntent = new Intent();
			resultIntent.putExtra("videopath", paths);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while isFinish is false.
		if (isFinish) {
			finish();
		}
	}

	/**
	 * 录制完成回调接口
	 */
	public interface OnShootCompletionListener {
		public void OnShootSuccess(String path, int second);

		public void OnShootFailure();
	}

}
