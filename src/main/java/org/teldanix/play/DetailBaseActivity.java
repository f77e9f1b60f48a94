/*
 * Base screen for a course's tree of items: it loads learning records into a shared tree manager
 * on worker threads and reports back through a message handler that builds or refreshes the
 * adapter. The check methods decide from the torrent state whether the course must first be parsed
 * or downloaded, setting a status text in result. Loads go through ImsReader, which is created
 * lazily and shares the manager, level list and course. Each loading thread posts a numbered
 * message; DetailHandler turns it into setAdapter and forwards a matching code to
 * PageDetail.handler. The course's onlineid in the controller's freshMap marks a load in progress.
 */
package org.teldanix.play;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.TorStat;
import com.jalnorio.WebServerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.teldanix.application.CrashApplication;
import org.teldanix.play.item.ImsItem;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.view.treeview.InMemoryTreeStateManager;
import org.teldanix.ui.view.treeview.TreeNodeInfo;
import org.teldanix.ui.view.treeview.TreeStateManager;
import org.teldanix.utils.Controller;
import org.teldanix.utils.Course;
import org.teldanix.utils.SendData;
import org.xml.sax.SAXException;
import android.os.Message;
import android.util.Log;
import java.lang.ref.WeakReference;
import org.teldanix.ui.activity.PageDetail;
import org.teldanix.utils.WtLog;
import android.os.Looper;
import org.teldanix.constant.GlobalURL;

/**
 * Subclasses call one of the check or refresh methods once onCreate has set up the manager and
 * handler, then read result or wait for the listener.
 */
public abstract class DetailBaseActivity extends FragmentActivity {
    /**
     * The timer task keeps a strong reference to this activity and syncs records through ims
     * whenever it runs.
     */
    private Timer               timer   = new Timer();
    private TimerTask           task    = new SyncTimerTask(this);
    protected ImsAdapter        adapter;
    protected TreeStateManager  manager;
    Handler                     handler;
    /**
     * Filled by ImsReader during a load; setAdapter reads its first entry, so it must not be empty
     * when an adapter is first built.
     */
    ArrayList<Integer>          level   = new ArrayList<Integer>();
    public ImsReader            ims;
    public Course               myCourse;
    /**
     * Status text for the user, set by the check methods and startNetThread; it is left unchanged
     * on paths that refresh silently.
     */
    protected String            result;
    onGetImsListener            listener;
    /**
     * Result slot for visit: openCourse clears it, and the recursion stops as soon as a match is
     * stored.
     */
    private ImsItem             aim     = null;

    private static final String TAG     = "DetailBaseActivity";

    /**
     * Notified after each successful adapter build or refresh, and also when a record load fails
     * with message 8.
     */
    public interface onGetImsListener {
        void onGetIms();
    }

    /**
     * Returns the item after nowItem in a pre-order walk that skips nowItem's children: its next
     * sibling, else the next sibling of the nearest ancestor that has one, else null at the end of
     * the tree.
     */
    private ImsItem OpenNextNode(ImsItem nowItem) {
        ImsItem item = null;
        item = (ImsItem) manager.getNextSibling(nowItem);

        // if lastitem is the end
        if (item == null) {
            // is father not null
            ImsItem father = (ImsItem) manager.getParent(nowItem);
            if (father != null) {
                // is there next silbling
                item = (ImsItem) manager.getNextSibling(father);
                // downToTop
                while (item == null) {
                    father = (ImsItem) manager.getParent(father);
                    if (father != null) {
                        item = (ImsItem) manager.getNextSibling(father);
                        continue;
                    }
                    break;
                }

            }
        }
        return item;
    }

    /**
     * Loads the user's own record into a freshly cleared tree; clearing manager and level first
     * keeps a reload from appending to the previous tree.
     */
    final void getMeRecord() throws IOException,
            ParserConfigurationException, SAXException {
        manager.clear();
        level.clear();
        if (ims == null)
            ims = new ImsReader(manager, myCourse, level, this);
        ims.getRecordFromMe();
    }

    /**
     * Same reset as getMeRecord, but fills the tree from the general record.
     */
    private void getRecord() throws IOException, ParserConfigurationException,
            SAXException {
        manager.clear();
        level.clear();
        if (ims == null)
            ims = new ImsReader(manager, myCourse, level, this);
        ims.getRecord();
    }

