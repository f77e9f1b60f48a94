/*
 * Shared base for the player screens. addStudyTime takes elapsed play time, strips pause time held
 * in pstart and plong, and writes the accumulated time, status and resume point back into
 * clecture, reading part and videoLen to decide completion. When handler is set, the seek bar
 * sends it message 5 on release and NetReceiver sends it 88 after its countdown. The floating
 * landscape window size is computed once in onCreate.
 */
package org.teldanix.play;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.SeekBar;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.teldanix.application.CrashApplication;
import org.teldanix.play.item.ImsItem;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtToast;

/**
 * 播放界面基类：当前课件节点、学习时间累计、网络变化监听
 */
public abstract class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	protected Handler handler;
	/** 当前章节(ImsAdapter.parent)与当前课件(ImsAdapter.child) */
	protected ImsItem lecture, clecture;
	protected boolean isSingle;
	/** 完成度，学习时间达到 videoLen*part 即完成 */
	protected double part;
	protected long videoLen;
	/** 1 系统开启了自动旋转 */
	protected int AUTOROTATTE;
	/** 横屏时浮动视频框的宽高：长边的1/3，4:3 */
	protected int landW, landH;
	/** 非wifi网络时延时退出播放的计时器，消息88 */
	protected Timer ptimer;
	protected BroadcastReceiver receiver;
	/** 暂停开始时间与累计暂停时长 */
	protected long pstart, plong;
	protected final ErrorRecorder recorder = new ErrorRecorder();

	/**
	 * 网络变为非wifi且不允许3G下载时，3秒后发消息88结束播放
	 */
	public class NetReceiver extends BroadcastReceiver {
		private Context activity;

		public NetReceiver() {
		}

		public NetReceiver(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Returns early when mobile data is allowed, when the network type is anything but 2,
			// or when a timer is already pending, so one network change starts at most one
			// countdown.
			if (CrashApplication.allow3G || SendData.getNNetType(context) != 2 || ptimer != null) {
				return;
			}
			WtToast.show(activity != null ? activity : context, "非wifi网络不允许下载,可在设置中开启!");
			ptimer = new Timer();
			ptimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (handler != null) {
						handler.sendEmptyMessage(88);
					}
				}
			}, 3000);
		}
	}

	/**
	 * 进度条以毫秒计，拖动结束后发消息5跳转
	 */
	public class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (handler != null) {
				// Sends one seek on release rather than one per drag step; arg1 carries the
				// position in milliseconds.
				handler.obtainMessage(5, seekBar.getProgress(), 0).sendToTarget();
			}
		}
	}

	/**
	 * 同一错误只记一次日志
	 */
	protected static class ErrorRecorder {
		private final Set<String> seen = new HashSet<String>();

		public void appendOnceError(Throwable t) {
			// Keyed by message text; errors with a null message all share the key "null" and so
			// log only once together.
			if (seen.add(String.valueOf(t.getMessage()))) {
				Log.e(TAG, "play error", t);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		landW = Math.max(dm.widthPixels, dm.heightPixels) / 3;
		// E.g. a 1920x1080 screen gives landW 640 and landH 480.
		landH = landW * 3 / 4;
	}

	protected void updataAccelerometer() {
		AUTOROTATTE = Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
	}

	/** 毫秒转 HH:mm:ss */
	protected String formatTime(int ms) {
		int s = ms / 1000;
		// E.g. 3725000 ms gives s 3725 and "01:02:05"; the fraction of a second is dropped.
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/**
	 * time 毫秒加到 "HH:mm:ss[.f]" 上，返回 {新的时间串, 总毫秒}
	 */
	protected Object[] addStudyTime(long time, String hhmmss) {
		long total = 0;
		try {
			String[] t = hhmmss.split(":");
			// E.g. "00:01:30.5" gives 60000 + 30500 = 90500 ms; any parse failure leaves total at
			// 0 because the assignment happens only after the whole expression succeeds.
			total = (Long.parseLong(t[0].trim()) * 3600 + Long.parseLong(t[1]) * 60) * 1000
					+ (long) (Double.parseDouble(t[2]) * 1000);
		} catch (Exception e) {
			// 空或 "null" 按0计
		}
		total += time;
		return new Object[] { formatTime((int) total), total };
	}

	/**
	 * 累计当前课件的学习时间(去掉暂停时长)，更新状态与断点(秒)
	 */
	protected void addStudyTime(long time, boolean paused, int index, List list,
			SparseIntArray array, int position) {
		if (paused && pstart > 0) {
			// While paused, the time since the pause began is not study time; pstart moves to now
			// so the next call subtracts only the newer part.
			time -= System.currentTimeMillis() - pstart;
			pstart = System.currentTimeMillis();
		}
		time -= plong;
		plong = 0;
		if (clecture == null || time <= 0) {
			return;
		}
		Object[] obj = addStudyTime(time, clecture.total);
		clecture.total = obj[0].toString();
		clecture.session = addStudyTime(time, clecture.session)[0].toString();
		clecture.uncommit = addStudyTime(time, clecture.uncommit)[0].toString();
		// Once completed an item never goes back to incomplete; otherwise it completes when its
		// total in milliseconds reaches videoLen * part, e.g. 600000 * 0.8 = 480000.
		if (!"completed".equals(clecture.status)) {
			clecture.status = (Long) obj[1] >= videoLen * part ? "completed" : "incomplete";
		}
		// Resume point in whole seconds, e.g. position 125400 gives "125".
		clecture.location = String.valueOf(position / 1000);
		Log.i(TAG, clecture.sid + " total " + clecture.total + ", item " + index + " of "
				+ (list == null ? 0 : list.size()));
	}

	/**
	 * 该页(图片名)是否属于当前章节：单课件总是属于，多课件按章节 sid 的结尾匹配图片名
	 */
	protected boolean isSco(String image, List list, int index, SparseIntArray array,
			String prefix) {
		if (isSingle || lecture == null || image == null) {
			return true;
		}
		// Drops the extension, e.g. "p3.jpg" becomes "p3", then matches by containment for htm
		// sids and by suffix otherwise.
		String img = image.contains(".") ? image.substring(0, image.lastIndexOf('.')) : image;
		return lecture.sid.contains("htm") ? lecture.sid.contains(img) : lecture.sid.endsWith(img);
	}

	/**
	 * 读取课件的 media.xml(mode 0)或 navigate.xml(mode 1)，按首行判断编码，失败返回""
	 */
	protected String getHtml_data(String url, int mode) {
		try {
			// Any exception is logged with the file kind chosen by mode and turned into an empty
			// string.
			return NetUtil.getHtml_data_with_error(url);
		} catch (Exception e) {
			Log.e(TAG, (mode == 0 ? "media.xml " : "navigate.xml ") + url + " " + e);
			return "";
		}
	}
}
