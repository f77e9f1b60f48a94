package org.teldanix.ui.activity.module.cloud.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

import org.teldanix.ui.activity.module.cloud.engine.Upload;

/**
 * Holds the activity weakly so delayed messages such as the 5 s refresh do not keep a finished
 * activity alive.
 */
class MyHandler extends Handler {

    private final WeakReference mActivity;

    MyHandler(DocListActivity activity) {
        mActivity = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        DocListActivity activity = (DocListActivity) mActivity.get();
        if (activity != null) {
            super.handleMessage(msg);
            // Errors while updating views are logged so one bad message does not crash the UI
            // thread.
            try {
                switch (msg.what) {
                    case 1:
                        activity.refresh();
                        break;
                    case 0:
                        activity.bar.setVisibility(View.GONE);
                        activity.path.setText("共"
                                + activity.listAll.size() + "项");
                        break;

                    case 2:
                        // Leaves the screen only when no upload remains in progress.
                        if (Upload.uploading.size() <= 0) {
                            activity.exitActivity(true);
                        }
                        break;
                    case 4:
                        // Starts polling after 1.5 s, then every 200 ms. The same TimerTask can be
                        // scheduled only once.
                        activity.timer.schedule(activity.task, 1500, 200);
                        break;
                    case 5:
                        Log.d("DocListActivity", "发生异常了" + msg.obj);
                        break;
                }
            } catch (Exception e) {
                Log.e("tag", e.toString());
            }
        }
    }
}
