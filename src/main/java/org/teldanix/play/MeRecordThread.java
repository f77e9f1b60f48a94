package org.teldanix.play;

import android.os.Looper;
import android.os.Message;

/**
 * Reloads the personal record. On success it sends 11. On failure it clears the course's needSync
 * flag and sends 10 with the exception text.
 */
class MeRecordThread extends Thread {
    final DetailBaseActivity activity;

    MeRecordThread(DetailBaseActivity detailActivity) {
        this.activity = detailActivity;
    }

    @Override
    public void run() {
        try {

            activity.getMeRecord();
            if (activity.handler != null) {
                activity.handler.sendEmptyMessage(11);
            } else {
                Looper.prepare();
                activity.handler = new DetailHandler(activity);
                activity.handler.sendEmptyMessage(11);
            }
        } catch (Exception e) {
            activity.myCourse.needSync = false;

            if (activity.handler != null) {
                final Message msg = activity.handler.obtainMessage(10,
                        e.toString());
                activity.handler.sendMessage(msg);
            } else {
                Looper.prepare();
                activity.handler = new DetailHandler(activity);
                final Message msg = activity.handler.obtainMessage(10,
                        e.toString());
                activity.handler.sendMessage(msg);
            }
        }

    }
}
