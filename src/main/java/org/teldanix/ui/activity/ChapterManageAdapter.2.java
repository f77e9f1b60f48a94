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

import org.teldanix.utils.Course;
import org.teldanix.utils.SendData;

class ChapterManageAdapter extends BaseAdapter {

    @SuppressWarnings("unchecked")
    public ChapterManageAdapter(CourseChapterActivityNew cca, Context context, ArrayList data, Course father) {
        super();
        this.activity = cca;
        this.context = context;
        child = data;
        this.father = father;
        SharedPreferences sp = context.getSharedPreferences("allowPush", 0);
        // This defaults to true, unlike the activity's false default for the same key.
        allow3G = sp.getBoolean("allow3G", true);
    }

    private Context context;
    private ArrayList child = new ArrayList();
    private Course father;
    private boolean isEdit;// 是否编辑模式
    private boolean allow3G = false;
    final CourseChapterActivityNew activity;

    private TorStat getTorrentState(String torname) {
        return GloableParameters.myController.getTorrentState(torname);
    }

    /**
     * Sets edit mode, which shows checkboxes instead of play controls, and redraws.
     */
    public void update(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int len = child.size();
        return len;
    }

    @Override
    public Object getItem(int position) {
        return child.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 不能做耗时操作
     */
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_course_section, null);
            holder = new ViewHolder();
            holder.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.ib_play = (ImageView) convertView.findViewById(R.id.ib_play);
            holder.tv_play = (TextView) convertView.findViewById(R.id.tv_play);
            holder.cb_download = (CheckBox) convertView.findViewById(R.id.cb_download);
            holder.current = (TextView) convertView.findViewById(R.id.current);
            holder.total = (TextView) convertView.findViewById(R.id.total);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 根据HashMap Course 更新UI
        Course course = (Course) ((HashMap<String, Object>) child.get(position)).get("course");

        // 状态：未下载，正在下载
        TorStat ts = getTorrentState(course.torname);
        if (isEdit) {
            holder.cb_download.setVisibility(View.VISIBLE); // 显示
            holder.ib_play.setVisibility(View.GONE);
            holder.cb_download.setChecked(course.isCheck);
            holder.tv_play.setVisibility(View.GONE);
        } else {
            holder.cb_download.setVisibility(View.GONE); // 隐藏
            holder.ib_play.setVisibility(View.VISIBLE);
            holder.tv_play.setVisibility(View.VISIBLE);
        }
        float totalSize = 0;
        float percentDone = 0.0f;
        // A chapter with no torrent state is started on every redraw until state appears, so the
        // start call must tolerate repeats.
        if (ts == null) { // 没下载状态
            course.downStatus = 2;
            holder.tv_status.setText("正在解析");
            holder.current.setText("0MB");
            holder.total.setText("0MB");
            // 开启任务
            GloableParameters.myController.startDownloading(course, father.filename, true);
        } else {
            String totalSizeValue = "";
            // Sizes use decimal units. Example: sizeWhenDone 250,000,000 gives 250.0MB, and
            // 2,500,000,000 gives 2.5GB.
            totalSize = (ts.sizeWhenDone / 1000000);
            DecimalFormat number = new DecimalFormat("######0.0");
            String useSpace = "";
            if (totalSize < 1000) {
                totalSizeValue = number.format(totalSize) + "MB";
            } else {
                totalSizeValue = number.format(totalSize / 1000) + "GB";
            }
            float usedSize = totalSize * ts.percentDone;
            if (usedSize < 1000) {
                useSpace = number.format(usedSize) + "MB";
            } else {
                useSpace = number.format(usedSize / 1000) + "GB";
            }
            percentDone = ts.percentDone;
            if (percentDone >= 1.0) { // 已经下载完成
                course.downStatus = 0;
                holder.tv_status.setText("下载完成");
                holder.current.setText(totalSizeValue);
                holder.total.setText(totalSizeValue);
            } else if (ts.activity == 4) {
                // A running or queued torrent is stopped while on the network type 2 when 3G is
                // not allowed, so this check repeats each redraw.
                if (!allow3G && (2 == SendData.getNNetType(context))) {
                    GloableParameters.myController.stopTorrent(course.torname);
                }
                course.downStatus = 1;
                holder.tv_status.setText("正在下载");
                holder.current.setText(useSpace);
                holder.total.setText(totalSizeValue);
                // A chapter marked deleted is paused whenever it is seen running.
                if (course.isDel) {
                    GloableParameters.myController.pauseDownloading(course);
                }
            } else if (ts.activity == 3) {
                if (!allow3G && (2 == SendData.getNNetType(context))) {
                    GloableParameters.myController.stopTorrent(course.torname);
                }
                course.downStatus = 2;
                holder.tv_status.setText("正在排队");
                holder.current.setText("0MB");
                holder.total.setText("0MB");
            } else {
                course.downStatus = 2;
                holder.tv_status.setText("已暂停");
                holder.current.setText(useSpace);
                holder.total.setText(totalSizeValue);
            }
        }

        // downStatus is set just above: 0 hides the controls, 1 shows pause, and 2 shows continue.
        switch (course.downStatus) {// {0下载完成，1正在下载，2暂停}
            case 0:
                holder.ib_play.setVisibility(View.GONE);
                holder.tv_play.setVisibility(View.GONE);
                break;
            case 1:// 暂停按钮
                holder.ib_play.setImageResource(R.drawable.pause_54_54);
                holder.tv_play.setText("暂停");
                break;
            case 2: // 开始按钮
                holder.ib_play.setImageResource(R.drawable.continue_54_54);
                holder.tv_play.setText("继续");
                break;
            default:
                break;
        }

        holder.tv_course_name.setText(course.coursename);
        // This is applied last so that "已删除" overrides any status text set above.
        if (course.isDel) {
            holder.tv_status.setText("已删除");
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tv_course_name; // 课程名称
        TextView tv_status; // 下载状态
        TextView tv_play; // 暂停继续文字
        TextView current; // 下载已经成功的容量
        TextView total; // 总共要下载的容量
        ImageView ib_play; // 暂停继续下载按钮
        CheckBox cb_download; // 单选框

        ViewHolder() {
        }

    }

}
