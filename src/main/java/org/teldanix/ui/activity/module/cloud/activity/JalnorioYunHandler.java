/*
 * Carries worker-thread results from JalnorioYunActivity onto the main thread and turns each
 * message code into a UI step: 0 loads the file list, 1 shows it, 2 shows usage, 3 shows the
 * no-network view and 4 shows an error toast.
 */
package org.teldanix.ui.activity.module.cloud.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

class JalnorioYunHandler extends Handler {
    /**
     * Held weakly so a pending message does not keep a closed activity alive. Messages that arrive
     * after it is collected are dropped.
     */
    private final WeakReference mActivity;


    JalnorioYunHandler(JalnorioYunActivity activity) {
        mActivity = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        JalnorioYunActivity activity = (JalnorioYunActivity) mActivity.get();

        if (activity != null) {
            super.handleMessage(msg);
            // Any exception from a step, such as bad usage JSON in setLimit, is caught and
            // ignored, and the UI stays as it was.
            try {
                // Every message ends the busy state and the pull-to-refresh animation before
                // dispatch. Code 4 (errors) shows its text.
                activity.bar.setVisibility(View.GONE);
                activity.listview.onRefreshComplete();
                switch (msg.what) {
                    case 0:
                        activity.getFileList();
                        break;
                    case 1:
                        //显示数据
                        activity.setAdapter();
                        break;
                    case 2:
                        //设置容量
                        activity.setLimit(msg.obj.toString());
                        break;
                    case 3:
                        activity.empty_net.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }
}
