package org.teldanix.ui.activity.module.cloud.activity;

import java.util.TimerTask;

class  MyTimerTask extends TimerTask {
	private final ChoosePhotoActivity activity;

	MyTimerTask(ChoosePhotoActivity activity) {
		this.activity = activity;

	}

	/**
	 * Runs on the timer thread. It posts message 2 so the check runs on the handler's thread.
	 */
	public void run() {
		activity.handler.sendEmptyMessage(2);
	}
}
