/*
 * Keeps an in-memory map of the user's courses keyed by onlineid, loaded from the course database
 * when constructed and extended with .wat files found on external storage, and writes changes back
 * to the database. Downloads go through WebServerManager: a course's torrent URL is registered
 * against a local path, and the torrent is then started or stopped by its name. Learning-record
 * files (.stu, .stu.me, .stu.sync) in a per-user, per-site folder are copied or deleted when a
 * course is removed. Methods that fetch CourseDao themselves open and close it around each use,
 * while the two delete methods use a helper the caller passes in.
 */
package org.teldanix.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.jalnorio.TorStat;
import com.jalnorio.WebServerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.teldanix.application.CrashApplication;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.CourseDao;
import org.teldanix.play.ImsReader;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.view.treeview.InMemoryTreeStateManager;
import org.teldanix.ui.view.treeview.TreeStateManager;

public class Controller {
    private static final String TAG = "Controller";
    /**
     * Root of the learning-record files: the delete methods and refreshAll append USERID,
     * USERSITECODE and the course's courseid plus a suffix, e.g. USERID 42 and site "s" give
     * stuPath + "42/s/<courseid>.stu".
     */
    private String stuPath = GlobalURL.SPATH + "/html/jalnorioData/wats/Save/";
    /**
     * Raw LinkedHashMap keyed by onlineid, so iteration follows insertion order and every value
     * must be cast to Course when read.
     */
    private LinkedHashMap courses = new LinkedHashMap();
    /**
     * Filled once by fetchAllCourses2 and handed out by getCourses; no method here adds to or
     * removes from it.
     */
    private LinkedHashMap allCourses = new LinkedHashMap();
    private Context ctx;
    Handler handler;
    Handler handler2;
    private int dbVersion;
    /**
     * Set by the synchronized mutators CoursesPut and CoursesDelete to mark that the map was
     * edited.
     */
    boolean CoursesChanged = false;
    /**
     * Created by refreshAll the first time it reads a course, then cleared rather than replaced
     * for each later course.
     */
    private TreeStateManager manager = null;
    private ArrayList level = null;
    public HashSet freshMap = new HashSet();
    /**
     * Static, so one count is shared by every Controller; addCourse raises it only when it inserts
     * a new onlineid.
     */
    public volatile static int newDownload = 0;

    /**
     * Database rows load first and local files second, so a .wat file whose base name equals a
     * stored onlineid replaces that row's entry in courses.
     */
    public Controller(Context context) {
        this.ctx = context;
        dbVersion = 1;
        CourseDao dbHelper = CourseDao.getIntence(ctx);
        dbHelper.open(getClass().getName());
        dbHelper.fetchAllCourses(courses);
        dbHelper.fetchAllCourses2(allCourses);
        dbHelper.close(getClass().getName());
        getLocalFiles();
        WtLog.e(TAG, "controller : " + courses.size());
    }

    private void addEndData(Course item) {
    }

