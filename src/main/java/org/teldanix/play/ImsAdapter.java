/*
 * Drives a course's table-of-contents tree: updateView binds each item's title, study time,
 * progress and cache badge, and a leaf click runs handleItemClick, then handleOpenItem, then
 * openCourse. openCourse takes the first .html or .swf item from the clicked node on, builds a
 * local web server URL for it, registers torrent URLs for packages the server does not yet track,
 * and calls check. check probes coursetype.xml, type.xml, media.xml and video.mp4 on a worker
 * thread to pick a CourseType. toHandler packs a Bundle into a message that MyHandler handles on
 * its looper, starting a player via jumpActivity or retrying via timeOutHandling. openItem,
 * childTorname, url and download are set before check and read by the worker.
 */
package org.teldanix.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.TorStat;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.CourseChild;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.ChildCourseDao;
import org.teldanix.db.ChildTordbUtil;
import org.teldanix.db.CourseDao;
import org.teldanix.enums.CourseType;
import org.teldanix.exception.NoCourseTypeException;
import org.teldanix.play.engine.CourseInfoParser;
import org.teldanix.play.engine.CourseTypeParser;
import org.teldanix.play.item.ImsItem;
import org.teldanix.play.item.VideoInfo;
import org.teldanix.play.utils.RemoteFileUtil;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.PageDetail;
import org.teldanix.ui.activity.PageRecordNew;
import org.teldanix.ui.view.treeview.AbstractTreeViewAdapter;
import org.teldanix.ui.view.treeview.TreeNodeInfo;
import org.teldanix.ui.view.treeview.TreeStateManager;
import org.teldanix.utils.Course;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.MySAXHandler;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 绑定数据,更新UI状态 ImsAdapter 继承于AbstractTreeViewAdapter
 * 目录adapter
 */
public class ImsAdapter extends AbstractTreeViewAdapter {
    
    /**
     * Child packages of the current course, reloaded from ChildCourseDao on every
     * getWatDownloadState call, so each row bind reads the database.
     */
    private ArrayList<CourseChild> childList;

    /**
     * Controls timeOutHandling: while true a failed type probe is retried; otherwise the pages are
     * told that the open failed.
     */
    private boolean needOpen = true;
    
    /**
     * Leaf being opened, set by handleOpenItem: the clicked leaf, or the first child of a clicked
     * level-0 node, or that node itself when it has no children.
     */
    public static ImsItem child;
    
    /**
     * Rebuilt by each readScormConfig call; its type sets isSingle and its part sets part.
     */
    private ScormConfig sConfig;
    /**
     * Course root path from CourseInfoParser for openItem.href, course.filename and rootWats,
     * computed on the worker thread; media.xml and Data/jalnorioPresentation.xml are read under
     * it.
     */
    String rootcourse;
    /**
     * Player URL on the local web server, built by openCourse; its query ends with an empty href
     * parameter. It is passed as the url extra to single-video and web players.
     */
    private String url;
    /**
     * Root of the wats tree from RemoteFileUtil.getWatsRoot(course.torname), set at the start of
     * each check run; coursetype.xml and type.xml are looked up as rootWats + course.filename +
     * the file name.
     */
    String rootWats;
    /**
     * Item actually opened, which can be a later sibling of the clicked node when that node has no
     * .html or .swf href.
     */
    ImsItem openItem;
    /**
     * Last level-0 node with children that was clicked.
     */
    private ImsItem group;
    
    /**
     * For a _wats course, childName is the first href segment and childTorname is childName +
     * ".wat". Otherwise childName is null and childTorname is course.filename + ".wat".
     * childTorname goes out as the torName extra and is started by jumpActivity.
     */
    private String childName,childTorname;
    
    /**
     * Parent of child, set alongside it by handleOpenItem; for a level-0 click it is the clicked
     * node itself.
     */
    public static ImsItem parent;
    /**
     * Whether the open came from a node click; handleItemClick passes true, and the value goes out
     * as the isNode extra.
     */
    private boolean isNode = true;
    private static final String TAG = "ImsAdapter";
    
    /**
     * Passed to PPT and single-video players. It is false for local courses; otherwise it is true
     * only while the torrent stat has percentDone below 1 and activity 4.
     */
    private boolean download;
    
    /**
     * 读取数据超时
     */
    public int SO_TIMEOUT = 1000;
    /**
     * 连接超时
     */
    public int CONNECTION_TIMEOUT = 1000;

    /**
     * The hosting Activity; the constructor and jumpActivity cast it, so a Context that is not an
     * Activity fails there.
     */
    private Context context;

    /**
     * Static, so the tree manager of the most recently built adapter replaces any earlier one.
     */
    public static TreeStateManager manager;

    /**
     * Completion threshold sent as the part extra; reassigned from ScormConfig.getPart() on every
     * readScormConfig call.
     */
    private double part = 0.7;// 完成度默认.7
    
    /**
     * 是否处于打开课程状态
     */
    private boolean isOpening = false;
    
    /**
     * Node last passed to openCourse.
     */
    private TreeNodeInfo courseInfo;
    Course course;//当前课程
    /**
     * Seconds summed by reachToMaxTime over the total strings of the top-level items; reset to 0
     * before each sum.
     */
    private float totalTime = 0;
    /**
     * Latches true once checkMaxtime reports the limit; after that, reachToMaxTime returns true
     * without summing.
     */
    private boolean reachMax = false;
    
    private RotateAnimation anim1 = null;
    private RotateAnimation anim2 = null;
    
    /**
     * A new client per check run, with 1000 ms socket and connect timeouts; the coursetype.xml and
     * presentation requests set 2000 ms on the request itself. One client serves several probes in
     * sequence.
     */
    private DefaultHttpClient httpclient;
    /**
     * Both parsers are recreated by every check run before its worker thread starts.
     */
    private CourseTypeParser typeParser;
    CourseInfoParser infoParser;
    /**
     * Sent as the single extra; keeps its last value when a scormconfig.xml has no type.
     */
    private boolean isSingle = true;
    /**
     * Copied into the auto extra when toHandler gets CourseType.OTHER.
     */
    private boolean autoNext;
    /**
     * Sent as the isPad extra to single-video and web players.
     */
    private boolean isPad;
    /**
     * 初始化adapter，
     */
    public ImsAdapter(Context context, TreeStateManager treeStateManager,
            int numberOfLevels,boolean isPAD) {
        super((Activity) context, treeStateManager, numberOfLevels);
        this.context = context;
        this.isPad = isPAD;
        manager = getManager();
        // The field keeps the Course reference returned here at construction; it is not fetched
        // again later.
        course = ((CrashApplication)((Activity)context).getApplication()).getCourse();
    }