    /**
     * Writes locationS through the reader, then tries to load the record positioned at it; when
     * that returns false it falls back to the plain record load.
     */
    final void getRecord(String locationS) throws IOException,
            ParserConfigurationException, JSONException, SAXException {
        manager.clear();
        level.clear();
        if (ims == null)
            ims = new ImsReader(manager, myCourse, level, this);
        ims.writeStu(locationS);
        boolean ifWithThisLocationS = ims.getRecord(locationS);
        if (!ifWithThisLocationS)
            ims.getRecord();
    }

    /**
     * Estimates the diagonal in inches as pixel diagonal over 160 times density and returns true
     * above 6. For 1080x1920 at density 3: sqrt(1080² + 1920²) ≈ 2203, divided by 480 gives about
     * 4.6, so false.
     */
    private boolean getScreenSize(Activity ac) {
        boolean ifBig = true;
        DisplayMetrics dm = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        double diagonal = Math.sqrt(x + y);// 屏幕尺寸
        double screenInches = diagonal / (160 * dm.density);
        if (screenInches > 6) {
            ifBig = true;
        } else {
            ifBig = false;
        }
        return ifBig;
    }

    /**
     * freshMap is meant to keep two refreshes for the same course from running at once. The id is
     * removed when the thread finishes.
     */
    private void refreshRecord() {
        // Without a course nothing can be loaded, so the screen closes instead.
        if (myCourse == null) {
            finish();
            return;
        }
        // MeRecordThread removes the id in its finally block, so a second call during the same
        // load starts no thread.
        if (!GloableParameters.myController.freshMap.contains(myCourse.onlineid)) {
            GloableParameters.myController.freshMap.add(myCourse.onlineid);
            Thread t = new MeRecordThread(this);
            t.start();
        }

    }

    /**
     * The first call builds the adapter from the current tree and stores it and the reader on the
     * application; later calls only tell the manager to refresh, so the same adapter keeps showing
     * the reloaded tree.
     */
    final void setAdapter() {
        if (adapter == null) {
            adapter = new ImsAdapter(this, manager, level.get(0),
                    getScreenSize(this));
            ((CrashApplication) getApplication()).setImsAdapter(adapter);
            ((CrashApplication) getApplication()).setIms(ims);
        } else {
            manager.refresh();
        }
        if (listener != null) {
            listener.onGetIms();
        }

    }

    /**
     * Depth-first search for the child whose sid equals location, storing it in aim. openCourse
     * passes null to start at the top. Once aim is set, every loop up the recursion breaks, so the
     * first match in tree order wins; only nodes with children are descended into.
     */
    private void visit(ImsItem item, String location) {
        List<ImsItem> children = manager.getChildren(item);
        int size = children.size();
        for (int i = 0; i < size; i++) {
            if (aim == null) {
                ImsItem children1 = children.get(i);
                if (location.equals(children1.sid)) {
                    aim = children1;
                    break;
                } else if (!manager.getChildren(children1).isEmpty()) {
                    visit(children1, location);
                }
            } else
                break;
        }
    }

    /**
     * Returns true when the caller should stop and show result, false when the torrent is complete
     * and the record refresh has just been started. With no torrent state the download is started
     * along with the refresh. An incomplete course whose filename contains _wats starts
     * downloading only if 3G is allowed or getNNetType does not return 2; other incomplete courses
     * just refresh the record.
     */
    protected boolean checkMRecord() {
        boolean stops = false;
        TorStat torrent = (TorStat) WebServerManager.gettorstat(myCourse.torname);
        if (torrent == null) {
            result = "正在下载课程";
            GloableParameters.myController.startDownloading(myCourse, "", true);
            refreshRecord();
            stops = true;
        } else if (torrent.percentDone < 1) {
            if (myCourse.filename.contains("_wats")) {
                if (CrashApplication.allow3G
                        || 2 != SendData.getNNetType(this)) {
                    result = "正在下载课程";
                    GloableParameters.myController.startDownloading(myCourse,
                            "", true);
                    refreshRecord();
                    stops = true;
                } else {
                    result = "课程未下载完！非wifi网络不允许下载，可在设置中开启";
                    stops = true;
                }
            } else {
                result = "正在刷新学习记录";
                refreshRecord();
                stops = true;
            }
        } else {
            refreshRecord();
        }
        return stops;
    }

