/*
 * Prepares a working tree under GlobalURL.SPATH on external storage, starts the native web server
 * through WebServerManager and reports progress as numbered messages to the caller's Handler.
 * check() picks the root: on non-removable storage with no saved "path" it only scans for writable
 * storage folders; otherwise it saves or restores the path and runs checkNginx on a new thread.
 * checkNginx copies the bundled asset folders when the tree is missing or incomplete, or when
 * FORCE is set; otherwise it refreshes nginx.conf and the listed Lua scripts. It then starts the
 * server and sets speed limits. A Timer task polls the port until it is positive, then sets
 * "isFinish" and clears GlobalParams.ISCHECKINGNGINX. Every path derives from the static
 * GlobalURL.SPATH, so it must be set before checkNginx runs.
 */
package org.teldanix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.jalnorio.WebServerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalURL;

public class NginxUtil {
    private static final String TAG = "NginxUtil";
    private static final long serialVersionUID = 1L;
    /**
     * Name of the SharedPreferences file used by every getPreference and changePreference
     * overload, always opened in mode 0, MODE_PRIVATE.
     */
    private String STORE_NAME = "Settings";
    private Context context;
    /**
     * Receives the numbered status messages; the one-argument constructor leaves it null, so
     * CopyAssets, check and checkNginx need the two-argument form.
     */
    Handler handler;
    private Timer timer = new Timer();
    /**
     * Folder names from the last findFolder scan, rebuilt on each call by addFilesToList.
     */
    private ArrayList dir_ent = new ArrayList();

    public NginxUtil(Context paramContext) {
        this.context = paramContext;
    }

    public NginxUtil(Context paramContext, Handler paramHandler) {
        this.context = paramContext;
        this.handler = paramHandler;
    }

