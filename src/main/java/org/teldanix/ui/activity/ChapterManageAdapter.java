package org.teldanix.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.TorStat;
import com.jalnorio.cupzx.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.ChildCourseDao;
import org.teldanix.utils.Course;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;

/**
 * Row adapter for the chapter list. Each time a row is bound, it reads the live torrent state,
 * sets course.downStatus (0 finished, 1 downloading, 2 paused, queued or not started), and may
 * start or stop torrents as a side effect.
 */
class ChapterManageAdapter extends BaseAdapter {
    private ArrayList child = new ArrayList();
    private Context context;
    private Course father;
    private boolean isEdit;

    private boolean allow3G;
    final CourseChapterActivity activity;

    public ChapterManageAdapter(CourseChapterActivity courseChapterActivity,
                                Context context,
                                ArrayList child, Course father) {
        super();
        this.activity = courseChapterActivity;
        this.context = context;
        this.child = child;
        this.father = father;
        SharedPreferences sp = context.getSharedPreferences("allowPush", Context.MODE_PRIVATE);
        // The default here is true, which is the opposite of the activity's default, so the two
        // can disagree when the key is unset.
        allow3G = sp.getBoolean("allow3G", true);
    }


    private TorStat getTorrentState(String name) {
        return GloableParameters.myController.getTorrentState(name);
    }

    public int getCount() {
        return child.size();
    }

    public Object getItem(int i) {
        return child.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View convertView, ViewGroup viewgroup) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_course_section, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_course_name);
        TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
        ImageView iv_pause = (ImageView) convertView.findViewById(R.id.ib_play);
        TextView pause = (TextView) convertView.findViewById(R.id.tv_play);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_download);
        TextView current = (TextView) convertView.findViewById(R.id.current);
        TextView total = (TextView) convertView.findViewById(R.id.total);
        TextView downSpeed = (TextView) convertView.findViewById(R.id.tv_downloadSpeed);
        Course course = (Course) ((HashMap) child.get(i)).get("course");
        TorStat tostat = getTorrentState(course.torname);
        DecimalFormat df2 = new DecimalFormat("#.##");
        if (tostat != null) {
            downSpeed.setText(df2.format(tostat.speed)+"Kb");
        }
        if (isEdit) {
            cb.setVisibility(View.VISIBLE);
            iv_pause.setVisibility(View.GONE);
            cb.setChecked(course.isCheck);
            pause.setVisibility(View.GONE);
        } else {
            cb.setVisibility(View.GONE);
            iv_pause.setVisibility(View.VISIBLE);
            pause.setVisibility(View.VISIBLE);
        }
        // A chapter with no torrent state has its download started whenever its row is drawn.
        // Because rows are redrawn on every timer tick, the start is requested repeatedly until a
        // state appears.
        if (tostat == null) {
            course.downStatus = 2;
            tv_status.setText("正在解析");
            current.setText("0MB");
            total.setText("0MB");
            GloableParameters.myController.startDownloading(course, father.filename, true);
        } else {
            // Sizes here are decimal. The integer division truncates first, so 1,234,567,890 bytes
            // becomes 1234 MB and is shown as "1.2GB".
            float totalSize = (float) (tostat.sizeWhenDone / (1000 * 1000));
            DecimalFormat df = new DecimalFormat("######0.0");
            String totalStr = (totalSize < 1000) ? df.format(totalSize) + "MB" : df.format(totalSize / 1000) + "GB";
            float curSize = totalSize * tostat.percentDone;
            String curStr = (curSize < 1000) ? df.format(curSize) + "MB" : df.format(curSize / 1000) + "GB";
            if (tostat.percentDone >= 1) {
                WtLog.d("!@#", "downStatus:" + course.downStatus);
                // The flag makes the database write happen once per Course object, the first time
                // the row is drawn as finished.
                if (course.flag == false) {
                    WtLog.d("!@#", "downStatus----->2");
                    new ChildCourseDao(activity.getApplicationContext(),
                            GlobalUserInfo.USERID).updateDownStatus(
                            course.onlineid, course.torname, 2);
                    course.downStatus = 0;
                    course.flag = true;
                }
                tv_status.setText("下载完成");
                current.setText(totalStr);
                total.setText(totalStr);
            } else if (tostat.activity == 4) {
                // When non-wifi downloading is not allowed and the network type is 2, an active or
                // queued torrent is stopped as soon as its row is drawn.
                if (!allow3G && SendData.getNNetType(context) == 2) {
                    GloableParameters.myController.stopTorrent(course.torname);
                }
                course.downStatus = 1;

                tv_status.setText("正在下载");
                current.setText(curStr);
                total.setText(totalStr);
                // A chapter marked isDel is paused whenever its row is drawn while it is
                // downloading.
                if (course.isDel) {
                    GloableParameters.myController.pauseDownloading(course);
                }
            } else if (tostat.activity == 3) {
                if (!allow3G && SendData.getNNetType(context) == 2) {
                    GloableParameters.myController.stopTorrent(course.torname);
                }
                course.downStatus = 2;
                tv_status.setText("正在排队");
                current.setText("0MB");
                total.setText("0MB");
            } else {
                course.downStatus = 2;
                tv_status.setText("已暂停");
                current.setText(curStr);
                total.setText(totalStr);
            }
        }
        switch (course.downStatus) {
            case 0: // download finished
                iv_pause.setVisibility(View.GONE);
                pause.setVisibility(View.GONE);
                break;
            case 1: // downloading,pause
                iv_pause.setImageResource(R.drawable.pause_54_54);
                pause.setText("暂停");
                break;
            case 2: // pause,start
                iv_pause.setImageResource(R.drawable.continue_54_54);
                pause.setText("继续");
                break;
        }

        title.setText(course.coursename);
        if (course.isDel) {
            tv_status.setText("已删除");
        }

        return convertView;
    }

    public void update(boolean edit) {
        this.isEdit = edit;
        notifyDataSetChanged();
    }
}
