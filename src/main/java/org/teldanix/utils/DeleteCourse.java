/*
 * Deletes courses picked in a caller's list, either wholly (records, related package torrents and
 * files) or only their downloaded files. Each public entry shows a confirmation dialog. On
 * confirm, matching rows are taken out of the shared list and a background thread does the
 * removal. Full deletion runs deleteCourse(int, String), then deleteCourses, then
 * deleteCourse(Course, CourseDao), then delFolder and delAllFile; this path posts 99 on confirm
 * and 100 after the thread finishes. File-only deletion runs deleteOnlyCourses(int, String), then
 * deleteOnlyCourses(), then deleteOnlyCourse, and posts 100 when done.
 */
package org.teldanix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.ChildCourseDao;
import org.teldanix.db.ChildTordbUtil;
import org.teldanix.db.CourseDao;
import org.teldanix.play.NetUtil;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.view.BaseDialog;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 制定删除的策略
 */
public class DeleteCourse {

    private final String TAG = "DeleteCourse";
    Context context;
    Handler handler;
    /**
     * The caller's row list. Each row is a map holding a Course under "course"; in the full-delete
     * dialog a checked row also holds "t" under "select". Rows are removed in place, so the caller
     * sees them gone.
     */
    ArrayList list;
    private ArrayList deleteCourses;
    /**
     * Counts selected courses skipped because their records are still syncing; reset to 0 on each
     * confirm.
     */
    int choose;
    private BaseAdapter adapter;

    ArrayList deleteQ;

    public DeleteCourse(Context context,Handler handler,ArrayList deleteCourses, ArrayList list, BaseAdapter adapter) {
        this.context = context;
        this.handler = handler;
        this.list = list;
        this.deleteCourses = deleteCourses;
        // deleteQ and deleteCourses are the same list object, so adding to or clearing one also
        // changes the other and the caller's list.
        deleteQ = deleteCourses;
        this.adapter = adapter;
    }

