package org.teldanix.ui.activity;

import java.util.TimerTask;

/**
 * Timer task that repeats pauseAll until the handler cancels its timer.
 */
class PauseAllTask extends TimerTask {
    final CourseChapterActivity activity;

    PauseAllTask(CourseChapterActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    @Override
    public void run() {
        activity.pauseAll();
    }
}
