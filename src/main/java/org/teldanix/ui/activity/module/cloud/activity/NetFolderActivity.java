/*
 * Lets the user browse folders of a remote file store through NetFile and pick one, returning its
 * path as the "path" extra with RESULT_OK. root is a stack of folder paths whose index 0 is the
 * folder on screen. listAll is a parallel stack of the entry lists of the folders above it, so
 * going back restores a parent without reloading it. Loads and folder creation run on worker
 * threads that fill clist and post to MyHandler, which copies clist into list for the adapter on
 * the main thread. A visible progress bar marks work in progress, and most user actions are
 * ignored while it shows.
 */
package org.teldanix.ui.activity.module.cloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.teldanix.application.CrashApplication;
import org.teldanix.bean.NetFileItem;
import org.teldanix.ui.activity.module.cloud.adapter.NetFolderListAdapter;
import org.teldanix.ui.activity.module.cloud.engine.NetFile;

/**
 * Folder selection activity
 */
public class NetFolderActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "NetFolderActivity";

    /**
     * Receives results from worker threads: message 1 starts the first load, 3 refreshes the list,
     * and 2, 4 and 6 show error toasts.
     */
    Handler handler;

    NetFile util;

    NetFolderListAdapter adapter;

    PullToRefreshListView listview;
    private ListView lv;

    private Button btn;

    private View empty_display;

    /**
     * Gates pull-to-refresh; it starts true and message 1 sets it true again.
     */
    boolean init = true;

    /**
     * Stack of folder paths, newest at index 0; onCreate pushes "" for the top level.
     */
    ArrayList root = new ArrayList();
    private String startpath;

    ProgressBar bar;
    private String currentPath;
    private String sub2;

    /**
     * Depth below the top level. It is incremented on each opened folder and decremented by
     * dealBack, so it tracks the size of listAll.
     */
    private int current = 0;

    /**
     * Copy of clist that backs the adapter; it is only changed on the main thread.
     */
    ArrayList list = new ArrayList();

    /**
     * Entries of the folder at root index 0, as filled by worker threads.
     */
    ArrayList clist = new ArrayList();
    /**
     * Saved clist of each parent folder, nearest parent at index 0.
     */
    private ArrayList listAll = new ArrayList();

    /**
     * Opens the tapped entry if it is a folder; a file only updates currentPath and sub2.
     */
    final void clickItem(int position) {
        NetFileItem item = (NetFileItem) list.get(position);
        currentPath = ((NetFileItem) item).path;
        // sub2 keeps the last path segment, e.g. "docs/work" gives "work", and a path without "/"
        // is kept whole.
        if (currentPath.contains("/")) {
            sub2 = currentPath.substring(currentPath.lastIndexOf("/") + 1);
        } else {
            sub2 = currentPath;
        }
        Log.d(TAG, currentPath);
        if (item.isDir) {
            // Saves the parent's entries before clist is replaced, so dealBack can restore them
            // without a network call.
            listAll.add(0, clist);
            // Empties the visible list at once so stale entries cannot be tapped while the new
            // folder loads.
            list.clear();
            adapter.notifyDataSetChanged();
            root.add(0, item.path);
            clist = new ArrayList();
            current++;
            getFileList();
        }
    }

    /**
     * Creates path on a worker thread and, on success, appends the new folder to clist so it
     * appears after message 3 rebuilds list.
     */
    final void createFolder(final String path) {
        bar.setVisibility(View.VISIBLE);
        new Thread() {

            @Override
            public void run() {
                try {
                    NetFileItem folder = util.createFolder(path);
                    clist.add(folder);
                    handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    Message msg = handler.obtainMessage(6, e.getMessage());
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * Returns to the parent folder, or closes the activity at the top level. While a load is
     * running at depth above zero nothing happens, so the stacks are not popped while a worker
     * thread still writes into clist.
     */
    private void dealBack() {
        if (current > 0 && !listAll.isEmpty()) {
            if (bar.getVisibility() != View.VISIBLE) {
                current--;
                // Pops the parent's saved entries and path together, keeping root, listAll and
                // current in step.
                clist = (ArrayList) listAll.get(0);
                listAll.remove(0);
                root.remove(0);
                setAdapter();
            }
        } else {
            finish();
        }
    }

    /**
     * Loads the entries of root index 0 into clist off the main thread; a second call while the
     * bar is visible is dropped.
     */
    final void getFileList() {
        if (bar.getVisibility() != View.VISIBLE) {
            bar.setVisibility(View.VISIBLE);
            new Thread() {
                @Override
                public void run() {
                    try {
                        util.getDirList(clist, (String) root.get(0));
                        handler.sendEmptyMessage(3);
                    } catch (Exception e) {
                        Message msg = handler.obtainMessage(4, e.getMessage());
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    /**
     * Asks for a folder name and builds its full path under the current folder.
     */
    private void promptFolderPath() {
        final EditText text = new EditText(this);
        text.setSingleLine();
        text.setHint("输入文件夹名称");
        text.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        new AlertDialog.Builder(this).setTitle("新建文件夹").setView(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String txt = text.getText().toString().trim();
                        if (!txt.isEmpty()) {
                            // Joins the name to the current folder: "" and "pics" give "pics",
                            // "a/" gives "a/pics", "a" gives "a/pics". Blank input after trimming
                            // creates nothing.
                            String p = (String) root.get(0);
                            if (p.isEmpty()) {
                                p = txt;
                            } else if (p.endsWith("/")) {
                                p += txt;
                            } else {
                                p += "/" + txt;
                            }
                            createFolder(p);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Rebuilds list from clist and updates the view. On the first call the adapter is created and
     * the empty view is left unchanged; later calls show the empty view only when list has no
     * entries.
     */
    final void setAdapter() {
        list.clear();
        for (int i = 0; i < clist.size(); i++) {
            list.add(clist.get(i));
        }
        if (adapter == null) {
            adapter = new NetFolderListAdapter(this, list);
            lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            if (this.list.size() > 0) {
                this.empty_display.setVisibility(View.GONE);
            } else {
                this.empty_display.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are ignored while the progress bar is visible.
        if (bar.getVisibility() != View.VISIBLE) {
            switch (v.getId()) {
                case R.id.back:
                    dealBack();
                    break;
                case R.id.new_folder:
                    promptFolderPath();
                    break;
                case R.id.choose:
                    Intent i = new Intent();
                    // The folder shown (root index 0); "" at the top level.
                    i.putExtra("path", (String) root.get(0));
                    setResult(RESULT_OK, i);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_folder_list);
        handler = new MyHandler(this);
        listview = (PullToRefreshListView) this.findViewById(R.id.list);
        listview.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // Shows the current date and time as the last-updated label of the pull-to-refresh
                // header.
                String label = DateUtils.formatDateTime(NetFolderActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Reloads the folder at root index 0; both copies are cleared first so the reload
                // starts from an empty clist.
                if (bar.getVisibility() != View.VISIBLE && init) {
                    if (list.isEmpty())
                        getFileList();
                    else {
                        clist.clear();
                        list.clear();
                        adapter.notifyDataSetChanged();
                        getFileList();
                    }
                }
            }
        });
        lv = (ListView) listview.getRefreshableView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bar.getVisibility() != View.VISIBLE) {
                    // Row positions from the refreshable list are one ahead of list, so row 1 maps
                    // to list entry 0.
                    position--;
                    clickItem(position);
                }
            }
        });
        this.findViewById(R.id.back).setOnClickListener(this);
        this.findViewById(R.id.new_folder).setOnClickListener(this);
        empty_display = findViewById(R.id.empty_display);

        btn = (Button) this.findViewById(R.id.choose);
        btn.setOnClickListener(this);
        // Titles the screen for a copy or a move when the intent carries the matching extra;
        // otherwise the layout title stays.
        if (this.getIntent().hasExtra("copy") || this.getIntent().hasExtra("copy_share")) {
            ((TextView) this.findViewById(R.id.title)).setText("复制到目录");
        } else if (this.getIntent().hasExtra("cut")) {
            ((TextView) this.findViewById(R.id.title)).setText("移动至目录");
        }

        // Top-level path; choosing here returns "".
        root.add(0, "");

        bar = (ProgressBar) findViewById(R.id.bar);
        this.util = CrashApplication.util;
        // The first load is posted instead of called, so it runs after onCreate has set bar and
        // util.
        if (this.init)
            handler.sendEmptyMessage(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key navigates back, and the key is consumed so the
        // system does not close the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dealBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
     * arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference mActivity;

        MyHandler(NetFolderActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NetFolderActivity activity = (NetFolderActivity) mActivity.get();
            if (activity != null) {
                super.handleMessage(msg);
                try {
                    // Every message ends the busy state first, which re-opens the actions guarded
                    // by bar visibility; for message 1, getFileList shows the bar again.
                    activity.bar.setVisibility(View.GONE);
                    activity.listview.onRefreshComplete();
                    switch (msg.what) {
                        case 1:
                            activity.init = true;
                            activity.getFileList();
                            break;
                        case 2:
                            // Failure messages carry the exception text in msg.obj; 4 and 6 use
                            // String.valueOf, so a null text prints as "null".
                            Toast.makeText(activity, "初始化失败\n" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            activity.setAdapter();
                            break;
                        case 4:
                            Toast.makeText(activity, "获取文件列表失败\n" + String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                            break;
                        case 6:
                            Toast.makeText(activity, "新建文件夹失败\n" + String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

}
