package org.teldanix.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

// 将下载数据列表 更新
class MyHandler extends Handler {

    /**
     * The reference is weak so that pending messages do not keep a finished activity alive.
     * Messages that arrive after it has been collected are dropped.
     */
    private final WeakReference mActivity;

    MyHandler(CourseChapterActivityNew activity) {
        mActivity = new WeakReference(activity);
    }

    public void handleMessage(Message msg) {
        CourseChapterActivityNew theCca = (CourseChapterActivityNew) mActivity.get();
        if (theCca != null) {
            super.handleMessage(msg);
            try {
                // 2 is the periodic refresh, 100 means deletion finished, and 88 means check
                // whether all downloads have paused.
                switch (msg.what) {
                    case 2:
                        if (theCca.adapter != null) {
                            theCca.adapter.notifyDataSetChanged();

                        }
                        break;
                    case 100:
                        theCca.bar2.setVisibility(View.GONE);
                        theCca.adapter.notifyDataSetChanged();
                        theCca.isEdit = false;
                        theCca.updateUi(theCca.isEdit);
                        theCca.deleteCourses.clear();
                        break;
                    case 88:
                        if (theCca.isAllPause()) {
                            theCca.bar2.setVisibility(View.GONE);
                            theCca.ptimer.cancel();
                            theCca.ptimer = null;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e("tag", "pad download fragment\n" + e.toString());
            }
        }
    }
}
