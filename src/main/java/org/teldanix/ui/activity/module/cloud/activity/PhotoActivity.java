/*
 * Finds local folders that hold photos and lists them so the user can open one in
 * ChoosePhotoActivity. A background thread either loads the folder list cached in LocaldbUtil
 * under "0" and recounts each folder, or, when the cache is empty, scans DCIM and then the rest of
 * external storage and saves the result. The scan fills listAll, guarded by its own lock, while
 * MyHandler polls on the main thread and appends new entries to list, the adapter's data. The
 * cancel and pause flags are set from the main thread and checked by the scan so it can stop or
 * wait.
 */
package org.teldanix.ui.activity.module.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;

import org.teldanix.bean.PhotoDirItem;
import org.teldanix.db.LocaldbUtil;
import org.teldanix.ui.activity.module.cloud.adapter.PhotoListAdapter;

/**
 * Choose the photo folder activity
 */
public class PhotoActivity extends Activity {

    private LocaldbUtil db;

    /**
     * Absolute path of the DCIM folder on external storage, scanned first and skipped in the
     * second pass.
     */
    private String defpath;

    /**
     * Handles messages from the scan and from itself: 0 ends loading and shows the folder count, 1
     * polls listAll, 2 shows the folder being scanned.
     */
    private static class MyHandler extends Handler {
        private final WeakReference mActivity;

