/*
 * Shows the chapters of one parent course that the chapter store records as downloaded, and lets
 * the user start, pause or delete their downloads. onCreate filters the chapter maps passed in the
 * intent into the shared child list, which the activity, ChapterManageAdapter and DeleteCourse all
 * read or change. A Timer posts message 2 every second to MyHandler, which redraws the list. Each
 * row then asks GloableParameters.myController for the current torrent state. Item taps and the
 * header buttons change download state or the deleteCourses selection, depending on isEdit.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.TorStat;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.teldanix.bean.CourseChild;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.ChildCourseDao;
import org.teldanix.play.NetUtil;
import org.teldanix.utils.Controller;
import org.teldanix.utils.Course;
import org.teldanix.utils.DeleteCourse;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.os.Message;
import android.util.Log;
import java.lang.ref.WeakReference;

/**
 * 章节下载管理界面
 */
public class CourseChapterActivityNew extends Activity implements OnClickListener {

    /**
     * Created in onCreate before the timer is scheduled, so the first tick (after 300 ms) always
     * finds it set.
     */
    Handler handler;
    Course fatherCourse;
    ChapterManageAdapter adapter; // 列表
    /**
     * Read from the "allowPush" preferences in onCreate; when false, starting a download on
     * network type 2 is refused with the 3G toast.
     */
    boolean allow3G = false;
    /**
     * Gates the timer task: ticks post a refresh only while this is true.
     */
    boolean isShow = true;
    boolean isEdit = false; // 是否编辑状态
    /**
     * Chapters ticked in edit mode; each entry also has isCheck set, and every path that clears
     * this list resets isCheck first so rows do not stay ticked.
     */
    ArrayList<Course> deleteCourses = new ArrayList<Course>();
    /**
     * Rows shown by the adapter; each map holds the Course under "course", plus "select" and
     * "thread" entries set in onCreate.
     */
    ArrayList<HashMap<String, Object>> child = new ArrayList<HashMap<String, Object>>();

    /**
     * Name of the preferences file that getPreference reads, for example the download "path".
     */
    private String STORE_NAME = "Settings";

    private static final String TAG = "CourseChapterActivity";
    private ListView lv_download;
    private TextView tv_del; // 全选
    ProgressBar bar2;
    private ChildCourseDao childDao;
    /**
     * Chapter records loaded from ChildCourseDao for the parent course; isChildDownload scans it
     * to decide which chapters to list.
     */
    private ArrayList courseChildList;
    /**
     * Storage folder from preferences; an empty value makes the space helpers fall back to
     * external storage.
     */
    private String path;
    private TimerTask ptask;

    /**
     * Returns "" when the key is missing, so callers such as the space helpers can test isEmpty()
     * without a null check.
     */
    private String getPreference(String key) {
        SharedPreferences prefs = getSharedPreferences(STORE_NAME, 0);
        return prefs.getString(key, "");
    }

