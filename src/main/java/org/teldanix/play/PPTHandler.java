/*
 * Turns numbered messages into work on the player activity, on the thread whose looper this
 * handler was created on. Depending on the code, it shows a toast, seeks the video, syncs the
 * slide and subtitle with playback, updates the download bar and speed, builds the course list and
 * starts the video, records study time, or shows the plugin dialog. Codes 4 and 9 do nothing. The
 * activity is held only weakly, so a queued message does not keep a closed activity alive.
 */
package org.teldanix.play;

import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.MediaController;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import org.teldanix.play.adapter.LevelListAdapter;

class PPTHandler extends Handler {

	private final WeakReference mActivity;

	PPTHandler(SwfActivity activity) {
		mActivity = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		SwfActivity activity = (SwfActivity) mActivity.get();
		// If the activity has already been collected, the message is dropped.
		if (activity != null) {
			super.handleMessage(msg);
			/**
			 * 自定义消息 1：缩略图下载完成提示 2：根据时间进行进度跳转 3：根据进度切换swf或者加载测试题页面 4：没有使用
			 * 5：下载进度展示和下载速度展示 6:展示课程目录并开始播放视频 7:根据参数提示不同消息 8:记录学习时间并弹出下一节提示 9:没有使用
			 * 10:提示欢迎学员 20:提示flash插件下载
			 */
			if (msg.what == 1) {
				Toast.makeText(activity, "缩略图下载完成", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				// arg1 is in seconds and VideoView.seekTo takes milliseconds: for example, 42
				// becomes 42000.
				activity.vv.seekTo(msg.arg1 * 1000);
			} else if (msg.what == 3) {
				// While isChanging is set, the slide, quiz index and subtitle are left as they
				// are.
				if (!activity.isChanging) {
					activity.updateWeb();
					activity.updateEIndex();
					activity.showSRT();
				}
			} else if (msg.what == 4) {
			} else if (msg.what == 5) {
				activity.bar.setProgress(msg.arg1);
				activity.percent.setText(msg.arg1 + "%");
				DecimalFormat df = new DecimalFormat("######0.0");
				String speedStr = "";
				// arg2 is a speed in KB per second. Above 1000 it is shown in MB with one decimal,
				// so 2500 becomes "2.5 MBps" and 800 becomes "800.0 KBps".
				if (msg.arg2 > 1000) {
					speedStr = df.format(msg.arg2 / 1000.0) + " MBps";
				} else {
					speedStr = df.format(msg.arg2) + " KBps";
				}
				activity.speed.setText(speedStr);
				// At 100 percent the speed text is reset and task2 is cancelled, so no further
				// progress updates are expected.
				if (msg.arg1 >= 100) {
					activity.speed.setText("0.0KBps");
					activity.task2.cancel();
				}
			} else if (msg.what == 6) {
				activity.ladapter = new LevelListAdapter(activity,
						activity.group, activity.child);
				activity.elv.setAdapter(activity.ladapter);
				if (!activity.group.isEmpty()) {
					activity.elv.expandGroup(0);
				}
				activity.titleTv.setTextColor(Color.WHITE);
				activity.vv.setVideoURI(Uri.parse(activity.videoPath));
				activity.vv.setMediaController(new MediaController(activity));
				activity.vv.requestFocus();
				activity.vv.postInvalidateDelayed(100);
				activity.vv.start();
				// downloadPic runs off the UI thread. Looper.prepare first gives that worker
				// thread a looper of its own.
				Thread thread = new Thread() {
					public void run() {
						Looper.prepare();
						activity.downloadPic();
					}
				};
				thread.start();
			} else if (msg.what == 7) {
				String str = (String) msg.obj;
				Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
			} else if (msg.what == 8) {
				// isShow makes the study-time record and the next-lecture dialog happen only once.
				if (!activity.isShow) {
					activity.isShow = true;
					activity.next = true;
					activity.recordTime = System.currentTimeMillis()
							- activity.startTime;
					if (activity.clecture != null) {
						activity.addStudyTime(activity.recordTime);
					}
					activity.NextDialog();
				}
			} else if (msg.what == 9) {
			} else if (msg.what == 10) {
				Toast.makeText(activity,
						"欢迎" + activity.nick + "学习课程", Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 20) {
				activity.swfDialog();
			}
		}
	}
}