    /**
     * Adds the seconds of an H:M:S string to totalTime; getSecond already catches parse errors, so
     * a bad string adds only what parsed before the error.
     */
    private void addTime(String s) {
        try {
            totalTime += getSecond(s);
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    /**
     * The local web server maps "<torname>.torrent" to the remote path under html/jalnorioData/wats/
     * for this course; absurl argument is not used, course.absurl is.
     */
    private void addTorrentUrl(String filename, String absurl, String torname) {
        String url = GlobalURL.SPATH + "html/jalnorioData/wats/" + course.absurl
                + "/" + filename;
        WebServerManager.addurl(torname + ".torrent", url);
    }

    /**
     * 课程使用期限检查，当前总是通过
     * 
     * @return
     */
    private boolean checkEndData() {
        return true;
    }

    /**
     * 是否达到学习时长上限，当前固定返回false
     * 
     * @return
     */
    private boolean checkMaxtime() {
        return false;
    }

    /**
     * 判断是否需要调整完成度，当前固定返回false
     * 
     * @return
     */
    private boolean checkOver() {
        return false;
    }

    /**
     * Treats the path as a single-video course when RemoteFileUtil reports state 1 for video.mp4
     * and any other state for media.xml.
     */
    private boolean checkSingVideo(String path) {
        int status = RemoteFileUtil.getFileState(path + "/video.mp4"),
                status2 = RemoteFileUtil.getFileState(path + "/media.xml");
        return status == 1 && status2 != 1;
    }

    /**
     * 检查是否到时间可以上课
     * 
     * @param time
     * @return
     */
    private boolean compareTime(String time) {
        // Returns true when the current time is at or before the H:M:S limit; the current time
        // comes from GloableParameters.time as H, M, S strings, or else from the device clock.
        // Example: now 14:30:10 against "14:30:20" gives true; against "14:29:59" the minutes 30 >
        // 29 give false.
        boolean result = true;
        int starthours, startminutes, startseconds;
        if (GloableParameters.time != null) {
            starthours = Integer.parseInt(GloableParameters.time[0]);
            startminutes = Integer.parseInt(GloableParameters.time[1]);
            startseconds = Integer.parseInt(GloableParameters.time[2]);
        } else {
            Calendar cal = Calendar.getInstance();
            starthours = cal.get(Calendar.HOUR_OF_DAY);
            startminutes = cal.get(Calendar.MINUTE);
            startseconds = cal.get(Calendar.SECOND);
        }
        // Minutes and seconds of the limit are parsed only when the earlier fields tie, so "15"
        // alone works for any hour before 15. A missing or bad field, at the point it is needed,
        // throws, and the catch leaves result true.
        try {
            String[] timeArr = time.split(":");
            // 设定时间
            int endhour = Integer.parseInt(timeArr[0]);

            if (starthours < endhour) {
                result = true;
            } else if (starthours == endhour) {
                int endminutes = Integer.parseInt(timeArr[1]);
                if (startminutes < endminutes) {
                    result = true;
                } else if (startminutes == endminutes
                        && startseconds <= Integer.parseInt(timeArr[2])) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Converts "H:M:S" to seconds, and the seconds may be fractional: "01:02:03.5" gives 3600 +
     * 120 + 3.5 = 3723.5. Fields add up as they parse, so "01:02" returns 3720 after the missing
     * third field throws, and a non-numeric first field returns 0.
     */
    private float getSecond(String s) {

        float tmp = 0;
        s = s.trim();
        try {
            String[] arr = s.split(":");

            tmp += (Integer.parseInt(arr[0]) * 60 * 60);
            tmp += (Integer.parseInt(arr[1]) * 60);
            tmp += Float.parseFloat(arr[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }
    
    /**
     * 以课程名称判断课程缓存状态
     * @param name
     * @return
     */
    private int getWatDownloadState(String name) {
        // Returns the downloadStatus of the first child package whose courseName occurs within
        // name, or 0 when none matches or the list is empty; updateView shows 1 as caching and 2
        // as cached.
        int res=0;
        childList = new ChildCourseDao(getActivity(), GlobalUserInfo.USERID).getAll(course.onlineid);

        if(childList!=null&&childList.size()>0){
            for (CourseChild courseChild : childList) {
                WtLog.d("add bzy", courseChild.toString());
                // A substring match, so an earlier short courseName that is contained in a longer
                // title wins over a later exact match.
                if(name.contains(courseChild.courseName)){  
                    res = courseChild.downloadStatus;
                    return res;
                }
            }
        }
        return res;
    }

    /**
     * Builds the base URL a WTX or presentation player loads from. With href
     * "abc_wats/sco1/index.html" and torName "abc_wats" it gives base + "abc_wats/sco1/". With
     * torName "abc" and href "sco1/index.html" it gives base + "abc/sco1/". An href without a
     * slash gives base + torName + "/" + href + "/".
     */
    private String getWtxUrl(String torName, boolean local) {
        StringBuffer buffer = new StringBuffer();
        // Local courses are served under jalnorioData and torrent-backed ones under WHATYP2PDATA,
        // both on the local nginx port; openCourse and readScormConfig use the same split.
        if (course.torname != null && course.torname.equals("local")) {
            buffer.append("http://127.0.0.1:" + WebServerManager.getNginxPort()
                    + "/jalnorioData/wats/");
        } else {
            buffer.append("http://127.0.0.1:" + WebServerManager.getNginxPort()
                    + "/WHATYP2PDATA/wats/");
        }
        if (openItem.href.contains("/")) {
            String[] ss = openItem.href.split("/");
            if (torName.contains("_wats")) {
                buffer.append(ss[0] + "/" + ss[1] + "/");
            } else {
                buffer.append(torName + "/" + ss[0] + "/");
            }
        } else {
            buffer.append(torName + "/" + openItem.href + "/");
        }
        return buffer.toString();
    }

    /**
     * Clears isOpening so that the next open can call check, and notifies PageDetail with code 17.
     */
    private void init() {
        isOpening = false;
        if (PageDetail.handler != null) {
            PageDetail.handler.sendEmptyMessage(17);
        }

    }

    /**
     * 启动播放界面
     */
    final void jumpActivity(Class<?> activity, Bundle b, int requestCode) {
        // PageRecordNew gets code 4 and PageDetail gets code 18 before the player starts.
        if (PageRecordNew.handler != null) {
            PageRecordNew.handler.sendEmptyMessage(4);
        }
        if (PageDetail.handler != null) {
            PageDetail.handler.sendEmptyMessage(18);
        }

        // init clears isOpening here, so a new item can be opened once the player is launched.
        init();
        Intent intent = new Intent(context, activity);
        intent.putExtras(b);
        ((Activity) context).startActivityForResult(intent, requestCode);
        // The torrent named by the torName extra is started after the player activity is
        // requested; for local courses this is still the .wat name set by openCourse.
        WebServerManager.starttor(b.getString("torName"));
    }

    /**
     * The node is stored as courseInfo, and openItem is searched from the node's item. When no
     * later sibling has an .html or .swf href, the method returns with openItem null, sending no
     * message.
     */
    private void openCourse(TreeNodeInfo node, boolean first) {
        courseInfo = node;

        openItem = (ImsItem) node.getId();
        
        // Only siblings are searched, not children, so a node without a playable href is skipped
        // over to the next playable sibling.
        while (!(openItem.href.contains(".html") || openItem.href.contains(".swf"))) {
            openItem = (ImsItem) getManager().getNextSibling(openItem);
            if(openItem == null)return;
        }
        // A _wats package keeps each child course in its own folder, named by the first href
        // segment, so href must contain a slash here.
        if(course.filename.contains("_wats")){
            childName = openItem.href.substring(0, openItem.href.indexOf("/"));
            childTorname = childName+".wat";
            if (course.torname != null && course.torname.equals("local")) {//挂载路径
                // Here href already begins with the child folder, so it follows the wats root
                // directly, while imspath still names course.filename.
                url = "http://127.0.0.1:" + WebServerManager.getNginxPort()
                    + "/jalnorioData/wats/"
                    + openItem.href + "?courseid=" + course.courseid 
                    + "&scoid=" + openItem.sid + "&imspath="
                    + "/jalnorioData/wats/" + course.filename
                    + "/&courseNameOfPlatform=" + course.coursename + "&href="
                    ;
            } else {
                url = "http://127.0.0.1:" + WebServerManager.getNginxPort()
                    + "/WHATYP2PDATA/wats/"
                    + openItem.href + "?courseid=" + course.courseid 
                    + "&scoid=" + openItem.sid + "&imspath="
                    + "/WHATYP2PDATA/wats/" + course.filename
                    + "/&courseNameOfPlatform=" + course.coursename + "&href="
                    ;
            }                
            
        } else {
            childName = null;
            childTorname = course.filename+".wat";
            if (course.torname != null && course.torname.equals("local")) {//挂载路径
                url = "http://127.0.0.1:" + WebServerManager.getNginxPort()
                    + "/jalnorioData/wats/"
                    + course.filename + "/" + openItem.href + "?courseid="
                    + course.courseid + "&scoid=" + openItem.sid + "&imspath="
                    + "/jalnorioData/wats/" + course.filename
                    + "/&courseNameOfPlatform=" + course.coursename + "&href="
                    ;
            }
            else {
                url = "http://127.0.0.1:" + WebServerManager.getNginxPort()
                    + "/WHATYP2PDATA/wats/"
                    + course.filename + "/" + openItem.href + "?courseid="
                    + course.courseid + "&scoid=" + openItem.sid + "&imspath="
                    + "/WHATYP2PDATA/wats/" + course.filename
                    + "/&courseNameOfPlatform=" + course.coursename + "&href="
                    ;
            }
        }
        // Local courses need no torrent, so download is false and nothing is registered.
        if (course.torname != null && course.torname.equals("local")) {
            download = false;
        } else {
            // A null stat means the web server does not track this package yet; it is registered
            // below, and check runs at once.
            TorStat stat = (TorStat) WebServerManager.gettorstat(childTorname);
            course.isDownload = true;
            if (stat == null) {
                Log.i("tag", "tor " + childTorname);
                // When 3G is not allowed and the network type is 2, only the toast appears and
                // nothing is registered, yet check still runs below.
                if (!CrashApplication.allow3G && 2 == SendData.getNNetType(context)) {
                    WtToast.show(context,
                            "非wifi网络不允许下载,可在设置中开启!");
                } else {
                    ChildCourseDao dao = new ChildCourseDao(getActivity(), GlobalUserInfo.USERID);
                    // A record is inserted through ChildTordbUtil only when ChildCourseDao reports
                    // status 0 for this package.
                    if (dao.getChildStatus(childTorname) == 0) {
                        ChildTordbUtil.getIntence(context).insert(
                                course.courseid, childTorname);
                    }
                    
                    if(childName!=null){
                        // The torrent key is course.url with the course torname swapped for the
                        // child's name, and it is mapped to the child's folder under
                        // course.absurl.
                        String temp = course.url.replace(course.torname, childTorname);
                        addTorrentUrl(childName,
                                course.absurl, temp);
                        
                        // The shared model package is registered as well: childName "abc_01" gives
                        // "abc_model.wat".
                        String modelName = childName.split("_")[0] + "_model.wat";
                        temp= course.url.replace(course.torname, modelName);
                        addTorrentUrl(modelName, course.absurl,
                                temp);
                    }else{
                        addTorrentUrl(course.filename,
                                course.absurl, course.url);
                    }
                }
                
                // check is called here without the isOpening guard, and download keeps its
                // previous value.
                check();
                return;
            } else {
                // Already tracked: download is true only while the torrent is incomplete and in
                // activity state 4.
                download = stat.percentDone < 1 && stat.activity == 4;
            }
        }
        // Prevents a second open while one is in progress; init and timeOutHandling clear the
        // flag.
        if (!isOpening) {
            isOpening = true;
            check();
        }
    }

    /**
     * Sums total over every top-level item, stores the sum through updateStudyTime, and compares
     * it with course.maxTime, where 0 means no limit. Example: totals "00:10:00" and "00:20:30"
     * give 600 + 1230 = 1830 s, which is above a maxTime of 1800, so the result is true.
     */
    private boolean reachToMaxTime(TreeNodeInfo node) {
        boolean result = false;
        if (reachMax) {
            result = true;
        } else if (checkMaxtime()) {
            reachMax = true;
            result = true;
        } else {

            totalTime = 0;

            // Climbs to the top-level ancestor so that its siblings on both sides can be walked.
            ImsItem id = (ImsItem) node.getId();
            while (true) {
                ImsItem tmp = (ImsItem) getManager().getParent(id);
                if (tmp == null) {
                    break;
                } else {
                    id = tmp;
                }
            }
            ImsItem tmp = (ImsItem) getManager().getPreviousSibling(id);
            while (tmp != null) {
                addTime(tmp.total);
                tmp = (ImsItem) getManager().getPreviousSibling(tmp);
            }

            tmp = (ImsItem) getManager().getNextSibling(id);
            while (tmp != null) {
                addTime(tmp.total);
                tmp = (ImsItem) getManager().getNextSibling(tmp);
            }

            addTime(id.total);

            updateStudyTime((int) totalTime);
            Log.e("tag", totalTime + ", " + course.maxTime);
            if (course.maxTime == 0) {
                result = false;
            } else if (totalTime > course.maxTime) {
                setMaxTime(course.onlineid, "" + totalTime);
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    private void setMaxTime(String id, String time) {
    }

    private void setOver(String id) {
    }

    /**
     * Runs on the UI thread via handler. While needOpen stays true (nothing shown clears it) a
     * timeout retries check() 500 ms later, posted so that the UI thread does not block for that
     * pause, and retries repeat without limit.
     */
    final void timeOutHandling() {
        isOpening = false;
        if (needOpen) {
        	WtLog.e("test-time", System.currentTimeMillis()+"---> timeout -1" );
            handler.postDelayed(new Runnable() {
                public void run() {
                    check();
                }
            }, 500);
        }else{
        	WtLog.e("test-time", System.currentTimeMillis()+"---> timeout -2" );
            if (PageDetail.handler != null) {
                // When retrying is off, PageDetail gets code 17 with both args 404, and
                // PageRecordNew gets code 4.
                PageDetail.handler.obtainMessage(17, 404, 404).sendToTarget();
            }
            if (PageRecordNew.handler != null) {
                PageRecordNew.handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * 读取coursetype.xml判断课件类型，读取失败时抛出NoCourseTypeException
     */
    final void readCourseType() throws NoCourseTypeException {
    	
        try {
        	WtLog.e("test-time", System.currentTimeMillis()+"---> coursetype.xml -start  "+rootWats + course.filename + "/coursetype.xml" );
            HttpGet get = new HttpGet(rootWats + course.filename
                    + "/coursetype.xml");
            get.getParams().setParameter("http.connection.timeout", 2000);
            get.getParams().setParameter("http.socket.timeout", 2000);
            HttpResponse httpResponse = httpclient.execute(get);
            CourseType type;
            // On a 200 answer without an exception, a known type goes to toHandler and OTHER posts
            // code 2 for timeOutHandling, and the method returns. Any other status, an I/O error,
            // or an exception from toHandler ends in NoCourseTypeException, which makes check fall
            // back to readWebType.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String str = EntityUtils.toString(httpResponse.getEntity());
                type = typeParser.parserCourseTypeXml(str);
                if(type!=CourseType.OTHER){
                	WtLog.e("test-time", System.currentTimeMillis()+"---> coursetype.xml -end "+"--->data: "+type.toString() );
                    toHandler(type, true);
                } else {
                	handler.sendEmptyMessage(2);
                }
                return;
            }
            // 释放连接，后面的探测还用这个client
            EntityUtils.consume(httpResponse.getEntity());
        } catch (Exception e) {
        }
        throw new NoCourseTypeException();
    }

    /**
     * Old-format probe, reached when type.xml has state 0. A 200 media.xml is parsed into the
     * type; otherwise a lone video.mp4 means SINGLEVIDEO. Anything else, exceptions included,
     * posts code 2 through sendOutMsg.
     */
    private void readMediaType() {
    	WtLog.d(TAG, "检查是否是老课件-media.xml");
        CourseType type;
        try {
        	WtLog.d("test-time", System.currentTimeMillis()+"---> media.xml -start" +rootcourse+"/media.xml"  );
            HttpGet get = new HttpGet(rootcourse + "/media.xml");
            HttpResponse httpResponse = httpclient.execute(get);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String str = EntityUtils.toString(httpResponse.getEntity());
                type = typeParser.parserMediaXml(str);
                WtLog.d("test-time", System.currentTimeMillis()+"---> media.xml -end");
                toHandler(type, false);
            } else {
            	WtLog.d("test-time", System.currentTimeMillis()+"---> checkSingVideo -start");
                boolean sv = checkSingVideo(rootcourse);
                WtLog.d("test-time", System.currentTimeMillis()+"---> checkSingVideo -end");
                if (sv) {
                    type = CourseType.SINGLEVIDEO;
                    toHandler(type, false);
                } else {
                    sendOutMsg();
                }
            }
        } catch (Exception e) {
        	WtLog.d(TAG, "check media.xml timeout handler = 2");
            e.printStackTrace();
            sendOutMsg();
        }
    }

    /**
     * Loads scormconfig.xml from a navigate folder beside the course. For filename "abc_wats", the
     * new format reads <base>abc_navigate/scormconfig.xml and the old one reads
     * <base>abc_model/navigate/scormconfig.xml. Without _wats they are
     * <filename>_navigate/scormconfig.xml and <filename>/navigate/scormconfig.xml.
     */
    private void readScormConfig(boolean isS) {
        String path = course.filename;
        String html_data = null;
        String tmpUrl;
        if (course.torname != null && course.torname.equals("local")) {
            tmpUrl = "http://127.0.0.1:" + WebServerManager.getNginxPort()
                    + "/jalnorioData/wats/";
        } else {
            tmpUrl = "http://127.0.0.1:" + WebServerManager.getNginxPort()
                    + "/WHATYP2PDATA/wats/";
        }
        if (isS) {
            if (path.contains("_wats")) {
                html_data = NetUtil.getHtml_data(tmpUrl 
                        + path.substring(0, path.indexOf("_wats")) + "_navigate"
                        + "/scormconfig.xml");
            } else {
                html_data = NetUtil.getHtml_data(tmpUrl 
                        + path + "_navigate"
                        + "/scormconfig.xml");
            }

        } else {
            if (path.contains("_wats")) {
                html_data = NetUtil
                        .getHtml_data(tmpUrl 
                                + path.substring(0, path.indexOf("_wats"))
                                + "_model"
                                + "/navigate/scormconfig.xml");
            } else {
                html_data = NetUtil
                        .getHtml_data(tmpUrl 
                                + path
                                + "/navigate/scormconfig.xml");
            }
        }

        // A fresh config on each call, filled by MySAXHandler; a failed fetch or parse is printed
        // and leaves it unfilled.
        sConfig = new ScormConfig();

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
            MySAXHandler mySAXHander = new MySAXHandler(sConfig);

            xmlReader.setContentHandler(mySAXHander);

            InputSource inputSource = new InputSource(new ByteArrayInputStream(
                    html_data.getBytes()));

            xmlReader.parse(inputSource);

            mySAXHander.getResult();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A blank type keeps the previous isSingle; only "single" sets it true, and any other text
        // sets it false.
        if (!TextUtils.isEmpty(sConfig.getType())) {
            if (sConfig.getType().equals("single")) {
                isSingle = true;
            } else {
                isSingle = false;
            }
        }
        // part is overwritten even when the parse failed, taking whatever the unfilled config
        // returns.
        part = sConfig.getPart();
        if (isS) {
        	WtLog.e("test-time", System.currentTimeMillis()+"---> ScormConfig.xml -end "+isS);
        } else {
        	WtLog.d("test-time", System.currentTimeMillis()+"---> ScormConfig.xml -end "+isS);
        }
    }

    /**
     * Runs on the worker after coursetype.xml fails. File state 0 for type.xml goes to
     * readMediaType, state 1 opens the course as WEBDIRECT with url rootWats + filename + "/", and
     * state 2 posts code 2. Other states send no message.
     */
    final void readWebType() {

        CourseType type;
        WtLog.d("test-time", System.currentTimeMillis()+ "---> type.xml -start");
        int status = RemoteFileUtil.getFileState(rootWats + course.filename + "/type.xml");
        WtLog.d("test-time", System.currentTimeMillis()+"---> type.xml -end");
        Message msg = Message.obtain();
        switch (status) {
            case 0:
                readMediaType();
                break;
            case 1:
                try {
                        type = CourseType.WEBDIRECT;
                        // toHandler puts this argument into the url extra, replacing the url from
                        // openCourse; an exception here is printed, and no message is sent.
                        toHandler(type, false,
                                rootWats + course.filename
                                        + "/");
                        
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                msg.what = 2;
                handler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Posts code 2, so timeOutHandling runs on the handler's thread.
     */
    private void sendOutMsg() {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.getData().putBoolean("auto", autoNext);
        handler.obtainMessage(2, true).sendToTarget();
    }

    /**
     * Must run after openCourse has set openItem, since the worker reads openItem.href. Each call
     * creates new parsers and a new client and starts one thread; overlapping calls share the
     * fields, including httpclient, which the later call replaces.
     */
    private void check() {
    	Log.v("method_c", "check method!");
        infoParser = new CourseInfoParser();
        typeParser = new CourseTypeParser();
        httpclient = new DefaultHttpClient();
        httpclient.getParams().setIntParameter("http.socket.timeout",
                        SO_TIMEOUT);
        httpclient.getParams().setParameter(
                        "http.connection.timeout", CONNECTION_TIMEOUT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try { 
                    // rootWats is set before rootcourse because getCourseRootPath builds on it.
                    rootWats = RemoteFileUtil
                            .getWatsRoot(course.torname);
                    rootcourse = infoParser.getCourseRootPath(openItem.href,
                            course.filename, rootWats);
                	readCourseType();
                } catch (NoCourseTypeException e) {
                	Log.v("method_c", "发生了异常 NoCourseTypeException!");
                	e.printStackTrace();
                    // Only NoCourseTypeException leads to this fallback, and readWebType runs on
                    // the same worker thread.
                    readWebType();
                }
            }
        }).start();
    }

    /**
     * handler
     */
    private Handler handler = new MyHandler(this);

    /**
     * Static and holding a WeakReference, so pending messages do not keep the adapter alive; a
     * message that arrives after the adapter is collected is dropped. It is built with the
     * no-argument Handler constructor, so it runs on the looper of the thread that created the
     * adapter.
     */
    private static class MyHandler extends Handler {
        private final WeakReference mActivity;

        MyHandler(ImsAdapter activity) {
            mActivity = new WeakReference(activity);

        }

        @Override
        public void handleMessage(Message msg) {
        	ImsAdapter activity = (ImsAdapter) mActivity.get();
        	WtLog.d("imsAdapter","handler.what = "+msg.what);
            // Codes 0, 1, 3, 7 and 8 launch players with request codes 0, 1, 2, 4321 and 2; code 2
            // goes to timeOutHandling, and other codes are ignored.
            if (activity != null) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    activity.jumpActivity(PPTActivity2.class , msg.getData(), 0);
                } else if (msg.what == 1) {// 单个视频
                    activity.jumpActivity(PageBigVideo.class , msg.getData(), 1);
                } else if (msg.what == 3) {// WTX格式课件播放
                    activity.jumpActivity(WtxActivity.class, msg.getData(), 2);
                }else if (msg.what == 7) {// 网页课件
                    activity.jumpActivity(NewWebActivity.class, msg.getData(), 4321);
                }else if (msg.what == 8) {// 录屏课件
                    activity.jumpActivity(ScreenActivity.class, msg.getData(), 2);
                }else if (msg.what == 2) {
                    activity.timeOutHandling();
                }
            }
        }
    }

    /**
     * Runs on the worker thread. When newType is true (the coursetype.xml path), VideoInfo comes
     * from Data/jalnorioPresentation.xml and scormconfig from the new location. When false, it
     * comes from CourseInfoParser.getVideoInfoOld and the old location. para, when given,
     * overrides the url extra for web types.
     */
    private void toHandler(CourseType type, boolean newType, String... para) throws Exception {
        VideoInfo vi = null;

        if (newType) {
        	WtLog.e("test-time", System.currentTimeMillis()+"---> jalnorioPresentation.xml -start" );
            HttpGet get = new HttpGet(rootcourse + "/Data/jalnorioPresentation.xml");
            get.getParams().setParameter("http.connection.timeout", 2000);
            get.getParams().setParameter("http.socket.timeout", 2000);
            HttpResponse httpResponse = httpclient.execute(get);
            // vi stays null on a non-200 answer, so the log line and the extras read from vi below
            // throw, and the exception goes back to readCourseType as NoCourseTypeException. The
            // answer is consumed first, so that the reused client can go on probing.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                vi = infoParser.getVideoInfo(httpResponse.getEntity()
                        .getContent(), "");
                // rootURL is built with course.filename as torName, so a _wats course yields the
                // child folder taken from href.
                vi.rootURL = getWtxUrl(course.filename, false);
            } else {
                EntityUtils.consume(httpResponse.getEntity());
            }
            WtLog.e("test-time", System.currentTimeMillis()+"---> jalnorioPresentation.xml -end"+"--->data: "+vi.toString());
            readScormConfig(true);
        } else {
            vi = infoParser.getVideoInfoOld(openItem.href, course.filename,
                    rootWats);
            readScormConfig(false);
        }

        WtLog.e("test-time", type.toString());
        // Extras shared by every player are part, isNode, torName and single; readScormConfig has
        // already run above, so part and isSingle are current.
        Message msg = Message.obtain();
        Bundle data = msg.getData();
        data.putDouble("part", part);
        data.putBoolean("isNode", isNode);
        data.putString("torName", childTorname);
        data.putBoolean("single", isSingle);
        // Absolute paths to the presentation file and its screen and video streams, given only for
        // the new format.
        if (newType) {
            data.putString("mediaPath", rootcourse + "/Data/jalnorioPresentation.xml");
            data.putString("screenPath", rootcourse + vi.screenUrl);
            data.putString("videoPath", rootcourse + vi.videoUrl);
        }
        // isSWF is true when the type's value is 2.
        if (CourseType.PPT.equals(type)) {
            msg.what = 0;
            data.putBoolean("download", download);
            data.putString("video", vi.videoUrl);
            data.putString("slide", vi.slideUrl);
            data.putString("media", vi.mediaUrl);
            data.putString("pic", vi.picUrl);
            data.putBoolean("isSWF", type.getValue() == 2);
        } else if (CourseType.SCREEN.equals(type)) {
            msg.what = 8;
            data.putBoolean("isNewCouse", true);
            data.putBoolean("isNewCouse", newType);
            data.putString("path", vi.rootURL);
        } else if (CourseType.WTX.equals(type)) {
            msg.what = 3;
            data.putString("path",
                    getWtxUrl(course.filename, course.local));
        } else if (CourseType.SINGLEVIDEO.equals(type)) {
            msg.what = 1;
            data.putString("onlineId", course.onlineid);
            data.putString("url", url);
            data.putBoolean("isPad", isPad);
            data.putBoolean("download", download);
            data.putString("path", vi.rootURL);
        } else if (CourseType.WEBDIRECT.equals(type)
                || CourseType.WEBWITHMODEL.equals(type)) {
            // Web courses get download true regardless of the torrent state.
            msg.what = 7;
            data.putString("onlineId", course.onlineid);
            data.putString("url", url);
            data.putBoolean("download", true);
            data.putBoolean("isPad", isPad);
            if (para.length > 0) {
                data.putString("url", para[0]);
            }
            data.putString("sid", openItem.sid);
            data.putString("href", openItem.href);
        } else if (CourseType.OTHER.equals(type)) {
            // OTHER reaches timeOutHandling like a failed probe.
            msg.what = 2;
            data.putBoolean("auto", autoNext);
        }
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Formats seconds as HH:mm:ss by treating them as an instant in GMT, so no zone offset shifts
     * the hours: 3723 gives "01:02:03". Past 24 h the day is dropped, so 90000 s gives "01:00:00".
     * The result is stored on course and saved through CourseDao.
     */
    private void updateStudyTime(int time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss",
                Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        course.totalTime = format.format(Long.valueOf(time * 1000));
        CourseDao dao = CourseDao.getIntence(context);
        // open and close are tagged with this class name, and the update runs between them.
        dao.open(getClass().getName());
        dao.updateCourseStudyTime(course.onlineid, course.totalTime);
        dao.close(getClass().getName());
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids; there is a single row layout, so every row has view type 0.
        return position;
    }

    @Override
    public int getItemViewType(int id) {
        return 0;
    }

    @Override
    public View getNewChildView(TreeNodeInfo treeNodeInfo) {
        // Each new row inflates menuitem and is filled by updateView.
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.menuitem, null);
        return (updateView(view, treeNodeInfo));
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * 点击事件， handleItemClick
     * */
    @Override
    public void handleItemClick(View view, Object id) {
        // Rows with children go to the base class: a level-0 row is remembered in group, and
        // deeper ones send code 3 to PageRecordNew. Leaves open through handleOpenItem; then
        // PageRecordNew gets code 3 and the tree is refreshed to redraw row states.
        ImsItem child = (ImsItem) id;
        TreeNodeInfo info = getManager().getNodeInfo(child);
        
        if (info.isWithChildren()) {
            if (info.getLevel() == 0) {
                group = (ImsItem) id;
            }else{
                PageRecordNew.handler.sendEmptyMessage(3);
            }
            super.handleItemClick(view, id);
        } else {
            handleOpenItem(info, false, true);//点击没有孩子的节点
            PageRecordNew.handler.sendEmptyMessage(3);
            getManager().refresh();
        }
    }

    /**
     * 
     * @param info
     *            当前节点信息
     * @param isNode
     *            顶级节点和子节点
     */
    public void handleOpenItem(TreeNodeInfo info, boolean isAutoNext,
            boolean isNode) {
        this.isNode = isNode;
        if (course!=null) {
            String mediaUrl = course.url;
            // Only courses whose url ends with .wat can play. A course listed in
            // GloableParameters.myController.freshMap is still fetching records and gets a wait
            // toast. Before opening, the root item's location is set to the clicked item's sid.
            if (!StringUtils.isBlank(mediaUrl) && mediaUrl.endsWith(".wat")) {
                if (!checkEndData()) {
                    WtToast.show(context, "该课程已过期，不能观看");
                } else if (GloableParameters.myController.freshMap
                        .contains(course.onlineid)) {
                    WtToast.show(context, "正在获取学习记录，请稍等");
                } else {
                	
                	((ImsItem) getTreeId(0)).location = ((ImsItem)info.getId()).sid;
                	
                    if (info.getLevel() == 0) {
                        parent = (ImsItem) info.getId();

                        List list = getManager().getChildren(parent);
                        if (list.isEmpty()) {
                            child = parent;
                        } else {
                            child = (ImsItem) list.get(0);
                        }
                        
                    } else {
                        parent = (ImsItem) getManager().getParent(info.getId());
                        child = (ImsItem) info.getId();
                        
                    }
                    openCourse(info, isAutoNext);// 进入课程open详情
                }
            } else {
                WtToast.show(context, "无课件，不能观看");
            }
        }
    }

    /**
     * 绑定view set info
     */
    @Override
    public RelativeLayout updateView(View view, TreeNodeInfo treeNodeInfo) {
        // Binds one row: level-0 rows with children show a percentage, other rows show a text
        // state, and every row ends with the cache badge.
        RelativeLayout rl = (RelativeLayout) view;

        TextView tv = (TextView) rl.findViewById(R.id.name);
        ImsItem item = (ImsItem) treeNodeInfo.getId();
        tv.setText(item.title);
        TextView time = (TextView) rl.findViewById(R.id.time);
        TextView status = (TextView) rl.findViewById(R.id.status);
        TextView downstatus = (TextView) rl.findViewById(R.id.tv_downstatus);
        LinearLayout ll_record = (LinearLayout) rl.findViewById(R.id.ll_record);
        ImageView iv_dvide = (ImageView) rl.findViewById(R.id.divider);
        ImageView iv_status = (ImageView) rl.findViewById(R.id.iv_status);
        ImageView iv = (ImageView) rl.findViewById(R.id.iv_arr);
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_record.getLayoutParams();
        // The indent grows by 10 dip per level (level 0 gives 10 dip, level 2 gives 30 dip) and is
        // applied to both the record block and the divider.
        params.setMargins(DensityUtil.dip2px(context, (treeNodeInfo.getLevel() + 1) * 10), 0, 0, 0);
        ll_record.setLayoutParams(params);
        
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) iv_dvide.getLayoutParams();
        params1.setMargins(DensityUtil.dip2px(context, (treeNodeInfo.getLevel() + 1) * 10), 0, 0, 0);
        iv_dvide.setLayoutParams(params1);
        
        // Only rows with children keep the status icon visible; leaves hide it, so the icon
        // branches below do not change leaf rows.
        if (treeNodeInfo.isWithChildren()) {
            status.setVisibility(View.VISIBLE);
            time.setVisibility(View.GONE);
            iv_status.setVisibility(View.VISIBLE);
            rl.setMinimumHeight(DensityUtil.dip2px(context, 58));
            iv.setVisibility(View.GONE);
        } else {
            status.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);
            iv_status.setVisibility(View.GONE);
            rl.setMinimumHeight(DensityUtil.dip2px(context, 64));
            rl.setBackgroundResource(R.drawable.message_list_click);
            iv.setVisibility(View.GONE);
        }

        // For level-0 parents, item.status is rewritten in place into a 0..1 fraction, so later
        // binds of the same item see the numeric form.
        if (treeNodeInfo.isWithChildren() && treeNodeInfo.getLevel() == 0) {
            WtLog.d("treeNode", "treeNode type = 1: "+treeNodeInfo.toString());
            rl.setMinimumHeight(DensityUtil.dip2px(context, 58));

            if (treeNodeInfo.isExpanded()) {
                rl.setBackgroundResource(R.color.record_background_color);
            } else {
                rl.setBackgroundResource(R.color.bg_color);
            }
            item.status = item.status.toLowerCase();
            // Text containing "attempted" or "incomplete" maps to 0, and exactly "completed" maps
            // to 1; any other text must already be a number.
            if (StringUtils.isNotBlank(item.status)) {
                if (item.status.contains("attempted")) {
                    item.status = "0";
                }else if ("completed".equals(item.status)) {
                    item.status = "1";
                }else if (item.status.contains("incomplete")) {
                    item.status = "0";
                }
            }else{
                iv_status.setVisibility(View.GONE);
            }

            // An unparsable status becomes "0" with f left at 0, so the row shows the not-started
            // icon.
            float f = 0;
            try {
                f = Float.parseFloat(item.status);
            } catch (Exception e) {
                WtLog.e(TAG, item.title+ " wrong state "+ item.status);
                item.status = "0";
            }
            // Above 1, the stored status is clamped to "1" and no icon is chosen. At 1 the done
            // icon shows, between 0 and 1 the in-progress icon, and at 0 or less the not-started
            // icon, each in an expanded or collapsed variant.
            if (f > 1) {
                item.status = "1";
            }else {
                if (f == 1) {
                    if (treeNodeInfo.isExpanded()) {
                        iv_status.setImageResource(R.drawable.course_selectdownico2_48_48);
                    } else {
                        iv_status.setImageResource(R.drawable.course_selectico2_40_28);
                    }
                } else if (f > 0) {
                    if (treeNodeInfo.isExpanded()) {
                        iv_status.setImageResource(R.drawable.course_selectdownico1_48_48);
                    } else {
                        iv_status.setImageResource(R.drawable.course_selectico1_40_28);
                    }
                } else {
                    if (treeNodeInfo.isExpanded()) {
                        iv_status.setImageResource(R.drawable.course_selectdownico3_48_48);
                    } else {
                        iv_status.setImageResource(R.drawable.course_selectico3_40_28);
                    }
                }
            }
            
            // Percentage with pattern 00.0 and DecimalFormat's default half-even rounding:
            // "0.4567" gives 45.67 and "45.7%", "1" gives "100.0%", and "0" gives "00.0%".
            BigDecimal bd = new BigDecimal(item.status).multiply(new BigDecimal(100));
            DecimalFormat df = new DecimalFormat("00.0");
            String result = df.format(bd);
            time.setText("已学习："+item.total);
            status.setText(result + "%");
            status.setTextColor(Color.BLACK);
            status.setBackgroundColor(Color.TRANSPARENT);
            
            // The badge is set again at the end of the method from the tab-stripped title, and
            // that second call decides its final state.
            int downStatus = getWatDownloadState(item.title);
            if (downStatus == 0) {
                downstatus.setVisibility(View.GONE);
            } else if (downStatus == 1) {
                downstatus.setVisibility(View.VISIBLE);
                downstatus.setText("缓存中");
            } else if (downStatus == 2) {
                downstatus.setVisibility(View.VISIBLE);
                downstatus.setText("已缓存");
            }
        } else if (!treeNodeInfo.isWithChildren() && treeNodeInfo.getLevel() == 0) {
            WtLog.d("treeNode", "treeNode type = 2: "+treeNodeInfo.toString());
        	// For level-0 leaves, anything besides completed or incomplete, including "attempted",
        	// reads as not started.
        	String s1 = item.status.toLowerCase();
            if (StringUtils.isNotBlank(s1)) {
                if (s1.equals("completed")) {
                    s1 = "已完成";
                    status.setTextColor(context.getResources().getColor(R.color.finish_color));
                    if (iv_status.getVisibility() == View.VISIBLE) {
                        if (treeNodeInfo.isExpanded()) {
                            iv_status.setImageResource(R.drawable.course_selectdownico2_48_48);
                        } else {
                            iv_status.setImageResource(R.drawable.course_selectico2_40_28);
                        }
                    }
                }else if (s1.equals("incomplete")) {
                    s1 = "进行中";
                    status.setTextColor(context.getResources().getColor(R.color.yellow_color));
                    if (iv_status.getVisibility() == View.VISIBLE) {
                        if (treeNodeInfo.isExpanded()) {
                            iv_status.setImageResource(R.drawable.course_selectdownico1_48_48);
                        } else {
                            iv_status.setImageResource(R.drawable.course_selectico1_40_28);
                        }
                    }
                }else {
                    s1 = "未开始";
                    status.setTextColor(context.getResources().getColor(R.color.beizhu_color));
                    if (iv_status.getVisibility() == View.VISIBLE) {
                        if (treeNodeInfo.isExpanded()) {
                            iv_status.setImageResource(R.drawable.course_selectdownico3_48_48);
                        } else {
                            iv_status.setImageResource(R.drawable.course_selectico3_40_28);
                        }
                    }
                }
            }else{
                iv_status.setVisibility(View.GONE);
            }

            // A literal "null" total becomes 00:00:00, and fractional seconds are cut:
            // "00:12:34.56" shows as "00:12:34".
            if("null".equals(item.total)){
                item.total = "00:00:00";
            }
            if(item.total.contains(".")){
                item.total = item.total.substring(0, item.total.indexOf(".", 0));
            }
            
            time.setText("已学习："+item.total);
            status.setText(s1);
        } else {
            WtLog.d("treeNode", "treeNode type = 3: "+treeNodeInfo.toString());
        	// For deeper rows, only a status containing "attempted" reads as not started; any
        	// other unknown value is shown as its lowercase text.
        	String s1 = item.status.toLowerCase();
            if (StringUtils.isNotBlank(s1)) {
                if (s1.equals("completed")) {
                    s1 = "已完成";
                    status.setTextColor(context.getResources().getColor(R.color.finish_color));
                    if (iv_status.getVisibility() == View.VISIBLE) {
                        if (treeNodeInfo.isExpanded()) {
                            iv_status.setImageResource(R.drawable.course_selectdownico2_48_48);
                        } else {
                            iv_status.setImageResource(R.drawable.course_selectico2_40_28);
                        }
                    }
                }else if (s1.equals("incomplete")) {
                    s1 = "进行中";
                    status.setTextColor(context.getResources().getColor(R.color.yellow_color));
                    if (iv_status.getVisibility() == View.VISIBLE) {
                        if (treeNodeInfo.isExpanded()) {
                            iv_status.setImageResource(R.drawable.course_selectdownico1_48_48);
                        } else {
                            iv_status.setImageResource(R.drawable.course_selectico1_40_28);
                        }
                    }
                }else if (s1.contains("attempted")) {
                    s1 = "未开始";
                    status.setTextColor(context.getResources().getColor(R.color.beizhu_color));
                    if (iv_status.getVisibility() == View.VISIBLE) {
                        if (treeNodeInfo.isExpanded()) {
                            iv_status.setImageResource(R.drawable.course_selectdownico3_48_48);
                        } else {
                            iv_status.setImageResource(R.drawable.course_selectico3_40_28);
                        }
                    }
                }
            }else{
                iv_status.setVisibility(View.GONE);
            }

            if("null".equals(item.total)){
                item.total = "00:00:00";
            }
            if(item.total.contains(".")){
                item.total = item.total.substring(0, item.total.indexOf(".", 0));
            }
            
            time.setText("已学习："+item.total);
            status.setText(s1);
        }

        // Tabs in the title become spaces before matching package names; states other than 0, 1
        // and 2 leave the badge as it was.
        int downStatus = getWatDownloadState(item.title.replace("\t", " "));
        if (downStatus == 0) {
            downstatus.setVisibility(View.GONE);
        } else if (downStatus == 1) {
            downstatus.setVisibility(View.VISIBLE);
            downstatus.setText("缓存中");
        } else if (downStatus == 2) {
            downstatus.setVisibility(View.VISIBLE);
            downstatus.setText("已缓存");
        }
        return rl;
    }

}