    /**
     * Scheduled in checkNginx, 2 s after a start is attempted. A java.util.Timer cannot schedule
     * the same TimerTask twice, so checkNginx replaces it with a new task on each attempt.
     */
    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            checkNginxStatus();
        }

    };

    /**
     * Copies the asset folder assetDir into dir recursively; dir must end with '/' because child
     * targets are built as dir + name + "/", and an empty assetDir means the asset root. A listing
     * failure posts message 18 and returns false before dir is created. A nested folder's failure
     * posts its own message 18 but does not change this call's result.
     */
    private boolean CopyAssets(String assetDir, String dir) {
        boolean issucc = true;
        String[] files;
        try {
            files = this.context.getResources().getAssets().list(assetDir);
        } catch (Exception e) {
            Message msg = handler.obtainMessage(18, e.toString());
            handler.sendMessage(msg);
            return false;
        }
        File mWorkingPath = new File(dir);
        // if this directory does not exists, make one.
        if (!mWorkingPath.exists()) {
            // A failed mkdirs is only logged; the first file write into the folder then throws and
            // is reported as message 18.
            if (mWorkingPath.mkdirs()) {
                WtLog.d(TAG, "mkdir success! " + mWorkingPath.getAbsolutePath());
            } else {
                WtLog.d(TAG, "mkdir fail ! " + mWorkingPath.getAbsolutePath());
            }
        }

        for (int i = 0; i < files.length; i++) {
            try {
                String fileName = files[i];
                // names containing '.' are copied as files, the rest are treated as folders.
                if (fileName.contains(".")) {
                    File outFile = new File(mWorkingPath, fileName);

                    // An existing file is kept unless its name contains ".conf", so re-runs keep
                    // other copied files and rewrite configuration from the bundled assets each
                    // time.
                    if (outFile.exists()) {
                        if (!fileName.contains(".conf")) {
                            continue;
                        }

                        outFile.delete();
                    }

                    InputStream in = null;
                    if (assetDir.length() != 0)
                        in = context.getAssets().open(assetDir + "/" + fileName);
                    else
                        in = context.getAssets().open(fileName);
                    OutputStream out = new FileOutputStream(outFile);

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.close();
                } else {
                    // Recursion goes one level deeper on both sides: assetDir "html" with entry
                    // "lua" lists "html/lua" and writes to dir + "lua/".
                    if (0 == assetDir.length())
                        CopyAssets(fileName, dir + fileName + "/");
                    else
                        CopyAssets(assetDir + "/" + fileName, dir + fileName + "/");
                }
            } catch (Exception e) {
                Message msg = handler.obtainMessage(18, e.toString());
                handler.sendMessage(msg);
                issucc = false;
                // The first failing entry ends the loop, so entries after it in the listing are
                // not copied.
                break;
            }
        }
        return issucc;
    }

    /**
     * Refills dir_ent with the names of entries that are directories and accept a test write; a
     * null listing, as File.listFiles gives for an unreadable or missing folder, leaves it empty.
     */
    private void addFilesToList(File[] li) {
        this.dir_ent.clear();
        if (li == null)
            return;
        for (File fi : li) {
            if (fi.isDirectory() && testFolder(fi.getAbsolutePath())) {
                String str = fi.getName();
                dir_ent.add(str);
            }
        }
    }

    /**
     * Rewrites nginx.conf when the storage root is not "/mnt/sdcard". Every "/mnt/sdcard" becomes
     * the real root, and every "28" becomes the length of root + "/.JalnorioCommon/html". For
     * example, "/storage/emulated/0" (19) + 18 gives "37"; 28 is 11 + 17 for the default root. The
     * text goes to nginx.conff first and then replaces the original. GlobalURL.SPATH must contain
     * "/.JalnorioCommon", or indexOf returns -1 and substring throws.
     */
    private boolean changeConf() throws IOException {
        String path = GlobalURL.SPATH.substring(0, GlobalURL.SPATH.indexOf("/.JalnorioCommon"));
        if (!"/mnt/sdcard".equals(path)) {
            File f = new File(GlobalURL.SPATH + "/conf/nginx.conf");
            File f2 = new File(GlobalURL.SPATH + "/conf/nginx.conff");
            FileInputStream fin = new FileInputStream(f);
            int length = (int) f.length();
            byte[] buff = new byte[length];
            fin.read(buff);
            fin.close();
            String res = new String(buff);
            res = res.replace("/mnt/sdcard", path);
            res = res.replace("28", ((path.length() + "/.JalnorioCommon/html".length()) + ""));

            // The new text is written in full to nginx.conff before nginx.conf is deleted, so a
            // write failure throws with the original still in place.
            FileWriter fw = new FileWriter(f2);
            fw.write(res);
            fw.flush();
            fw.close();
            f.delete();
            f2.renameTo(f);
        }

        return true;
    }


    /**
     * Blocks its thread, the Timer thread when scheduled by checkNginx, polling
     * WebServerManager.getNginxPort every 2 s with no time limit until the port is positive. Then
     * it marks "isFinish", clears GlobalParams.ISCHECKINGNGINX and posts message 13.
     */
    final void checkNginxStatus() {
        int port;
        do {
            port = WebServerManager.getNginxPort();

            if (port <= 0) {
                WtLog.e(TAG, "check server thread: port is " + port + ",thread id: " + Thread.currentThread().getId());
                SystemClock.sleep(2000);
            }
        } while (port <= 0);

        WtLog.e(TAG, "check server thread shutdown, port is ：" + port);

        if (!this.getPreference("isFinish", false)) {
            this.changePreference("isFinish", true);
        }

        GlobalParams.ISCHECKINGNGINX = false;
        this.handler.sendEmptyMessage(13);
    }


    /**
     * Lists the parent of the external storage directory, test-writing in each subfolder, and
     * returns true only when two or more are writable; one or none gives false.
     */
    final boolean findFolder() {
        String path = Environment.getExternalStorageDirectory().getParent();
        File rootf = new File(path);
        File[] li = rootf.listFiles();
        addFilesToList(li);
        if (dir_ent.size() > 1) {
            return true;
        }
        return false;

    }

    /**
     * Overwrites the working nginx.conf with the bundled asset, then runs changeConf so paths
     * match the current root; any failure, such as a missing conf folder, is only logged.
     */
    private void fixConf() {
        try {
            InputStream in = context.getAssets().open("conf/nginx.conf");
            OutputStream out = new FileOutputStream(GlobalURL.SPATH + "/conf/nginx.conf");

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            changeConf();
        } catch (Exception e) {
            Log.e("tag", "fix error " + e.toString());
        }
    }

    private int getPreference(String paramString, int paramInt) {
        return this.context.getSharedPreferences(this.STORE_NAME, 0).getInt(paramString, paramInt);
    }

    private String getPreference(String paramString) {
        return this.context.getSharedPreferences(this.STORE_NAME, 0).getString(paramString, "");
    }

    private boolean getPreference(String paramString, boolean paramBoolean) {
        return this.context.getSharedPreferences(this.STORE_NAME, 0).getBoolean(paramString, paramBoolean);
    }

    /**
     * Runs after a full asset copy: writes logs/nginx.pid only when absent, then rewrites
     * nginx.conf. The logs folder exists because CopyAssets creates its target even for an empty
     * asset folder, and the two steps are guarded apart.
     */
    private void initializeServer() {
        try {
            File pidFile = new File(GlobalURL.SPATH + "/logs", "nginx.pid");

            if (!pidFile.exists()) {
                OutputStream out = new FileOutputStream(pidFile);

                byte[] buffer = "32133\n".getBytes();
                out.write(buffer, 0, buffer.length);
                out.close();
            }
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }

        try {
            changeConf();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports whether the external storage root accepts a write by creating and deleting test.a
     * there; any exception, such as a missing storage permission, gives false.
     */
    private boolean testAPI() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.a";
        boolean re = false;
        File f = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(f);
            fos.write("test".getBytes());
            fos.close();
            f.delete();
            re = true;
        } catch (Exception e) {
            re = false;
        }
        return re;

    }

    /**
     * Same write test as testAPI for the given folder; used by addFilesToList to keep only
     * writable storage folders.
     */
    private boolean testFolder(String file) {
        String path = file + "/test.a";
        boolean re = false;
        File f = new File(path);
        try {

            FileWriter fw = new FileWriter(f);
            fw.write("test");
            fw.close();
            f.delete();
            re = true;
        } catch (Exception e) {
            re = false;
        }
        return re;

    }

    /**
     * Asset update.txt holds a count line and then that many names under html/lua, each copied
     * over the working copy; "2", "a.lua", "b.lua" refreshes two files. Any error is only logged,
     * and files copied before it stay written.
     */
    private void updateLua() {
        try {
            InputStream in = this.context.getAssets().open("update.txt");

            BufferedReader read = new BufferedReader(new InputStreamReader(in));
            int count = Integer.parseInt(read.readLine());
            for (int i = 0; i < count; i++) {
                String fileName = read.readLine();
                InputStream in2 = context.getAssets().open("html/lua/" + fileName);
                OutputStream out = new FileOutputStream(GlobalURL.SPATH + "/html/lua/" + fileName);
                byte[] buffer = new byte[1024];
                int readTemp;
                while ((readTemp = in2.read(buffer)) > 0) {
                    out.write(buffer, 0, readTemp);
                }
                in2.close();
                out.close();

            }

            read.close();
            in.close();
        } catch (Exception e) {
            Log.e("tag", "update lua error " + e.toString());
        }
    }

    public void changePreference(String paramString1, String paramString2) {
        // Setting "path" also moves GlobalURL.SPATH to <path>/.JalnorioCommon, so later file
        // operations use the new root at once.
        if ("path".equals(paramString1))
            GlobalURL.SPATH = paramString2 + "/.JalnorioCommon";
        // commit() writes synchronously, so the value is stored when this method returns.
        SharedPreferences localSharedPreferences = this.context.getSharedPreferences(this.STORE_NAME, 0);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putString(paramString1, paramString2);
        localEditor.commit();
    }

    public void changePreference(String paramString, boolean paramBoolean) {
        SharedPreferences localSharedPreferences = this.context.getSharedPreferences(this.STORE_NAME, 0);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putBoolean(paramString, paramBoolean);
        localEditor.commit();
    }

    /**
     * Sets ISCHECKINGNGINX first; only checkNginx's running-server shortcut and checkNginxStatus
     * clear it, so the scan branch and the unwritable-root branch leave it set.
     */
    public void check() {
        WtLog.w(TAG, "configuration server thread start!");
        GlobalParams.ISCHECKINGNGINX = true;
        // SDK_INT > 8 guards isExternalStorageRemovable, which arrived in API 9. The background
        // scan posts 15 for more than one writable folder, 16 otherwise.
        if (Build.VERSION.SDK_INT > 8 && !Environment.isExternalStorageRemovable() && this.getPreference("path").isEmpty()) {
            new Thread() {
                public void run() {
                    if (findFolder()) {
                        handler.sendEmptyMessage(15);
                    } else {
                        handler.sendEmptyMessage(16);
                    }
                }

            }.start();
        } else if (!this.testAPI()) {
            this.handler.sendEmptyMessage(15);
        } else {
            String ststus = this.getPreference("path");
            // First run saves the external root as "path", which also sets SPATH; later runs
            // restore SPATH from the saved value.
            if (ststus.isEmpty()) {
                this.changePreference("path", Environment.getExternalStorageDirectory().getAbsolutePath());
            } else {
                GlobalURL.SPATH = ststus + "/.JalnorioCommon";
            }
            new Thread() {

                @Override
                public void run() {
                    checkNginx(false);
                }

            }.start();
        }
    }

    /**
     * With FORCE the asset folders are copied again even if the tree exists. If the server already
     * reports a port, the method only clears the flag and posts 13, without scheduling a poll.
     */
    public void checkNginx(boolean FORCE) {

        if (WebServerManager.getNginxPort() > 0) {
            Log.e(TAG, "server is Running , prot:" + WebServerManager.getNginxPort());
            GlobalParams.ISCHECKINGNGINX = false;
            this.handler.sendEmptyMessage(13);
            return;
        } else {
            this.task = new TimerTask() {

                @Override
                public void run() {
                    checkNginxStatus();
                }

            };
            // The port poll starts 2 s later on the timer thread while this thread goes on copying
            // and starting the server.
            this.timer.schedule(this.task, 2000);
            File localFile = new File(GlobalURL.SPATH);
            // Message 13 is posted after 500 ms here and again by checkNginxStatus when the port
            // appears.
            this.handler.sendEmptyMessageDelayed(13, 500);
            File fstr1 = new File(GlobalURL.SPATH + "/html/");
            File fstr2 = new File(GlobalURL.SPATH + "/logs/");
            File fstr3 = new File(GlobalURL.SPATH + "/conf/");
            if (FORCE || !localFile.exists()) {
                WtLog.d(TAG, "FORCE || file no exists");
                // Clearing isFinish on a full setup lets checkNginxStatus set it again once the
                // server answers.
                this.changePreference("isFinish", false);
                if (localFile.mkdirs()) {
                    WtLog.d(TAG, "whatycourse dir state is ok!");
                } else
                    WtLog.d(TAG, "whatycourse file dir fail !");

                CopyAssets("html", GlobalURL.SPATH + "/html/");
                CopyAssets("client_body_temp", GlobalURL.SPATH + "/client_body_temp/");
                CopyAssets("fastcgi_temp", GlobalURL.SPATH + "/fastcgi_temp/");
                CopyAssets("logs", GlobalURL.SPATH + "/logs/");
                CopyAssets("proxy_temp", GlobalURL.SPATH + "/proxy_temp/");
                CopyAssets("scgi_temp", GlobalURL.SPATH + "/scgi_temp/");
                CopyAssets("uwsgi_temp", GlobalURL.SPATH + "/uwsgi_temp/");
                CopyAssets("conf", GlobalURL.SPATH + "/conf/");
                CopyAssets("web", GlobalURL.SPATH + "/web/");

                // Must follow the conf and logs copies, since it writes logs/nginx.pid and edits
                // conf/nginx.conf.
                this.initializeServer();
            } else if (!fstr1.exists() || !fstr2.exists() || !fstr3.exists()) {
                WtLog.d(TAG, "The key file does not exist!");
                localFile.delete();
                if (localFile.mkdirs()) {
                    WtLog.d(TAG, "whatycourse dir state is ok!");
                } else
                    WtLog.d(TAG, "whatycourse file dir fail !");

                CopyAssets("html", GlobalURL.SPATH + "/html/");
                CopyAssets("client_body_temp", GlobalURL.SPATH + "/client_body_temp/");
                CopyAssets("fastcgi_temp", GlobalURL.SPATH + "/fastcgi_temp/");
                CopyAssets("logs", GlobalURL.SPATH + "/logs/");
                CopyAssets("proxy_temp", GlobalURL.SPATH + "/proxy_temp/");
                CopyAssets("scgi_temp", GlobalURL.SPATH + "/scgi_temp/");
                CopyAssets("uwsgi_temp", GlobalURL.SPATH + "/uwsgi_temp/");
                CopyAssets("conf", GlobalURL.SPATH + "/conf/");
                CopyAssets("web", GlobalURL.SPATH + "/web/");

                this.initializeServer();
            } else {
                // Complete tree: only nginx.conf and the Lua files listed in update.txt are
                // refreshed.
                this.fixConf();
                this.updateLua();
            }

            WebServerManager.setenv("HOME", GlobalURL.SPATH + "/");
            WebServerManager.setenv("TRANSMISSION_WEB_HOME", GlobalURL.SPATH + "/web");
            WebServerManager.startServer(GlobalURL.SPATH + "/");
            WebServerManager.setPause(1);

            WebServerManager.LimitSpeed(0, false);
            WebServerManager.LimitSpeed(1, true);
            if (this.getPreference("limit", false)) {
                // down defaults to 100 and is scaled by 1800/2000: 100 gives (int)(0.05 * 1800) =
                // 90, sent as 90000. The other branch's 1800000 equals what down = 2000 would
                // give.
                int down = (int) (this.getPreference("down", 100) / 2000.0F * 1800);
                WebServerManager.SetSpeedLimitBps(1, down * 1000);
            } else
                WebServerManager.SetSpeedLimitBps(1, 1800000);

            WtLog.i(TAG, "configuration server thread shutdown!");
        }

    }

    /**
     * Variant with no port check, timer or messages. With FORCE or a missing root it hands an
     * existing root to FileUtils1.delFile, recopies every asset folder and initializes. It then
     * always starts the server with checkNginx's environment and speed limits.
     */
    public void checkNginx2(boolean FORCE) {

        File localFile = new File(GlobalURL.SPATH);
        if (FORCE || !localFile.exists()) {
            this.changePreference("isFinish", false);
            if (localFile.exists())
                new FileUtils1().delFile(localFile, new FileUtils1.DelFileListener() {

                    @Override
                    public void nolFileCallBack() {

                    }

                    @Override
                    public void delFileCallBack(int msg) {
                        Log.d(TAG, "发现文件 ,删除" + msg);
                    }
                });

            CopyAssets("html", GlobalURL.SPATH + "/html/");
            CopyAssets("client_body_temp", GlobalURL.SPATH + "/client_body_temp/");
            CopyAssets("fastcgi_temp", GlobalURL.SPATH + "/fastcgi_temp/");
            CopyAssets("logs", GlobalURL.SPATH + "/logs/");
            CopyAssets("proxy_temp", GlobalURL.SPATH + "/proxy_temp/");
            CopyAssets("scgi_temp", GlobalURL.SPATH + "/scgi_temp/");
            CopyAssets("uwsgi_temp", GlobalURL.SPATH + "/uwsgi_temp/");
            CopyAssets("conf", GlobalURL.SPATH + "/conf/");
            CopyAssets("web", GlobalURL.SPATH + "/web/");

            this.initializeServer();
        }

        WebServerManager.setenv("HOME", GlobalURL.SPATH + "/");
        WebServerManager.setenv("TRANSMISSION_WEB_HOME", GlobalURL.SPATH + "/web");
        WebServerManager.startServer(GlobalURL.SPATH + "/");
        WebServerManager.setPause(1);

        WebServerManager.LimitSpeed(0, false);
        WebServerManager.LimitSpeed(1, true);
        if (this.getPreference("limit", false)) {
            int down = (int) (this.getPreference("down", 100) / 2000.0F * 1800);
            WebServerManager.SetSpeedLimitBps(1, down * 1000);
        } else
            WebServerManager.SetSpeedLimitBps(1, 1800000);

    }

}
