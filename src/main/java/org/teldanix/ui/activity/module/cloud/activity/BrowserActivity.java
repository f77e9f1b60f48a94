/*
 * Lets the user walk the external storage tree, tick readable files and queue them for upload to a
 * chosen remote folder. browse lists a directory into dir_ent. FileListAdapter shares that list
 * and the set of selected absolute paths, so both are changed in place and the adapter is
 * notified. The upload button fills Upload.upload, records a history entry, starts Upload with the
 * handler and shows a blocking progress dialog. Message 4 on the handler starts a timer whose task
 * posts message 2 every 200 ms. Message 2 closes the activity once Upload.uploading is empty.
 */
package org.teldanix.ui.activity.module.cloud.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

import org.teldanix.bean.LocalFileItem;
import org.teldanix.db.HistoryDBUtil;
import org.teldanix.ui.activity.module.cloud.adapter.FileListAdapter;
import org.teldanix.ui.activity.module.cloud.engine.Upload;

public class BrowserActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "FileBrowser";
    /**
     * File entries shown in the list; the adapter holds this same list, so it is cleared and
     * refilled rather than replaced.
     */
    List dir_ent = new ArrayList();
    private ListView lv;
    private FileListAdapter adapter;
    /**
     * Root where browsing starts and the first title shown.
     */
    private String start_path = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    /**
     * Directory being listed; browse changes it only when given a real directory.
     */
    File cur_dir = new File(start_path);
    // Absolute paths of the selected files
    HashSet<String> set = new HashSet<String>();
    /**
     * Created by the upload click; exitActivity dismisses it, so the upload click must run before
     * exitActivity.
     */
    private ProgressDialog pd;

    /**
     * Directories are inserted at index 0 and files appended, so directories come first, in the
     * reverse of listFiles order, and ".." then goes on top. A null array leaves at most the ".."
     * entry. The adapter is built on the first call and only notified after that.
     */
    private void addFilesToList(File[] files) {
        dir_ent.clear();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    dir_ent.add(0, f);
                } else {
                    dir_ent.add(f);
                }
            }
        }
        // Entry for going up one level
        if (cur_dir.getParent() != null) {
            // A relative ".." file: the item click recognises it by name, and setAll skips it
            // because it is a directory.
            dir_ent.add(0, new File(".."));
        }
        if (adapter == null) {
            adapter = new FileListAdapter(BrowserActivity.this, dir_ent, set);
            lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * listFiles on a non-directory returns null, so passing a plain file empties the list but
     * keeps cur_dir.
     */
    final void browse(File dir) {
        Log.d("tag", "browse:" + dir.getPath());
        if (dir.isDirectory()) {
            this.cur_dir = dir;
        }
        addFilesToList(dir.listFiles());
    }

    /**
     * When cur_dir has no parent the activity finishes. Otherwise the selection is dropped, since
     * it belongs to the directory being left, and the parent is listed.
     */
    private void dealBack() {
        File parent = cur_dir.getParentFile();
        if (parent == null) {
            finish();
        } else {
            title.setText(parent.getAbsolutePath());
            set.clear();
            uploadBtn.setText("上传");
            browse(parent);
        }
    }

    /**
     * Shared end of an upload: the handler's completion check calls it with true and the dialog's
     * hide button with false. Cancelling the timer stops further checks, and the static
     * Upload.upload map is emptied. Both paths report RESULT_OK.
     */
    final void exitActivity(boolean complete) {
        timer.cancel();
        Upload.upload.clear();
        pd.dismiss();
        if (complete) {
            Toast.makeText(this, "上传完成", Toast.LENGTH_SHORT)
                    .show();
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Reads a flag from the private "Settings" preferences; false when the key is absent.
     */
    private boolean getPreferenceBoolean(String key) {
        SharedPreferences preferences = this.getSharedPreferences("Settings",
                MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * Toggles select-all. When on, every readable regular file in the listing is selected, and
     * position keeps the first one: after ".." and two directories the first file sits at index 3.
     * When off, the selection stays empty. Nothing happens before the adapter exists or while the
     * listing is empty.
     */
    private void setAll() {
        if (adapter != null && !dir_ent.isEmpty()) {
            all = !all;
            int position = -1;
            set.clear();
            if (!all) {
                allBtn.setText("全选");
                uploadBtn.setText("上传");

            } else {
                for (int i = 0; i < dir_ent.size(); i++) {
                    File file = (File) dir_ent.get(i);
                    if (file.isFile() && file.canRead()) {
                        set.add(file.getAbsolutePath());
                        if (position == -1) {
                            position = i;
                        }
                    }
                }
                allBtn.setText("全不选");
                if (!set.isEmpty()) {
                    uploadBtn.setText("上传(" + set.size() + ")");
                }
            }
            adapter.notifyDataSetChanged();
            // Scroll to the first selected file
            if (position != -1) {
                lv.setSelection(position);
            }
        }
    }

    /**
     * Shows "上传至：" followed by the full remote path; the upload click strips that prefix back off,
     * so both places must use the same text.
     */
    private TextView full_path;
    /**
     * Shows only the last segment of the remote path.
     */
    private TextView upath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the folder picker started in onClick; any exception, such as null
        // data, leaves the labels as they were.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            try {
                String dir = data.getStringExtra("path");
                full_path.setText("上传至：" + dir);
                if (dir.contains("/")) {
                    // Keeps the text after the last slash, so "a/b/c" shows as "c".
                    dir = dir.substring(dir.lastIndexOf("/") + 1);
                }
                upath.setText(" " + dir);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                dealBack();
                break;
            case R.id.all:
                setAll();
                break;
            case R.id.upload_dir:
                Intent intent = new Intent(BrowserActivity.this, NetFolderActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.upload:
                // The destination is read back from the full_path label: "上传至：docs/a" yields dest
                // "docs/a/", and a label that is only the prefix yields "file/".
                String path = full_path.getText().toString();
                if (!set.isEmpty()) {
                    if (!path.isEmpty()) {
                        path = path.substring("上传至：".length());
                    }
                    String dest;

                    if (path.isEmpty()) {
                        dest = "file/";
                    } else {
                        dest = path + "/";
                    }

                    // Each selected file is queued under the key local path + "#$%" + remote path,
                    // e.g. "/sdcard/x.jpg#$%docs/a/x.jpg", with upload false and the file's
                    // modification time.
                    for (String file : set) {
                        File f = new File(file);
                        String disk = dest + f.getName();
                        LocalFileItem item = new LocalFileItem();
                        item.upload = false;
                        item.time = f.lastModified();
                        item.diskPath = disk;
                        Upload.upload.put(file + "#$%" + disk, item);
                    }
                    // Records the whole selection and its destination in the history database
                    // before the upload starts.
                    HistoryDBUtil.getIntence(BrowserActivity.this).add(set,
                            0, dest);
                    Upload.startUpload(BrowserActivity.this, handler);
                    pd = new ProgressDialog(BrowserActivity.this);
                    pd.setIconAttribute(android.R.attr.alertDialogIcon);
                    pd.setTitle("上传");
                    pd.setMessage("文件正在上传中,请稍等...");
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // The dialog cannot be cancelled, so it stays up until exitActivity runs; the
                    // hide button leaves without the completion toast but still clears
                    // Upload.upload.
                    pd.setCancelable(false);
                    pd.setButton(DialogInterface.BUTTON_NEGATIVE, "隐藏",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    exitActivity(false);
                                }
                            });
                    pd.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Initial remote path from the launching intent's "path" extra; it must be present, because
     * onCreate reads and searches it with no null check.
     */
    private String currentPath;
    TextView title;
    Button allBtn;
    Button uploadBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPath = getIntent().getExtras().getString("path");
        setContentView(R.layout.activity_doc_list);
        handler = new MyHandler(this);
        title = (TextView) findViewById(R.id.title);
        title.setText(start_path);
        findViewById(R.id.bar).setVisibility(View.GONE);
        findViewById(R.id.path).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.upload_dir).setOnClickListener(this);
        allBtn = (Button) findViewById(R.id.all);
        allBtn.setOnClickListener(this);
        uploadBtn = (Button) findViewById(R.id.upload);
        uploadBtn.setOnClickListener(this);
        full_path = (TextView) findViewById(R.id.full_path);
        upath = (TextView) findViewById(R.id.dir);
        full_path.setText("上传至：" + currentPath);
        // Same last-segment display as after the folder picker.
        if (currentPath.contains("/")) {
            currentPath = currentPath.substring(currentPath.lastIndexOf("/") + 1);
        }
        upath.setText(currentPath);
        lv = (ListView) findViewById(R.id.list);
        // The click's id is used as the index into dir_ent.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position,
                                    long id) {
                String cur_file = ((File) dir_ent.get((int) id)).getName();
                // The ".." entry moves to the parent directory; nothing happens when there is no
                // parent.
                if (cur_file.equals("..")) {
                    File file = cur_dir.getParentFile();
                    if (file != null) {
                        title.setText(file.getAbsolutePath());
                        browse(file);
                    }
                } else {
                    // The entry is rebuilt from cur_dir and its name, so it resolves inside the
                    // directory being shown.
                    File file = new File(cur_dir.getAbsolutePath(), cur_file);
                    if (file.isDirectory()) {
                        if (file.canRead()) {
                            // A selection belongs to one directory, so it is cleared on entering
                            // another.
                            set.clear();
                            title.setText(file.getAbsolutePath());
                            browse(file);
                            // performClick runs setAll, which flips all from true to false and
                            // resets both labels, so entering a directory always ends with
                            // select-all off.
                            if (all) {
                                allBtn.performClick();
                            } else
                                uploadBtn.setText("上传");

                        } else {
                            Toast.makeText(BrowserActivity.this, "系统保护目录，没有读权限",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Toggle the selection of the file
                        ImageView checkBox = (ImageView) v
                                .findViewById(R.id.arrow);
                        // Toggles this file: the row's checkbox image is changed directly, and the
                        // upload button shows the selected count.
                        if (set.contains(file.getAbsolutePath())) {
                            set.remove(file.getAbsolutePath());
                            checkBox.setImageResource(R.drawable.checkbox_off);
                            if (set.isEmpty()) {
                                uploadBtn.setText("上传");
                            }
                        } else {
                            if (file.canRead()) {
                                set.add(file.getAbsolutePath());
                                checkBox.setImageResource(R.drawable.checkbox_on);
                                uploadBtn.setText("上传(" + set.size() + ")");
                            } else {
                                Toast.makeText(BrowserActivity.this,
                                        "系统保护文件，没有读权限", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
            }
        });
        // Lists the storage root; lv must be set up before this call, because addFilesToList uses
        // it.
        browse(new File(start_path));

    }

    Handler handler;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves up one directory instead of closing; only the first event of a held key
        // counts.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            dealBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * There is a single task instance, and a TimerTask can be scheduled only once, so message 4
     * can be handled at most once per activity.
     */
    Timer timer = new Timer();
    MyTimerTask task = new MyTimerTask(this);
    boolean all = false;

    /**
     * Holds the activity weakly and drops messages once the activity is gone.
     */
    static class MyHandler extends Handler {
        private final WeakReference mActivity;

        MyHandler(BrowserActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrowserActivity activity = (BrowserActivity) mActivity.get();
            if (activity != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2:
                        // Periodic check from the timer: close once nothing is left uploading
                        if (Upload.uploading.size() <= 0) {
                            activity.exitActivity(true);
                        }
                        break;
                    case 4:
                        // Checks start after 1.5 s and then repeat every 200 ms.
                        activity.timer.schedule(activity.task, 1500, 200);
                        break;
                    case 5:
                        Log.d(BrowserActivity.TAG, "发生异常了" + msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs on the timer's own thread and only posts message 2, so the completion check and its UI
     * work happen on the handler's thread.
     */
    static class MyTimerTask extends java.util.TimerTask {
        final BrowserActivity activity;

        MyTimerTask(BrowserActivity activity) {
            this.activity = activity;
        }

        public void run() {
            activity.handler.sendEmptyMessage(2);
        }
    }
}
