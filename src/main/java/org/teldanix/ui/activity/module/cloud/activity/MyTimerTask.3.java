package org.teldanix.ui.activity.module.cloud.activity;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, so it only posts message 2 to the handler, and the check runs on the
 * UI thread.
 */
class MyTimerTask extends TimerTask {
    final DocListActivity activity;

    MyTimerTask(DocListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(2);
    }
}
