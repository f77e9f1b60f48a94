/*
 * Shows a cloud drive's folders in a pull-to-refresh list and lets the user enter folders, step
 * back, open files and see used and free space. onCreate signs in with the intent's credentials on
 * a worker thread. JalnorioYunHandler receives the results on the UI thread and calls back
 * getFileList, setAdapter or setLimit. Folder navigation is a stack: root holds paths with the
 * current one at index 0 and "" for the top, and listAll holds the listings of the parent folders
 * in the same order. The visible progress bar doubles as a busy flag, so loads, taps and back
 * steps are ignored until the handler hides it.
 */
package org.teldanix.ui.activity.module.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.jalnorio.cupzx.R;

import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.NetFileItem;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.LoadHtmlActivity;
import org.teldanix.ui.activity.module.cloud.adapter.NetFileListAdapter;
import org.teldanix.ui.activity.module.cloud.engine.NetFile;
import org.teldanix.ui.activity.module.cloud.engine.JalnorioYunApi;

public class JalnorioYunActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "JalnorioYunActivity";
    /**
     * Folder depth below the top. clickItem adds one and dealBack subtracts one, and dealBack only
     * pops while it is above zero.
     */
    private int current = 0;
    public String url = "https://wangpan.example/api";
    /**
     * Path stack, newest first. initView seeds it with "", so index 0 is always the folder being
     * shown and isRoot holds at the top.
     */
    ArrayList root = new ArrayList();
    private NetFileListAdapter adapter;
    PullToRefreshListView listview;
    private ListView lv;
    Handler handler;
    private HashMap map = new HashMap();
    /**
     * Rows handed to the adapter. setAdapter refills this same list object from clist, so the
     * adapter keeps seeing it.
     */
    ArrayList list = new ArrayList();
    /**
     * Listing of the current folder, filled by the worker thread in getFileList. clickItem parks
     * it in listAll and starts a fresh one.
     */
    ArrayList clist = new ArrayList();
    private ImageButton ib_back;
    private TextView about;
    private TextView tv_upload;
    private TextView tv_mkdir;
    private TextView tv_use;
    private TextView tv_left;
    private TextView yun_dir;
    private View empty_timeout;
    private String usr;
    private String pas;
    private String sitecode;
    ProgressBar bar;
    NetFile util;
    private View empty;
    View empty_net;
    private String currentPath;
    private JalnorioYunApi api;
    /**
     * Saved listings of parent folders, newest first, kept in step with root so dealBack can show
     * a parent without reloading it.
     */
    private ArrayList listAll = new ArrayList();
    private onPathChangeListener onPathChangeListener;
    private ProgressBar yun_pb;
    private boolean init;


    /**
     * Hashes the text with MD5 and returns 32 lowercase hex characters, or "" if the digest cannot
     * be created. Each char is narrowed to its low 8 bits before hashing, so ASCII text gives the
     * same digest as its UTF-8 bytes.
     */
    private String MD5(String Md5Util) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

        char[] charArray = Md5Util.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }

        byte[] md5Bytes = md.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();

        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking keeps the byte unsigned (0..255). Values under 16 get a leading zero so each
            // byte is exactly two hex digits; for example 0x0a becomes "0a".
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * Signs in and loads account usage, and returns at once if another load is running. Because
     * this shows the bar, the onResume load that follows onCreate returns early, and the file list
     * is loaded when the handler gets message 0.
     */
    private void authorizeAndInitInfo(final String usr, final String pas) {
        if (bar.getVisibility() == View.VISIBLE) {
            return;
        }
        bar.setVisibility(View.VISIBLE);

        // Reuses the API object on later calls and only refreshes its credentials, so the NetFile
        // wrapper built on it stays valid. The drive takes the password as its MD5 hex.
        if (api == null) {
            api = new JalnorioYunApi(url, sitecode, this.usr, MD5(pas));
        } else {
            api.updateInfo(this.usr, MD5(pas));
        }

        if (util == null)
            util = new NetFile(api, this);

        // Network calls run off the UI thread. Results go back only as handler messages: 0 means
        // the token was obtained, 2 carries the account info JSON, and 4 carries an error text
        // (a refused login included).
        new Thread() {
            public void run() {
                try {
                    if (util.getToken()) {
                        CrashApplication.util = util;
                        handler.sendEmptyMessage(0);
                    } else {
                        Message msg = handler.obtainMessage(4, "错误的用户名或密码");
                        handler.sendMessage(msg);
                    }
                    // Usage info is still requested after a failed token check; an empty result
                    // (per StringUtils.isEmpty) sends no message.
                    String result = util.getUsrInfo();
                    if (!StringUtils.isEmpty(result)) {
                        Message msg = handler.obtainMessage(2, result);
                        handler.sendMessage(msg);
                    }
                } catch (ConnectTimeoutException e) {
                    Message msg = handler.obtainMessage(4, "网络超时，请稍后重试");
                    handler.sendMessage(msg);
                } catch (SocketTimeoutException e) {
                    Message msg = handler.obtainMessage(4, "网络超时，请稍后重试");
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = handler.obtainMessage(4, e.toString());
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }

    /**
     * Handles a tap on a row of list. A deleted item only shows a toast. A folder pushes the
     * current listing and path and loads the new folder. Any other item opens a detail screen with
     * the item as a parcel. The path label is refreshed from root in every case.
     */
    final void clickItem(int position, View view) {
        NetFileItem item = (NetFileItem) list.get(position);
        if (item.deleted) {
            showToast("该文件已删除");
        } else if (item.isDir) {

            if (onPathChangeListener != null) {
                onPathChangeListener.onPathChange(item.path);
            }

            // The old listing and the new path both go to index 0 of listAll and root, so dealBack
            // can pop both in step.
            listAll.add(0, clist);
            list.clear();
            adapter.notifyDataSetChanged();
            root.add(0, item.path);
            clist = new ArrayList();
            current++;
            getFileList();
        } else {
            Intent intent = new Intent(this, JalnorioYunFileActiviy.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("item", item);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        updateUI((String) root.get(0));
    }

    /**
     * Loads the folder at root index 0 into clist on a worker thread, then sends 1 on success or 4
     * with the error text; for 1 the handler calls setAdapter. It is skipped while the bar is
     * visible, so two loads don't fill clist at once.
     */
    final void getFileList() {
        if (bar.getVisibility() == View.VISIBLE) {
            return;
        }
        bar.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                try {
                    util.getFileList(clist, (String) root.get(0));
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    Message msg = handler.obtainMessage(4, e.getMessage());
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Formats a byte count with one decimal in MB, or in GB from 1024 MB up. For example,
     * 524288000 bytes gives 500.0MB, and 3221225472 bytes is 3072 MB, which becomes 3.0GB.
     */
    private String getSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("######0.0");
        float newsize = size / (float) (1024 * 1024);//得到以MB为单位的容量
        if (newsize < 1024)
            return decimalFormat.format(newsize) + "MB";
        else
            newsize = newsize / (float) 1024;
        return decimalFormat.format(newsize) + "GB";
    }

    private void initView() {
        yun_pb = (ProgressBar) findViewById(R.id.yun_progressbar);
        about = (TextView) findViewById(R.id.about);
        about.setOnClickListener(this);
        ib_back = (ImageButton) findViewById(R.id.back);
        tv_upload = (TextView) findViewById(R.id.upload);
        tv_upload.setVisibility(View.VISIBLE);
        tv_mkdir = (TextView) findViewById(R.id.mkdir);
        tv_mkdir.setOnClickListener(this);
        tv_use = (TextView) findViewById(R.id.use);
        tv_left = (TextView) findViewById(R.id.total);
        yun_dir = (TextView) findViewById(R.id.yun_dir);
        empty = findViewById(R.id.empty);
        empty_net = findViewById(R.id.empty_net);
        empty_timeout = findViewById(R.id.empty_timeout);
        bar = (ProgressBar) findViewById(R.id.bar);
        listview = (PullToRefreshListView) findViewById(R.id.yun_list);
        listview.setMode(Mode.PULL_FROM_START);
        // Seeds the path stack with the top folder "" before any load reads root index 0.
        root.add(0, "");
        lv = listview.getRefreshableView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                if (bar.getVisibility() == View.VISIBLE)
                    return;
                // The pull-to-refresh list puts its header row at position 0, so row position 1 is
                // index 0 of list.
                clickItem(position - 1, view);
            }

        });
        listview.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                if (bar.getVisibility() == View.VISIBLE)
                    return;
                String label = DateUtils.formatDateTime(JalnorioYunActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // An empty list means nothing has loaded yet, so a plain load is enough. Otherwise
                // reload clears the old rows first.
                if (list.isEmpty()) {
                    getFileList();
                } else {
                    reload();
                }
            }

        });
        ib_back.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
    }

    /**
     * The top folder is the "" path that initView pushes first.
     */
    private boolean isRoot() {
        return ((String) root.get(0)).equals("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // At the top the screen closes. Below it, the back arrow steps up one folder, like
                // the Back key.
                if (isRoot())
                    finish();
                else
                    dealBack();
                break;
            case R.id.upload:
                Intent upload = new Intent(this, UploadMenu.class);
                // The upload screen receives the folder currently shown.
                upload.putExtra("path", (String) root.get(0));
                startActivity(upload);
                break;
            case R.id.about:
                Intent aboud = new Intent(this, LoadHtmlActivity.class);
                aboud.putExtra("url", "file:///android_asset/aboud/aboud_yun.html");
                aboud.putExtra("title", "云盘使用说明");
                startActivity(aboud);
                break;
            case R.id.mkdir:
                mkdir();
                break;
            default:
                break;
        }
    }

    private void mkdir() {
        showDirDialog();
    }

    /**
     * Clears both listings and the visible rows before fetching the current folder again, so old
     * rows are not merged with the new ones.
     */
    final void reload() {
        clist.clear();
        list.clear();
        adapter.notifyDataSetChanged();
        getFileList();
    }

    /**
     * Copies clist into list instead of sharing it, so the worker can fill clist without changing
     * the rows on screen. The adapter is built on the first call and only notified after that. The
     * empty view shows when no rows came back.
     */
    final void setAdapter() {
        list.clear();
        list.addAll(clist);
        if (adapter == null) {
            adapter = new NetFileListAdapter(this, list, map);
            lv.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Reads usage and quota in bytes from the account JSON, shows used and free space, and sets
     * the bar to the used percentage. For usage 25 and quota 100, the bar gets 2500 / 100.0 = 25.
     * A missing key throws JSONException, which the handler catches.
     */
    final void setLimit(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        long usage = json.getLong("usage");
        long quota = json.getLong("quota");
        long left = quota - usage;
        String strUse = getSize(usage);
        String strLeft = getSize(left);
        tv_use.setText(strUse);
        tv_left.setText(strLeft);
        long proProgress = usage * 100;
        int process = (int) (proProgress / (quota * 1.0));
        yun_pb.setProgress(process);
        yun_pb.setVisibility(View.VISIBLE);
    }

    private void showDirDialog() {
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void temp() {
        GloableParameters.login.site[0].JGID = "examplesite";
        GloableParameters.login.studentId = "test004";
        usr = "test004";
        pas = "PASSWORD_PLACEHOLDER";
    }

    private void updateUI(String curDir) {
        yun_dir.setText(curDir);
    }

    //deal the back button
    public boolean dealBack() {
        // Pops one folder: restores the parent's saved listing without a network call, drops its
        // path, tells the listener and redraws. Returns true when handled, including while a load
        // is running, when the step is ignored. At the top it resets the upload and mkdir buttons
        // and returns false.
        if (current > 0 && !listAll.isEmpty()) {
            if (bar.getVisibility() == View.VISIBLE) {
                return true;
            }
            current--;
            // The parent listing sits at index 0 of listAll, just as its path is at root index 0
            // after the remove.
            clist = (ArrayList) listAll.get(0);
            listAll.remove(0);
            root.remove(0);
            if (onPathChangeListener != null) {
                if (root.isEmpty()) {
                    onPathChangeListener.onPathChange("");
                } else {
                    onPathChangeListener.onPathChange((String) root.get(0));
                }
            }
            setAdapter();
            updateUI((String) root.get(0));
            return true;
        }
        tv_upload.setVisibility(View.VISIBLE);
        tv_mkdir.setVisibility(View.GONE);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun);
        Intent intent = getIntent();
        usr = intent.getStringExtra("usr");
        pas = intent.getStringExtra("pas");
        // The site code comes from the first site of the global login and must be set before
        // authorizeAndInitInfo builds the API.
        sitecode = GloableParameters.login.site[0].JGID;
        // The handler and views must exist before authorizeAndInitInfo runs, because its busy
        // check and worker messages use bar and handler.
        handler = new JalnorioYunHandler(this);
        initView();
        authorizeAndInitInfo(usr, pas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps up a folder below the top and closes the screen at the top. Returning true
        // consumes every key, not only Back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRoot()) {
                finish();
            } else {
                dealBack();
            }
        }
        return true;

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the folder at root index 0 each time the screen comes back to the front.
        if (list.isEmpty()) {
            getFileList();
        } else {
            reload();
        }
    }

    /**
     * Receives the new folder path when clickItem enters a folder or dealBack leaves one. Both
     * skip the call while no listener is set.
     */
    public interface onPathChangeListener {

        void onPathChange(String path);
    }
}