    /**
     * 删除指定文件夹下所有文件
     * @param path 文件夹
     */
    private void delAllFile(String path) {
        // Empties the directory but keeps it. Files are deleted, and each subdirectory is emptied
        // and then removed through delFolder. A missing path, a plain file or a null listing
        // returns without doing anything.
        File file = new File(path);
        if (!file.exists()||!file.isDirectory()) {
            return;
        }
        String[] tempList = file.list();
        if(tempList==null) {
            return;
        }
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // A separator is added only when path lacks a trailing one: "/a/b" with "c" gives
            // "/a/b/c", and "/a/b/" with "c" gives the same.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // delFolder also calls delAllFile before deleting, so the two methods recurse into
                // each other down the tree.
                delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);//再删除空文件夹
            }
        }
    }

    /**
     * 删除文件夹
     * @param folderPath 文件夹
     */
    private void delFolder(String folderPath) {
        try {
            // File.delete removes only empty directories, so the contents go first. Any exception
            // is logged and swallowed, which can leave the folder partly deleted.
            delAllFile(folderPath);
            String filePath = folderPath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete();
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    /**
     * 删除课程
     * @param deleteItem
     * @param dao
     */
    private void deleteCourse(Course deleteItem,CourseDao dao) {
        String dirPath = null, myUrl = null;
        //如果非本地课件，还需要删除数据库中保存的记录
        if (!deleteItem.local) {
            // Online courses are removed through the controller with the caller's open dao. Errors
            // are printed, and deletion carries on with the torrents and files.
            try {
                GloableParameters.myController.myDeleteCourse(deleteItem.onlineid, dao);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {//是本地课件，要删除数据库中的信息
            // A local course is only removed, by onlineid, from the collection returned by
            // getCourseFromDB().
            GloableParameters.myController.getCourseFromDB().remove(deleteItem.onlineid);
        }
        //下面是删除课程目录 如果是imp课程，需要删除包里的种子
        if (deleteItem.filename.contains("_wats")) {
            //删除有关联的课程，先获取包里课程对应的配置文件，里面有课程列表
            String localpath = "/wats/jalnorioWats/";
            // A package course (filename containing "_wats") lists related courses in paths.xml,
            // fetched from the local web server on loopback. The URL path differs for local and
            // online copies.
            String msourceIP = "http://127.0.0.1:" + WebServerManager.getNginxPort();
            //先获取课件包里与之关联的课程标识
            if (deleteItem.local) {
                myUrl = msourceIP + localpath + deleteItem.filename + "/paths.xml";
            } else {
                myUrl = msourceIP + "/WHATYP2PDATA/wats/" + deleteItem.filename + "/paths.xml";
            }
            String relatedHtml = NetUtil.getHtml_data(myUrl);
            ArrayList resultcourses = new ArrayList();
            // An empty response skips parsing, so no related courses are removed.
            if (relatedHtml.length() > 0) {
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // The handler appends to resultcourses; each entry is a LinkedHashMap with the
                    // Course under "course", as read in the loop below. A parse failure keeps
                    // whatever entries were added before it.
                    ChildSAXHandler myExampleHandler = new ChildSAXHandler(resultcourses, deleteItem);
                    xr.setContentHandler(myExampleHandler);
                    xr.parse(new InputSource(new ByteArrayInputStream(relatedHtml.getBytes())));
                    myExampleHandler.getResult();
                } catch (Exception e) {
                }
            }
            //以resultcourses中的课程为参照开始删除
            int size = resultcourses.size();
            if (size > 0) {
                // The child database is opened once for the batch. Each related course has its
                // torrent stopped and removed and its row deleted by courseid.
                ChildTordbUtil impdb = ChildTordbUtil.getIntence(context);
                impdb.open();
                for (int i = 0; i < size; i++) {
                    Course delCourse = (Course) ((LinkedHashMap) resultcourses.get(i)).get("course");
                    GloableParameters.myController.stopTorrent(delCourse.torname);
                    GloableParameters.myController.removeTorrent(delCourse.torname);
                    impdb.delete(delCourse.courseid);
                }
                impdb.close();
            }
        }

        Cursor c = null;
        if (c == null || c.getCount() == 0) {
            if(!deleteItem.local)
            {
                // An online course's own torrent is stopped and removed before its directory is
                // deleted.
                GloableParameters.myController.stopTorrent(deleteItem.torname);
                GloableParameters.myController.removeTorrent(deleteItem.torname);
            }
            // Local courses sit under external storage in /wats/jalnorioWats, and online ones under
            // SPATH/html/jalnorioData/wats.
            if (deleteItem.local) {
                dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wats/jalnorioWats/" + deleteItem.filename;
            } else {
                dirPath = GlobalURL.SPATH + "/html/jalnorioData/wats/" + deleteItem.filename;
            }
            Log.i("tag", "delete path" + dirPath);
            File tmp = new File(dirPath);
            // A course stored as a directory is removed whole. Otherwise a local course is taken
            // to be sibling files: filename "abc" gives abc.wat, abc.txt and, if present, abc.jpg.
            // An online course with no directory has nothing deleted here.
            if (tmp.isDirectory() && tmp.exists()) {
                delFolder(dirPath);
            } else if (deleteItem.local) {//是本地课程，有自己的命名规则
                File filetmp = new File(dirPath + ".wat");
                filetmp.delete();
                File filetxt = new File(dirPath + ".txt");
                filetxt.delete();
                File filejpg = new File(dirPath + ".jpg");
                if (filejpg.exists()) {
                    filejpg.delete();
                }
            }
        }
        if (c != null) {
            c.close();
        }
        Log.i("tag", "delete one course");
    }

    /**
     * 删除课程及文件
     */
    final void deleteCourses() {
        // Runs on the background thread started from the dialog. One CourseDao is opened under
        // this class's name for the whole batch. For each queued course, the first list row with
        // the same onlineid is dropped and the course's records and files are deleted. The queue
        // is then cleared. An empty queue returns without opening the dao.
        int size = deleteQ.size();
        if (size > 0) {
            CourseDao dao = CourseDao.getIntence(context);
            dao.open(this.getClass().getName());
            for (int i = 0; i < size; i++) {
                Course deleteItem = (Course) deleteQ.get(i);
                //从list中删除
                int listSize = list.size();
                for (int j = 0; j < listSize; j++) {
                    LinkedHashMap lhm = (LinkedHashMap) list.get(j);
                    Course fromlistCouse = (Course) lhm.get("course");
                    if (fromlistCouse.onlineid.equals(deleteItem.onlineid)) {
                        // The break keeps the index loop valid, since listSize was read before the
                        // list shrank.
                        list.remove(j);
                        break;
                    }
                }
                //删除本地数据库、文件
                deleteCourse(deleteItem, dao);
            }
            //清除deleteQ项
            deleteQ.clear();
            dao.close(this.getClass().getName());
        }
    }

    /**
     * Deletes only a course's downloaded files and sets its download status to 0 for the current
     * user in ChildCourseDao. The Course object is then marked isDel=true and isCheck=false in
     * place.
     */
    private void deleteOnlyCourse(Course deleteItem) {
        String dirPath = null;
        //非本地课件，先停止并移除种子
        if (!deleteItem.local) {
            GloableParameters.myController.stopTorrent(deleteItem.torname);
            GloableParameters.myController.removeTorrent(deleteItem.torname);
        }
        ChildCourseDao dao = new ChildCourseDao(GlobalParams.application, GlobalUserInfo.USERID);
        dao.updateDownStatus(deleteItem.onlineid, deleteItem.torname, 0);
        //下面是删除课程目录
        if (deleteItem.local) {
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wats/jalnorioWats/" + deleteItem.filename;
        } else {
            dirPath = GlobalURL.SPATH + "/html/jalnorioData/wats/" + deleteItem.filename;
        }
        File tmp = new File(dirPath);
        // Uses the same directory-or-sibling-files rule as deleteCourse(Course, CourseDao).
        if (tmp.isDirectory() && tmp.exists()) {
            delFolder(dirPath);
        } else if (deleteItem.local) {//是本地课程，有自己的命名规则
            File filetmp = new File(dirPath + ".wat");
            filetmp.delete();
            File filetxt = new File(dirPath + ".txt");
            filetxt.delete();
            File filejpg = new File(dirPath + ".jpg");
            if (filejpg.exists()) {
                filejpg.delete();
            }
        }
        deleteItem.isDel = true;
        deleteItem.isCheck = false;
    }

    /**
     * 删除deleteQ中课程的下载文件
     */
    final void deleteOnlyCourses() {
        // Runs on a worker thread and handles every queued course, then posts 100. Unlike
        // deleteCourses, it leaves deleteQ uncleared.
        for (Course onlineCourse : (ArrayList<Course>) deleteQ) {
            deleteOnlyCourse(onlineCourse);
        }
        handler.sendEmptyMessage(100);
    }

    /**
     * 删除选中课程
     *
     * @param type 为0时使用默认提示语
     * @param s 提示语
     */
    public void deleteCourse(int type, String s) {

        String message = s;
        // Type 0 replaces s with the built-in default prompt; any other type shows s as given.
        if (type == 0)
            message = "\u5220\u9664\u8bfe\u7a0b\u5c06\u4f1a\u5220\u9664\u5b66\u4e60\u8bb0\u5f55\uff0c\u8bf7\u540c\u6b65\u8bb0\u5f55\u540e\u518d\u5220\u9664\n\u786e\u5b9a\u5220\u9664\u9009\u4e2d\u8bfe\u7a0b\uff1f";
        BaseDialog dialog = new BaseDialog(context, R.style.dialog);
        dialog.setTitle("\u63d0\u793a");
        dialog.setMessage(message);
        dialog.setPositiveButton("\u786e\u5b9a", new BaseDialog.OnBtClickListner() {
            @Override
            public void onClick() {
                // 99 is posted on the UI thread before the scan; 100 follows from the worker
                // thread when deletion succeeds.
                handler.sendEmptyMessage(99);
                Iterator<LinkedHashMap> it = list.iterator();
                choose = 0;
                while (it.hasNext()) {
                    LinkedHashMap mem = it.next();
                    Course deleteItem = (Course) mem.get("course");
                    // A checked row moves from list to deleteQ. The removal goes through the
                    // iterator, so the loop keeps going without a ConcurrentModificationException.
                    // A course whose onlineid is in freshMap stays in the list, raises a toast and
                    // increments choose.
                    if (mem.get("select").toString().equals("t")) {
                        if (GloableParameters.myController.freshMap.contains(deleteItem.onlineid)) {
                            choose++;
                            Toast.makeText(context, deleteItem.coursename + " \u6b63\u5728\u540c\u6b65\u5b66\u4e60\u8bb0\u5f55\uff0c\u8bf7\u7a0d\u540e\u5220\u9664", Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        deleteQ.add(deleteItem);
                        it.remove();
                    }
                }
                // A thread starts only if something was queued. If deleteCourses throws, the
                // exception is logged and 100 is not sent.
                if (deleteQ.size() > 0) {
                    Thread mThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                deleteCourses();
                                handler.sendEmptyMessage(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                                WtLog.e(TAG, e.toString());
                            }
                        }
                    };
                    mThread.start();
                }
            }
        });
        dialog.setNegativeButton("\u53d6\u6d88", null);
        dialog.show();
    }

    /**
     * Uses the same prompt rule as deleteCourse(int, String) but with a plain AlertDialog, and
     * expects deleteQ already filled by the caller. On confirm, each list row whose torname
     * matches a queued course is removed and that course's hasDownload is set to false. A thread
     * then deletes the files.
     */
    public void deleteOnlyCourses(int type, String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = s;
        if (type == 0)
            message = "\u5220\u9664\u8bfe\u7a0b\u5c06\u4f1a\u5220\u9664\u5b66\u4e60\u8bb0\u5f55\uff0c\u8bf7\u540c\u6b65\u8bb0\u5f55\u540e\u518d\u5220\u9664\n\u786e\u5b9a\u5220\u9664\u9009\u4e2d\u8bfe\u7a0b\uff1f";
        builder.setTitle("\u63d0\u793a");
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                Iterator<HashMap> lit = list.iterator();
                while (lit.hasNext()) {
                    HashMap item = lit.next();
                    Course low = ((Course) item.get("course"));
                    for (Course onlineCourse : (ArrayList<Course>) deleteQ) {
                        if (onlineCourse.torname.equals(low.torname)) {
                            lit.remove();
                            CourseDao dao = CourseDao.getIntence(context);
                            dao.open(this.getClass().getName());
                            dao.updateHasDownload(onlineCourse.courseid, false);
                            dao.close(this.getClass().getName());
                        }
                    }
                }
                if (deleteQ.size() > 0) {
                    Thread mThread = new Thread() {
                        @Override
                        public void run() {
                            deleteOnlyCourses();
                        }
                    };
                    mThread.start();
                }
            }
        });
        // Cancel leaves list and deleteQ untouched.
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
