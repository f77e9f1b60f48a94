/*
 * Shows the user's downloaded courses in a grid and lets them start, pause or delete them in bulk.
 * group_downs holds one row per course, a LinkedHashMap with "course" and a "select" flag of "t"
 * or "f". childList holds that course's child rows at the same index. initList fills both lists
 * from the controller's course map. For finished "_wats" torrents, worker threads parse paths.xml
 * from the local web server into child rows. Workers report back to the UI thread through the
 * static handler by message code, and a Timer posts code 2 every 1.5 s to refresh storage figures
 * and the grid.
 */
package org.teldanix.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.TorStat;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.ChildCourseDao;
import org.teldanix.db.CourseDao;
import org.teldanix.play.NetUtil;
import org.teldanix.ui.adapter.DownloadManageAdapterGrid;
import org.teldanix.utils.ChildSAXHandler;
import org.teldanix.utils.Controller;
import org.teldanix.utils.Course;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DownloadManagerActivityNew extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "DownloadManagerActivityNew";
    private TextView tv_high, tv_allStart, tv_allPause, tv_delete, tv_all;
    TextView tv_delete_select, use, left, tv_none;
    private LinearLayout ll_download_menu, ll_bottom;
    private RelativeLayout rl_bottom;
    private AlphaAnimation anim;
    private ScaleAnimation sa1, sa2;
    GridView lv_download;
    DownloadManageAdapterGrid mAdapter;
    /**
     * Starts true, but onCreate always overwrites it from the "allowPush" preferences, which
     * default to false.
     */
    private boolean allow3G = true;
    /**
     * True while the grid is in selection mode. Long-click, the delete menu item and the
     * delete-select button move it in and out of that mode.
     */
    boolean isEdit = false;
    ProgressBar bar, bar2;
    /**
     * Tracks whether ll_download_menu is expanded. The start-all, pause-all and delete items act
     * only while this is true.
     */
    private boolean isHigh = false;
    /**
     * Gates the TimerTask, which posts the periodic refresh only while this is true; setShow
     * changes it.
     */
    boolean isShow = true;
    private boolean isPad = false;
    /**
     * Storage path from the "Settings" preference "path". An empty value makes the space
     * calculations fall back to external storage.
     */
    private String path;

    /**
     * Parses the child list only for a torrent that has state and is fully downloaded (percentDone
     * >= 1). A null or unfinished state does nothing. position must be the course's index in
     * group_downs, because getChild writes into childList at that index.
     */
    final void checkTorrent(final Course course, final int position, TorStat statistic) {

        if (statistic != null) {
            if (statistic.percentDone >= 1) {
                Thread t = new Thread() {

                    public void run() {
                        // getChild blocks on an HTTP fetch and on database reads, so it runs on
                        // its own thread and reports back through handler message 1.
                        getChild(course, position);
                    }
                };
                t.start();

            }
        }
    }

    /**
     * Leaves no course marked for deletion. Every Course in deleteCourses is unchecked, every
     * group row's "select" is reset to "f", and the list is emptied.
     */
    private void clearDeleteCourses() {
        Course tmp;
        Iterator<Course> it = deleteCourses.iterator();
        while (it.hasNext()) {
            tmp = it.next();
            tmp.isCheck = false;
        }
        LinkedHashMap map;
        // The put in the loop header runs after each body assignment, so every row ends with "f",
        // including rows that were never checked.
        for (Iterator iterator = group_downs.iterator(); iterator.hasNext(); map.put("select", "f")) {
            map = (LinkedHashMap) iterator.next();
        }
        deleteCourses.clear();
    }

    /**
     * attation 1 drops the course with the given onlineid from the group rows, its child list and
     * the database. attation 2 drops the child entries whose torname ArrayUtils.contains matches in tornames. A
     * null tornames array and any other attation value change nothing.
     */
    final void chapterNoticeResult(int attation, Bundle bdl) {
        switch (attation) {
            case 1:
                String onlineid1 = bdl.getString("onlineid");
                // Removes only the first group row whose course has the given onlineid, then stops
                // searching.
                Iterator iterator = group_downs.iterator();
                do {
                    if (!iterator.hasNext())
                        break;
                    LinkedHashMap map = (LinkedHashMap) iterator.next();
                    Course temp = (Course) map.get("course");
                    if (temp != null && temp.onlineid.equals(onlineid1)) {
                        iterator.remove();
                        break;
                    }
                } while (true);
                // Calling remove on the outer iterator drops the whole child list that holds a
                // matching child. The inner break then moves on to the next list, so every child
                // list with a match is removed.
                iterator = childList.iterator();
                do {
                    boolean flag = iterator.hasNext();
                    if (!flag)
                        break;
                    ArrayList al = (ArrayList) iterator.next();
                    Iterator iterator1 = al.iterator();
                    do {
                        if (!iterator1.hasNext())
                            break;
                        LinkedHashMap map1 = (LinkedHashMap) iterator1.next();
                        Course temp = (Course) map1.get("course");
                        if (temp != null && temp.onlineid.equals(onlineid1)) {
                            iterator.remove();
                            break;
                        }
                    } while (true);
                } while (true);
                // The database record is deleted through the controller with a DAO that is opened
                // and closed around this single call.
                CourseDao dao = CourseDao.getIntence(this);
                dao.open(getClass().getName());
                delCourse(onlineid1, dao);
                dao.close(getClass().getName());
                mAdapter.notifyDataSetChanged();
                break;
            case 2:
                String onlineid2 = bdl.getString("onlineid");
                String names[] = bdl.getStringArray("tornames");
                // Case 2 removes matching child rows in place but keeps each child list, even an
                // emptied one, so childList stays aligned with group_downs by index.
                if (names != null) {
                    Iterator iterator2 = childList.iterator();
                    Iterator iterator4 = null;
                    do {
                        if (!iterator2.hasNext())
                            break;
                        ArrayList al2 = (ArrayList) iterator2.next();
                        iterator4 = al2.iterator();
                        do {
                            if (!iterator4.hasNext())
                                break;
                            LinkedHashMap map2 = (LinkedHashMap) iterator4.next();
                            Course temp = (Course) map2.get("course");
                            if (temp != null && ArrayUtils.contains(names, temp.torname))
                                iterator4.remove();
                        } while (true);
                    } while (true);
                }
                break;
        }
    }

    /**
     * Recursively deletes everything under folderPath but keeps folderPath itself. A missing path
     * or a plain file leaves the disk unchanged.
     */
    private void delAllFile(String folderPath) {
        File file;
        boolean flag1 = (file = new File(folderPath)).exists();
        if (!flag1) {

        } else {
            boolean flag = file.isDirectory();
            if (flag) {
                String tempList[] = file.list();
                File temp = null;
                // file.list() returns null for an unreadable directory; the null check turns that
                // case into an empty loop.
                for (int i = 0; tempList != null && i < tempList.length; i++) {
                    // Avoids a doubled separator when the path already ends with one. The
                    // recursive calls below join with "/" instead.
                    if (folderPath.endsWith(File.separator))
                        temp = new File(folderPath + tempList[i]);
                    else
                        temp = new File((new StringBuilder(String.valueOf(folderPath))).append(File.separator)
                                .append(tempList[i]).toString());
                    if (temp.isFile())
                        temp.delete();
                    // Subdirectories are emptied first and then removed by delFolder, which itself
                    // calls delAllFile again before deleting the now-empty folder.
                    if (temp.isDirectory()) {
                        delAllFile((new StringBuilder(String.valueOf(folderPath))).append("/").append(tempList[i])
                                .toString());
                        delFolder((new StringBuilder(String.valueOf(folderPath))).append("/").append(tempList[i])
                                .toString());
                    }
                }

            }
        }
    }

    /**
     * Any exception from the controller is printed and swallowed, so the caller goes on as if the
     * delete succeeded.
     */
    private void delCourse(String onlineid, CourseDao dao) {
        try {
            GloableParameters.myController.myDeleteCourse(onlineid, dao);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the folder, then deletes the folder itself. Failures are logged and do not
     * propagate.
     */
    private void delFolder(String folderPath) {
        try {
            delAllFile(folderPath);
            String filePath = (new StringBuilder(String.valueOf(folderPath))).toString();
            File myFilePath = new File(filePath);
            myFilePath.delete();
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    /**
     * Shows a confirm dialog. A flag of 0 replaces the caller's message with a fixed warning about
     * losing study records. Confirming deletes every group row whose "select" is "t".
     */
    private void deleteCourse(int flag, String message) {
        if (flag == 0)
            message = "删除课程将会删除学习记录，请同步记录后再删除\n确定删除选中课程？";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setIcon(0x1080027);
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                bar2.setVisibility(View.VISIBLE);
                Iterator iterator = group_downs.iterator();
                // row follows each row's index so childList can be trimmed in step with
                // group_downs. It starts at -1 because it is incremented before use.
                int row = -1;
                while (iterator.hasNext()) {
                    LinkedHashMap map = (LinkedHashMap) iterator.next();
                    row++;
                    Course course = (Course) map.get("course");
                    // Every row built by initList carries "select", so this lookup never yields
                    // null for those rows.
                    if (map.get("select").toString().equals("t")) {
                        // A course whose onlineid is in the controller's freshMap is still syncing
                        // records. It gets a toast and stays in the list.
                        if (GloableParameters.myController.freshMap.contains(course.onlineid))
                            Toast.makeText(DownloadManagerActivityNew.this, (new StringBuilder(String.valueOf(course.coursename)))
                                    .append(" 正在同步学习记录，请稍后删除").toString(), 0).show();
                        else {
                            group_dels.add(course);
                            // The row and its child list are removed here on the UI thread, so
                            // the searches in deleteCourses usually find nothing for this course.
                            iterator.remove();
                            // remove(row--) deletes index row and steps the counter back, so the
                            // next row, now shifted down, gets the same index. With rows 0 and 1
                            // both selected, both removals hit childList index 0.
                            childList.remove(row--);
                            CourseDao dao = CourseDao.getIntence(DownloadManagerActivityNew.this);
                            dao.open(getClass().getName());
                            dao.updateHasDownload(course.courseid, false);
                            dao.close(getClass().getName());
                        }
                    }
                }
                // Torrent stops, database cleanup and file deletion happen in deleteCourses on a
                // worker thread. That method ends by posting message 100 to leave edit mode.
                if (group_dels.size() > 0) {
                    Thread t = new Thread() {
                        public void run() {
                            deleteCourses();
                        }
                    };
                    t.start();
                }
            }

        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Fully removes one course. Non-local courses go through the controller's myDeleteCourse,
     * while local ones are only dropped from the getCourseFromDB map. For "_wats" courses every
     * child torrent and child record is removed next. The parent torrent, when not local, and the
     * files on disk follow.
     */
    private void deleteCourse(Course course, CourseDao dao) {
        if (!course.local)
            try {
                GloableParameters.myController.myDeleteCourse(course.onlineid, dao);
            } catch (Exception e) {
                e.printStackTrace();
            }
        else
            GloableParameters.myController.getCourseFromDB().remove(course.onlineid);
        if (course.filename.contains("_wats")) {
            // Local and downloaded courses keep paths.xml under different folders served by the
            // local web server on the nginx port.
            String xmlfile_path = course.local ? (new StringBuilder("http://127.0.0.1:"))
                    .append(WebServerManager.getNginxPort()).append("/wats/jalnorioWats/").append(course.filename)
                    .append("/paths.xml").toString() : (new StringBuilder("http://127.0.0.1:"))
                    .append(WebServerManager.getNginxPort()).append("/WHATYP2PDATA/wats/").append(course.filename)
                    .append("/paths.xml").toString();
            String html_data = NetUtil.getHtml_data(xmlfile_path);

            ArrayList<LinkedHashMap> Parent_List = new ArrayList();
            // An empty response skips parsing. A parse error is swallowed, leaving Parent_List
            // empty or partial, and only the children parsed so far are cleaned up.
            if (html_data.length() > 0)
                try {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser parser = factory.newSAXParser();
                    XMLReader reader = parser.getXMLReader();
                    ChildSAXHandler handler2 = new ChildSAXHandler(Parent_List, course);
                    reader.setContentHandler(handler2);
                    InputSource is = new InputSource(new ByteArrayInputStream(html_data.getBytes()));
                    reader.parse(is);
                    handler2.getResult();
                } catch (Exception e) {

                }
            int size;
            if ((size = Parent_List.size()) > 0) {
                ChildCourseDao cDao = new ChildCourseDao(this, GlobalUserInfo.USERID);
                for (int i = 0; i < size; i++) {
                    LinkedHashMap map = (LinkedHashMap) Parent_List.get(i);
                    Course temp = (Course) map.get("course");
                    GloableParameters.myController.stopTorrent(temp.torname);
                    GloableParameters.myController.removeTorrent(temp.torname);
                    // Child records are keyed by the parent's onlineid together with the child's
                    // torname.
                    cDao.del(course.onlineid, temp.torname);
                }

                cDao.closeDB();
            }
        }
        if (!course.local) {
            GloableParameters.myController.stopTorrent(course.torname);
            GloableParameters.myController.removeTorrent(course.torname);
        }
        File file;
        // Local courses live under external storage in wats/jalnorioWats, and downloaded ones
        // under GlobalURL.SPATH in html/jalnorioData/wats.
        String path = course.local ? (new StringBuilder(String.valueOf(
                Environment.getExternalStorageDirectory().getAbsolutePath()))).append("/wats/jalnorioWats/")
                .append(course.filename).toString() : (new StringBuilder(String.valueOf(GlobalURL.SPATH)))
                .append("/html/jalnorioData/wats/").append(course.filename).toString();
        Log.i("tag", (new StringBuilder("delete path")).append(path).toString());

        // A directory is removed recursively. Otherwise, for a local course only, the sibling
        // .wat, .txt and .jpg files named after the course are deleted.
        if ((file = new File(path)).isDirectory() && file.exists()) {
            delFolder(path);
        } else if (course.local) {
            File tmp = new File((new StringBuilder(String.valueOf(path))).append(".wat").toString());
            tmp.delete();
            tmp = new File((new StringBuilder(String.valueOf(path))).append(".txt").toString());
            tmp.delete();

            tmp = new File((new StringBuilder(String.valueOf(path))).append(".jpg").toString());
            if (tmp.exists()) {
                tmp.delete();
            }
        }
        Log.i("tag", "delete one course");
    }
    /**
     * Drives the periodic refresh; it is created in onCreate and cancelled in onDestroy.
     */
    private Timer timer;
    
    /**
     * Runs on a worker thread started by the dialog. It deletes each queued course using one
     * shared DAO that stays open for the whole loop, then clears group_dels. Message 100 is posted
     * even when nothing was queued.
     */
    final void deleteCourses() {
        if (group_dels.size() > 0) { // 有删除任务
            CourseDao allCourseDao = CourseDao.getIntence(this);
            allCourseDao.open(getClass().getName());
            for (int i = 0; i < group_dels.size(); i++) {
                Course course = (Course) group_dels.get(i);
                // Group rows are matched by comparing a row's courseid with the queued course's
                // onlineid. Only the first match is removed.
                for (int j = 0; j < group_downs.size(); j++) {
                    if (((Course) ((LinkedHashMap) group_downs.get(j)).get("course")).courseid
                            .equals(course.onlineid)) { // 在父组中找到，删除
                        group_downs.remove(j);
                        break;
                    }
                }
                for (int j = 0; j < childList.size(); j++) {
                    // Empty child lists are skipped because get(0) would fail on them. A list
                    // matches when its first child's courseid equals the queued course's courseid.
                    if (((ArrayList) childList.get(j)).size() > 0) {
                        if (((ArrayList) childList.get(j)).get(0) != null)
                            if (((Course) ((LinkedHashMap) ((ArrayList) childList.get(j)).get(0))
                                    .get("course")).courseid.equals(course.courseid)) {
                                childList.remove(j); // 在子组中找到，删除
                                break;
                            }
                    }
                }
                deleteCourse(course, allCourseDao);
            }
            group_dels.clear();
            allCourseDao.close(getClass().getName());
        }
        handler.sendEmptyMessage(100);
    }

    /**
     * Shows the spinner, then a worker calls pauseAll2 every 500 ms until it reports every torrent
     * with state at activity 0. Message 22 then hides the spinner and toasts the count.
     * stopWaiting runs after that message is posted, so the toast can appear while torrents in
     * yeild are still being stopped.
     */
    private void doPause() {
        bar2.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            public void run() {
                // 暂停任务
                while (!pauseAll2()) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        
                    }
                }
                
                
                handler.sendEmptyMessage(22); // 关闭ui暂停转动圆圈
                if (!yeild.isEmpty()) {
                    stopWaiting();
                }
                
            }
            
        };
        t.start();
    }

    /**
     * Called on a worker thread from checkTorrent. It fetches and parses paths.xml for course f
     * into child rows and drops rows whose stored status is 0. The result replaces
     * childList[position], and message 1 refreshes the grid. A parse error posts message 10 with
     * the error text and keeps whatever rows were parsed.
     */
    final void getChild(final Course f, final int position) {

        String xmlfile_path = new StringBuilder("http://127.0.0.1:").append(WebServerManager.getNginxPort())
                .append("/WHATYP2PDATA/wats/").append(f.filename).append("/paths.xml").toString();
        WtLog.d("path.xml", xmlfile_path);
        String html_data = NetUtil.getHtml_data(xmlfile_path);
        ArrayList<LinkedHashMap> Parent_List = new ArrayList<LinkedHashMap>();
        if (StringUtils.isNotBlank(html_data) && html_data.length() > 0)
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                ChildSAXHandler handler2 = new ChildSAXHandler(Parent_List, f);
                reader.setContentHandler(handler2);
                InputSource is = new InputSource(new ByteArrayInputStream(html_data.getBytes()));
                reader.parse(is);
                handler2.getResult();
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = e.toString();
                DownloadManagerActivityNew.handler.sendMessage(msg);
            }
        ChildCourseDao dao = new ChildCourseDao(this, GlobalUserInfo.USERID);
        // Recorded before the status filter, as parsed count minus one. For example, 5 parsed rows
        // store 4, and an empty parse stores -1.
        totalChildNum.put(f.courseid, (Integer) Parent_List.size() - 1);
        for (int i = 0; i < Parent_List.size(); i++) {
            LinkedHashMap map = (LinkedHashMap) Parent_List.get(i);
            Course c = (Course) map.get("course");
            int status = dao.getChildStatus(c.torname);
            WtLog.d("!#%", "torname: " + c.torname + ", status: " + status);
            // Removing shifts the next row into slot i, so i-- makes the loop check that slot
            // again. With statuses 0, 0, 2, both zero rows go and one row is left.
            if (status == 0) {
                Parent_List.remove(map);
                i--;
            }
        }
        dao.closeDB();
        
        // ArrayList.set needs position to lie within childList. initList guarantees this by adding
        // a child slot for every group row before starting the thread.
        childList.set(position, Parent_List);
        DownloadManagerActivityNew.handler.sendEmptyMessage(1);
    }

    /**
     * Same fetch and parse as getChild, but it neither records totalChildNum nor filters by child
     * status.
     */
    private void getChild_bak(Course f, int position) {
        String xmlfile_path = (new StringBuilder("http://127.0.0.1:"))
                .append(WebServerManager.getNginxPort()).append("/WHATYP2PDATA/wats/").append(f.filename)
                .append("/paths.xml").toString();
        WtLog.d("path.xml", xmlfile_path);
        String html_data = NetUtil.getHtml_data(xmlfile_path);
        ArrayList<LinkedHashMap> Parent_List = new ArrayList();
        if (StringUtils.isNotBlank(html_data) && html_data.length() > 0)
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                ChildSAXHandler handler2 = new ChildSAXHandler(Parent_List, f);
                reader.setContentHandler(handler2);
                InputSource is = new InputSource(new ByteArrayInputStream(html_data.getBytes()));
                reader.parse(is);
                handler2.getResult();
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = e.toString();
                DownloadManagerActivityNew.handler.sendMessage(msg);
            }
        childList.set(position, Parent_List);
        DownloadManagerActivityNew.handler.sendEmptyMessage(1);
    }

    /**
     * Reads from the "Settings" preferences and returns "" when the key is missing, so path starts
     * as a non-null string.
     */
    private String getPreference(String key) {
        SharedPreferences settings = getSharedPreferences(STORE_NAME, 0);
        return settings.getString(key, "");
    }
    /**
     * Maps courseid to the count recorded by getChild. It is passed whole to
     * CourseChapterActivity.
     */
    HashMap totalChildNum = new HashMap();
    /**
     * Parallel to group_downs: index i holds the ArrayList of child rows for group row i. The
     * adapter and the click handlers index both lists by the same position, so every add and
     * remove must keep them aligned.
     */
    ArrayList childList = new ArrayList();
    ArrayList group_downs = new ArrayList();
    /**
     * Course objects selected in edit mode. The contains checks before each add keep one entry per
     * course, which lets its size be compared with group_downs.size() to detect that all rows are
     * selected.
     */
    ArrayList deleteCourses = new ArrayList();
    /**
     * Courses confirmed for deletion in the dialog, waiting for deleteCourses on the worker
     * thread.
     */
    LinkedList group_dels = new LinkedList();
    private String STORE_NAME = "Settings";

    private void initAnim() {
        // Fades from 0.2 to full opacity over one second.
        anim = new AlphaAnimation(0.2F, 1.0F);
        anim.setDuration(1000L);
        // sa1 grows the menu's height from 0 to full from its top edge, with pivot type 1 measured
        // relative to the view itself. sa2 does the reverse. Both last 300 ms and keep their end
        // state.
        sa1 = new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F, 1, 0.0F, 1, 0.0F);
        sa1.setDuration(300L);
        sa1.setFillAfter(true);
        sa2 = new ScaleAnimation(1.0F, 1.0F, 1.0F, 0.0F, 1, 0.0F, 1, 0.0F);
        sa2.setDuration(300L);
        sa2.setFillAfter(true);
    }

    /**
     * Rebuilds both lists from the controller's course map and returns true. It returns false
     * without changes when the map has as many entries as there are rows and every row's onlineid
     * is a key. Courses whose torname is "local" get no row, so such a map never matches by size.
     * For example, 3 entries with one local give 2 rows, and the next call rebuilds again.
     */
    private boolean initList() {
        LinkedHashMap downloadList = GloableParameters.myController.getCourseFromDB();
        WtLog.e(TAG, "downloadList:" + downloadList);
        boolean flag;
        if (downloadList.size() == group_downs.size()) {
            int i = 0;
            int l = group_downs.size();
            do {
                flag = false;
                if (i >= l)
                    break;
                LinkedHashMap map = (LinkedHashMap) group_downs.get(i);
                Course course = (Course) map.get("course");
                if (downloadList.containsKey(course.onlineid)) {
                    i++;
                    continue;
                }
                flag = true;
                break;
            } while (true);
            if (!flag)
                return false;
        }
        group_downs.clear();
        // Each child list is emptied before it is removed from the front, until childList is
        // empty.
        for (; !childList.isEmpty(); childList.remove(0))
            ((ArrayList) childList.get(0)).clear();

        for (Iterator iterator1 = downloadList.entrySet().iterator(); iterator1.hasNext();) {
            java.util.Map.Entry entry = (java.util.Map.Entry) iterator1.next();
            HashMap h;
            ArrayList list;
            TorStat torStat;
            Course course = (Course) entry.getValue();
            if (course.torname == null || !course.torname.equals("local")) {
                h = new LinkedHashMap();
                h.put("course", course);
                h.put("select", "f");
                group_downs.add(h);
                list = new ArrayList();
                // A child slot is added with every group row, so group_downs.size() - 1 below is
                // both the new row's index and its child slot.
                childList.add(list);
                if (course.filename.contains("_wats")) {
                	torStat = GloableParameters.myController.getTorrentState(course.torname);
                    checkTorrent(course, group_downs.size() - 1, torStat);
                }
            }
        }
        // The adapter is created or refreshed in message 1 on the UI thread, since initList also
        // runs through refresh.
        handler.sendEmptyMessage(1);
        return true;
    }

    /**
     * Binds the layout views and registers this activity as the click listener for the header and
     * menu buttons. It needs setContentView to have run first.
     */
    private void initView() {
        ((ImageButton) findViewById(R.id.back)).setOnClickListener(this);
        tv_high = (TextView) findViewById(R.id.tv_high);
        tv_high.setOnClickListener(this);
        ll_download_menu = (LinearLayout) findViewById(R.id.ll_download_menu);
        tv_allStart = (TextView) findViewById(R.id.tv_allstart);
        tv_allStart.setOnClickListener(this);
        tv_allPause = (TextView) findViewById(R.id.tv_allpause);
        tv_allPause.setOnClickListener(this);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        lv_download = (GridView) findViewById(R.id.lv_download);

        tv_delete_select = (TextView) findViewById(R.id.tv_delete_select);
        tv_delete_select.setOnClickListener(this);
        bar = (ProgressBar) findViewById(R.id.pb_space);
        bar2 = (ProgressBar) findViewById(R.id.bar);
        tv_none = (TextView) findViewById(R.id.tv_none);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_all.setOnClickListener(this);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        use = (TextView) findViewById(R.id.use);
        left = (TextView) findViewById(R.id.left);
    }

    /**
     * Checks only child rows, not group rows. It returns false at the first child torrent below
     * 100% whose activity is 3 or 4. Null states and an empty childList count as paused.
     */
    final boolean isAllPause() {
        int tlong = childList.size();
        int plong;

        for (int i = 0; i < tlong; i++) {
            ArrayList<LinkedHashMap> tempList = (ArrayList<LinkedHashMap>) childList.get(i);
            plong = tempList.size();
            for (int j = 0; j < plong; j++) {
                LinkedHashMap parentMap = tempList.get(j);
                Course course = (Course) parentMap.get("course");
                TorStat statistic = GloableParameters.myController.getTorrentState(course.torname);
                if (statistic != null && statistic.percentDone < 1) {
                    if (statistic.activity == 4 || statistic.activity == 3) {
                        return false;
                    }
                }
            }

        }
        return true;
    }

    /**
     * Pauses every group and child torrent below 100% whose activity is 3 or 4 through
     * pauseDownloading. It then posts 88, whose handler cancels ptimer once isAllPause holds.
     */
    private void pauseAll() {
        int m = 0;
        int l = group_downs.size();
        for (; m < l; m++) {
            LinkedHashMap map = (LinkedHashMap) group_downs.get(m);
            Course course = (Course) map.get("course");
            TorStat statistic = GloableParameters.myController.getTorrentState(course.torname);
            if (statistic != null && statistic.percentDone < 1) {
                if (statistic.activity == 4 || statistic.activity == 3) {
                    GloableParameters.myController.pauseDownloading(course);
                    WtLog.d("NetReceiver", "Group:KILL A DOWNLOADTASK");
                }
            }
        }

        int m2 = 0;
        int l2 = childList.size();
        ArrayList tempChild = null;
        int l3 = 0;

        for (; m2 < l2; m2++) { // 暂停子任务集合中的下载
            tempChild = (ArrayList) childList.get(m2);
            l3 = tempChild.size();
            for (int n = 0; n < l3; n++) {
                LinkedHashMap map = (LinkedHashMap) tempChild.get(n);
                Course course = (Course) map.get("course");
                	TorStat statistic = GloableParameters.myController.getTorrentState(course.torname);
                	if (statistic != null && statistic.percentDone < 1) {
                		if (statistic.activity == 4 || statistic.activity == 3) {
                			GloableParameters.myController.pauseDownloading(course);
                			WtLog.d("NetReceiver", "Childs:KILL A DOWNLOADTASK");
                		}
                	}

            }

        }
        handler.sendEmptyMessage(88);
    }
    /**
     * Tornames that had no torrent state during pauseAll2. stopWaiting polls them until each
     * reports activity 0, and the set stores each name once.
     */
    HashSet yeild = new HashSet();

    /**
     * Makes one pass over all torrents. Group torrents with activity other than 0 get
     * pauseDownloading, and such child torrents get stopTorrent. It returns true only if no
     * torrent with state was still active.
     */
    final boolean pauseAll2() {
        boolean allStopped = true;
        int m = 0;
        int l = group_downs.size();
        for (; m < l; m++) {
            LinkedHashMap map = (LinkedHashMap) group_downs.get(m);
            Course c = (Course) map.get("course");
            TorStat stat = GloableParameters.myController.getTorrentState(c.torname);
            if (stat == null) {
                yeild.add(c.torname);
                continue;
            }
            if (stat.activity != 0) {
                GloableParameters.myController.pauseDownloading(c);
                allStopped = false;
            }
        }
        int m2 = 0;
        int l2 = childList.size();
        ArrayList tempChild = null;
        int l3 = 0;
        for (; m2 < l2; m2++) { // 暂停子任务集合中的下载
            tempChild = (ArrayList) childList.get(m2);
            l3 = tempChild.size();
            for (int n = 0; n < l3; n++) {
                LinkedHashMap map = (LinkedHashMap) tempChild.get(n);
                Course course = (Course) map.get("course");
                TorStat stat = GloableParameters.myController.getTorrentState(course.torname);
                if (stat == null) {
                    // A null state for a child is recorded in yeild and the child is then skipped
                    // by the check below.
                    yeild.add(course.torname);
                }
                if (stat != null && stat.activity != 0) {
                    // stopNum counts stop calls across every pass, so a child that needs two
                    // passes adds 2 to the total shown in the toast.
                    stopNum++;
                    GloableParameters.myController.stopTorrent(course.torname);
                    allStopped = false;
                }
            }
        }
        return allStopped;
    }

    /**
     * Free space is availableBlocks × blockSize / 1048576 in MB, switching to G above 1024 MB. For
     * example, 2,000,000 blocks of 4096 bytes give 7812.5 MB, which becomes "7.63G". It returns
     * null when StatFs or anything else throws.
     */
    final String remainSpace() {
        String temps = null;
        try {
            DecimalFormat df = new DecimalFormat("######0.00");
            File file;
            // path comes from getPreference, so an empty string selects external storage.
            if (this.path.isEmpty()) {
                file = Environment.getExternalStorageDirectory();
            } else {
                file = new File(path);
            }
            StatFs statFs = new StatFs(file.getPath());
            long size = statFs.getBlockSize();
            long nAvailableCount = statFs.getAvailableBlocks();
            double mSize = (nAvailableCount * size) / 1048576d;
            if (mSize > 1024.0d) {
                mSize = mSize / 1024.0d;
                temps = df.format(mSize) + "G";
            } else {
                temps = df.format(mSize) + "MB";
            }
        } catch (Exception e) {
        }
        return temps;
    }

    /**
     * Despite the name, returns the used share as a percentage: (total − available) × 100 / total.
     * For example, 1000 blocks with 250 free give 75.0. It returns -1 when anything throws.
     */
    final float remainSpaceInPercent() {
        float up = -1f;
        try {
            File file;
            if (this.path.isEmpty()) {
                file = Environment.getExternalStorageDirectory();
            } else {
                file = new File(path);
            }
            StatFs statFs = new StatFs(file.getPath());
            long nAvailableCount = statFs.getAvailableBlocks();
            long nCount = statFs.getBlockCount();
            // The subtraction and the × 100 run in long arithmetic; dividing by nCount * 1.0 makes
            // the result fractional.
            up = (float) ((nCount - nAvailableCount) * 100 / (nCount * 1.0));
        } catch (Exception e) {

        }
        return up;
    }
    private boolean isStarted = false;

    /**
     * When 3G is not allowed and SendData.getNNetType reports 2, it only shows a toast. Otherwise
     * it starts every group and child torrent that has state, is below 100% and is not at activity
     * 4. Group torrents pass "" as the second argument and children pass their filename.
     */
    private void startAll() {
        if (!allow3G && 2 == SendData.getNNetType(this)) {
            WtToast.show(this, "非wifi网络不允许下载，可在设置中开启");
        } else {
            int m = 0;
            int l = group_downs.size();
            for (; m < l; m++) {
                LinkedHashMap map = (LinkedHashMap) group_downs.get(m);
                Course c = (Course) map.get("course");
                TorStat stat = GloableParameters.myController.getTorrentState(c.torname);
                if (stat != null && stat.percentDone < 1 && stat.activity != 4) {
                    GloableParameters.myController.startDownloading(c, "", false);
                }
            }

            int m2 = 0;
            int l2 = childList.size();
            ArrayList tempChild = null;
            int l3 = 0;
            for (; m2 < l2; m2++) { // 开始子任务集合中的下载
                tempChild = (ArrayList) childList.get(m2);
                l3 = tempChild.size();
                for (int n = 0; n < l3; n++) {
                    LinkedHashMap map = (LinkedHashMap) tempChild.get(n);
                    Course c = (Course) map.get("course");
                    TorStat stat = GloableParameters.myController.getTorrentState(c.torname);
                    if (stat != null && stat.percentDone < 1 && stat.activity != 4) {
                        GloableParameters.myController.startDownloading(c, c.filename, false);
                    }
                }
            }
        }
    }
    /**
     * Counts child stops made by pauseAll2. Message 22 shows it in a toast and resets it to 0.
     */
    int stopNum = 0;

    /**
     * Blocks the calling worker thread, polling every 500 ms. Any torrent in yeild whose activity
     * is not 0 is stopped again through WebServerManager.stoptor. The loop ends only when every
     * entry has a state at activity 0. An empty yeild costs one 500 ms sleep.
     */
    final void stopWaiting() {
        boolean hasDone;
        do {
            hasDone = true;
            for (Iterator it = yeild.iterator(); it.hasNext();) {
                String torName = (String) it.next();
                TorStat stat = GloableParameters.myController.getTorrentState(torName);
                if (stat == null) {
                    hasDone = false;
                } else {
                    if (stat.activity != 0) {
                        WebServerManager.stoptor(torName);
                        hasDone = false;
                    }
                }
            }

            try {
                Thread.sleep(500);
            } catch (Exception e) {

            }
        } while (!hasDone);
    }

    /**
     * The isEdit parameter shadows the field. The menu buttons are clickable only while isHigh is
     * set. Edit mode swaps the space bar for the selection controls in a 44 dp bottom bar, and
     * normal mode uses 22 dp.
     */
    final void updateUi(boolean isEdit) {
        if (isHigh) {
            tv_allStart.setClickable(true);
            tv_allPause.setClickable(true);
            tv_delete.setClickable(true);
        } else {
            tv_allStart.setClickable(false);
            tv_allPause.setClickable(false);
            tv_delete.setClickable(false);
        }
        if (isEdit) {
            ll_download_menu.setVisibility(View.GONE);
            tv_high.setVisibility(View.GONE);
            tv_all.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_bottom.getLayoutParams();
            params.height = DensityUtil.dip2px(this, 44F);
            rl_bottom.setLayoutParams(params);
            bar.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            tv_delete_select.setVisibility(View.VISIBLE);
            if (deleteCourses.size() > 0) {
                // The delete button shows the selected count, for example "(2)". With nothing
                // selected it offers to leave edit mode instead.
                tv_delete_select.setText((new StringBuilder("删除选中(")).append(deleteCourses.size()).append(")").toString());
            } else {
                tv_delete_select.setText("退出编辑");
            }
            // With 3 rows and 3 selected, the button switches to deselect-all. Any other count
            // offers select-all.
            if (deleteCourses.size() == group_downs.size()) {
                tv_all.setText("全不选");
            } else {
                tv_all.setText("全选");
            }
            if (mAdapter != null) {
                mAdapter.update(isEdit);
            }
        } else {
            ll_download_menu.setVisibility(View.GONE);
            tv_high.setVisibility(View.VISIBLE);
            tv_all.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_bottom.getLayoutParams();
            params.height = DensityUtil.dip2px(this, 22F);
            rl_bottom.setLayoutParams(params);
            bar.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            tv_delete_select.setVisibility(View.GONE);
            if (mAdapter != null) {
                mAdapter.update(isEdit);
            }
        }
        // When either list is empty the header controls are hidden, whichever mode was just
        // applied.
        if (group_downs.size() <= 0 || childList.size() <= 0) {
            tv_high.setVisibility(View.GONE);
            tv_all.setVisibility(View.GONE);
            ll_download_menu.setVisibility(View.GONE);
        }
    }

    /**
     * Used space is (blockCount − availableBlocks) × blockSize, formatted in MB or G like
     * remainSpace. It returns null on any exception.
     */
    final String useSpace() {
        String tempb = null;
        try {
            DecimalFormat df = new DecimalFormat("######0.00");
            File file;
            if (this.path.isEmpty()) {
                file = Environment.getExternalStorageDirectory();
            } else {
                file = new File(path);
            }
            StatFs statFs = new StatFs(file.getPath());
            long size = statFs.getBlockSize();
            long nAvailableCount = statFs.getAvailableBlocks();
            double mSize = ((statFs.getBlockCount() - nAvailableCount) * size) / 1048576d;
            if (mSize > 1024.0d) {
                mSize = mSize / 1024.0d;
                tempb = df.format(mSize) + "G";
            } else {
                tempb = df.format(mSize) + "MB";
            }
        } catch (Exception e) {

        }
        return tempb;
    }

    /**
     * Finishes the activity with the app's rotate-in and rotate-out transition.
     */
    public void myfinish() {
        finish();
        overridePendingTransition(R.anim.rotatein, R.anim.rotateout);
    }

    /**
     * In edit mode, back leaves the mode and clears the selection instead of closing the screen.
     */
    public void onBackPressed() {
        if (isEdit) {
            isEdit = false;
            clearDeleteCourses();
            updateUi(isEdit);
        } else {
            myfinish();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                if (isEdit) {
                    isEdit = false;
                    clearDeleteCourses();
                    updateUi(isEdit);
                } else {
                    myfinish();
                }
            }
                break;
            case R.id.tv_all: {
                // When every row is already selected, the button clears the selection. Otherwise
                // it selects every row, and the put in the loop header marks each one "t" after
                // the body runs.
                if (deleteCourses.size() == group_downs.size()) {
                    clearDeleteCourses();
                } else {
                    LinkedHashMap tmp;
                    Course c;
                    for (Iterator it = group_downs.iterator(); it.hasNext(); tmp.put("select", "t")) {
                        tmp = (LinkedHashMap) it.next();
                        c = (Course) tmp.get("course");
                        if (!deleteCourses.contains(c)) {
                            deleteCourses.add(c);
                        }
                        c.isCheck = true;
                    }

                }
                updateUi(isEdit);
            }
                break;
            // Toggles the menu with sa1 or sa2 and makes the three menu items clickable only while
            // it is open.
            case R.id.tv_high: {
                if (isHigh) {
                    isHigh = false;
                    ll_download_menu.startAnimation(sa2);
                    ll_download_menu.setVisibility(View.GONE);
                    tv_allStart.setClickable(false);
                    tv_allPause.setClickable(false);
                    tv_delete.setClickable(false);
                } else {
                    isHigh = true;
                    ll_download_menu.setVisibility(View.VISIBLE);
                    ll_download_menu.startAnimation(sa1);
                    tv_allStart.setClickable(true);
                    tv_allPause.setClickable(true);
                    tv_delete.setClickable(true);
                }
            }
                break;
            case R.id.tv_delete_select: {
                try {
                    // With a selection, the button opens the confirm dialog with flag 1 so the
                    // given message is kept. With none, it only leaves edit mode, and the
                    // unchecking loop runs over an empty list.
                    if (deleteCourses.size() > 0) {
                        deleteCourse(1, "您确定删除该课程吗？");
                    } else {
                        isEdit = false;

                        Iterator it = deleteCourses.iterator();
                        do {
                            if (!it.hasNext())
                                break;
                            Course course = (Course) it.next();
                            course.isCheck = false;
                        } while (true);
                        deleteCourses.clear();
                        updateUi(isEdit);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WtLog.e(TAG, e.toString());
                }
            }
                break;
            // The start, pause and delete menu items act only while the menu is open, and each
            // collapses it afterwards.
            case R.id.tv_allstart: {
                Log.d("neting", "Button say : 开始了!");
                if (isHigh) {
                    startAll();
                    isHigh = false;
                    ll_download_menu.startAnimation(sa2);
                    ll_download_menu.setVisibility(View.GONE);
                    updateUi(isEdit);
                }
            }
                break;
            case R.id.tv_allpause: {
                if (isHigh) {
                    bar2.setVisibility(View.VISIBLE);
                    doPause();
                    isHigh = false;
                    updateUi(isEdit);
                    ll_download_menu.startAnimation(sa2);
                    ll_download_menu.setVisibility(View.GONE);
                }
            }
                break;
            case R.id.tv_delete: {
                if (isHigh) {
                    isHigh = false;
                    ll_download_menu.startAnimation(sa2);
                    ll_download_menu.setVisibility(View.GONE);

                    isEdit = true;
                    updateUi(isEdit);
                }
            }
                break;
        }
    }

    /**
     * Order matters here. The handler must exist before initList, because initList and its worker
     * threads post to it. myController must exist before initList reads courses. initView must run
     * before the handler's message 1 uses lv_download.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_download_manager);
        SharedPreferences status = getSharedPreferences("allowPush", 0);
        // Non-wifi downloading stays disabled unless the "allowPush" preferences set "allow3G".
        allow3G = status.getBoolean("allow3G", false);

        this.path = this.getPreference("path");
        handler = new MyHandler(this); 
        if (GloableParameters.login == null)
            GloableParameters.initLogin(this);
        if (GloableParameters.myController == null)
            GloableParameters.myController = new Controller(this);
        initView();
        initAnim();
        initList();
        timer = new Timer();
        // The first refresh tick comes after 500 ms, then one every 1500 ms.
        timer.schedule(task, 500, 1500);
        if (group_downs.size() <= 0 || childList.size() <= 0) {
            tv_high.setVisibility(View.GONE);
            tv_all.setVisibility(View.GONE);
        } else {
            tv_high.setVisibility(View.VISIBLE);
        }
        // A long press enters edit mode. Returning false leaves the event unconsumed.
        lv_download.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                isEdit = true;
                updateUi(isEdit);
                return false;
            }
        });
        
        lv_download.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            // Outside edit mode, only "_wats" courses open their chapter screen, with the child
            // list, the parent course and totalChildNum, under request code 0. While the child
            // list is still empty, the click retries parsing through checkTorrent and shows a wait
            // toast. In edit mode the click toggles this row's isCheck, its deleteCourses entry
            // and its "select" flag together.
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Course course = (Course) ((LinkedHashMap) group_downs.get(position)).get("course");
                TorStat stat = GloableParameters.myController.getTorrentState(course.torname);
                if (!isEdit) {
                    if (course.filename.contains("_wats")) {
                        Intent intent = new Intent(DownloadManagerActivityNew.this, CourseChapterActivity.class);
                        ArrayList courses = (ArrayList) childList.get(position);
                        Course parent_course = (Course) (((LinkedHashMap) group_downs.get(position)).get("course"));
                        if (courses.size() <= 0 || parent_course == null) {
                            checkTorrent(parent_course, position, stat);
                            WtToast.show(DownloadManagerActivityNew.this, "请您稍等解析完毕...");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("child", courses);
                            bundle.putSerializable("father", parent_course);
                            bundle.putSerializable("totalChildNum", totalChildNum);
                            intent.putExtra("bundle", bundle);
                            startActivityForResult(intent, 0);
                        }
                    }
                } else {

                    if (((Course) ((LinkedHashMap) group_downs.get(position)).get("course")).isCheck) {
                        ((Course) ((LinkedHashMap) group_downs.get(position)).get("course")).isCheck = false;
                        if (deleteCourses.contains(((LinkedHashMap) group_downs.get(position)).get("course"))) {
                            deleteCourses.remove(((LinkedHashMap) group_downs.get(position)).get("course"));
                        }
                        ((LinkedHashMap) group_downs.get(position)).put("select", "f");
                    } else {
                        ((Course) ((LinkedHashMap) group_downs.get(position)).get("course")).isCheck = true;
                        if (!deleteCourses.contains(((LinkedHashMap) group_downs.get(position)).get("course"))) {
                            deleteCourses.add((Course) ((LinkedHashMap) group_downs.get(position)).get("course"));
                        }
                        ((LinkedHashMap) group_downs.get(position)).put("select", "t");
                    }
                    // Updates the delete button text with the new count. updateUi below sets it
                    // again from the same count.
                    if (deleteCourses.size() > 0) {
                        tv_delete_select.setText((new StringBuilder("删除选中(")).append(deleteCourses.size()).append(")").toString());
                    } else {
                        tv_delete_select.setText("取消编辑");
                    }
                }
                mAdapter.notifyDataSetChanged();
                updateUi(isEdit);
            }
        });
    
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics page session that onResume opened.
        MobclickAgent.onPageEnd("DownloadManagerActivityNew");
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Opens an analytics page session named after this screen; onPause closes it.
        MobclickAgent.onPageStart("DownloadManagerActivityNew");
        MobclickAgent.onResume(this);
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh ticks, so no further code 2 messages are posted by this activity's
        // timer.
        timer.cancel();
        if (ptimer != null) {
            ptimer.cancel();
        }
    }
    
    /**
     * Rebuilds the lists. The adapter is notified only when initList reports a change, and the
     * empty-state text follows whether both lists have entries.
     */
    public void refresh() {
        if (initList()) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
        if (group_downs.size() > 0 && childList.size() > 0)
            tv_none.setVisibility(View.GONE);
        else
            tv_none.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the timer-driven refresh on or off without cancelling the timer.
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }
    /**
     * Static so worker threads and the adapter can post through the class name. Each onCreate
     * replaces it with a handler bound to the new instance.
     */
    public static Handler handler;

    /**
     * Runs on the Timer's own thread and only posts code 2, so the view updates happen on the
     * handler's thread.
     */
    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
        	if(isShow)
        		handler.sendEmptyMessage(2);
        }
    };

    /**
     * Holds the activity through a WeakReference and drops any message once the activity has been
     * collected.
     */
    static class MyHandler extends Handler {
        private final WeakReference mActivity;

        MyHandler(DownloadManagerActivityNew dman) {
            mActivity = new WeakReference(dman);
        }

        public void handleMessage(Message msg) {

            DownloadManagerActivityNew dman = (DownloadManagerActivityNew) mActivity.get();
            if (dman == null)
                return;
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    default:
                        break;
                    // Sent by deleteCourses after the background delete: leaves edit mode, hides
                    // the spinner and clears the selection.
                    case 100: {
                        dman.isEdit = false;
                        dman.updateUi(dman.isEdit);
                        dman.bar2.setVisibility(View.GONE);
                        dman.deleteCourses.clear();
                        break;
                    }
                    // arg1 is a row index in group_downs; a negative value is ignored. The dialog
                    // deletes every row marked "t", so rows selected earlier are deleted too.
                    case 8: {
                        int num = msg.arg1;
                        if (num >= 0) {
                            ((LinkedHashMap) dman.group_downs.get(num)).put("select", "t");
                            dman.deleteCourse(1, "您确定删除该课程吗？");
                        }
                    }
                        break;
                    // Creates the adapter on the first message and gives it the shared lists and
                    // the handler. Later list changes show up through notifyDataSetChanged.
                    case 1:
                            if (dman.mAdapter == null) {
                                dman.mAdapter = new DownloadManageAdapterGrid(dman, dman.group_downs, dman.childList,
                                        handler);
                                dman.lv_download.setAdapter(dman.mAdapter);
                            } else
                                dman.mAdapter.notifyDataSetChanged();
                            if (dman.group_downs.size() > 0 && dman.childList.size() > 0)
                                dman.tv_none.setVisibility(View.GONE);
                            else
                                dman.tv_none.setVisibility(View.VISIBLE);
                        break;
                    // Periodic refresh. A null string keeps the previous text. The progress is set
                    // only above 0, so the -1 failure value leaves the bar unchanged, and the int
                    // cast truncates, for example 75.9 to 75.
                    case 2:
                        String s;
                        if ((s = dman.useSpace()) != null) {
                            dman.use.setText(s);
                        }

                        if ((s = dman.remainSpace()) != null) {
                            dman.left.setText(s);
                        }
                        float s2 = dman.remainSpaceInPercent();
                        if (s2 > 0) {
                            dman.bar.setProgress((int) s2);
                        }
                            if (dman.mAdapter != null)
                                dman.mAdapter.notifyDataSetChanged();
                            if (dman.group_downs.size() > 0 && dman.childList.size() > 0)
                                dman.tv_none.setVisibility(View.GONE);
                            else
                                dman.tv_none.setVisibility(View.VISIBLE);
                        break;
                    // Once no child torrent is active, hides the spinner and cancels and clears
                    // ptimer.
                    case 88:
                        if (dman.isAllPause()) {
                            dman.bar2.setVisibility(View.GONE);
                            dman.ptimer.cancel();
                            dman.ptimer = null;
                        }
                        break;
                    // arg1 is the attation code and obj the Bundle passed on to
                    // chapterNoticeResult.
                    case 101: {
                        dman.chapterNoticeResult(msg.arg1, (Bundle) msg.obj);
                    }
                        break;
                    case 99:
                        dman.bar2.setVisibility(View.VISIBLE);
                        break;
                    // Sent at the end of doPause. It shows how many child torrents were stopped,
                    // then resets the counter for the next pause.
                    case 22:
                        dman.bar2.setVisibility(View.GONE);
                        WtToast.show(dman.getApplicationContext(), "共暂停" + dman.stopNum + "个下载任务");
                        dman.stopNum = 0;
                        break;
                    // Carries the parse error text from getChild. It is logged, and the user sees
                    // a still-parsing toast.
                    case 10:
                        WtLog.e(TAG, (String) msg.obj);
                        Toast.makeText(dman, "正在解析...", Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Cancelled and set to null by message 88 once isAllPause holds, and cancelled in onDestroy
     * while still set.
     */
    Timer ptimer = new Timer();
}