    /**
     * Like checkMRecord, but with no torrent state the download starts only when 3G is allowed, an
     * incomplete _wats course is gated by the 3G setting alone, and the refresh runs only where no
     * download is started.
     */
    protected boolean checkRecord() {
        boolean stops = false;
        TorStat torrent = (TorStat) WebServerManager.gettorstat(myCourse.torname);
        if (torrent == null) {
            if (CrashApplication.allow3G) {
                result = "正在解析";
                GloableParameters.myController.startDownloading(myCourse, "",
                        true);
                stops = true;
            } else {
                result = "未解析！3G网络不允许下载，可在设置中开启";
                stops = true;
            }
        } else if (torrent.percentDone < 1) {
            if (myCourse.filename.contains("_wats")) {
                if (CrashApplication.allow3G) {
                    result = "正在下载课程";
                    GloableParameters.myController.startDownloading(myCourse,
                            "", true);
                    stops = true;
                } else {
                    result = "课程未下载完！非wifi网络不允许下载，可在设置中开启";
                    stops = true;
                }
            } else {
                result = "正在刷新学习记录";
                refreshRecord();
                stops = true;
            }
        } else {
            refreshRecord();
        }
        return stops;
    }

    /**
     * Takes the current course from the application and makes sure login and controller exist.
     * Handler and manager are created only when there is a course and a non-empty studentId;
     * otherwise the screen finishes and both stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myCourse = ((CrashApplication) getApplication()).getCourse();
        if (GloableParameters.login == null) {
            GloableParameters.initLogin(this);
        }
        if (GloableParameters.myController == null) {
            GloableParameters.myController = new Controller(this);
        }
        if (myCourse != null && GloableParameters.login != null
                && !GloableParameters.login.studentId.isEmpty()) {
            handler = new DetailHandler(this);
            manager = new InMemoryTreeStateManager();
        } else {
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page timing is closed before the session pause, mirroring the order in onResume.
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
     * Opens the item at row 0's location when one matches by sid, otherwise the first leaf reached
     * by taking the first child at every level from row 0. An empty or missing adapter only shows
     * a toast.
     */
    public void openCourse() {
        TreeNodeInfo node;
        if (adapter == null || adapter.isEmpty()) {
            Toast.makeText(this, "课程制作有误，请联系客服人员", Toast.LENGTH_SHORT)
                    .show();
        } else {
            ImsItem imsItem = (ImsItem) adapter.getTreeId(0);
            String location = imsItem.location;
            // Cleared so that a match from an earlier call cannot be reused.
            aim = null;
            if (!location.isEmpty()) {
                visit(null, imsItem.location);
            }
            if (aim == null) {
                ImsItem child;
                node = adapter.getTreeNodeInfo(0);
                // descend to the first leaf
                while (node.isWithChildren()) {
                    child = (ImsItem) manager.getChildren(node.getId()).get(0);
                    node = manager.getNodeInfo(child);
                }
            } else {
                node = manager.getNodeInfo(aim);
            }
            adapter.handleOpenItem(node, false, false);
        }
    }

    /**
     * Moves forward with OpenNextNode until an item's href is in a different directory from the
     * one just passed, then opens it and returns true; returns false at the end of the tree.
     * Example: from a/b/1.html, a/b/2.html shares directory a/b and is skipped, while a/c/3.html
     * differs and is opened. If either href has no slash, the next item is opened at once.
     */
    public boolean openNextNode(ImsItem nowItem) {
        boolean ifopennext = false;
        // find nextNodeorBrother, skipping items in the same directory as the previous one
        while (true) {
            String lastHref = nowItem.href;
            nowItem = OpenNextNode(nowItem);
            if (nowItem == null) {
                break;
            }
            final String nextHref = nowItem.href;

            if (lastHref.contains("/") && nextHref.contains("/")) {
                int a = lastHref.lastIndexOf("/");
                int b = nextHref.lastIndexOf("/");
                // Directory part: the href up to its last slash, compared with the next item's
                // directory below.
                lastHref = lastHref.substring(0, a);
                final String nextHref2 = nextHref.substring(0, b);
                if (!lastHref.equals(nextHref2)) {
                    break;
                }
            } else {
                break;
            }
        }
        if (nowItem != null) {
            TreeNodeInfo node = manager.getNodeInfo(nowItem);
            adapter.handleOpenItem(node, true, true);
            ifopennext = true;
        }

        return ifopennext;
    }

