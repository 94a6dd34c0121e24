/*
 * Plays the file named by the "videosrcpath" extra in a TextureVideoView, choosing the landscape
 * or portrait layout by the current orientation. The listener starts playback in onVideoPrepared
 * and sets the source again in onVideoEnd. Tapping the video while it plays closes the screen;
 * tapping it otherwise hides the play icon and sets the source again. A receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS stores a Home press as "isHomeState" in shared preferences, and
 * onRestart reads and clears that flag. onPause pauses playback and shows the play icon.
 */
package com.mirero.ecloud.im.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;

public class VideoPlayerActivity extends Activity implements android.view.View.OnClickListener {
	private TextureVideoView mPlayerView;
	MediaController mediaController;

	ImageView video_back_view;
	String playerFilePath = null;
	private ImageView ivVideoPlayerIcon;
	HomeKeyEventBroadCastReceiver receiver;
	private SharedPreferences mPrefs;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The preferences file is named by the packagename string resource, and the Home flag is
		// kept there.
		mPrefs = this.getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), MODE_PRIVATE);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setContentView(R.layout.movie_player_view_land);
			// Only the landscape layout has a back view, so in portrait video_back_view stays null
			// and onClick checks for that.
			video_back_view = (ImageView) findViewById(R.id.video_back_view);
			video_back_view.setOnClickListener(this);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.setContentView(R.layout.movie_player_view);
		}
		playerFilePath = this.getIntent().getStringExtra("videosrcpath");
		mPlayerView = (TextureVideoView) findViewById(R.id.movieplayerView);
		ivVideoPlayerIcon = (ImageView)findViewById(R.id.ivVideoPlayerIcon);
		mPlayerView.setDataSource(playerFilePath);
		mPlayerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPlayerView.isPlaying()){
					finish();
				}else{
					ivVideoPlayerIcon.setVisibility(View.GONE);
					mPlayerView.setDataSource(playerFilePath);
				}
			}
		});
		mPlayerView.setListener(new TextureVideoView.MediaPlayerListener() {
			
			@Override
			public void onVideoPrepared() {
				mPlayerView.play();
			}
			
			@Override
			public void onVideoEnd() {
				mPlayerView.setDataSource(playerFilePath);
			}
		});
		
		//注册Home键广播接收者
		receiver = new HomeKeyEventBroadCastReceiver();   
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	@Override
	protected void onRestart() {
		// After a Home press this hides the play icon that onPause showed. The flag is reset on
		// every restart.
		if (mPlayerView != null && mPrefs.getBoolean("isHomeState", false)) {// 按Home键后返回时隐藏播放图标
			ivVideoPlayerIcon.setVisibility(View.GONE);
		}
		mPrefs.edit().putBoolean("isHomeState", false).commit();
		super.onRestart();
	}

	@Override
	protected void onPause() {
		if (mPlayerView != null && mPlayerView.isPlaying()) {
			mPlayerView.pause();
			ivVideoPlayerIcon.setVisibility(View.VISIBLE);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mPlayerView != null) {
			mPlayerView.stop();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		// Removing the flag keeps a stale Home press from affecting the next time the player
		// opens.
		mPrefs.edit().remove("isHomeState").commit();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	public void onClick(View v) {
		if (video_back_view != null) {
			if (v == video_back_view) {
				this.onBackPressed();
			}
		}
	}
	/**
	 * Inner, non-static class, so it writes to the enclosing activity's mPrefs.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver { 
		static final String SYSTEM_REASON = "reason";
	    static final String SYSTEM_HOME_KEY = "homekey";
	    static final String SYSTEM_RECENT_APPS = "recentapps";
	    @Override 
	    public void onReceive(Context context, Intent intent) { 
	        String action = intent.getAction(); 
	        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) { 
	            String reason = intent.getStringExtra(SYSTEM_REASON);
	            // Only the "homekey" reason sets the flag; other reasons and a missing reason are
	            // ignored.
	            if (reason != null) { 
	            	if (reason.equals(SYSTEM_HOME_KEY)) { // 短按Home键 
	            		mPrefs.edit().putBoolean("isHomeState", true).commit();
	            	}
	            } 
	        } 
	    } 
	}
}