        MyHandler(PhotoActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoActivity activity = (PhotoActivity) mActivity.get();
            if (activity != null) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case 0:
                            activity.bar.setVisibility(View.GONE);
                            activity.path.setText("共" + activity.listAll.size() + "项");
                            break;
                        case 1:
                            activity.refresh();
                            break;
                        case 2:
                            activity.path.setText(msg.obj.toString());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Log.e("tag", e.toString());
                }
            }
        }
    }


    /**
     * Folders found so far, written by the scan thread under its own lock and read by refresh; set
     * to null once loading has ended.
     */
    LinkedList listAll = new LinkedList();
    LinkedList list = new LinkedList();

    private PhotoListAdapter adapter;
    String currentPath;
    private ListView lv;

    TextView path;

    ProgressBar bar;

    private Handler handler;

    /**
     * Absolute paths of folders already recorded, so each photo folder is added once however many
     * photos it holds.
     */
    private HashSet set = new HashSet();

    private boolean cancel = false;

    /**
     * Set while ChoosePhotoActivity is open; the scan sleeps in one-second steps until it is
     * cleared.
     */
    boolean pause = false;

    /**
     * Setting cancel makes the background scan return at its next check instead of running on
     * after the activity closes.
     */
    final void dealBack() {
        cancel = true;
        finish();
    }

    /**
     * Depth-first walk of path that records the parent folder of every photo file. A directory
     * already in set is not entered again; in the root pass DCIM is also skipped, since the first
     * pass covered it.
     */
    private void getAllFiles(File path, boolean isRoot) {
        if (!cancel) {
            while (pause) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
            File[] list = path.listFiles();
            if (list != null)
                for (File f : list) {
                    if (cancel)
                        return;
                    if (isRoot) {
                        if (f.isDirectory() && !f.getAbsolutePath().equals(defpath) && !set.contains(f.getAbsolutePath())) {
                            // Posts the directory being entered so the path text shows scan
                            // progress.
                            Message msg = handler.obtainMessage(2, f.getAbsolutePath());
                            handler.sendMessage(msg);
                            getAllFiles(f, isRoot);
                        } else {
                            if (isPhoto(f)) {
                                // The photo's parent folder is recorded with its photo count, e.g.
                                // a folder holding a.jpg, b.PNG and c.txt gets num 2.
                                f = f.getParentFile();
                                if (!set.contains(f.getAbsolutePath())) {
                                    set.add(f.getAbsolutePath());
                                    PhotoDirItem item = new PhotoDirItem();
                                    item.f = f;
                                    item.num = getNum(f);
                                    synchronized (listAll) {
                                        listAll.add(item);
                                    }
                                }
                            }
                        }
                    } else {
                        if (f.isDirectory() && !set.contains(f.getAbsolutePath())) {
                            Message msg = handler.obtainMessage(2, f.getAbsolutePath());
                            handler.sendMessage(msg);
                            getAllFiles(f, isRoot);
                        } else {
                            if (isPhoto(f)) {
                                f = f.getParentFile();
                                if (!set.contains(f.getAbsolutePath())) {
                                    set.add(f.getAbsolutePath());
                                    PhotoDirItem item = new PhotoDirItem();
                                    item.f = f;
                                    item.num = getNum(f);
                                    synchronized (listAll) {
                                        listAll.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * Runs on the background thread. With no cache, the two scans run in order and the result is
     * saved unless the user left; with a cache, each saved folder is recounted, and folders with
     * no photos or no longer readable are dropped.
     */
    final void getList() {
        db.getAll(listAll, "0");
        if (listAll.isEmpty()) {
            getAllFiles(new File(defpath), false);
            getAllFiles(Environment.getExternalStorageDirectory(), true);
            if (!cancel)
                db.record(listAll, "0");
        } else {
            // Walks backwards so removing entry i does not shift the entries still to be checked.
            for (int i = listAll.size() - 1; i >= 0; i--) {
                int len = isValid(((PhotoDirItem) listAll.get(i)).f);
                if (len > 0) {
                    ((PhotoDirItem) listAll.get(i)).num = len;
                } else {
                    listAll.remove(i);
                }
            }
        }
        // Sent on both the cache and the scan path, to hide the progress bar and show the count.
        handler.sendEmptyMessage(0);
    }

    /**
     * Counts regular files with a photo extension directly in f, not in subfolders; 0 if f cannot
     * be listed.
     */
    private int getNum(File f) {
        int result = 0;
        File[] files = f.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && isPhoto(file)) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Matches by lowercase extension only, so "IMG.JPG" and "x.Jpeg" count and file contents are
     * not read.
     */
    private boolean isPhoto(File f) {
        String name = f.getName().toLowerCase(Locale.CHINA);
        return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg") || name.endsWith(".gif");
    }

    /**
     * Returns the number of entries in parentFile with a photo name, or 0 if it is not a readable,
     * listable directory; unlike getNum it does not require regular files.
     */
    private int isValid(File parentFile) {
        int len = 0;
        if (parentFile.isDirectory() && parentFile.canRead() && parentFile.listFiles() != null)
            for (File file : parentFile.listFiles()) {
                if (isPhoto(file)) {
                    len++;
                }
            }
        return len;
    }

    /**
     * Appends entries from index list.size() on, which relies on listAll only growing while the
     * scan runs. While the bar shows it reschedules itself in five seconds; after message 0 hides
     * the bar it does a last copy and releases listAll.
     */
    final void refresh() {
        boolean save = false;
        synchronized (listAll) {
            if (list.size() != listAll.size()) {
                save = true;
            }
            if (save) {
                for (int i = list.size(); i < listAll.size(); i++) {
                    list.add(listAll.get(i));
                }
            }
        }
        if (save || adapter == null) {
            setAdapter();
        }
        if (bar.getVisibility() == View.VISIBLE)
            handler.sendEmptyMessageDelayed(1, 5000);
        else {
            listAll.clear();
            listAll = null;
        }
    }

    private void setAdapter() {
        if (adapter == null) {
            adapter = new PhotoListAdapter(this, list, 0);
            lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Request 0 is ChoosePhotoActivity; on return the scan resumes, and RESULT_OK closes this
     * activity as well, cancelling the scan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            pause = false;
            if (resultCode == Activity.RESULT_OK) {
                cancel = true;
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a "path" extra; it is passed on to ChoosePhotoActivity as "currentPath".
        currentPath = this.getIntent().getExtras().getString("path");
        setContentView(R.layout.activity_photo_list);
        lv = (ListView) this.findViewById(R.id.list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Holds the scan until onActivityResult clears pause.
                pause = true;
                Intent i = new Intent(PhotoActivity.this, ChoosePhotoActivity.class);
                i.putExtra("path", ((PhotoDirItem) list.get(position)).f.getAbsolutePath());
                i.putExtra("currentPath", currentPath);
                startActivityForResult(i, 0);
            }
        });
        bar = (ProgressBar) findViewById(R.id.bar);
        path = (TextView) this.findViewById(R.id.path);
        path.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealBack();
            }
        });
        defpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";
        db = LocaldbUtil.getIntence(this);

        handler = new MyHandler(this);

        new Thread() {
            @Override
            public void run() {
                getList();
            }
        }.start();

        // Starts polling one second after launch; refresh reschedules itself from then on.
        handler.sendEmptyMessageDelayed(1, 1000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dealBack();
            return true;
        }
        // Keys other than back are reported as not handled, without calling the superclass.
        return false;
    }

}