    /**
     * Back leaves edit mode first: it unticks and clears the selection and stays on screen; only
     * outside edit mode does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (isEdit) {
            isEdit = false;
            for (Course course : deleteCourses) {
                course.isCheck = false;
            }
            deleteCourses.clear();
            updateUi(isEdit);
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        ((ImageButton) findViewById(R.id.back)).setOnClickListener(this);
        tv_del = (TextView) findViewById(R.id.tv_all);
        tv_del.setOnClickListener(this);

        lv_download = (ListView) findViewById(R.id.lv_download);
        bar2 = (ProgressBar) findViewById(R.id.bar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // 编辑状态下先退出编辑，否则关闭界面
                if (isEdit) {
                    isEdit = false;
                    for (Course course : deleteCourses) {
                        course.isCheck = false;
                    }
                    deleteCourses.clear();
                    updateUi(isEdit);
                } else {
                    finish();
                    super.onBackPressed();
                }
                break;
            case R.id.tv_all:
                // Select-all toggles by count: with 3 rows and 3 ticked it unticks all; with 2 of
                // 3 ticked it ticks all 3, and the contains check keeps a chapter from being added
                // twice.
                if (deleteCourses.size() == child.size()) {
                    for (Course course : deleteCourses) {
                        course.isCheck = false;
                    }
                    deleteCourses.clear();
                } else {
                    for (HashMap<String, Object> childsection : child) {
                        Course tChild = (Course) childsection.get("course");
                        if (!deleteCourses.contains(tChild))
                            deleteCourses.add(tChild);
                        tChild.isCheck = true;
                    }
                }
                updateUi(isEdit);
                break;
            case R.id.tv_delete_select:
                // With a selection, the progress bar is shown and DeleteCourse receives the
                // handler, selection, row list and adapter so it can remove rows itself.
                if (deleteCourses.size() > 0) {
                    bar2.setVisibility(View.VISIBLE);
                    DeleteCourse deleteThread = new DeleteCourse(CourseChapterActivityNew.this, handler, deleteCourses,
                            child, adapter);
                    deleteThread.deleteOnlyCourses(0, "");
                } else if (child.size() > 0) {
                    isEdit = false;
                    for (Course course : deleteCourses) {
                        course.isCheck = false;
                    }
                    deleteCourses.clear();
                    updateUi(isEdit);
                } else {
                    Toast.makeText(CourseChapterActivityNew.this, "无内容可以编辑", Toast.LENGTH_SHORT).show();
                }
                break;
            // Enters edit mode; there is no break, so control falls into default, which only
            // breaks.
            case R.id.tv_delete:
                isEdit = true;
                updateUi(isEdit);
            default:
                break;
        }
    }

    final void updateUi(boolean isEdit) {
    }

    /**
     * Reads the intent's "bundle" extra, which must contain "child" and "father"; a missing bundle
     * or father fails here before the list is built.
     */
    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_chapter_new);

        SharedPreferences sp = getSharedPreferences("allowPush", 0);
        allow3G = sp.getBoolean("allow3G", false);

        // Creates the shared download controller on first use; every state query and start or
        // pause in this file goes through it.
        if (GloableParameters.myController == null) {
            GloableParameters.myController = new Controller(this);
        }
        childDao = new ChildCourseDao(this, GlobalUserInfo.USERID);
        path = getPreference("path");
        handler = new MyHandler(this);
        // 定时器，每秒刷新列表
        timer.schedule(task, 300, 1000);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        ArrayList tChild = (ArrayList) bundle.getSerializable("child");

        fatherCourse = (Course) bundle.getSerializable("father");
        // Must be loaded before the filter loop below, because isChildDownload scans this list.
        courseChildList = childDao.getSelectChildren(fatherCourse.onlineid, 1);
        // 这种方式显示已经下载数据
        for (int i = 0; i < tChild.size(); i++) {
            // Only chapters whose torname matches a stored chapter record become rows; the others
            // in the passed list are dropped.
            Course tChild2 = (Course) ((HashMap<String, Object>) tChild.get(i)).get("course");
            if (isChildDownload(tChild2.torname)) {
                HashMap<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("course", tChild2);
                map.put("select", "f");
                map.put("thread", null);
                child.add(map);
            }
        }

        WtLog.e(TAG, "Child数目：" + child.size());
        initView();
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(fatherCourse.coursename);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The adapter gets the same child list object, so rows added or removed elsewhere show on
        // the next refresh.
        adapter = new ChapterManageAdapter(this, this, child, fatherCourse);
        lv_download.setAdapter(adapter);

        lv_download.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped row's Course and its torrent state; the state is null when the
                // controller has no task for that torname.
                final Course course = (Course) child.get(position).get("course");
                TorStat ts = GloableParameters.myController.getTorrentState(course.torname);

                // In edit mode a tap only toggles isCheck and keeps deleteCourses in step; no
                // download is touched.
                if (isEdit) {
                    if (course.isCheck) {
                        course.isCheck = false;
                        if (deleteCourses.contains(course))
                            deleteCourses.remove(course);
                    } else {
                        course.isCheck = true;
                        if (!deleteCourses.contains(course)) {
                            deleteCourses.add(course);
                        }
                    }
                } else {
                    // Clears the deleted mark so the adapter stops pausing this chapter and stops
                    // labelling it deleted.
                    course.isDel = false;
                    // No task yet: start one with flag true, using the parent course's filename,
                    // unless network type 2 is in use and allow3G is off.
                    if (ts == null) { // 没有下载过
                        // 如果不允许3g上网，当前是3g网络
                        if (!allow3G && (2 == SendData.getNNetType(CourseChapterActivityNew.this))) {
                            Toast.makeText(CourseChapterActivityNew.this, "3G网络不允许下载，可在设置中开启", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        } else {
                            GloableParameters.myController.startDownloading(course, fatherCourse.filename, true);
                        }
                        // 有下载的信息
                    } else {
                        // Activity 4 and 3 are the states the adapter labels downloading and
                        // queued; tapping either pauses the chapter.
                        if (ts.activity == 4 || ts.activity == 3) { // 正在下载或排队
                            // 暂停下载
                            GloableParameters.myController.pauseDownloading(course);
                        } else {
                            // A finished chapter (percentDone of 1 or more) that is not active
                            // falls through with no action, apart from the redraw.
                            if (ts.percentDone < 1) {
                                if (!allow3G && (2 == SendData.getNNetType(CourseChapterActivityNew.this))) {
                                    Toast.makeText(CourseChapterActivityNew.this, "3G网络不允许下载，可在设置中开启", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                } else {
                                    // Resumes with flag false, then requests the chapter's
                                    // index.htm from the local server port on a separate thread,
                                    // since network calls cannot run on the UI thread.
                                    GloableParameters.myController.startDownloading(course, fatherCourse.filename, false);
                                    new Thread() {

                                        public void run() {
                                            // 请求本地服务上的章节页面
                                            NetUtil.getHtml_data("http://127.0.0.1:" + WebServerManager.getNginxPort()
                                                    + "/WHATYP2PDATA/wats/" + course.filename + "/index.htm");
                                        }

                                    }.start();

                                }
                            }
                        }
                    }
                }
                // Redraws at once so the new state appears without waiting for the next timer
                // tick.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs on the Timer's thread, so it only posts message 2; the handler then refreshes the
     * adapter on the UI thread.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (isShow) {
                handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Scheduled in onCreate and cancelled in onDestroy; after cancel no more refresh messages are
     * posted.
     */
    private Timer timer = new Timer();

    /**
     * Resumes every listed chapter that has a task, is unfinished and is not in activity 4, so
     * queued chapters (3) are started again; chapters with no task are skipped. The whole pass is
     * refused with the toast when network type is 2 and allow3G is off.
     */
    private void startAll() {
        if (allow3G || (2 != SendData.getNNetType(this))) {
            int len1 = this.child.size();
            for (int i = 0; i < len1; i++) {
                HashMap<String, Object> map = this.child.get(i);
                Course course1 = (Course) map.get("course");
                TorStat ts = GloableParameters.myController.getTorrentState(course1.torname);
                course1.isDel = false;
                if ((ts != null) && (ts.percentDone < 1) && (ts.activity != 4)) {
                    GloableParameters.myController.startDownloading(course1, course1.filename, false);
                }
            }
        } else {
            Toast.makeText(this, "3G网络不允许下载，可在设置中开启", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Pauses every unfinished chapter in activity 4 or 3, then posts message 88 so the handler can
     * check whether everything has stopped.
     */
    final void pauseAll() {
        int len1 = this.child.size();
        for (int i = 0; i < len1; i++) {
            HashMap<String, Object> map = this.child.get(i);
            Course course1 = (Course) map.get("course");
            TorStat ts = GloableParameters.myController.getTorrentState(course1.torname);
            if ((ts != null) && (ts.percentDone < 1) && ((ts.activity == 4) || (ts.activity == 3))) {
                GloableParameters.myController.pauseDownloading(course1);
            }
        }
        handler.sendEmptyMessage(88);
    }

    /**
     * Its cancel and reset happen in message 88 once isAllPause reports true.
     */
    Timer ptimer = new Timer();

    /**
     * Returns false at the first unfinished chapter in activity 4 or 3; chapters with no task or
     * already finished count as paused, and an empty list gives true.
     */
    final boolean isAllPause() {
        boolean p = true;
        int len1 = this.child.size();
        for (int i = 0; i < len1; i++) {
            HashMap<String, Object> map = this.child.get(i);
            Course course1 = (Course) map.get("course");
            TorStat ts = GloableParameters.myController.getTorrentState(course1.torname);
            if ((ts != null) && (ts.percentDone < 1)) {
                if ((ts.activity == 4) || (ts.activity == 3)) {
                    p = false;
                    break;
                }
            }
        }
        return p;
    }

    /**
     * Unlike pauseAll it does not check percentDone: any listed chapter in activity 4 or 3 is
     * paused.
     */
    private void pauseSelect(ArrayList<Course> selectedCourses) {
        for (Course course : selectedCourses) {
            TorStat ts = GloableParameters.myController.getTorrentState(course.torname);
            if (ts != null) {
                if ((ts.activity == 4) || (ts.activity == 3)) {
                    GloableParameters.myController.pauseDownloading(course);
                }
            }
        }
    }

    /**
     * 返回已用的磁盘空间
     *
     * @return
     */
    private String useSpace() {
        // Returns null if StatFs or the path lookup throws, since the catch leaves the initial
        // value.
        String useSpace = null;
        try {
            DecimalFormat number = new DecimalFormat("######0.00");
            File path1;
            if (path.isEmpty()) {
                path1 = Environment.getExternalStorageDirectory();
            } else {
                path1 = new File(path);
            }
            StatFs sf = new StatFs(path1.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            long blocks = sf.getBlockCount();
            // Used blocks times block size in MiB; for example 1000 blocks, 400 free and 4096-byte
            // blocks give 600 × 4096 / 1048576 ≈ 2.34, shown as "2.34MB", while over 1024 MB it
            // divides again and appends "G".
            double usedMb = (blocks - availCount) * blockSize / (1024 * 1024.0);
            if (usedMb > 1024) {
                useSpace = number.format(usedMb / 1024.0) + "G";
            } else {
                useSpace = number.format(usedMb) + "MB";
            }
        } catch (Exception e) {

        }
        return useSpace;
    }

    /**
     * 返回可用的磁盘空间
     *
     * @return
     */
    private String remainSpace() {
        // Returns null on any exception; otherwise free space in MB, switching to "G" above 1024
        // MB as in useSpace.
        String remainSpace = null;
        try {
            DecimalFormat number = new DecimalFormat("######0.00");
            File path1;
            if (path.isEmpty()) {
                path1 = Environment.getExternalStorageDirectory();
            } else {
                path1 = new File(path);
            }
            StatFs sf = new StatFs(path1.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            double remainMb = availCount * blockSize / (1024 * 1024.0);
            if (remainMb > 1024) {
                remainSpace = number.format(remainMb / 1024.0) + "G";
            } else {
                remainSpace = number.format(remainMb) + "MB";
            }
        } catch (Exception e) {

        }
        return remainSpace;
    }

    /**
     * Returns the used share of the volume as a percentage, or -1 if StatFs throws.
     */
    private float remainSpaceInPercent() {
        float per = -1;
        try {
            long availCount = 0, blocks = 0;
            File path1;
            if (path.isEmpty()) {
                path1 = Environment.getExternalStorageDirectory();
            } else {
                path1 = new File(path);
            }
            StatFs sf = new StatFs(path1.getPath());
            availCount = sf.getAvailableBlocks();
            blocks = sf.getBlockCount();
            // The long product is converted to double before the division, so 750 used of 1000
            // blocks gives 75.0 rather than a truncated integer.
            per = (float) ((blocks - availCount) * 100 / ((1.0) * blocks));
        } catch (Exception e) {
        }
        return per;
    }

    /**
     * Linear scan matching the chapter's torname against each stored record's
     * courseChapterTorname; it stops at the first match.
     */
    private boolean isChildDownload(String childName) {
        boolean downloaded = false;
        for (int i = 0; i < courseChildList.size(); i++) {
            CourseChild child = (CourseChild) courseChildList.get(i);
            if (child.courseChapterTorname.equals(childName)) {
                downloaded = true;
                break;
            }
        }
        return downloaded;
    }

    /**
     * Ends the page and session tracking that onResume begins, under the TAG page name.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * Stops the refresh timer before teardown so no further ticks post messages after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Draws one row per chapter map in the shared list, reading the torrent state live on every
     * getView call, so each one-second refresh shows new progress.
     */
    static class ChapterManageAdapter extends BaseAdapter {

        /**
         * The data list is kept by reference, not copied, so additions and removals by the
         * activity or DeleteCourse appear on the next notifyDataSetChanged.
         */
        @SuppressWarnings("unchecked")
        public ChapterManageAdapter(CourseChapterActivityNew cca, Context context, ArrayList data, Course father) {
            super();
            this.activity = cca;
            this.context = context;
            child = data;
            this.father = father;
            SharedPreferences sp = context.getSharedPreferences("allowPush", 0);
            // Reads the same preference as the activity, but defaults to true when it is unset,
            // where the activity defaults to false.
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
         * Sets the adapter's own edit flag, which controls the checkboxes, and redraws.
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
            // Reuses the row view and its ViewHolder when convertView is given, so findViewById
            // runs only when a row is first inflated.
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
            // In edit mode the checkbox replaces the play button and its label and mirrors
            // course.isCheck.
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
            if (ts == null) { // 没下载状态
                // A row with no task is labelled as parsing with zero sizes, and drawing it calls
                // startDownloading with the parent's filename and flag true.
                course.downStatus = 2;
                holder.tv_status.setText("正在解析");
                holder.current.setText("0MB");
                holder.total.setText("0MB");
                // 开启任务
                GloableParameters.myController.startDownloading(course, father.filename, true);
            } else {
                String totalSizeValue = "";
                // Sizes use decimal units; for example sizeWhenDone 1,500,000,000 gives 1500,
                // shown as "1.5GB", and with percentDone 0.4 the done part is 600, shown as
                // "600.0MB".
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
                // The status is chosen in order: finished first, then activity 4 (downloading),
                // then 3 (queued), and anything else shows as paused.
                if (percentDone >= 1.0) { // 已经下载完成
                    course.downStatus = 0;
                    holder.tv_status.setText("下载完成");
                    holder.current.setText(totalSizeValue);
                    holder.total.setText(totalSizeValue);
                } else if (ts.activity == 4) {
                    // While drawing, an active or queued task is stopped if network type 2 is in
                    // use and this adapter's allow3G is false.
                    if (!allow3G && (2 == SendData.getNNetType(context))) {
                        GloableParameters.myController.stopTorrent(course.torname);
                    }
                    course.downStatus = 1;
                    holder.tv_status.setText("正在下载");
                    holder.current.setText(useSpace);
                    holder.total.setText(totalSizeValue);
                    // A chapter marked deleted that is still downloading is paused each time its
                    // row is drawn.
                    if (course.isDel) {
                        GloableParameters.myController.pauseDownloading(course);
                    }
                } else if (ts.activity == 3) {
                    // Queued rows show 0MB for both sizes, whatever the task has recorded.
                    if (!allow3G && (2 == SendData.getNNetType(context))) {
                        GloableParameters.myController.stopTorrent(course.torname);
                    }
                    course.downStatus = 2;
                    holder.tv_status.setText("正在排队");
                    holder.current.setText("0MB");
                    holder.total.setText("0MB");
                } else {
                    // Paused rows share downStatus 2 with queued and no-task rows, so all of them
                    // show the continue button.
                    course.downStatus = 2;
                    holder.tv_status.setText("已暂停");
                    holder.current.setText(useSpace);
                    holder.total.setText(totalSizeValue);
                }
            }

            // downStatus set above picks the button: 0 hides it, 1 shows pause and 2 shows
            // continue.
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
            // Applied last, so the deleted label replaces whatever status the torrent state
            // produced.
            if (course.isDel) {
                holder.tv_status.setText("已删除");
            }

            return convertView;
        }

        /**
         * Caches the row's child views in the row's tag so reused rows skip the lookups.
         */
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

    // 将下载数据列表 更新
    static class MyHandler extends Handler {

        /**
         * Holds the activity weakly so messages still queued after the activity is gone do not
         * keep it in memory.
         */
        private final WeakReference mActivity;

        MyHandler(CourseChapterActivityNew activity) {
            mActivity = new WeakReference(activity);
        }

        /**
         * Does nothing once the activity has been collected; otherwise it dispatches on msg.what.
         */
        public void handleMessage(Message msg) {
            CourseChapterActivityNew theCca = (CourseChapterActivityNew) mActivity.get();
            if (theCca != null) {
                super.handleMessage(msg);
                // Any exception from a case is caught and logged, so a failed refresh cannot crash
                // the UI thread.
                try {
                    switch (msg.what) {
                        // Timer tick: redraws the list, re-reading every row's torrent state.
                        case 2:
                            if (theCca.adapter != null) {
                                theCca.adapter.notifyDataSetChanged();

                            }
                            break;
                        // Hides the progress bar shown when deletion starts, redraws, leaves edit
                        // mode and clears the selection.
                        case 100:
                            theCca.bar2.setVisibility(View.GONE);
                            theCca.adapter.notifyDataSetChanged();
                            theCca.isEdit = false;
                            theCca.updateUi(theCca.isEdit);
                            theCca.deleteCourses.clear();
                            break;
                        // Sent by pauseAll; only when isAllPause confirms nothing is active does
                        // it hide the bar and cancel and drop ptimer.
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

    /**
     * Holds a strong reference to the activity and, when run, pauses all active chapters through
     * pauseAll.
     */
    static class MyTimerTask extends TimerTask {

        final CourseChapterActivityNew activity;

        private MyTimerTask(CourseChapterActivityNew cca) {
            this.activity = cca;
        }

        @Override
        public void run() {
            // Runs on the timer's thread; pauseAll posts message 88 so the UI changes happen on
            // the main thread.
            activity.pauseAll();
        }
    }
}
