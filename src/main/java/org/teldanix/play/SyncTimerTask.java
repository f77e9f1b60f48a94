package org.teldanix.play;

import java.util.TimerTask;

import org.teldanix.constant.GlobalURL;
import org.teldanix.utils.WtLog;

/**
 * Runs syncOnTime on the timer thread. It creates the ImsReader on first use if none exists yet,
 * and logs exceptions without rethrowing them.
 */
class SyncTimerTask extends TimerTask {
	final DetailBaseActivity	activity;

	SyncTimerTask(DetailBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.ims != null) {
			try {
				WtLog.e("DetailBaseActivity", " 执行了一次同步学习记录的操作");
				activity.ims.syncOnTime(GlobalURL.COMMIT_RECORD_URL);
			} catch (Exception e) {
				e.printStackTrace();
				WtLog.e("DetailBaseActivity", e.toString());
			}
		} else {
			activity.ims = new ImsReader(activity.manager, activity.myCourse, activity.level, activity);
			WtLog.e("DetailBaseActivity", " 执行了一次同步学习记录的操作");
			try {
				activity.ims.syncOnTime(GlobalURL.COMMIT_RECORD_URL);
			} catch (Exception e) {
				e.printStackTrace();
				WtLog.e("DetailBaseActivity", e.toString());
			}
		}
	}

}
