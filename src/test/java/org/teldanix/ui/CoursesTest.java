/*
 * Drives the study screens end to end with Robolectric, using the sign-in, click, wait and toast
 * helpers of ScreenTest against its local server. Each test signs in through study, which stores
 * the main screen in main, and then works on real activities built from the intents the screens
 * start. Download progress and removal are read from WebServerManager's TorStat entries, and files
 * are checked on disk under the SPATH course folder. Some steps change static state such as
 * GlobalURL menu addresses, allow3G, network type and GloableParameters.myController, and later
 * steps in the same test depend on those changes.
 */
package org.teldanix.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnorio.TorStat;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.teldanix.constant.GlobalURL;
import org.teldanix.ui.activity.ActivityGetQuestion;
import org.teldanix.ui.activity.AnswerListActivity;
import org.teldanix.ui.activity.CoureScoreListActivity;
import org.teldanix.ui.activity.CourseChapterActivity;
import org.teldanix.ui.activity.CourseworkActivity;
import org.teldanix.ui.activity.DownloadManagerActivityNew;
import org.teldanix.ui.activity.FileBrowser;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.PageDetail;
import org.teldanix.ui.activity.StudyItemsActivity;
import org.teldanix.ui.activity.StudyRecordsActivity;
import org.teldanix.ui.view.BaseDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 学习: my courses, a course's detail and menus, study items, downloading with pause, resume and
 * delete in the download manager, the chapters of a multi-chapter course, and the failure paths.
 */
public class CoursesTest extends ScreenTest {

    /**
     * Main screen reached after signing in; study sets it, and the offline test replaces it after
     * the offline login.
     */
    private Activity main;

    /**
     * Runs before each test, so every test starts on Wi-Fi with a storage location already chosen.
     */
    @Before
    public void onWifiWithStorageChosen() throws Exception {
        chooseStorageOnWifi();
    }

    /** Signs in and waits until the 学习 tab lists the user's courses. */
    private void study(String name) throws Exception {
        // The sign-in helper returns the welcome screen, and its enter button leads to the main
        // screen.
        Activity welcome = signIn(name, PASSWORD);
        click(welcome.getWindow().getDecorView(), R.id.bt_enter);
        main = next(welcome);
        // Waits until the local web server has a port and the study lists show at least one course
        // name.
        waitUntil(() -> WebServerManager.getNginxPort() > 0 && names(main).size() > 0);
    }

    /**
     * Finds a menu row by building each row view and comparing its label, clicks it, and returns
     * the intent the detail started. A missing label fails with the label as the message.
     */
    private static Intent tapMenu(PageDetail detail, String menu) {
        ListView menus = (ListView) detail.findViewById(R.id.lv_menus);
        for (int i = 0; i < menus.getAdapter().getCount(); i++) {
            if (menu.equals(text(menus.getAdapter().getView(i, null, menus), R.id.tv_menuItem))) {
                menus.performItemClick(null, i, i);
                return Shadows.shadowOf(detail).getNextStartedActivity();
            }
        }
        throw new AssertionError(menu);
    }

    /**
     * Tests treat a null result as meaning no download exists under that name.
     */
    private static TorStat stat(String torname) {
        return (TorStat) WebServerManager.gettorstat(torname);
    }

    /**
     * Folder under SPATH where a downloaded course package is unpacked.
     */
    private static File course(String folder) {
        return new File(GlobalURL.SPATH + "/html/jalnorioData/wats/" + folder);
    }

