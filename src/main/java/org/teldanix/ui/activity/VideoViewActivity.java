/*
 * Plays the video whose URI string arrives in the "video" extra, using a VideoView with a
 * MediaController, and logs timestamps through GloableParameters.logTime when the URI is set and
 * when the player is prepared.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jalnorio.cupzx.R;

public class VideoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoview);
		VideoView videoView = (VideoView) this.findViewById(R.id.video);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				GloableParameters.logTime("onPrepared");
			}
		});
		// The extras and the "video" key must be present; start is called right away, and playback
		// begins once preparation finishes.
		videoView.setVideoURI(Uri.parse(this.getIntent().getExtras()
				.getString("video")));
		GloableParameters.logTime("setVideoURI");
		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();
		videoView.start();
	}

}
