package org.teldanix.play;

import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.utils.WtLog;

/**
 * Requires activity.ims to be non-null and at least one login site. Failures, including a missing
 * site, are logged and not rethrown.
 */
class SyncFromSyncThread extends Thread {
	final DetailBaseActivity	activity;

	SyncFromSyncThread(DetailBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.ims.syncFromSync(GloableParameters.login.site[0].commitRecordAct);
		} catch (Exception e) {
			e.printStackTrace();
			WtLog.e("DetailBaseActivity", e.toString());
		}
	}
}
