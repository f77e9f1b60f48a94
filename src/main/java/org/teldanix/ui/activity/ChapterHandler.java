package org.teldanix.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.teldanix.db.CourseDao;
import org.teldanix.utils.Course;

class ChapterHandler extends Handler {
    /**
     * Weak reference, so pending messages and timer ticks do not keep a closed activity alive.
     */
    private final WeakReference activityRef;

    ChapterHandler(CourseChapterActivity activity) {
        super();
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // 从弱引用中获取宿主
        CourseChapterActivity activity = (CourseChapterActivity) activityRef.get();
        if (activity != null) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {

                    // Message 88 is sent after each pause-all pass. Once everything is idle, the
                    // spinner is hidden and the retry timer is stopped.
                    case 88:
                        if (activity.isAllPause()) {
                            activity.bar2.setVisibility(View.GONE);
                            activity.ptimer.cancel();
                            activity.ptimer = null;
                        }
                        break;
                    case 2:
                        String usespace = activity.useSpace();
                        if (usespace != null)
                            activity.use.setText(usespace);
                        String restspace = activity.remainSpace();
                        if (restspace != null)
                            activity.left.setText(restspace);
                        float usedspace = activity.remainSpaceInPercent();
                        // Zero and the -1 failure value are both skipped, so the bar keeps its
                        // previous progress.
                        if (usedspace > 0)
                            activity.bar.setProgress((int) usedspace);

                        //数据源更新后，立即刷新到UI
                        if (activity.adapter != null) {
                            activity.adapter.notifyDataSetChanged();
                        }


                        // A parent course can only be marked downloaded once every expected
                        // chapter is listed. If totalChildNum has no entry for this course id,
                        // unboxing throws, and the catch swallows it.
                        if (activity.adapter.getCount() >= (Integer)activity.totalChildNum.get(activity.fatherCourse.courseid)) {
                            boolean isDown = true;
                            for (int i = 0, len = activity.adapter.getCount(); i < len; i++) {
                                Course course = (Course) ((HashMap) activity.adapter.getItem(i)).get("course");
                                // downStatus is set by the adapter while it binds rows, so this
                                // check relies on the notifyDataSetChanged above having run first.
                                if (course.downStatus != 0) { // 章节未下载完成
                                    isDown = false;
                                    break;
                                }
                            }
                            if (isDown) {// 如果所有章节已下载
                                CourseDao cdbInstance = CourseDao.getIntence(activity);
                                cdbInstance.open(this.getClass().getName());
                                cdbInstance.updateHasDownload(activity.fatherCourse.courseid, true);
                                cdbInstance.close(this.getClass().getName());
                            }
                        }
                        break;
                    // Message 100 marks the end of a deletion. If no chapters remain, the download
                    // manager is told to drop the whole course (arg1 1). Otherwise it is sent the
                    // deleted torrent names (arg1 2). The selection is cleared last, because the
                    // names are read from it.
                    case 100:
                        activity.bar2.setVisibility(View.GONE);
                        activity.adapter.notifyDataSetChanged();
                        activity.isEdit = false;
                        activity.updateUi(activity.isEdit);
                        if (activity.child.size() == 0) {
                            Bundle b = new Bundle();
                            b.putString("onlineid", activity.fatherCourse.onlineid);
                            DownloadManagerActivityNew.handler.obtainMessage(101, 1, 0, b).sendToTarget();
                        } else {
                            String[] tornames = new String[activity.deleteCourses.size()];
                            for (int i = 0; i < activity.deleteCourses.size(); i++) {
                                Course c = (Course) activity.deleteCourses.get(i);
                                tornames[i] = c.torname;
                            }
                            Bundle b = new Bundle();
                            b.putString("onlineid", activity.fatherCourse.onlineid);
                            b.putStringArray("tornames", tornames);
                            DownloadManagerActivityNew.handler.obtainMessage(101, 2, 0, b).sendToTarget();
                        }
                        activity.deleteCourses.clear();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
