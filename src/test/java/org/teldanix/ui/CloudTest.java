/*
 * Runs the cloud drive screens end to end under Robolectric against the test server. openDrive
 * signs in and enters the main screen, then skips the calendar that screen opens. It taps tag4 and
 * then ll_yun, and builds the drive activity from the intent that ll_yun started. The tests browse
 * folders, act on one file, upload from the file browser, the albums and the document list, and
 * create target folders. They also check a refused password and an unreachable server, then two
 * web screens. held lists a server folder through CrashApplication.util, so uploads, renames and
 * deletes are checked on the server as well as on screen.
 */
package org.teldanix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnorio.cupzx.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.LocalFileItem;
import org.teldanix.bean.NetFileItem;
import org.teldanix.db.UploadFileDBUtil;
import org.teldanix.ui.activity.FileBrowser;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.LoadHtmlActivity;
import org.teldanix.ui.activity.MainFragmentActivity;
import org.teldanix.ui.activity.ServiceWebviewActivity;
import org.teldanix.ui.activity.WorkDetailActivity;
import org.teldanix.ui.activity.module.cloud.activity.BrowserActivity;
import org.teldanix.ui.activity.module.cloud.activity.ChoosePhotoActivity;
import org.teldanix.ui.activity.module.cloud.activity.DocListActivity;
import org.teldanix.ui.activity.module.cloud.activity.JalnorioYunActivity;
import org.teldanix.ui.activity.module.cloud.activity.JalnorioYunFileActiviy;
import org.teldanix.ui.activity.module.cloud.activity.NetFolderActivity;
import org.teldanix.ui.activity.module.cloud.activity.PhotoActivity;
import org.teldanix.ui.activity.module.cloud.engine.UploadTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud drive from 我的 → 我的云盘: browse, one file's actions, uploads, target folders; the web helpers. */
public class CloudTest extends ScreenTest {

    /**
     * A new drive screen, opened by openDrive before each test.
     */
    private JalnorioYunActivity yun;
    /**
     * The external storage root: the tests write their local files here, and the app downloads
     * into folders under it.
     */
    private File ext;

