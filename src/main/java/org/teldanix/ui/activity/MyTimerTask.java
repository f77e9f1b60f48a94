package org.teldanix.ui.activity;

import java.util.TimerTask;

class MyTimerTask extends TimerTask {

    final CourseChapterActivityNew activity;

    /**
     * The constructor is private, so only this class can create an instance.
     */
    private MyTimerTask(CourseChapterActivityNew cca) {
        this.activity = cca;
    }

    @Override
    public void run() {
        activity.pauseAll();
    }
}