    /**
     * Starts a reload of the user's own record that ends in message 14, which only rebuilds or
     * refreshes the adapter. The id is put into freshMap before the thread starts and taken out
     * right after, while the thread may still be running.
     */
    public void refreshExistRecord() {
        GloableParameters.logTime("refreshExistRecord");
        if (myCourse != null
                && !GloableParameters.myController.freshMap.contains(myCourse.onlineid)) {
            GloableParameters.myController.freshMap.add(myCourse.onlineid);
            Thread t = new ExistRecordThread(this);
            t.start();
            GloableParameters.myController.freshMap.remove(myCourse.onlineid);
            GloableParameters.logTime("refreshExistRecord");
        }

    }

    /**
     * Reloads the user's own record and posts message 7 with arg1 1, so the handler refreshes the
     * adapter and forwards message 9 with arg1 1 to PageDetail.
     */
    public void refreshMeRecord() {
        if (myCourse == null) {
            finish();
            return;
        }
        if (!GloableParameters.myController.freshMap.contains(myCourse.onlineid)) {
            GloableParameters.myController.freshMap.add(myCourse.onlineid);
            Thread t = new RefreshMeRecordThread(this);
            t.start();
            GloableParameters.myController.freshMap.remove(myCourse.onlineid);
        }

    }

    /**
     * Loads the record at str; with iffresh the thread ends in message 7, otherwise in message 13,
     * which refreshes without forwarding 9.
     */
    public void refreshRecord(String str, boolean iffresh) {
        if (myCourse == null) {
            finish();
            return;
        }
        if (!GloableParameters.myController.freshMap.contains(myCourse.onlineid)) {
            GloableParameters.myController.freshMap.add(myCourse.onlineid);
            Thread t = new RefreshRecordThread(this, str, iffresh);
            t.start();
            GloableParameters.myController.freshMap.remove(myCourse.onlineid);
        }
    }

    public void setOnGetImsListener(onGetImsListener listener) {
        this.listener = listener;
    }

    /**
     * A torname of "local" counts as already parsed and goes straight to the record refresh.
     * Otherwise a missing torrent state adds the torrent URL when 3G is allowed, an incomplete
     * course whose lowercased filename contains _wats starts downloading under the same setting,
     * and in both cases result is shown as a toast; every other case refreshes the record.
     */
    protected void startNetThread() {
        // 本地默认为已经解析
        if (myCourse.torname.equals("local")) {
            refreshRecord();
        } else {
            TorStat torrent = GloableParameters.myController.getTorrentState(myCourse.torname);
            if (torrent == null) {
                if (!CrashApplication.allow3G) {
                    result = "尚未解析种子！3G网络不允许下载，可在设置中开启";
                } else {
                    GloableParameters.myController.addTorrentUrl(myCourse, "");
                    result = "正在解析种子";
                }
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            } else if (torrent.percentDone < 1) {
                if (myCourse.filename.toLowerCase(Locale.US).contains("_wats")) {
                    if (CrashApplication.allow3G) {
                        result = "正在下载课程";
                        GloableParameters.myController.startDownloading(
                                myCourse, "", true);
                    } else {
                        result = "课程未下载完！3G网络不允许下载，可在设置中开启";
                    }
                    Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                } else {
                    refreshRecord();
                }
            } else {
                refreshRecord();
            }
        }
    }

