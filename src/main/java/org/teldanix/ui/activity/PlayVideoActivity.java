/*
 * Plays one video, whose path arrives as the "videoPath" intent extra, in a full-screen video view
 * with a media controller. A spinner dialog opens in onCreate and stays up until the player
 * reports that it is prepared or that it has failed. On failure, an alert turns the error codes
 * into a message, and confirming it closes the activity. Reaching the end of the video only shows
 * a toast.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

import com.jalnorio.cupzx.R;

import org.teldanix.ui.view.FullScreenVideoView;
import org.teldanix.utils.WtToast;

public class PlayVideoActivity extends Activity implements MediaPlayer.OnPreparedListener {
	private String videoPath;
	private FullScreenVideoView vv;
	ProgressDialog preDialog;

	/**
	 * Compared against the extra argument of onError; it matches the platform's MediaPlayer
	 * unsupported-format error code.
	 */
	final int MEDIA_ERROR_UNSUPPORTED = -1010;

	/**
	 * Shows an alert titled with msg, and its only button finishes the activity; nothing is shown
	 * once the activity is already finishing.
	 */
	final void ExitDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(PlayVideoActivity.this);
		builder.setTitle(msg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		if (!isFinishing())
			builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playvideo);

		preDialog = new ProgressDialog(this);
		preDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		preDialog.setTitle("正在加载视频");
		preDialog.setMessage("请您稍候...");
		preDialog.setIndeterminate(false);// 设置进度条是否为不明确
		preDialog.setCanceledOnTouchOutside(false);
		preDialog.show();

		Intent intent = getIntent();
		if (intent != null) {
			videoPath = intent.getExtras().getString("videoPath");

		}
		
		vv = (FullScreenVideoView) findViewById(R.id.video);
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				WtToast.show(PlayVideoActivity.this, "播放完了");
			}

		});
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The spinner is dismissed here as well, since a failing source may never reach
				// onPrepared.
				if (preDialog != null && preDialog.isShowing()) {
					preDialog.dismiss();
				}
				String msg;
				switch (what) {
				case 100:
					msg = "视频服务已关闭";
					break;
				case 200:
					msg = "视频文件错误";
					break;
				default:
					// Only when what is neither 100 nor 200 does extra decide: -1010 gives the
					// unsupported-format message, and any other value gives the
					// not-enough-downloaded message.
					if (extra == MEDIA_ERROR_UNSUPPORTED) {
						msg = "不支持的视频格式";
					} else {
						msg = "尚未下载到足够播放,请重试";
					}
				}

				ExitDialog("无法播放视频, " + msg);
				// Returning true reports the error to the player as handled.
				return true;
			}

		});
		vv.setOnPreparedListener(this);

		vv.setVideoURI(Uri.parse(videoPath));
		vv.setMediaController(new MediaController(this));
		vv.requestFocus();
		vv.postInvalidateDelayed(100);
		vv.start();

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (preDialog != null && preDialog.isShowing()) {
			preDialog.dismiss();
		}

	}

}
