/*
 * Lets the user pick local files of one category (documents, installers, audio or video, chosen by
 * the integer "type" extra) and queue them for upload to a chosen cloud folder. onCreate fills the
 * extension set and starts a background thread that loads the cached file list for the category
 * or, when that cache is empty, scans external storage. Handler message 1 makes refresh copy the
 * shared listAll into the displayed list, repeating every five seconds while the progress bar
 * shows. The scan thread posts message 0 when done, hiding the bar so button clicks are accepted.
 * Uploading fills Upload.upload and starts the upload, and once message 4 schedules the timer,
 * message 2 is posted every 200 ms until Upload.uploading empties, when the activity finishes with
 * RESULT_OK.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.teldanix.bean.LocalFileItem;
import org.teldanix.db.HistoryDBUtil;
import org.teldanix.db.LocaldbUtil;
import org.teldanix.ui.activity.module.cloud.adapter.DocListAdapter;
import org.teldanix.ui.activity.module.cloud.engine.Upload;

public class DocListActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "DocListActivity";

    /**
     * listAll is written by the scan thread and read on the UI thread, so the scan's writes and
     * the copy in refresh hold lock; list is the UI-side copy that the adapter shows.
     */
    LinkedList<File> listAll = new LinkedList<File>(),
            list = new LinkedList<File>(); // 显示列表数据

    private final Object lock = new Object();

    DocListAdapter adapter;

    ProgressBar bar;

    TextView path;

    private String defpath;

    private LocaldbUtil db;

    Handler handler;

    /**
     * cancel is set by back so the scan stops at its next check; all is the select-all toggle
     * state flipped by setAll.
     */
    private boolean cancel = false, all = false;
    /**
     * Lowercase extensions without the dot that count as a match for the current type, filled by
     * init before the scan thread starts.
     */
    private HashSet<String> set = new HashSet<String>();

    /**
     * Holds absolute paths, and the same set instance is handed to the adapter, so both see every
     * change.
     */
    HashSet<String> select = new HashSet<String>(); // 选中的要上传的文件

    private int type;

    private Button allBtn;

    Button uploadBtn;

    private ListView lv;

    private ProgressDialog pd;
    private String currentPath;
    private TextView full_path;
    private TextView upath;

    /**
     * A TimerTask can be scheduled only once; scheduling this task again throws
     * IllegalStateException, which MyHandler's catch logs.
     */
    Timer timer = new Timer();
    MyTimerTask task = new MyTimerTask(this);
    private TextView title;


    private void dealBack() {
        // Setting cancel before finishing makes getAllFiles return at its next check and makes
        // getList skip caching the partial result.
        cancel = true;
        finish();
    }

    final void exitActivity(boolean ok) {
        // Cancelling the timer first stops further message 2 posts; Upload.upload is static, so
        // clearing it leaves the queue empty for the next visit.
        timer.cancel();
        Upload.upload.clear();
        pd.dismiss();
        if (ok)
            Toast.makeText(this, "上传完成", Toast.LENGTH_SHORT).show();
        // RESULT_OK is returned both after completion and when the dialog is hidden.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Walks root recursively, adding files whose extension is in set to listAll and posting each
     * directory path as message 3. When onlyTop is true it still recurses, but skips defpath so
     * the default folder scanned first is not added twice.
     */
    private void getAllFiles(File root, boolean onlyTop) {
        if (cancel) {
            return;
        }
        // listFiles returns null for unreadable folders and non-directories, so those are skipped.
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (cancel) {
                    return;
                }
                // Both branches recurse the same way; they differ only in excluding defpath.
                if (onlyTop) {
                    if (f.isDirectory()
                            && !f.getAbsolutePath().equals(defpath)) {// 跳过已扫描的默认目录
                        Message msg = handler.obtainMessage(3, f.getAbsolutePath());
                        handler.sendMessage(msg);
                        getAllFiles(f, onlyTop);
                    } else if (isDoc(f)) {
                        synchronized (lock) {
                            listAll.add(f);
                        }
                    }
                } else {
                    if (f.isDirectory()) {
                        Message msg = handler.obtainMessage(3, f.getAbsolutePath());
                        handler.sendMessage(msg);
                        getAllFiles(f, onlyTop);
                    } else if (isDoc(f)) {
                        synchronized (lock) {
                            listAll.add(f);
                        }
                    }
                }
            }
    }

    final void getList() {
        synchronized (lock) {
            // The category key is type + 1 as a string; for example, type 2 (audio) uses "3".
            db.getAll2(listAll, (type + 1) + "");
        }
        if (listAll.isEmpty()) {// 未进行过初始化
            // The default folder is scanned first so its files reach the list early; the second
            // pass covers the rest of storage.
            getAllFiles(new File(defpath), false);
            getAllFiles(Environment.getExternalStorageDirectory(), true);
            // The result is stored only when the walk ran to the end, so a scan cut short by back
            // is not saved as the cache.
            if (!cancel)
                db.record2(listAll, (type + 1) + "");
        } else { // 已进行初始化
            synchronized (lock) {
                // Walking backwards keeps the indices of unvisited entries stable after a removal;
                // files that vanished or whose extension no longer matches are dropped.
                for (int i = listAll.size() - 1; i >= 0; i--) {
                    File f = listAll.get(i);
                    if (!f.exists() || !isDoc(f)) {
                        listAll.remove(i);
                    }
                }
            }
        }
        // Message 0 is sent on both paths, so the bar hides even when the cache was used.
        handler.sendEmptyMessage(0);
    }

    private boolean getPreferenceBoolean(String key) {
        // Reads from the private "Settings" preferences and returns false when the key is absent.
        SharedPreferences preferences = getSharedPreferences("Settings",
                MODE_PRIVATE);
        boolean value = preferences.getBoolean(key, false);
        return value;
    }

    private void init() {
        // A type outside 0 to 3 leaves set empty, so isDoc rejects every file.
        if (type == 0) {
            set.add("txt");
            set.add("ppt");
            set.add("doc");
            set.add("xls");
            set.add("pdf");
            set.add("pptx");
            set.add("docx");
            set.add("xlsx");
            set.add("epub");
            set.add("rtf");
        } else if (type == 1) {
            set.add("apk");
        } else if (type == 2) {
            set.add("mp3");
            set.add("ac3");
            set.add("aiff");
            set.add("amr");
            set.add("ape");
            set.add("au");
            set.add("dat");
            set.add("aac");
            set.add("flac");
            set.add("mmf");
            set.add("mp2");
        } else if (type == 3) {
            set.add("asf");
            set.add("swf");
            set.add("avi");
            set.add("dcr");
            set.add("dvd");
            set.add("flv");
            set.add("3gp");
            set.add("ifo");
            set.add("mp4");
            set.add("m4a");
            set.add("mkv");
            set.add("mmm");
            set.add("mov");
            set.add("mp2v");
            set.add("mpeg");
            set.add("mpg");
            set.add("rm");
            set.add("rmvb");
            set.add("vob");
            set.add("wma");
            set.add("wmv");
            set.add("wpl");
        }
    }

    private boolean isDoc(File f) {
        // Example: "Report.PDF" becomes "report.pdf" with extension "pdf"; "a.tar.gz" gives "gz";
        // "notes." gives an empty extension that no set holds; a name without a dot is rejected.
        String name = f.getName().toLowerCase(Locale.CHINA);
        if (name.contains(".")) {
            String ext = name.substring(name.lastIndexOf(".") + 1);
            if (set.contains(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the sizes differ, list is rebuilt from listAll, so files pruned from the cache are
     * dropped as well.
     */
    final void refresh() {
        boolean dif;
        synchronized (lock) {
            // Only the sizes are compared; for example, list at 0 and listAll at 12 after scanning
            // triggers a full copy.
            dif = list.size() != listAll.size();
            if (dif) {
                list.clear();
                list.addAll(listAll);
            }
        }
        if (dif || adapter == null)
            setAdapter();

        // While the bar shows, the scan is still running, so message 1 is posted again to poll in
        // five seconds; once message 0 has hidden the bar, this copy is the last one and listAll
        // is released.
        if (bar.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessageDelayed(1, 5000);
        } else { // 完成
            listAll.clear();
            listAll = null;
        }
    }

    private void setAdapter() {
        // The first call builds the adapter around list and select; later calls only notify it.
        if (adapter == null) {
            adapter = new DocListAdapter(DocListActivity.this, list, select, type);
            lv.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    private void setAll() {
        // Does nothing before the adapter exists or when nothing is shown.
        if (adapter != null && !list.isEmpty()) {
            all = !all;
            select.clear();
            if (!all) {
                allBtn.setText("全选");
                uploadBtn.setText("上传");
            } else {
                for (int i = 0; i < list.size(); i++) {
                    select.add(list.get(i).getAbsolutePath());
                }
                allBtn.setText("全不选");
                uploadBtn.setText("上传(" + select.size() + ")");
            }
            adapter.setAll();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the folder picker started from upload_dir.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            try {

                // A null data or a missing extra throws NullPointerException inside the try, and
                // the empty catch leaves both labels unchanged.
                String d = data.getStringExtra("path");
                full_path.setText("上传至：" + d);
                // Example: "a/b/c" makes the full label read "上传至：a/b/c" and upath read " c".
                if (d.contains("/"))
                    d = d.substring(d.lastIndexOf("/") + 1);
                upath.setText(" " + d);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click routed here is ignored while the bar is visible, that is, until the scan
        // posts message 0.
        if (bar.getVisibility() != View.VISIBLE)
            switch (v.getId()) {
                case R.id.back:
                    dealBack();
                    break;
                case R.id.all:
                    setAll();
                    break;
                case R.id.upload:
                    if (!select.isEmpty()) {
                        // 确定上传目录
                        String currentPath = full_path.getText().toString();
                        if (!currentPath.isEmpty()) {
                            currentPath = currentPath.substring("上传至：".length());
                        }
                        // An empty destination falls back to a per-type folder such as
                        // "document/"; "docs" becomes "docs/".
                        if (currentPath.isEmpty()) {
                            if (type == 0) {
                                currentPath = "document/";
                            } else if (type == 1) {
                                currentPath = "apk/";
                            } else if (type == 2) {
                                currentPath = "audio/";
                            } else if (type == 3) {
                                currentPath = "video/";
                            }
                        } else {
                            currentPath += "/";
                        }
                        // Example: "/sdcard/Download/a.pdf" with destination "docs/" gets diskPath
                        // "docs/a.pdf" and key "/sdcard/Download/a.pdf#$%docs/a.pdf".
                        for (String d : select) {
                            String d0 = new File(d).getName();
                            String d1 = currentPath + d0;
                            LocalFileItem item = new LocalFileItem();
                            item.upload = false;
                            item.time = (new File(d)).lastModified();
                            item.diskPath = d1;
                            Upload.upload.put(d + "#$%" + d1, item);
                        }
                        HistoryDBUtil.getIntence(this).add(select, 0, currentPath);//插入历史记录
                        // The handler is passed along; message 4 on it schedules the timer that
                        // ends the activity when uploads finish.
                        Upload.startUpload(this, handler);

                        pd = new ProgressDialog(this);
                        pd.setIconAttribute(android.R.attr.alertDialogIcon);
                        pd.setTitle("上传");
                        pd.setMessage("文件正在上传中,请稍等...");
                        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // Because the dialog is not cancelable, it closes only through the hide
                        // button or completion.
                        pd.setCancelable(false);
                        pd.setButton(DialogInterface.BUTTON_NEGATIVE, "隐藏", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitActivity(false);

                            }
                        });
                        pd.show();
                    }
                    break;
                case R.id.upload_dir:
                    startActivityForResult(new Intent(this, NetFolderActivity.class), 0);
                    break;
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_list);

        lv = (ListView) findViewById(R.id.list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes list, the copy the adapter displays.
                String path = list.get(position).getAbsolutePath();
                if (select.contains(path)) {
                    select.remove(path);
                } else
                    select.add(path);
                adapter.notifyDataSetChanged();

                if (select.isEmpty()) {
                    uploadBtn.setText("上传");
                } else {
                    uploadBtn.setText("上传(" + select.size() + ")");
                }
            }
        });

        uploadBtn = (Button) findViewById(R.id.upload);
        uploadBtn.setOnClickListener(this);
        allBtn = (Button) findViewById(R.id.all);
        allBtn.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        // type defaults to 0 (documents), whose title is left as laid out.
        type = getIntent().getIntExtra("type", 0);
        // The caller must supply a "path" extra: getExtras returns null without extras, and a null
        // path fails at contains below.
        currentPath = getIntent().getExtras().getString("path");
        String defp = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // All four types use the Download folder as the first place to scan.
        if (type == 0) {
            defpath = defp + "/Download";
        } else if (type == 1) {
            title.setText("安装包");
            defpath = defp + "/Download";
        } else if (type == 2) {
            title.setText("音乐");
            defpath = defp + "/Download";
        } else if (type == 3) {
            title.setText("视频");
            defpath = defp + "/Download";
        }

        full_path = (TextView) findViewById(R.id.full_path);
        full_path.setText("上传至：" + currentPath);
        // upath shows only the last path segment while full_path keeps the whole path.
        if (currentPath.contains("/"))
            currentPath = currentPath.substring(currentPath.lastIndexOf("/") + 1);

        upath = (TextView) findViewById(R.id.dir);
        upath.setText(currentPath);

        bar = (ProgressBar) findViewById(R.id.bar);
        path = (TextView) findViewById(R.id.path);

        path.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        findViewById(R.id.upload_dir).setOnClickListener(this);
        db = LocaldbUtil.getIntence(this);
        handler = new MyHandler(this);
        init();
        // The scan runs off the main thread and reaches the UI only through handler messages.
        new Thread() {
            public void run() {
                getList();
            }
        }.start();

        // The first refresh comes after one second.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key acts like the back button but is not gated on the bar, so it can cancel a
        // running scan.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            dealBack();
            return true;
        }
        return false;
    }

    static class MyHandler extends Handler {

        /**
         * Held weakly so pending messages do not keep a finished activity alive; messages arriving
         * after it is collected are dropped.
         */
        private final WeakReference mActivity;

        MyHandler(DocListActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DocListActivity activity = (DocListActivity) mActivity.get();
            if (activity != null) {
                super.handleMessage(msg);
                // An exception in any case is logged and not rethrown.
                try {
                    switch (msg.what) {
                        case 1:
                            activity.refresh();
                            break;
                        case 0:
                            activity.bar.setVisibility(View.GONE);
                            activity.path.setText("共"
                                    + activity.listAll.size() + "项");
                            break;

                        case 2:
                            // Message 2 comes from the timer task; the activity closes only when
                            // Upload.uploading is empty.
                            if (Upload.uploading.size() <= 0) {
                                activity.exitActivity(true);
                            }
                            break;
                        case 4:
                            // The first poll comes after 1.5 seconds, then every 200 ms.
                            activity.timer.schedule(activity.task, 1500, 200);
                            break;
                        case 5:
                            Log.d("DocListActivity", "发生异常了" + msg.obj);
                            break;
                    }
                } catch (Exception e) {
                    Log.e("tag", e.toString());
                }
            }
        }
    }

    static class MyTimerTask extends TimerTask {
        /**
         * The run method executes on the Timer thread, so it only posts message 2 and leaves the
         * check to the handler's thread.
         */
        final DocListActivity activity;

        MyTimerTask(DocListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.handler.sendEmptyMessage(2);
        }
    }
}
