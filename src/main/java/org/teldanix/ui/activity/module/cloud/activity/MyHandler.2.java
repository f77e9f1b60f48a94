package org.teldanix.ui.activity.module.cloud.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

import org.teldanix.ui.activity.module.cloud.engine.Upload;

/**
 * Holds the activity weakly so queued messages do not keep a finished activity alive. Messages
 * arriving after it is collected are ignored.
 */
class MyHandler extends Handler {

    private final WeakReference mActivity;

    MyHandler(ChoosePhotoActivity activity) {
        mActivity = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        final ChoosePhotoActivity activity = (ChoosePhotoActivity)mActivity.get();
        if (activity != null) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                case 0:
                    activity.bar.setVisibility(View.GONE);
                    activity.setAdapter();
                    break;
                case 1:
                    activity.init();
                    break;
                case 2:
                    // Polled by the timer. The activity closes only once nothing is left
                    // uploading.
                    if (Upload.uploading.size() > 0)
                        break;
                    activity.exitActivity(true);
                    break;
                case 4:
                    // Polling starts after 1.5 s and repeats every 200 ms. A TimerTask can be
                    // scheduled only once, so a second message 4 throws; the catch below logs it.
                    activity.timer.schedule(activity.task, 1500, 200);
                    break;
                case 5:
                    Log.d("ChoosePhotoActivity", "\u53D1\u751F\u5F02\u5E38\u4E86"+msg.obj);
                    break;
                }
            } catch (Exception e) {
                Log.e("tag", e.toString());
            }

        }
    }
}