    /**
     * Creates the reader if needed so the sync thread has one, then runs the sync off the main
     * thread.
     */
    public void syncFromSync() {
        if (ims == null) {
            ims = new ImsReader(manager, myCourse, level, this);
        }
        new SyncFromSyncThread(this).start();
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep a closed screen alive;
     * messages arriving after it is collected are dropped.
     */
    static class DetailHandler extends Handler {
        private final WeakReference	mActivity;

        DetailHandler(DetailBaseActivity activity) {
            mActivity = new WeakReference(activity);
        }

        /**
         * Maps worker results to adapter updates and to codes for PageDetail.handler: 7 to 9 with
         * arg1 copied as 1 or 0, 8 to 15, 9 to 10, 10 to 13, 11 to 11, 13 to 14; 14 only updates
         * the adapter. Any exception in a case is logged and swallowed.
         */
        @Override
        public void handleMessage(Message msg) {
            DetailBaseActivity activity = (DetailBaseActivity) mActivity.get();
            if (activity != null) {
                super.handleMessage(msg);
                final int what = msg.what;
                WtLog.d("DetailBaseActivity", "what: " + what + " 。");
                try {
                    switch (what) {
                        case 7:// 刷新记录成功
                            activity.setAdapter();
                            Message message = Message.obtain();
                            message.what = 9;
                            if (msg.arg1 == 1) {
                                message.arg1 = 1;
                            } else {
                                message.arg1 = 0;
                            }
                            PageDetail.handler.sendMessage(message);
                            break;
                        case 8:// 失败
                            if (activity.listener != null) {
                                activity.listener.onGetIms();
                            }
                            // Failure messages carry the exception text in obj; an empty message
                            // 8, 9 or 10 would throw here and end up in the catch below.
                            WtLog.e("DetailBaseActivity", msg.obj.toString());
                            PageDetail.handler.sendEmptyMessage(15);
                            break;
                        case 9:// 刷新个人学习记录失败
                            PageDetail.handler.sendEmptyMessage(10);
                            WtLog.e("DetailBaseActivity", msg.obj.toString());
                            break;
                        case 10:// 刷新学习记录失败
                            WtLog.e("DetailBaseActivity", msg.obj.toString());
                            GloableParameters.logTime("refreshRecord4");
                            PageDetail.handler.sendEmptyMessage(13);
                            break;
                        case 11:// 刷新个人学习记录成功
                            GloableParameters.logTime("refreshRecord3");
                            activity.setAdapter();
                            PageDetail.handler.sendEmptyMessage(11);
                            break;
                        case 13:// 刷新记录成功，不打开记录
                            activity.setAdapter();
                            PageDetail.handler.sendEmptyMessage(14);
                            break;
                        case 14:// 已存在的那个
                            activity.setAdapter();
                            break;
                    }
                } catch (Exception e) {
                    Log.e("tagg", e.toString());
                }
            }
        }

    }

    /**
     * Loads the user's own record for refreshRecord and posts 11 on success or 10 with the error
     * text on failure. When the activity has no handler, one is created on this worker thread
     * after preparing its Looper.
     */
    static class MeRecordThread extends Thread {
        final DetailBaseActivity activity;

        MeRecordThread(DetailBaseActivity detailActivity) {
            this.activity = detailActivity;
        }

        @Override
        public void run() {
            try {

                activity.getMeRecord();
                if (activity.handler != null) {
                    activity.handler.sendEmptyMessage(11);
                } else {
                    Looper.prepare();
                    activity.handler = new DetailHandler(activity);
                    activity.handler.sendEmptyMessage(11);
                }
            } catch (Exception e) {
                // A failed load clears the course's sync flag.
                activity.myCourse.needSync = false;

                if (activity.handler != null) {
                    final Message msg = activity.handler.obtainMessage(10,
                            e.toString());
                    activity.handler.sendMessage(msg);
                } else {
                    Looper.prepare();
                    activity.handler = new DetailHandler(activity);
                    final Message msg = activity.handler.obtainMessage(10,
                            e.toString());
                    activity.handler.sendMessage(msg);
                }
            } finally {
                // Releases the course id whatever the outcome, allowing the next refreshRecord to
                // start a load.
                GloableParameters.myController.freshMap.remove(activity.myCourse.onlineid);
            }

        }
    }

    /**
     * Same load as MeRecordThread, but success posts 7 with arg1 1 and failure posts 9; it does
     * not touch freshMap.
     */
    static class RefreshMeRecordThread extends Thread {
        final DetailBaseActivity	activity;

        RefreshMeRecordThread(DetailBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                activity.getMeRecord();
                if (activity.handler != null) {
                    Message message = Message.obtain();
                    message.what = 7;
                    message.arg1 = 1;
                    activity.handler.sendMessage(message);
                } else {
                    Looper.prepare();
                    activity.handler = new DetailHandler(activity);
                    Message message = Message.obtain();
                    message.what = 7;
                    message.arg1 = 1;
                    activity.handler.sendMessage(message);
                }
            } catch (Exception e) {
                activity.myCourse.needSync = false;
                if (activity.handler != null) {
                    final Message msg = activity.handler.obtainMessage(9, e.toString());
                    activity.handler.sendMessage(msg);
                } else {
                    Looper.prepare();
                    activity.handler = new DetailHandler(activity);
                    final Message msg = activity.handler.obtainMessage(9, e.toString());
                    activity.handler.sendMessage(msg);
                }
            }

        }
    }

