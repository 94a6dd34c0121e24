/*
 * Plays one file through a MediaPlayer that draws to a Surface built from this view's
 * SurfaceTexture. The player and the surface have separate lifetimes: whichever appears second
 * attaches the other, and the surface is detached when the texture is destroyed. The prepared flag
 * gates play, pause, stop and isPlaying, because those MediaPlayer calls are valid only after the
 * asynchronous preparation finishes.
 */
package com.mirero.ecloud.im.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * 在 TextureView 上播放一个视频文件。setDataSource 重新装入文件并异步准备，准备好时回调 onVideoPrepared，
 * 播完时回调 onVideoEnd；画面在纹理可用后接上。
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	public interface MediaPlayerListener {
		void onVideoPrepared();

		void onVideoEnd();
	}

	private static final String TAG = "TextureVideoView";

	private MediaPlayer mediaPlayer;
	private Surface surface;
	private MediaPlayerListener listener;
	/**
	 * True from onPrepared until the next release; each new data source resets it.
	 */
	private boolean prepared;

	public TextureVideoView(Context context) {
		this(context, null);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setListener(MediaPlayerListener listener) {
		this.listener = listener;
	}

	/** 装入文件并开始异步准备；读不了时记下日志，不播放 */
	public void setDataSource(String path) {
		// Any earlier player is released first, so at most one exists at a time.
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (listener != null) {
					listener.onVideoPrepared();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (listener != null) {
					listener.onVideoEnd();
				}
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			// If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
			// later.
			if (surface != null) {
				mediaPlayer.setSurface(surface);
			}
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + path, e);
			release();
		}
	}

	public void play() {
		if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void stop() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.stop();
		}
		// stop always ends with release, so setDataSource must be called again before the next
		// play.
		release();
	}

	public boolean isPlaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	private void release() {
		prepared = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		surface = new Surface(texture);
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(null);
		}
		// Returning true tells TextureView that it may release the SurfaceTexture itself.
		surface.release();
		surface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}
}
