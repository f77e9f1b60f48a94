package org.teldanix.ui.activity.module.cloud.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.teldanix.ui.activity.module.cloud.engine.Upload;

/**
 * Holds the activity weakly, so pending messages do not keep a finished activity alive.
 */
class MyHandler extends Handler {
    private final WeakReference mActivity;

    MyHandler(BrowserActivity activity) {
        mActivity = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        BrowserActivity activity = (BrowserActivity) mActivity.get();
        if (activity != null) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Periodic check from the timer: close once nothing is left uploading
                    if (Upload.uploading.size() <= 0) {
                        activity.exitActivity(true);
                    }
                    break;
                case 4:
                    // Message 4 starts polling after a 1500 ms delay. A TimerTask can be scheduled
                    // only once, so a second 4 throws.
                    activity.timer.schedule(activity.task, 1500, 200);
                    break;
                case 5:
                    Log.d(BrowserActivity.TAG, "发生异常了" + msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