    @Test
    public void myCoursesOpenTheDetailWhoseMenusLeadToTheirScreens() throws Exception {
        study(NAME);
        assertEquals(List.of("高等数学", "大学英语", "数据结构", "会计学原理", "网页设计"), names(main));
        // the study percent a course screen broadcasts shows on the course's row
        main.sendBroadcast(new Intent("com.jalnorio.course").putExtra("id", "c101").putExtra("percent", 40));
        ListView required = lists(main).get(0);
        waitUntil(() -> "已学习 40%".equals(text(wrapped(required).getView(0, null, required), R.id.tv_percent)));
        PageDetail detail = open(main, "高等数学");
        assertEquals("4", text(detail.getWindow().getDecorView(), R.id.credit));
        waitUntil(() -> ((ListView) detail.findViewById(R.id.lv_menus)).getAdapter().getCount() == 7);

        // Each menu must open its own screen; 课程自测 passes the course as opencourseId, and the
        // other three pass it as courseId.
        Intent i = tapMenu(detail, "课程作业");
        assertEquals(CourseworkActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("c101", i.getStringExtra("courseId"));
        i = tapMenu(detail, "课程评价");
        assertEquals(CoureScoreListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("c101", i.getStringExtra("courseId"));
        i = tapMenu(detail, "课程自测");
        assertEquals(AnswerListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("c101", i.getStringExtra("opencourseId"));
        i = tapMenu(detail, "课程答疑");
        assertEquals(ActivityGetQuestion.class.getName(), i.getComponent().getClassName());
        assertEquals("c101", i.getStringExtra("courseId"));

        // a CMS menu lists its items; one item shows as an article with its attachment link
        StudyItemsActivity items = Robolectric.buildActivity(StudyItemsActivity.class, tapMenu(detail, "学习资料")).setup().get();
        waitUntil(() -> "第一章讲义".equals(text(items.getWindow().getDecorView(), R.id.title)));
        WebView page = (WebView) items.findViewById(R.id.wb_article);
        // Simulates tapping an attachment link in the article; the dialog's first button then
        // leads to the folder chooser.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.base() + "/files/lecture1.txt");
        BaseDialog where = (BaseDialog) ShadowDialog.getLatestDialog();
        where.findViewById(R.id.tv_bt1).performClick();
        FileBrowser folder = next(items);
        click(folder.getWindow().getDecorView(), R.id.okBtn);
        // Feeds the chooser's result back with result code 10, after which the file is saved in
        // the folder stored under "path" in the "down" preferences.
        Shadows.shadowOf(items).receiveResult(Shadows.shadowOf(items).getNextStartedActivityForResult().intent, 10, null);
        File saved = new File(items.getSharedPreferences("down", 0).getString("path", ""), "lecture1.txt");
        waitUntil(saved::isFile);
        assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8").startsWith("第一章 函数与极限"));

        // an item without text of its own lists its records, each of which opens by itself
        StudyItemsActivity notices = Robolectric.buildActivity(StudyItemsActivity.class, tapMenu(detail, "课程公告")).setup().get();
        ListView noticeRows = (ListView) notices.findViewById(R.id.lv_studyItems);
        waitUntil(() -> noticeRows.getAdapter() != null && noticeRows.getAdapter().getCount() == 2);
        noticeRows.performItemClick(null, 1, 1);
        StudyRecordsActivity records = next(notices);
        ListView recordRows = (ListView) records.findViewById(R.id.lv_studyItems);
        waitUntil(() -> recordRows.getAdapter() != null && recordRows.getAdapter().getCount() == 2);
        recordRows.performItemClick(null, 0, 0);
        StudyRecordsActivity record = next(records);
        waitUntil(() -> "第一次讨论".equals(text(record.getWindow().getDecorView(), R.id.title)));
        assertEquals(View.GONE, record.findViewById(R.id.tv_none).getVisibility());
        // an item with no records lists none
        StudyRecordsActivity none = Robolectric.buildActivity(StudyRecordsActivity.class, new Intent().putExtra("itemId", "i2")).setup().get();
        ListView noRows = (ListView) none.findViewById(R.id.lv_studyItems);
        waitUntil(() -> noRows.getAdapter() != null);
        assertEquals(0, noRows.getAdapter().getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_none).getVisibility());

        // when the menu request fails, the course opened again shows the menus it cached
        GlobalURL.STUDY_GETIMENUS_URL = server.base() + "/no-menus?";
        detail.finish();
        PageDetail again = open(main, "高等数学");
        ListView menus = (ListView) again.findViewById(R.id.lv_menus);
        waitUntil(() -> menus.getAdapter() != null && menus.getAdapter().getCount() == 7);
        assertEquals(CourseworkActivity.class.getName(), tapMenu(again, "课程作业").getComponent().getClassName());
    }

    @Test
    public void aCourseDownloadsWithProgressPausesResumesAndIsDeleted() throws Exception {
        // a download speed limit (settings) slow enough to watch the progress
        login.getSharedPreferences("Settings", 0).edit().putBoolean("limit", true).putInt("down", 3).commit();
        study(NAME);
        PageDetail detail = open(main, "高等数学");
        // on mobile data with 3G not allowed (the default) the download is refused
        org.teldanix.application.CrashApplication.allow3G = false;
        network(android.net.ConnectivityManager.TYPE_MOBILE);
        click(detail.getWindow().getDecorView(), R.id.tvdown);
        assertEquals("3G网络不允许下载，可在设置中开启!", toast());
        assertFalse(GloableParameters.myController.CoursesContains("c101"));
        network(android.net.ConnectivityManager.TYPE_WIFI);
        click(detail.getWindow().getDecorView(), R.id.tvdown);
        assertEquals("正在缓存中", text(detail.getWindow().getDecorView(), R.id.tvdown));
        waitUntil(() -> stat("c101.wat") != null && stat("c101.wat").percentDone > 0);

        // The tag4 tab and then ll_download open the download manager.
        click(main.findViewById(R.id.tag4), R.id.tag4);
        click(main.findViewById(R.id.content), R.id.ll_download);
        // Threads that exist before the manager opens are recorded, so the timers it starts can be
        // told apart later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        DownloadManagerActivityNew manager = next(main);
        GridView grid = (GridView) manager.findViewById(R.id.lv_download);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // The play button works as a toggle: this first click pauses, and the second click
        // resumes.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ib_play).performClick();
        float paused = stat("c101.wat").percentDone;
        // Waits 600 ms to show that a paused download makes no progress.
        Thread.sleep(600);
        assertEquals(0, stat("c101.wat").activity);
        assertEquals(paused, stat("c101.wat").percentDone, 0f);
        assertTrue(paused < 1f);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ib_play).performClick();
        waitUntil(() -> stat("c101.wat").percentDone >= 1f);
        assertEquals("已完成", text(grid.getAdapter().getView(0, null, grid), R.id.tv_status));
        assertTrue(((ViewGroup.MarginLayoutParams) grid.getAdapter().getView(0, null, grid).findViewById(R.id.total).getLayoutParams()).leftMargin > 0);
        assertTrue(new File(course("c101"), "imsmanifest.xml").isFile());

        // A long press enters selection mode, and the following click selects row 0, so the delete
        // label counts 1.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.performItemClick(null, 0, 0);
        assertEquals("删除选中(1)", text(manager.getWindow().getDecorView(), R.id.tv_delete_select));
        click(manager.getWindow().getDecorView(), R.id.tv_delete_select);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion must remove both the unpacked folder and the download entry.
        waitUntil(() -> !course("c101").exists() && stat("c101.wat") == null);
        assertFalse(GloableParameters.myController.CoursesContains("c101"));

        // closed, the screen leaves none of its timers running
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        // Keeps only the new threads named "Timer-", which the manager must have started and must
        // stop once closed.
        timers.removeIf(t -> !t.getName().startsWith("Timer-"));
        assertFalse(timers.isEmpty());
        manager.finish();
        close(manager);
        waitUntil(() -> timers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void chaptersOfAMultiChapterCourseAreChosenAndDeleted() throws Exception {
        study("student2");
        // a whole course kept first lists before the package
        PageDetail plain = open(main, "高等数学");
        // Starting the plain course first puts it before the package, in row 0 of the download
        // manager.
        click(plain.getWindow().getDecorView(), R.id.tvdown);
        plain.finish();
        PageDetail detail = open(main, "线性代数");
        // the package's chapter list may need the retry that its timeout toast asks for
        for (int tries = 0; tries < 3 && !(ShadowDialog.getLatestDialog() instanceof org.teldanix.ui.view.ListDialog); tries++) {
            org.robolectric.shadows.ShadowToast.reset();
            click(detail.getWindow().getDecorView(), R.id.tvdown);
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof org.teldanix.ui.view.ListDialog
                    || "获取下载列表超时，请您稍候重试！".equals(toast()));
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof org.teldanix.ui.view.ListDialog);
        ListView chapters = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
        assertEquals(2, chapters.getAdapter().getCount());
        assertEquals("第一章 行列式", text(chapters.getAdapter().getView(0, null, chapters), R.id.tv_name));
        chapters.performItemClick(null, 0, 0);
        assertEquals("该节点已添加到“我的缓存”", toast());
        assertEquals("下载中", text(chapters.getAdapter().getView(0, null, chapters), R.id.tv_status));
        waitUntil(() -> stat("ch1.wat") != null && stat("ch1.wat").percentDone >= 1f);
        // Only the chosen chapter is downloaded; the second chapter never gets an entry.
        assertNull(stat("ch2.wat"));
        waitUntil(() -> stat("c101.wat") != null && stat("c101.wat").percentDone >= 1f);

        click(main.findViewById(R.id.tag4), R.id.tag4);
        click(main.findViewById(R.id.content), R.id.ll_download);
        DownloadManagerActivityNew manager = next(main);
        GridView grid = (GridView) manager.findViewById(R.id.lv_download);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("高等数学", text(grid.getAdapter().getView(0, null, grid), R.id.tv_course_name));
        // Repeats the click on row 1 until the manager starts an activity for it.
        waitUntil(() -> {
            grid.performItemClick(null, 1, 1);
            return Shadows.shadowOf(manager).getNextStartedActivity() != null;
        });
        // once the course before it is deleted, the package still opens its own chapters
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.performItemClick(null, 0, 0);
        click(manager.getWindow().getDecorView(), R.id.tv_delete_select);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work that the confirm button posted.
        ShadowLooper.idleMainLooper();
        // the deletion's worker is done before the list's timer looks again, so no rebuild hides the lists
        for (int i = 0; i < 250 && GloableParameters.myController.CoursesContains("c101"); i++) {
            Thread.sleep(20);
        }
        assertFalse(GloableParameters.myController.CoursesContains("c101"));
        waitUntil(() -> manager.findViewById(R.id.bar).getVisibility() == View.GONE);
        // After the deletion the package is row 0, and clicking it opens its chapter list.
        grid.performItemClick(null, 0, 0);
        CourseChapterActivity chapter = next(manager);
        ListView list = (ListView) chapter.findViewById(R.id.lv_download);
        assertEquals(1, list.getAdapter().getCount());
        // tv_delete switches the chapter list into selection mode before the single chapter is
        // picked and deleted.
        click(chapter.getWindow().getDecorView(), R.id.tv_delete);
        list.performItemClick(null, 0, 0);
        click(chapter.getWindow().getDecorView(), R.id.tv_delete_select);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> stat("ch1.wat") == null && !course("ch1").exists());
    }

    @Test
    public void noPackageUnknownTypeAndNoNetwork() throws Exception {
        study("student2");
        // courseType 5 is in neither the required nor the elective list
        assertEquals(List.of("高等数学", "数据结构", "线性代数", "大学物理"), names(main));
        PageDetail detail = open(main, "大学物理");
        // A course without a mobile package shows 无课件 and only answers a tap with a toast.
        assertEquals("无课件", text(detail.getWindow().getDecorView(), R.id.tv_study));
        click(detail.getWindow().getDecorView(), R.id.tv_study);
        assertEquals("该课程尚无移动课件,敬请期待!", toast());

        // without network a pull on the list ends (the list falls back to the courses on the device)
        network(-1);
        PullToRefreshListView pull = (PullToRefreshListView) ((ViewGroup) main.findViewById(R.id.vp_study)).getChildAt(0)
                .findViewById(R.id.list);
        pull.setRefreshing();
        waitUntil(() -> !pull.isRefreshing());
        // the next start without network: offline study lists no cached course, then all kept ones
        GloableParameters.myController = null;
        login = Robolectric.buildActivity(org.teldanix.ui.activity.LoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), R.id.login_offline);
        main = next(login);
        waitUntil(() -> lists(main).size() > 0 && wrapped(lists(main).get(0)) != null);
        assertEquals("当前没有已缓存的课程", text(main.getWindow().getDecorView(), R.id.tv_title0));
        click(main.getWindow().getDecorView(), R.id.take_msg);
        assertEquals(List.of("高等数学", "数据结构", "线性代数", "大学物理"), names(main));
    }
}
