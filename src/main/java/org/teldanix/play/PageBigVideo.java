/*
 * Plays the video of the selected lecture from a path derived from its index.htm. Study time is
 * tracked without the paused spans and stored in the lecture's ImsItem when the user presses back.
 * A timer posts download progress every second; when the watermark flag is set, it also posts a
 * welcome toast every 30 seconds. Both reach the UI through a handler that holds the activity only
 * weakly. A connectivity receiver is registered in onResume and unregistered in onPause.
 */
package org.teldanix.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.TorStat;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.teldanix.application.CrashApplication;
import org.teldanix.play.item.ImsItem;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.play.view.CustomVideoView;
import org.teldanix.ui.view.FullScreenVideoView;
import org.teldanix.utils.Course;
import org.teldanix.utils.WtLog;

public class PageBigVideo extends BaseActivity implements
		MediaPlayer.OnPreparedListener {
	private FullScreenVideoView videoView;
	private ImsItem clecture;
	private String videoPath;
	/**
	 * Fraction of the video length that marks completion. For example, a videoLen of 600000 with
	 * part 0.8 gives a threshold of 480000.
	 */
	private double part;
	/**
	 * Resume position in seconds, parsed from the lecture location; onPrepared seeks to mark *
	 * 1000 ms.
	 */
	private int mark;
	long startTime;
	/**
	 * Time when the current pause began, or 0 while playing; pauseTotal sums the finished pauses.
	 */
	long pause;
	long pauseTotal;
	/**
	 * Set in onPrepared; back records study time only after the video was prepared.
	 */
	private boolean started;
	private long videoLen;
	String torName;
	ProgressBar bar;
	ProgressDialog m_pDialog;
	TextView speed, percent;
	Context context;
	Course course;
	private long stayTime = 0;
	/**
	 * Stays true until the progress timer is scheduled, so back cancels the timer only if it was
	 * scheduled.
	 */
	private boolean cancel = true;
	/**
	 * The extra code that onError reports as an unsupported format.
	 */
	final int MEDIA_ERROR_UNSUPPORTED = -1010;
	final void ExitDialog(String reason) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(reason);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				finish();
			}
		});
		// Skips showing the dialog when the activity is already closing.
		if (!isFinishing())
			builder.create().show();
	}

	protected void addStudyTime() {
		// Elapsed time is now minus startTime minus finished pauses minus any pause still running.
		// With start at 0 s, pauseTotal 20 s and a pause begun 10 s ago, at 100 s this adds 70 s.
		long add = System.currentTimeMillis() - startTime - pauseTotal
				- (pause != 0 ? System.currentTimeMillis() - pause : 0);
		if (add > 0) {
			Object[] obj = addStudyTime(add, clecture.total);
			clecture.total = obj[0].toString();
				Log.i("tag", clecture.sid + "'s total time add " + add / 1000);
			// Once "completed", the status is never lowered to "incomplete".
			if (!clecture.status.equals("completed")) {
				if ((Long) obj[1] >= videoLen * part) {
					clecture.status = "completed";
				} else {
					clecture.status = "incomplete";
				}
			}
			clecture.session = addStudyTime(add, clecture.session)[0].toString();
			clecture.uncommit = addStudyTime(add, clecture.uncommit)[0]
					.toString();
				Log.i("tag",clecture.sid +", " + clecture.sid);
			if (videoView.getCurrentPosition() > 0) {
				// Within 10 s of the end the location resets to "0" so the next open starts over.
				// With videoLen 300000, position 295000 stores "0" and position 120000 stores
				// "120".
				if ((int) videoLen - videoView.getCurrentPosition() < 10000) {
					clecture.location = "0";
				} else {
					clecture.location = ""
							+ videoView.getCurrentPosition() / 1000;
				}
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bigvideo);
		WtLog.e("Play", "进入到播放页面的事件BIG:"
				+ System.currentTimeMillis());
		context = this;
		course =((CrashApplication)((Activity) context).getApplication()).getCourse();
		if (GloableParameters.login == null) {
			GloableParameters.initLogin(this);
		}
		// Closes at once when there is no student id or no course.
		if (GloableParameters.login.studentId.isEmpty() || course == null) {
			finish();
			return;
		}
		Bundle extra = getIntent().getExtras();
		String path = extra.getString("url");
		part = extra.getDouble("part");
		torName = extra.getString("torName");
		
		// The video must sit beside index.htm: ".../lesson1/index.htm" becomes
		// ".../lesson1/video.mp4".
		if (path.contains("index.htm")) {
			videoPath = path.substring(0, path.indexOf("index.htm"))
					+ "video.mp4";
		} else {
			Toast.makeText(this, "课件类型判断有误，请稍后重试，或重新下载课件", Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		}
		Log.i("tag", "big video path " + videoPath);
		videoView = (FullScreenVideoView) findViewById(R.id.video);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				Toast.makeText(context, "播放完了", Toast.LENGTH_SHORT).show();
			}
		});

		videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
			@Override
			public void onPlay() {
				// Only the first play sets startTime; later plays resume timing.
				if (startTime == 0) {
					startTime = System.currentTimeMillis();
				}
				if (pause != 0) {
					// Turns the pause start time into the pause length before adding it to
					// pauseTotal.
					pause = System.currentTimeMillis() - pause;
					pauseTotal += pause;
					pause = 0;
				}
			}

			@Override
			public void onPause() {
				pause = System.currentTimeMillis();
			}

		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(final MediaPlayer mp, final int what, final int extra) {
				if(m_pDialog != null && m_pDialog.isShowing()){
					m_pDialog.dismiss();
				}
				String errReason = "";
				// 100 and 200 are MediaPlayer's server-died and not-valid-for-progressive-playback
				// codes.
				switch (what) {
				case 100:
					errReason = "视频服务已关闭";
					break;
				case 200:
					errReason = "视频文件错误";
					break;
				default:
					if (extra == MEDIA_ERROR_UNSUPPORTED) {
						errReason = "不支持的视频格式";
					}else {
						errReason = "尚未下载到足够播放,请重试";
					}
					break;
				}
				if (errReason != null && errReason.length() > 0) {
					ExitDialog("无法播放视频, " + errReason);
				}
				// Returning true marks the error handled, so the completion listener is not
				// called.
				return true;
			}
		});
		handler = new MyHandler(this);
		speed = (TextView) findViewById(R.id.speed);
		bar = (ProgressBar) findViewById(R.id.arrange_ProgressBar);
		percent = (TextView) findViewById(R.id.downloadpercent);
		percent.setTextColor(Color.WHITE);
		clecture = ImsAdapter.child;
		String loc = clecture.location;
		// An empty or unparsable location leaves mark at 0, so playback starts from the beginning.
		if (!loc.equals("")) {
			try {
				mark = Integer.parseInt(loc);
			} catch (Exception e) {
			}
		}
		videoView.setVideoURI(Uri.parse(videoPath));
		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();
		videoView.postInvalidateDelayed(100);
		videoView.start();
		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setTitle("正在加载视频");
		m_pDialog.setMessage("请您稍候...");
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCanceledOnTouchOutside(false);
		// Shown after start(); onPrepared or onError dismisses it.
		m_pDialog.show();
		cancel = false;
		// First run after 1 s, then every second.
		timer.schedule(task, 1000, 1000);
		boolean showWaterMark = false;
		try{
			showWaterMark = Boolean.parseBoolean(GloableParameters.login.site[0].isShowWaterMark);
		}catch (Exception e) {
		}
		if(showWaterMark){
			nick = GloableParameters.login.nick;
			int nnlen = nick.length();
			// A nick longer than 5 keeps four characters before the last one: "abcdefg" becomes
			// "cdef".
			if(nnlen > 5){
				nick = nick.substring(nnlen-5, nnlen-1);
			}
			timer.schedule(task2, 1000, 30000);
		}
		updataAccelerometer();
		// AUTOROTATTE 1 allows either landscape orientation from the sensor; any other value locks
		// to standard landscape.
		if(AUTOROTATTE == 1){
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Reacts only to the first back press, not to key repeats.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!cancel) {
				timer.cancel();
			}
			if (started) {
				addStudyTime();
				Handler handler = GloableParameters.myController.getHandler();
				if (handler != null) {
					// Sent to the controller's handler after the lecture fields have been updated.
					handler.sendEmptyMessage(312);
				}
			}
			if (stayTime > 0) {
				int useTime = (int) ((System.currentTimeMillis() - stayTime) / 1000);
				if (useTime > 0) {
					((CrashApplication) getApplication()).recordFile(useTime);
				}
			}
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PageBigVideo");
		MobclickAgent.onPause(this);
		// Clearing the field pairs each unregister with the fresh registration made in onResume.
		if(receiver != null){
			unregisterReceiver(receiver);
			receiver = null;
			WtLog.d("NetReceiver", "注销了广播");
		}
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	private Timer timer = new Timer();
	// 定时上报下载进度与速度
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			// Local courses always report 100 percent and zero speed.
			if(course.torname != null && course.torname.equals("local")){
				Message message = new Message();
				message.what = 5;
				message.arg1 = 100;
				message.arg2 = 0;
				handler.sendMessage(message);
				return;
			}
			final TorStat s = GloableParameters.myController.getTorrentState(torName);
			// No torrent state is shown as 0 percent.
			if(s == null){
				Message message = new Message();
				message.what = 5;
				message.arg1 = 0;
				message.arg2 = 0;
				handler.sendMessage(message);
			}else{
				Message message = new Message();
				message.what = 5;
				message.arg1 = (int)(s.percentDone * 100);
				message.arg2 = (int)s.speed;
				handler.sendMessage(message);
			}
		}
	};

	static class MyHandler extends Handler {
		/**
		 * The weak reference lets a finished activity be collected while messages are still
		 * queued; messages are dropped once it is gone.
		 */
		private final WeakReference mActivity;

		MyHandler(final PageBigVideo activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final PageBigVideo theActivity = (PageBigVideo) mActivity.get();
			if (theActivity != null) {
				super.handleMessage(msg);
				if (msg.what == 5) {
					theActivity.bar.setProgress(msg.arg1);
					theActivity.percent.setText(msg.arg1 + "%");
					DecimalFormat format = new DecimalFormat("######0.0");
					String txt = "";
					// Speeds above 1000 are shown in MBps: 2500 gives "2.5 MBps" and 850 gives
					// "850.0 KBps".
					if (msg.arg2 > 1000.0) {
						txt = format.format(msg.arg2 / 1000.0)
								+ " MBps";
					} else {
						txt = format.format(msg.arg2) + " KBps";
					}
					theActivity.speed.setText(txt);
					// At 100 percent the progress task stops; the timer keeps running task2.
					if(msg.arg1 >= 100){
						theActivity.speed.setText("0.0KBps");
						theActivity.task.cancel();
					}
				} else if (msg.what == 10) {
					Toast.makeText(theActivity, "欢迎" + theActivity.nick + "学习课程", Toast.LENGTH_LONG)
					.show();
				} else if (msg.what == 88) {
					// Stops ptimer, clears it and closes the screen.
					WtLog.d("NetReceiver", "\tTask is pause!");
					theActivity.ptimer.cancel();
					theActivity.ptimer = null;
					theActivity.finish();
				}
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		if(m_pDialog != null && m_pDialog.isShowing()){
			m_pDialog.dismiss();
		}
		// Duration in milliseconds, used as the completion base and for the near-end check in
		// addStudyTime.
		videoLen = videoView.getDuration();
		started = true;
		if (mark != 0) {
			videoView.seekTo(mark * 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PageBigVideo");
		MobclickAgent.onResume(this);
		WtLog.d("NetReceiver", "焦点  注册广播");
		// A new receiver is created on each resume because onPause discards the old one.
		receiver = new NetReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Login nick, shortened for the welcome toast.
	 */
	String nick = "";
	private TimerTask task2 = new TimerTask(){
		
		@Override
		public void run() {
			handler.sendEmptyMessage(10);
		}
		
	};
}
