/*
 * Shows a course's IMS item tree and syncs its learning record through ImsReader. The tree adapter
 * and reader come from the CrashApplication instance. Background threads run ims.sync or
 * ims.refresh and report back through the static handler with codes 313, 314 or 310. MyHandler
 * turns those codes into updateMyself, error feedback through StuFailSend, or a toast. Code 1
 * advances to the next item in a different directory, and code 312 reloads locally once no item is
 * left. The freshMap of GloableParameters.myController holds the ids of courses with a sync
 * running, so one course does not start a second sync thread while its first is running.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.teldanix.application.CrashApplication;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.play.ImsAdapter;
import org.teldanix.play.ImsReader;
import org.teldanix.play.item.ImsItem;
import org.teldanix.ui.view.treeview.TreeNodeInfo;
import org.teldanix.ui.view.treeview.TreeViewList;
import org.teldanix.utils.StuFailSend;
import org.xml.sax.SAXException;

public class PageRecordNew extends Activity {
    protected static final String TAG = "PageRecordNew";
    private TreeViewList tree;
    private ImsAdapter adapter;
    ImsReader ims;
    String courseid;
    /**
     * Static so that worker threads and StuFailSend can post to it; each onCreate replaces it with
     * a handler bound to the newest instance and hands it to myController.
     */
    public static Handler handler;
    ProgressBar bar;
    private boolean isFirstLearn;
    SharedPreferences sp;
    FrameLayout fl;
    /**
     * Holds the text of the last sync exception from code 314; code 2 appends it to the feedback
     * report.
     */
    String epInfo = "";
    String stuPath;
    ProgressDialog progressDialog;
    StuFailSend stuFailSend;

    static class MyHandler extends Handler {
        private final WeakReference mActivity;

        MyHandler(PageRecordNew ac) {
            mActivity = new WeakReference(ac);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            PageRecordNew activity = (PageRecordNew) mActivity.get();
            try {
                if (activity != null) {
                    super.handleMessage(msg);
                    // Every handled code hides the refresh bar first, which re-enables refresh(),
                    // since that method returns early while the bar is visible.
                    activity.bar.setVisibility(View.GONE);
                    switch (msg.what) {

                        case 1:
                            // openNextNode returns false when manager is null or no later item
                            // exists; then a toast is shown and code 312 starts a local reload.
                            if (!activity.openNextNode(ImsAdapter.child)) {
                                Toast.makeText(activity, "已到达最后一节", Toast.LENGTH_SHORT)
                                        .show();
                                handler.sendEmptyMessage(312);
                            }
                            break;
                        case 2:
                            // obj is a JSON string. A report is sent only when both "success" and
                            // "link" are present and non-null, and it joins the link with epInfo
                            // from the last failure.
                            String json = (String) msg.obj;
                            JSONObject jsonobject = new JSONObject(json);
                            if (!jsonobject.isNull("success")) {

                                if (!jsonobject.isNull("link")) {
                                    String link = jsonobject.getString(
                                            "link");
                                    if (activity.stuFailSend == null) {
                                        activity.stuFailSend = new StuFailSend(
                                                activity, handler);

                                    }
                                    activity.stuFailSend
                                            .sendStuIdea(
                                                    "Android同步学习记录错误---http://support.example"
                                                            + link
                                                            + "  错误信息=="
                                                            + activity.epInfo);

                                }

                            }
                            break;
                        case 3:
                            // Codes 3 and 4 show and dismiss a loading dialog; 4 expects an
                            // earlier 3, because progressDialog is only created here.
                            activity.progressDialog = new ProgressDialog(activity);
                            activity.progressDialog.setIcon(android.R.drawable.ic_dialog_info);
                            activity.progressDialog.setTitle(R.string.app_name);
                            activity.progressDialog.setMessage("加载课件中，请稍候...");
                            activity.progressDialog.setCanceledOnTouchOutside(false);
                            activity.progressDialog.show();
                            break;
                        case 4:
                            if (activity.progressDialog.isShowing()) {
                                activity.progressDialog.dismiss();
                            }
                            break;
                        // 310 follows a local refresh and skips record(); 313 and 315 read the
                        // record first, then refresh the tree.
                        case 310:
                            activity.updateMyself(false);
                            break;
                        case 312:
                            activity.refreshLocal();
                            break;
                        case 313:
                            activity.updateMyself(true);
                            break;
                        case 314:
                            Toast.makeText(activity, "同步记录错误，请稍后重试",
                                    Toast.LENGTH_SHORT).show();

                            if (activity.stuFailSend == null) {
                                activity.stuFailSend = new StuFailSend(
                                        activity, handler);
                            }
                            // The exception text is kept for a later code 2 report, and feedStu
                            // receives this user's .stu path for the course.
                            activity.epInfo = msg.obj.toString();
                            activity.stuFailSend.feedStu(activity.stuPath);
                            break;
                        case 315:
                            activity.updateMyself(true);
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Finds the item after i in tree order without descending into children. It returns i's next
     * sibling, else the next sibling of the nearest ancestor that has one. Example: for the last
     * child of the last chapter, the climb reaches a null parent and null is returned.
     */
    private ImsItem OpenNextNode(ImsItem i) {
        ImsItem node = (ImsItem) ImsAdapter.manager.getNextSibling(i);
        if (node == null) {
            ImsItem parent = (ImsItem) ImsAdapter.manager.getParent(i);
            if (parent != null) {
                node = (ImsItem) ImsAdapter.manager.getNextSibling(parent);
                // climb up until an ancestor has a next sibling
                while (node == null) {
                    parent = (ImsItem) ImsAdapter.manager.getParent(parent);
                    if (parent != null) {
                        node = (ImsItem) ImsAdapter.manager
                                .getNextSibling(parent);
                    } else {

                        return null;
                    }
                }
            }
        }

        return node;
    }

    /**
     * Skips forward while consecutive items share the directory part of href, then opens the first
     * item in a different directory. Example: from a/1.html, a/2.html is skipped and b/1.html
     * opens. An href without "/" ends the skipping at once. The method returns false when the tree
     * runs out.
     */
    final boolean openNextNode(ImsItem next) {
        boolean b = false;
        if (ImsAdapter.manager != null) {
            ImsItem node = next;
            String href1 = null;
            String href2 = null;
            // skip following nodes that lie in the same directory as the previous one
            do {
                href1 = node.href;
                node = OpenNextNode(node);
                if (node == null)
                    return b;
                else
                    href2 = node.href;
            }
            while (href1.contains("/") && href2.contains("/")
                    && href1.substring(0, href1.lastIndexOf("/")).equals(href2.substring(0, href2.lastIndexOf("/"))));

            TreeNodeInfo pointer = ImsAdapter.manager
                    .getNodeInfo(node);
            adapter.handleOpenItem(pointer, true, true);
            b = true;
        }

        return b;
    }

    private void record() throws IOException,
            ParserConfigurationException, SAXException {

        ims.getRecordFromMe();

    }


    final void refresh() {
        if (adapter == null)
            Toast.makeText(this, "课程制作有误，请联系客服人员", Toast.LENGTH_SHORT)
                    .show();

        else {
            // A visible bar means a sync was started, so repeated taps start nothing until
            // MyHandler hides the bar on its next message.
            if (bar.getVisibility() == View.VISIBLE)
                return;
            bar.setVisibility(View.VISIBLE);
            sync();
        }

    }


    /**
     * Runs ims.refresh off the main thread, then posts 310 so that updateMyself(false) touches
     * views on the handler's thread.
     */
    final void refreshLocal() {
        new Thread() {
            public void run() {
                ims.refresh();
                handler.sendEmptyMessage(310);
            }
        }.start();
    }

    private void sync() {

        // A course id already in freshMap means a sync thread for it is running, so no second
        // thread is started.
        if (!GloableParameters.myController.freshMap.contains(courseid)) {
            new Thread() {
                public void run() {

                    GloableParameters.myController.freshMap.add(courseid);
                    try {
                        ims.sync();
                        // Success posts 313 and failure posts 314 with the exception text. Either
                        // way the id is removed afterward, so a later refresh can sync again.
                        handler.sendEmptyMessage(313);
                    } catch (Exception e) {
                        Log.e(TAG, "my sync: "
                                + e.toString());
                        Message sync = new Message();
                        sync.what = 314;
                        sync.obj = e.toString();
                        handler.sendMessage(sync);

                    }
                    GloableParameters.myController.freshMap.remove(courseid);
                }
            }.start();

        }


    }

    /**
     * After a successful sync, record() reads the record through ims.getRecordFromMe before the
     * tree manager refreshes. Any exception, including one from record(), shows the failure toast
     * instead of the success toast.
     */
    final void updateMyself(boolean isSuccess) {

        try {

            if (isSuccess) {
                record();
            }

            ImsAdapter.manager.refresh();
            Toast.makeText(this, "同步学习记录完成!",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "同步学习记录失败!",
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.page_record);

        // usrinfo preferences hold isFirstLearn. Until it is stored as false, the fl overlay is
        // shown; tapping the overlay or the refresh button stores false and hides it.
        sp = getSharedPreferences("usrinfo", 0);
        isFirstLearn = sp.getBoolean("isFirstLearn", true);

        fl = (FrameLayout) findViewById(R.id.fl);
        if (isFirstLearn) {

            fl.setVisibility(View.VISIBLE);

        } else {

            fl.setVisibility(View.GONE);
        }
        fl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sp.edit().putBoolean("isFirstLearn", false).commit();
                fl.setVisibility(View.GONE);
            }
        });
        // This button only dismisses the overlay; syncing starts from the title_bar_more_app text
        // instead.
        ImageButton refresh = (ImageButton) findViewById(R.id.ib_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sp.edit().putBoolean("isFirstLearn", false).commit();
                fl.setVisibility(View.GONE);

            }
        });

        tree = (TreeViewList) findViewById(R.id.listview);
        // The adapter and reader are shared objects kept by the application; a null adapter leaves
        // the tree empty, and refresh() later shows the same toast.
        adapter = ((CrashApplication) this.getApplication()).getImsAdapter();
        ims = ((CrashApplication) this.getApplication()).getIms();

        if (adapter == null)
            Toast.makeText(this, "课程制作有误，请联系客服人员", Toast.LENGTH_SHORT)
                    .show();

        else {

            tree.setAdapter(adapter);
        }
        ImageButton cancal_button = (ImageButton) this
                .findViewById(R.id.common_titlebar_left);

        // 添加取消按钮的事件
        cancal_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PageRecordNew.this.finish();
            }
        });

        String courseName = getIntent().getStringExtra("courseName");
        String percent = getIntent().getStringExtra("percent");
        boolean fromImsStu = getIntent().getBooleanExtra("fromImsStu", false);
        TextView tv = (TextView) findViewById(R.id.tv_coursename);
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        tv.setText(courseName);
        // percent is parsed as a float and truncated, so "67.9" sets the progress to 67.
        if (StringUtils.isNotBlank(percent))
            progress.setProgress((int) Float.parseFloat(percent));
        TextView tv_course_record = (TextView) findViewById(R.id.title_bar_more_app);

        tv_course_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageRecordNew.this.refresh();

            }
        });
        bar = (ProgressBar) findViewById(R.id.bar);
        try {

            courseid = ((CrashApplication) this.getApplication()).getCourse().courseid;
            // Handing this handler to myController lets that controller post codes to the current
            // screen.
            handler = new MyHandler(PageRecordNew.this);
            GloableParameters.myController.setHandler(handler);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Path of this user's .stu record for the course, built under GlobalURL.SPATH from user
        // id, site code and course id; code 314 passes it to feedStu.
        stuPath = GlobalURL.SPATH + "/html/jalnorioData/wats/Save/"
                + GlobalUserInfo.USERID + "/"
                + GlobalUserInfo.USERSITECODE + "/"
                + courseid + ".stu";

    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PageRecordNew");
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PageRecordNew");
        MobclickAgent.onResume(this);
    }

    /**
     * Saves nothing beyond the default state kept by the superclass.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
