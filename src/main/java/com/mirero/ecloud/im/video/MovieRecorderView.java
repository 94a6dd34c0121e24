/*
 * Shows a camera preview SurfaceView with a horizontal progress bar at the bottom, and records
 * MPEG-4 video with microphone audio into a new timestamped file. The camera opens when the
 * surface is created and closes when the surface is destroyed or the view is detached; record
 * opens it too if needed. Once recording starts, a main-thread Runnable counts seconds and
 * advances the bar. After MAX_SECONDS it stops and notifies the listener. The recording flag ties
 * tick, stop and record together: ticks do nothing once it is false, and record is ignored while
 * it is true.
 */
package com.mirero.ecloud.im.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.io.IOException;

/**
 * 录像控件：相机预览和录制进度条。record 开始录到一个新文件，录满 MAX_SECONDS 秒时自动停止并回调；
 * stop 可重复调用。getTimeCount 为已录的秒数，getRecordFile 为本次录像文件的路径。
 */
public class MovieRecorderView extends FrameLayout implements SurfaceHolder.Callback {

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	private static final String TAG = "MovieRecorderView";
	/** 最长录制秒数 */
	public static final int MAX_SECONDS = 10;

	private final SurfaceView surfaceView;
	private final ProgressBar progressBar;
	/**
	 * Bound to the main looper, so tick and its progress bar updates run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private Camera camera;
	private MediaRecorder mediaRecorder;
	private File recordFile;
	private int timeCount;
	private boolean recording;
	private OnRecordFinishListener finishListener;

	/**
	 * Runs once a second while recording. With MAX_SECONDS at 10, the tenth run sets progress 10,
	 * stops, and calls the listener if one was given.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// A run that was already queued when stop cleared the flag exits here.
			if (!recording) {
				return;
			}
			timeCount++;
			progressBar.setProgress(timeCount);
			if (timeCount >= MAX_SECONDS) {
				stop();
				if (finishListener != null) {
					finishListener.onRecordFinish();
				}
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceView = new SurfaceView(context);
		addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Progress counts whole seconds, so the bar is full at MAX_SECONDS.
		progressBar.setMax(MAX_SECONDS);
		addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
		releaseCamera();
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		releaseCamera();
		super.onDetachedFromWindow();
	}

	private void openCamera() {
		// Already open: keep the same camera, so its preview and lock state are not reset.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// The preview is turned 90 degrees; setOrientationHint in record uses the same angle
			// for the saved file.
			camera.setDisplayOrientation(90);
			// The preview display is attached only when the surface is valid; otherwise the
			// preview starts without a display.
			if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
				camera.setPreviewDisplay(surfaceView.getHolder());
			}
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "open camera failed", e);
			// A failed open leaves camera null, and record then configures the recorder without
			// setCamera.
			releaseCamera();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 开始录像到 videoFilePath 目录（为 null 时用 IM 目录下的 video）中的新文件。
	 */
	public void record(OnRecordFinishListener listener, String videoFilePath) {
		if (recording) {
			return;
		}
		finishListener = listener;
		// A null path falls back to the video folder under FileHelper.ecloud_root. The result of
		// mkdirs is not checked, so a failure surfaces when createNewFile throws.
		File dir = new File(videoFilePath == null ? FileHelper.ecloud_root + "video" : videoFilePath);
		dir.mkdirs();
		// The name comes from the current millisecond, for example VID_<millis>.mp4, so each call
		// makes a new file.
		recordFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
		timeCount = 0;
		progressBar.setProgress(0);
		openCamera();
		mediaRecorder = new MediaRecorder();
		try {
			recordFile.createNewFile();
			// The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
			// it again.
			if (camera != null) {
				camera.unlock();
				mediaRecorder.setCamera(camera);
			}
			// MediaRecorder needs this order: sources, then output format, then encoders, size and
			// bit rate, then output file and preview, then prepare and start.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setVideoSize(640, 480);
			mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			mediaRecorder.setOrientationHint(90);
			mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
			if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
				mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			}
			mediaRecorder.prepare();
			mediaRecorder.start();
			// Set only after start succeeds, so a failed setup never schedules the tick.
			recording = true;
			handler.postDelayed(tick, 1000);
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "record failed", e);
			releaseRecorder();
		}
	}

	/** 停止录像；没有在录时什么也不做 */
	public void stop() {
		// Callbacks are removed before the flag check, so a pending tick is cleared even when not
		// recording.
		handler.removeCallbacks(tick);
		if (!recording) {
			return;
		}
		// Cleared before stopping the recorder, so a tick that runs in between sees false and
		// returns.
		recording = false;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有有效数据
			Log.w(TAG, "stop without data", e);
		}
		releaseRecorder();
	}

	private void releaseRecorder() {
		if (mediaRecorder != null) {
			// reset returns the recorder to idle before release. Relocking the camera may throw,
			// and that failure is only logged.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null) {
			try {
				camera.lock();
			} catch (RuntimeException e) {
				Log.w(TAG, "camera lock", e);
			}
		}
	}

	/**
	 * Whole seconds counted by tick; record resets it to 0.
	 */
	public int getTimeCount() {
		return timeCount;
	}

	/** 本次录像文件；还没录过时为 null */
	public String getRecordFile() {
		return recordFile == null ? null : recordFile.getAbsolutePath();
	}
}
