package org.teldanix.ui.activity.module.cloud.activity;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and only posts message 2, so all UI work happens on the handler's
 * thread.
 */
class MyTimerTask extends java.util.TimerTask {
    final BrowserActivity activity;

    MyTimerTask(BrowserActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.handler.sendEmptyMessage(2);
    }
}