    /**
     * Builds a minimal local Course whose courseid, filename, coursename and onlineid are all the
     * name before the first ".wat", e.g. "abc.wat" gives "abc"; sizeWhenDone is the file length in
     * bytes as text. A name without ".wat" makes substring throw and the file is skipped.
     */
    private void addLocalCourse(File f) {
        try {
            Course course = new Course();
            course.courseid = f.getName().substring(0, f.getName().indexOf(".wat"));
            course.filename = f.getName().substring(0, f.getName().indexOf(".wat"));
            course.coursename = f.getName().substring(0, f.getName().indexOf(".wat"));
            // Swaps the last extension of the full path for .jpg, e.g. "/d/abc.wat" gives
            // "/d/abc.jpg".
            course.pic = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf(".")) + ".jpg";
            course.sizeWhenDone = f.length() + "";
            course.onlineid = f.getName().substring(0, f.getName().indexOf(".wat"));
            course.teacher = "";
            course.totalTime = "";
            course.description = "";
            course.roomid = "";
            course.type = "";
            course.local = true;
            courses.put(course.onlineid, course);
        } catch (Exception e) {
        }


    }

    /**
     * 添加课程到下载列表，添加后开始下载课程
     */
    public Course addCourse(Course item, String oldTor) {
        // Returns null only when item is null. A new onlineid gets a fresh copy of item that is
        // stored, registered with the web server, counted and saved; a known one keeps its stored
        // fields, takes only item's absurl and is re-registered.
        Course tmpCourse = null;
        if (item != null) {
            if (!(courses.containsKey(item.onlineid))) {
                tmpCourse = new Course();
                tmpCourse.onlineid = item.onlineid;
                tmpCourse.absurl = item.absurl;
                tmpCourse.downloading = true;
                tmpCourse.filename = item.filename;
                tmpCourse.torname = item.torname;
                tmpCourse.coursename = item.coursename;
                tmpCourse.credit = item.credit;
                tmpCourse.percent = item.percent;
                tmpCourse.pic = item.pic;
                tmpCourse.studyPercent = item.studyPercent;
                tmpCourse.sizeWhenDone = item.sizeWhenDone;
                tmpCourse.url = item.url;
                tmpCourse.teacher = item.teacher;
                tmpCourse.totalTime = item.totalTime;
                tmpCourse.description = item.description;
                tmpCourse.roomid = item.roomid;
                tmpCourse.courseid = item.courseid;
                // Joins two fields with a space, e.g. end "A" and endtime "B" give "A B"; a null
                // part appears as "null".
                tmpCourse.end = item.end + " " + item.endtime;
                tmpCourse.isDownload = item.isDownload;
                tmpCourse.netPic = item.netPic;

                courses.put(item.onlineid, tmpCourse);
                addTorrentUrl(tmpCourse, oldTor);
                newDownload++;

                CourseDao dbHelper = CourseDao.getIntence(ctx);
                dbHelper.open(getClass().getName());
                // The map lacked the key, yet a row may still exist, for example after
                // myDeleteCourse, which removes the map entry but keeps the row, so insert only
                // when none exists.
                if (!dbHelper.ExistCourse(tmpCourse.onlineid)) {
                    dbHelper.AddCourse(tmpCourse);
                } else {
                    dbHelper.updateCourse(tmpCourse.onlineid, tmpCourse);
                }
                dbHelper.close(getClass().getName());
                this.addEndData(tmpCourse);

            } else {
                tmpCourse = (Course) courses.get(item.onlineid);
                tmpCourse.isDownload = true;
                tmpCourse.absurl = item.absurl;
                addTorrentUrl(tmpCourse, oldTor);
                courses.put(item.onlineid, tmpCourse);
                // The key is in the map at this point, so updateCourse(Course) updates by onlineid
                // instead of inserting.
                updateCourse(tmpCourse);

            }

        }
        return tmpCourse;
    }

    /**
     * Maps course.url + ".torrent" to the file wats/<absurl>/<filename> under GlobalURL.SPATH;
     * oldTor must not be null because its length is read.
     */
    public void addTorrentUrl(Course course, String oldTor) {
        String path;
        if (oldTor.length() > 0) {
            path = GlobalURL.SPATH + "/html/jalnorioData/wats/" + course.absurl + "/" + course.filename;
        } else {
            path = GlobalURL.SPATH + "/html/jalnorioData/wats/" + course.absurl + "/" + course.filename;
        }

        WtLog.d("torrent", "add torrent to nginx : " + course.url + ".torrent ,local path:" + path);
        WebServerManager.addurl(course.url + ".torrent", path);
    }

    public synchronized void CoursesPut(String key, Course c) {
        CoursesChanged = true;
        courses.put(key, c);
    }

    public synchronized void CoursesDelete(String key) {
        CoursesChanged = true;
        courses.remove(key);
    }

    /**
     * Unlike CoursesPut and CoursesDelete this read is not synchronized.
     */
    public boolean CoursesContains(String key) {
        return courses.containsKey(key);
    }

    /**
     * Pauses without removing: the entry stays in the map and its row is updated with downloading
     * false before the torrent is stopped.
     */
    public void deleteCourse(String key) {
        if (courses.containsKey(key)) {
            Course c = (Course) courses.get(key);
            c.downloading = false;
            updateCourse(c);
            stopTorrent(c.torname);
        }
    }

    /**
     * 从数据库中删除课程
     *
     * @param key
     * @param dbHelper
     */
    public void deleteCourseFromDatabase(String key, CourseDao dbHelper) {
        // Removes the .stu record, the map entry and the database row; dbHelper is neither opened
        // nor closed here, so the caller handles that. An unknown key does nothing.
        Course c = (Course) courses.get(key);
        if (c != null) {
            removeStuFile(c.courseid);
            courses.remove(c.onlineid);
            dbHelper.deleteCourse(c.onlineid);
        }
    }

    /**
     * 删除课程的 .stu 学习记录
     *
     * @param string
     */
    private void removeStuFile(String string) {
        // Only an existing regular file is deleted; a missing file or a directory of that name is
        // left alone.
        File file = new File(stuPath + GlobalUserInfo.USERID + "/"
                + GlobalUserInfo.USERSITECODE + "/" + (string) + ".stu");
        Log.i("tag", "aim stu " + file.getAbsolutePath());
        //删除文件
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Same as removeStuFile but for the ".stu.me" record.
     */
    private void removeStuMeFile(String string) {
        File file = new File(stuPath + GlobalUserInfo.USERID + "/"
                + GlobalUserInfo.USERSITECODE + "/" + (string) + ".stu.me");
        Log.i("tag", "aim stu " + file.getAbsolutePath());
        //删除文件
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 从数据库获取课程并以LinkedHashMap的形式返回
     *
     * @return LinkedHashMap course
     */
    public LinkedHashMap getCourseFromDB() {
        // Reads no database: returns the live courses map itself, so edits by the caller change
        // this controller's state.
        return  this.courses;
    }

    /**
     * 获取单个课程
     *
     * @param key 课程id
     * @return Course实体
     */
    public Course getCourse(String key) {
        // Same result as courses.get(key) with a cast; a missing key gives null.
        Course c = null;
        if (courses.containsKey(key)) {
            c = (Course) courses.get(key);
            return c;
        } else {
            return null;
        }
    }

    /**
     * 获取全部课程列表
     *
     * @return LinkedHashMap格式课程表
     */
    public LinkedHashMap getCourses() {
        return allCourses;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * A null name returns null without calling the server; otherwise a null result means the
     * server has no state for that torrent, which reStartTorrent uses to decide whether to
     * register it again.
     */
    public TorStat getTorrentState(String torname) {
        if (torname == null) {
            return null;
        }
        TorStat stat = (TorStat) WebServerManager.gettorstat(torname);
        if (null != stat) {
            WtLog.d("torrent", "get torrent state: " + stat.toString());
        }
        return stat;
    }

    /**
     * 我的课程删除课程
     */

    public void myDeleteCourse(String key, CourseDao dbHelper) {
        // Marks the row as not downloaded instead of deleting it, then drops the map entry. The
        // .stu.me record is copied to .stu.sync before .stu and .stu.me are deleted; if the copy
        // throws, for example because .stu.me is absent, the catch skips both deletions and the
        // files stay.
        Course c = (Course) courses.get(key);
        if (c != null) {
            String meStuURL = stuPath + GlobalUserInfo.USERID + "/" + GlobalUserInfo.USERSITECODE + "/" + c.courseid + ".stu.me";
            String syncStuURL = stuPath + GlobalUserInfo.USERID + "/" + GlobalUserInfo.USERSITECODE + "/" + c.courseid + ".stu.sync";
            dbHelper.updateCourseDowanloadStatu(key, false);
            courses.remove(c.onlineid);
            try {
                copySync(meStuURL, syncStuURL);
                removeStuFile(c.courseid);
                removeStuMeFile(c.courseid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the whole file into a buffer sized by its length, then writes it out in 1024-byte
     * blocks.
     */
    private void copySync(String meStuURL, String syncStuURL) throws IOException {
        File f = new File(meStuURL);
        FileInputStream fis = new FileInputStream(f);
        byte[] buffer = new byte[(int) f.length()];
        fis.read(buffer);
        fis.close();
        FileOutputStream fos = new FileOutputStream(syncStuURL);
        //下面的计算是一个求余的算法，这样能把整个缓冲区分成几块，用于输入输出
        int count = buffer.length / 1024;    //1024Byte为输出块的大小
        int b = 0;
        for (b = 0; b < count; b++) {
            fos.write(buffer, b * 1024, 1024);
        }
        // After the loop b equals count, so the tail starts at b * 1024; for 2500 bytes remain is
        // 452, written from offset 2048.
        int remain = buffer.length - b * 1024;
        if (remain > 0) {
            fos.write(buffer, b * 1024, remain);
        }
        fos.flush();
        fos.close();
    }

    /**
     * 搜索得来本地文件
     * 遍历外部存储下 wats/jalnorioWats 目录中的 .wat 文件，并做记录
     */
    private void getLocalFiles() {
        // This scans the external-storage wats/jalnorioWats folder (where local courses are served
        // and deleted from), not GlobalURL.SPATH. Only regular files ending in ".wat" are added.
        File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/wats/jalnorioWats"); //文件夹地址
        if (f.exists() && f.isDirectory()) { //存在并且是文件夹
            if (f.listFiles().length > 0) {
                for (File t : f.listFiles()) {
                    String fname = t.getName().toString();
                    if (t.isFile() && fname.endsWith(".wat")) {
                        addLocalCourse(t);
                    }
                }
            }
        }
    }

    /**
     * True as soon as any network reports CONNECTED; an empty array gives false.
     */
    private boolean goodNet() {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        NetworkInfo info[] = manager.getAllNetworkInfo();
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
                break;
            }
        }
        return connected;
    }


    /**
     * 暂停下载的课程
     *
     * @param c 要暂停下载的课程
     */
    public void pauseDownloading(Course c) {
        // Changes the passed object even when it is not in the map, and only re-puts an existing
        // key; unlike deleteCourse it writes nothing to the database.
        c.downloading = false;
        stopTorrent(c.torname);
        if (courses != null) {
            if (courses.containsKey(c.onlineid)) {
                courses.put(c.onlineid, c);
            }
        }

    }


    /**
     * 重新恢复下载的课程
     *
     * @param c 要恢复的课程
     */
    public void reStartTorrent(Course c, String oldTor) {
        // Registers the torrent URL again only when the server reports no state for this torrent
        // name.
        if (null == getTorrentState(c.torname)) {
            addTorrentUrl(c, oldTor);
        }
        c.downloading = true;
        // Putting c into the map first makes updateCourse(c) take the branch that updates by
        // onlineid.
        courses.put(c.onlineid, c);
        updateCourse(c);
        startTorrent(c.torname);
        WtLog.d("torrent", "re Start Torrent: " + c.torname);
    }

    /**
     * Walks the map of GloableParameters.myController, which may be a different instance from this
     * one, reloading each course's record from .stu.me and syncing when ImsReader says it is
     * needed. The course the application has open is skipped. Reaching the course equal to
     * GloableParameters.currentCourseId returns, so courses after it in map order wait for the
     * next pass. ctx must be an Activity whose application is CrashApplication, or the cast throws
     * and the catch ends the pass.
     */
    public void refreshAll() {
        try {
            WtLog.e("tag", "定时同步学习记录");
            Controller controller = GloableParameters.myController;
            if (controller != null) {
                LinkedHashMap course = controller.getCourseFromDB();
                for (Map.Entry<String, Course> entry : (Set<Map.Entry<String, Course>>) course.entrySet()) {
                    Course courseTemp = entry.getValue();
                    Course currentcourse = ((CrashApplication) ((Activity) ctx).getApplication()).getCourse();
                    if (courseTemp != null && (currentcourse == null || !currentcourse.onlineid.equals(courseTemp.onlineid))) {
                        String oldTor = stuPath + GlobalUserInfo.USERID + "/"
                                + GlobalUserInfo.USERSITECODE + "/" + (courseTemp.courseid) + ".stu.me";
                        // One tree manager and level list are reused for every course in the pass,
                        // so each must be emptied before the next ImsReader fills it.
                        if (manager == null) {
                            manager = new InMemoryTreeStateManager();
                            level = new ArrayList();
                        } else {
                            manager.clear();
                            level.clear();
                        }
                        ImsReader imsReader = new ImsReader(manager, courseTemp, level, ctx);
                        imsReader.getRecordFromMe();
                        if (StringUtils.isNotBlank(GloableParameters.currentCourseId)) {
                            if (courseTemp.onlineid.equals(GloableParameters.currentCourseId)) {
                                return;
                            }
                        }
                        boolean flag = imsReader.isNeedSync();
                        if (flag) {
                            imsReader.sync();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeTorrent(String torname) {
        WtLog.d("torrent", "remove torrent name: " + torname);
        WebServerManager.removetor(torname);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The state lookup only logs; the URL is registered and the torrent started every time, and
     * neither the map nor the database is written.
     */
    public void startDownloading(Course c, String oldTor, boolean local) {
        WtLog.d("torrent", "startDownloading : " + c.torname);
        getTorrentState(c.torname);
        addTorrentUrl(c, oldTor);
        startTorrent(c.torname);
        c.downloading = true;
    }

    public void startTorrent(String torname) {
        WtLog.d("torrent", "start torrent name: " + torname);
        WebServerManager.starttor(torname);
    }

    public void stopTorrent(String torname) {
        WtLog.d("torrent", "stop torrent name: " + torname);
        WebServerManager.stoptor(torname);
    }

    /**
     * 更新课程的学习百分比
     *
     * @param key 课程ID
     * @param tt  学习百分比
     */
    public boolean updateCourse(String key, String tt) {
        // A missing key returns false without touching the database.
        boolean flag = false;
        if (courses.containsKey(key)) {
            Course c = (Course) courses.get(key);
            c.studyPercent = tt;
            flag = updateCourse(key, c);
        }
        return flag;
    }

    /**
     * 更新课程信息表
     */
    private boolean updateCourse(String key, Course c) {
        // True when open, update and close all finish; any exception is printed and gives false.
        boolean flag = false;
        try {
            CourseDao dbHelper = CourseDao.getIntence(ctx);
            dbHelper.open(getClass().getName());
            dbHelper.updateCourse(key, c);
            dbHelper.close(getClass().getName());
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;

    }

    /**
     * 按照BT下载的百分比更新数据
     *
     * @param key
     * @param perc
     * @return
     */
    public boolean updateDownloadingPercentage(String key, String perc) {
        // Same pattern as updateCourse(String, String) but stores the download percent.
        boolean flag = false;
        if (courses.containsKey(key)) {
            Course c = (Course) courses.get(key);
            c.percent = perc;
            flag = updateCourse(key, c);
        }
        return flag;
    }


    public boolean updateCourse(Course c) {
        // A course in the map returns the result of the update by onlineid. Otherwise a new row
        // returns AddCourse's result, while updating an existing row leaves the result false.
        boolean flag = false;
        if (courses.containsKey(c.onlineid)) {
            flag = updateCourse(c.onlineid, c);
        } else {
            CourseDao dbHelper = CourseDao.getIntence(ctx);
            dbHelper.open(getClass().getName());
            if (dbHelper.ExistCourse(c.onlineid)) {
                dbHelper.updateCourse(c.onlineid, c);
            } else {
                flag = dbHelper.AddCourse(c);
            }
            dbHelper.close(getClass().getName());
        }
        return flag;
    }

}