    /**
     * Runs getRecord(str) and posts 7 or 13 depending on need2Record, or 8 with the error text on
     * failure.
     */
    static class RefreshRecordThread extends Thread {
        final DetailBaseActivity	activity;
        final String				str;
        final boolean				need2Record;

        RefreshRecordThread(DetailBaseActivity activity, String str, boolean need2Record) {
            this.activity = activity;
            this.str = str;
            this.need2Record = need2Record;
        }

        @Override
        public void run() {
            try {
                activity.getRecord(str);
                if (need2Record) {
                    if (activity.handler != null) {
                        activity.handler.sendEmptyMessage(7);
                    } else {
                        Looper.prepare();
                        activity.handler = new DetailHandler(activity);
                        activity.handler.sendEmptyMessage(7);
                    }
                } else {
                    if (activity.handler != null) {
                        activity.handler.sendEmptyMessage(13);
                    } else {
                        Looper.prepare();
                        activity.handler = new DetailHandler(activity);
                        activity.handler.sendEmptyMessage(13);
                    }
                }
            } catch (Exception e) {
                if (activity.handler != null) {
                    Message msg = activity.handler.obtainMessage(8, e.toString());
                    activity.handler.sendMessage(msg);
                } else {
                    Looper.prepare();
                    activity.handler = new DetailHandler(activity);
                    Message msg = activity.handler.obtainMessage(8, e.toString());
                    activity.handler.sendMessage(msg);
                }
            }

        }
    }

    /**
     * Reloads the user's own record and posts 14 on success; a failure posts nothing, so neither
     * the handler nor the listener hears of it.
     */
    static class ExistRecordThread extends Thread {
        final DetailBaseActivity	activity;

        ExistRecordThread(DetailBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                activity.getMeRecord();
                if (activity.handler != null) {
                    activity.handler.sendEmptyMessage(14);
                } else {
                    Looper.prepare();
                    activity.handler = new DetailHandler(activity);
                    activity.handler.sendEmptyMessage(14);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends the records through the reader to the commit address of the login's first site; errors
     * are only logged.
     */
    static class SyncFromSyncThread extends Thread {
        final DetailBaseActivity	activity;

        SyncFromSyncThread(DetailBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                activity.ims.syncFromSync(GloableParameters.login.site[0].commitRecordAct);
            } catch (Exception e) {
                e.printStackTrace();
                WtLog.e("DetailBaseActivity", e.toString());
            }
        }
    }

    /**
     * Timer job that syncs records to COMMIT_RECORD_URL, creating the reader from the activity's
     * shared state when none exists yet.
     */
    static class SyncTimerTask extends TimerTask {
        final DetailBaseActivity	activity;

        SyncTimerTask(DetailBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Both branches run the same sync; the second first builds ims so later loads reuse
            // it.
            if (activity.ims != null) {
                try {
                    WtLog.e("DetailBaseActivity", " 执行了一次同步学习记录的操作");
                    activity.ims.syncOnTime(GlobalURL.COMMIT_RECORD_URL);
                } catch (Exception e) {
                    e.printStackTrace();
                    WtLog.e("DetailBaseActivity", e.toString());
                }
            } else {
                activity.ims = new ImsReader(activity.manager, activity.myCourse, activity.level, activity);
                WtLog.e("DetailBaseActivity", " 执行了一次同步学习记录的操作");
                try {
                    activity.ims.syncOnTime(GlobalURL.COMMIT_RECORD_URL);
                } catch (Exception e) {
                    e.printStackTrace();
                    WtLog.e("DetailBaseActivity", e.toString());
                }
            }
        }

    }
}
