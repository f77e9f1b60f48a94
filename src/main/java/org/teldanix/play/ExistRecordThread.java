package org.teldanix.play;

import android.os.Looper;

/**
 * Reloads the personal record and sends 14 so the adapter is built or refreshed. Exceptions are
 * swallowed, so a failure sends nothing at all.
 */
class ExistRecordThread extends Thread {
	final DetailBaseActivity	activity;

	ExistRecordThread(DetailBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.getMeRecord();
			if (activity.handler != null) {
				activity.handler.sendEmptyMessage(14);
			} else {
				Looper.prepare();
				activity.handler = new DetailHandler(activity);
				activity.handler.sendEmptyMessage(14);
			}
		} catch (Exception e) {

		}
	}
}