    @Before
    public void openDrive() throws Exception {
        // Storage is marked mounted first; every local file path used below is under this
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ext = Environment.getExternalStorageDirectory();
        Activity welcome = signIn(NAME, PASSWORD);
        click(root(welcome), R.id.bt_enter);
        MainFragmentActivity main = next(welcome);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null); // today's sign-in calendar
        // The calendar's intent is only taken off the queue of started activities, so that the
        // next one read is the one started by ll_yun.
        shadowOf(main).getNextStartedActivity();
        click(root(main), R.id.tag4);
        click(main.findViewById(R.id.content), R.id.ll_yun);
        // The drive talks to the test server's /api instead of its usual API base.
        yun = drive(shadowOf(main).getNextStartedActivity(), server.base() + "/api");
    }

    /** The drive screen for the intent; its API base is read in onCreate, so it is set before. */
    private JalnorioYunActivity drive(Intent i, String url) {
        ActivityController<JalnorioYunActivity> c = Robolectric.buildActivity(JalnorioYunActivity.class, i);
        c.get().url = url;
        return c.setup().get();
    }

    /** Like waitUntil, but lets the app's delayed messages come due too. */
    private static void settle(Callable<Boolean> cond) throws Exception {
        waitUntil(() -> {
            // Each round moves the main looper's clock 200 ms ahead and runs what has come due, so
            // delayed posts fire without real waiting.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return cond.call();
        });
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static ListView pullList(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static List<String> names(ListView lv) {
        List<String> l = new ArrayList<>();
        // Starts after the header rows. An adapter that is not set yet gives an empty list.
        for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            // A server entry is named by the last segment of its path, a local File by its name,
            // and anything else is taken as the name itself.
            l.add(o instanceof NetFileItem ? new File(((NetFileItem) o).path).getName()
                    : o instanceof File ? ((File) o).getName() : (String) o);
        }
        return l;
    }

    /** Taps a row of a pull list, below its pull header. */
    private static void tap(ListView lv, String name) {
        // indexOf counts from the first data row, so the header count is added back to get the
        // list position.
        lv.performItemClick(null, names(lv).indexOf(name) + lv.getHeaderViewsCount(), 0);
        ShadowLooper.idleMainLooper();
    }

    /** Taps a row of a plain list or grid, with its row view (the screens mark it). */
    private static void pick(AdapterView<?> v, int position) {
        // The position is also passed as the row id.
        v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
    }

    /** What the server holds in a folder (name and size), asked with the drive's own client. */
    private static HashMap<String, Long> held(String dir) {
        List<NetFileItem> l = new ArrayList<>();
        // Fills l with the entries of dir; "" is the drive's top level.
        CrashApplication.util.getFileList(l, dir);
        HashMap<String, Long> m = new HashMap<>();
        for (NetFileItem f : l) {
            // Keyed by name, with the size in bytes as the server reports it.
            m.put(new File(f.path).getName(), f.size);
        }
        return m;
    }

    private static File write(File f, byte[] data) throws Exception {
        // Creates missing parent folders such as DCIM/Camera first.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Opens the upload menu from the drive and taps the entry with id kind (file, photo or doc).
     * Returns the screen that entry starts.
     */
    private <T extends Activity> T upload(int kind) throws Exception {
        click(root(yun), R.id.upload);
        Activity menu = next(yun);
        click(root(menu), kind);
        return next(menu);
    }

    @Test
    public void browsesFoldersShowsTheSpaceRefreshesAndOpensTheGuide() throws Exception {
        ListView lv = pullList(yun, R.id.yun_list);
        // Waits for the three top-level entries while the space bar's progress view is shown.
        waitUntil(() -> names(lv).size() == 3 && yun.findViewById(R.id.yun_progressbar).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("照片", "文档", "笔记.txt"), names(lv));
        assertEquals("100.0MB", text(root(yun), R.id.total));
        tap(lv, "文档");
        waitUntil(() -> names(lv).equals(Arrays.asList("学习计划.txt")));
        assertEquals("文档", text(root(yun), R.id.yun_dir));
        // back returns to the parent folder, and the path label becomes empty again.
        click(root(yun), R.id.back);
        assertEquals(3, names(lv).size());
        assertEquals("", text(root(yun), R.id.yun_dir));

        // The folder is made on the server directly, so the list can only show it after a pull
        // refresh.
        CrashApplication.util.createFolder("新资料");
        ((PullToRefreshListView) yun.findViewById(R.id.yun_list)).setRefreshing();
        waitUntil(() -> names(lv).contains("新资料"));

        click(root(yun), R.id.about);
        LoadHtmlActivity about = next(yun);
        assertEquals("云盘使用说明", text(root(about), R.id.tv_title));
        // The guide page is an HTML file bundled in the app's assets.
        assertEquals("file:///android_asset/aboud/aboud_yun.html",
                shadowOf((WebView) about.findViewById(R.id.rl_wv)).getLastLoadedUrl());
    }

    @Test
    public void downloadsOpensRenamesSharesAndDeletesAFile() throws Exception {
        ListView lv = pullList(yun, R.id.yun_list);
        waitUntil(() -> names(lv).contains("笔记.txt"));
        tap(lv, "笔记.txt");
        JalnorioYunFileActiviy file = next(yun);
        assertEquals("笔记.txt", text(root(file), R.id.file_name));
        // The first tap on file_open downloads the file into WTNetdisk; the second tap finds it
        // there and starts a viewer for it.
        click(root(file), R.id.file_open);
        waitUntil(() -> "已经下载到本地".equals(toast()));
        File local = new File(ext, "WTNetdisk/笔记.txt");
        assertEquals("极限的定义：对任意 ε>0 ……", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        click(root(file), R.id.file_open);
        Intent open = shadowOf(file).getNextStartedActivity();
        // The viewer gets the local path and the text/plain type.
        assertEquals(local.getPath(), open.getData().getPath());
        assertEquals("text/plain", open.getType());

        // A rename changes both the server entry and the local downloaded copy.
        click(root(file), R.id.ll_rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.tv_message)).setText("复习笔记.txt");
        rename.findViewById(R.id.tv_bt2).performClick();
        waitUntil(() -> "重命名成功".equals(toast()));
        assertTrue(held("").containsKey("复习笔记.txt") && !held("").containsKey("笔记.txt"));
        assertTrue(new File(ext, "WTNetdisk/复习笔记.txt").exists() && !local.exists());

        click(root(file), R.id.ll_share);
        // The rename dialog stays the latest one until the share dialog appears, so the wait is
        // for a different dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != rename);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        String link = shadowOf(share).getMessage().toString();
        // The link is shared_url followed by a key, and the server resolves that key to the
        // sharing user.
        assertTrue(link.startsWith(file.shared_url));
        assertEquals(NAME, CrashApplication.util.shares_info(link.substring(file.shared_url.length())));
        // The positive button starts a messaging intent whose sms_body ends with the link.
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(file).getNextStartedActivity().getStringExtra("sms_body").endsWith(link));

        click(root(file), R.id.ll_del);
        // tv_bt2 confirms the delete; the file screen then finishes, and both the server entry and
        // the local copy are gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bt2).performClick();
        waitUntil(file::isFinishing);
        assertFalse(held("").containsKey("复习笔记.txt"));
        assertFalse(new File(ext, "WTNetdisk/复习笔记.txt").exists());
    }

    @Test
    public void uploadsAFileAPhotoAndADocumentAndAKnownFileByItsHashAlone() throws Exception {
        byte[] big = new byte[600 * 1024]; // two 512 KiB blocks
        Arrays.fill(big, (byte) 'x');
        File notes = write(new File(ext, "资料.txt"), big);
        write(new File(ext, "DCIM/Camera/a.jpg"), "jpeg".getBytes());
        write(new File(ext, "Download/计划.doc"), "学习计划".getBytes(StandardCharsets.UTF_8));
        // Waits for the first listing, so the uploads start from a loaded drive.
        waitUntil(() -> names(pullList(yun, R.id.yun_list)).size() == 3);

        BrowserActivity browser = upload(R.id.file);
        click(root(browser), R.id.upload_dir);
        NetFolderActivity top = next(browser);
        waitUntil(() -> top.findViewById(R.id.bar).getVisibility() == View.GONE);
        click(root(top), R.id.choose); // the top level: the default folder
        // Robolectric does not pass activity results on by itself, so the folder picker's result
        // code and intent are handed to the browser by hand.
        shadowOf(browser).receiveResult(new Intent(browser, NetFolderActivity.class), shadowOf(top).getResultCode(),
                shadowOf(top).getResultIntent());
        // Nothing after the label means the default folder was chosen.
        assertEquals("上传至：", text(root(browser), R.id.full_path));
        ListView files = (ListView) browser.findViewById(R.id.list);
        pick(files, names(files).indexOf("资料.txt"));
        click(root(browser), R.id.upload);
        // The browser finishes once the upload is complete, and a toast confirms it.
        waitUntil(browser::isFinishing);
        assertEquals("上传完成", toast());

        PhotoActivity albums = upload(R.id.photo);
        ListView al = (ListView) albums.findViewById(R.id.list);
        // The album and photo lists fill through delayed messages, which settle lets come due.
        settle(() -> al.getAdapter() != null && al.getAdapter().getCount() == 1);
        al.performItemClick(null, 0, 0);
        ChoosePhotoActivity photos = next(albums);
        AdapterView<?> grid = (AdapterView<?>) photos.findViewById(R.id.grid);
        settle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        pick(grid, 0);
        click(root(photos), R.id.upload);
        waitUntil(photos::isFinishing);

        DocListActivity docs = upload(R.id.doc);
        ListView dl = (ListView) docs.findViewById(R.id.list);
        settle(() -> docs.findViewById(R.id.bar).getVisibility() == View.GONE && names(dl).contains("计划.doc"));
        dl.performItemClick(null, names(dl).indexOf("计划.doc"), 0);
        click(root(docs), R.id.upload);
        waitUntil(docs::isFinishing);

        // Each kind lands in its own server folder. The full size of 资料.txt shows that both blocks
        // arrived.
        assertEquals(Long.valueOf(big.length), held("file").get("资料.txt"));
        assertTrue(held("图片").containsKey("a.jpg") && held("document").containsKey("计划.doc"));
        HashMap<String, LocalFileItem> saved = new HashMap<>();
        waitUntil(() -> {
            // The local upload record is keyed by local path, "#$%" and disk path; polling goes on
            // until its upload flag is true.
            UploadFileDBUtil.getIntence(yun).getFileList(saved, GloableParameters.login.studentId,
                    GloableParameters.login.site[0].JGID);
            return saved.get(notes.getAbsolutePath() + "#$%file/资料.txt").upload;
        });

        LocalFileItem again = new LocalFileItem();
        again.diskPath = "file/副本.txt";
        List<UploadTask.TaskState> steps = new ArrayList<>();
        // A second file with identical bytes is uploaded directly through UploadTask.
        UploadTask task = new UploadTask(again, write(new File(ext, "副本.txt"), big).getPath(), yun);
        task.setCallBack(t -> steps.add(t.getState()));
        // start() finishes before it returns here, since the recorded steps are checked right
        // after it.
        task.start();
        assertTrue(steps.contains(UploadTask.TaskState.DONE));
        // The server already holds that content, so the task reaches DONE without passing
        // PREPAREUPLOADDING, and the copy still appears at full size.
        assertFalse(steps.contains(UploadTask.TaskState.PREPAREUPLOADDING));
        assertEquals(Long.valueOf(big.length), held("file").get("副本.txt"));
    }

    @Test
    public void makesAndChoosesATargetFolderButNoUnnamedOne() throws Exception {
        write(new File(ext, "资料.txt"), "第三章".getBytes(StandardCharsets.UTF_8));
        BrowserActivity browser = upload(R.id.file);
        click(root(browser), R.id.upload_dir);
        NetFolderActivity folders = next(browser);
        ListView fl = pullList(folders, R.id.list);
        // Waits until the folder picker shows its first two entries.
        waitUntil(() -> names(fl).size() == 2);

        click(root(folders), R.id.new_folder);
        // Confirming with an empty name creates nothing and leaves the progress bar hidden.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(View.GONE, folders.findViewById(R.id.bar).getVisibility());
        click(root(folders), R.id.new_folder);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("作业");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> names(fl).contains("作业"));
        // The server's top level now has four entries: the three from the start plus 作业.
        assertEquals(4, held("").size());

        tap(fl, "作业");
        waitUntil(() -> folders.findViewById(R.id.bar).getVisibility() == View.GONE);
        click(root(folders), R.id.choose);
        // The result is handed over by hand again, this time for the 作业 folder.
        shadowOf(browser).receiveResult(new Intent(browser, NetFolderActivity.class), shadowOf(folders).getResultCode(),
                shadowOf(folders).getResultIntent());
        assertEquals("上传至：作业", text(root(browser), R.id.full_path));
        ListView files = (ListView) browser.findViewById(R.id.list);
        pick(files, names(files).indexOf("资料.txt"));
        click(root(browser), R.id.upload);
        waitUntil(browser::isFinishing);
        assertTrue(held("作业").containsKey("资料.txt"));
    }

    @Test
    public void aWrongDrivePasswordAndNoNetworkAreShown() throws Exception {
        // The same user with a wrong password.
        Intent wrong = new Intent(yun, JalnorioYunActivity.class).putExtra("usr", NAME).putExtra("pas", "654321");
        JalnorioYunActivity refused = drive(wrong, server.base() + "/api");
        waitUntil(() -> ShadowToast.showedToast("错误的用户名或密码"));
        // A refused login leaves the list empty.
        assertTrue(names(pullList(refused, R.id.yun_list)).isEmpty());

        // Nothing listens on port 1 of the local host, so requests fail with a refused connection,
        // and the toast shows the exception text.
        JalnorioYunActivity offline = drive(yun.getIntent(), "http://127.0.0.1:1/api");
        waitUntil(() -> toast() != null && toast().endsWith("Connection refused"));
        // The progress bar is hidden again after the failure.
        assertEquals(View.GONE, offline.findViewById(R.id.bar).getVisibility());
    }

    @Test
    public void aWorkLinkDownloadsIntoTheChosenFolderAndAServicePageGetsTheCookies() throws Exception {
        WorkDetailActivity work = Robolectric.buildActivity(WorkDetailActivity.class,
                new Intent().putExtra("id", "h1").putExtra("title", "第一章习题")).setup().get();
        WebView page = (WebView) work.findViewById(R.id.rl_wv);
        // The page's client is handed a file link as if the page had navigated there, and the app
        // then asks where to save the file.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.base() + "/files/lecture1.txt");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bt1).performClick(); // 修改路径
        FileBrowser chooser = next(work);
        ListView dirs = (ListView) chooser.findViewById(R.id.list);
        // Picks the external storage root by its folder name.
        pick(dirs, names(dirs).indexOf(ext.getName()));
        click(root(chooser), R.id.okBtn);
        // The chooser's result is delivered by hand with no intent. The app saves the file under
        // jalnorioFile in the chosen folder, then opens it.
        shadowOf(work).receiveResult(new Intent(work, FileBrowser.class), shadowOf(chooser).getResultCode(), null);
        File got = new File(ext, "jalnorioFile/lecture1.txt");
        waitUntil(() -> shadowOf(work).peekNextStartedActivity() != null);
        assertEquals(got.getPath(), shadowOf(work).getNextStartedActivity().getData().getPath());
        assertTrue(new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8).startsWith("第一章 函数与极限"));

        String url = server.base() + "/cms/page/service";
        ServiceWebviewActivity service = Robolectric.buildActivity(ServiceWebviewActivity.class,
                new Intent().putExtra("title", "教务服务").putExtra("url", url)).setup().get();
        assertEquals("教务服务", text(root(service), R.id.tv_title));
        assertEquals(url, shadowOf((WebView) service.findViewById(R.id.wb)).getLastLoadedUrl());
        // The service page's URL has a JSESSIONID cookie in the WebView cookie store.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID"));
    }
}
