/*
 * Plays one audio file whose path arrives in the KEY_FILE_PATH extra, using a play and a stop
 * button that swap visibility to show the playing state. Both buttons share myClickListener, which
 * routes by view id to playVoice or stopPlay. The completion listener brings back the play button
 * when the track ends, and onDestroy releases the player.
 */
package com.dordator.android.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.dordator.android.R;

public class HXAudioPlayerActivity extends BaseFragmentActivity {

	private ImageButton ib_play, ib_stop;
	MediaPlayer player;
	private String path;
	/**
	 * The key is the class name plus a suffix, so callers must use this constant to pass the path.
	 */
	public static final String KEY_FILE_PATH = "HXAudioPlayerActivity" + ".KEY_FILE_PATH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audioplayer);
		ib_play = (ImageButton) findViewById(R.id.ib_play);
		ib_stop = (ImageButton) findViewById(R.id.ib_stop);
		ib_play.setOnClickListener(myClickListener);
		ib_stop.setOnClickListener(myClickListener);
		setHeadBackBtn();

		path = this.getIntent().getStringExtra(KEY_FILE_PATH);

	}

	android.view.View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_play:
				playVoice();
				break;
			case R.id.ib_stop:
				stopPlay();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Creates a new MediaPlayer on each tap, after releasing the one of the tap before, and prepares
	 * it synchronously. Play and stop swap only after start succeeds. On any failure the error
	 * dialog shows and the buttons stay as they were.
	 */
	private void playVoice() {
		if (!TextUtils.isEmpty(path)) {
			try {
				if (player != null) {
					player.release();
				}
				player = new MediaPlayer();
				player.setDataSource(path);
				player.prepare();
				player.start();
				// The listener is set after start, but it still fires because completion comes
				// later, at the end of the track.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						ib_play.setVisibility(View.VISIBLE);
						ib_stop.setVisibility(View.GONE);
					}
				});
				ib_play.setVisibility(View.GONE);
				ib_stop.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
				showConfirmDialog(getString(R.string.text_tishi), getString(R.string.htmlview_no_openFile_msg2));
			}
		} else {
			showConfirmDialog(getString(R.string.htmlview_no_openFile_msg2));
		}
	}

	public void stopPlay() {
		// Stops only a player that is playing, but the buttons are reset in either case.
		if (player.isPlaying())
			player.stop();
		ib_play.setVisibility(View.VISIBLE);
		ib_stop.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// player stays null until the first successful play tap creates it.
		if (player != null) {
			player.release();
		}
	}
}
