/*
 * Exercises the course players end to end. A course is opened from the 学习 tab, and 开始学习 on its
 * detail page starts the player for that course's type. Each player loads its media from the local
 * nginx at WebServerManager's port. Most tests check URIs, lists, slides or captions, leave with
 * the back key and wait until the course's .stu.me record contains completed. Others follow that
 * record through the outline and the server sync, including a failing sync, and cover download
 * waits, mobile data, ratings and the debug torrent screen. The field main is shared by the
 * helpers and cleared only where a test signs in again.
 */
package org.teldanix.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVideoView;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.ui.activity.PageDetail;
import org.teldanix.ui.activity.PageRecordNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Playing (学习): from a course's detail page the study button opens the course's player, which
 * loads its list, slides and captions from the local server and writes the study time on leaving;
 * the outline shows it, the record sync takes it to the server and a failed sync is uploaded.
 */
public class PlayersTest extends ScreenTest {

    /**
     * The screen after sign-in. It is null at the start of each test, which detail uses to sign in
     * only once.
     */
    private Activity main;

    @Before
    public void onWifiWithStorageChosen() throws Exception {
        // chooseStorageOnWifi comes from ScreenTest. The static toast field of WtToast is then set
        // to null by reflection, so it holds nothing from a previous test.
        chooseStorageOnWifi();
        java.lang.reflect.Field toast = org.teldanix.utils.WtToast.class.getDeclaredField("toast");
        toast.setAccessible(true);
        toast.set(null, null);
    }

    /** Signs in (past the first-login welcome page) and waits until the 学习 tab lists the course. */
    private void signInTo(String course) throws Exception {
        main = signIn(NAME, PASSWORD);
        // A first login shows the welcome page with bt_enter; otherwise signIn already returned
        // the main screen.
        if (main.findViewById(R.id.bt_enter) != null) {
            click(main.getWindow().getDecorView(), R.id.bt_enter);
            main = next(main);
        }
        // The wait also needs the nginx port, since the players build their media URLs from it.
        waitUntil(() -> WebServerManager.getNginxPort() > 0 && names(main).contains(course));
    }

    /** Opens the course from the 学习 tab (signing in first) and waits until its page is ready. */
    private PageDetail detail(String course) throws Exception {
        if (main == null) {
            signInTo(course);
        }
        return open(main, course);
    }

    /** Taps 开始学习 (after what the main screen opened on its own) and returns the player it opens. */
    private <T extends Activity> T study(PageDetail detail) throws Exception {
        tapStudy(detail);
        waitUntil(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        return next(detail);
    }

    private static void tapStudy(PageDetail detail) {
        // Drains every activity started before the tap, so the next one started after the click is
        // the player.
        while (Shadows.shadowOf(detail).getNextStartedActivity() != null) {
            // not the player
        }
        click(detail.getWindow().getDecorView(), R.id.tv_study);
    }

    private static void back(Activity player) {
        // The back key goes straight to onKeyDown rather than through onBackPressed.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** What the media player reports once the video is ready (Robolectric decodes nothing). */
    private static void prepared(VideoView v) {
        // The listener is called with a null MediaPlayer.
        Shadows.shadowOf(v).getOnPreparedListener().onPrepared(null);
    }

    /** While it plays the pause control shows 暂停; one tap pauses (播放), the next resumes (暂停). */
    private static boolean tapsPauseThenResume(Activity player, VideoView video) {
        View pause = player.findViewById(R.id.pause_btn);
        boolean ok = true;
        // Makes three checks around two taps. Check 0 expects START with the pause_button picture,
        // check 1 expects PAUSE with play_button, and check 2 expects START again. The button's
        // state is read from the drawable resource its background was created from, and any failed
        // check makes the result false.
        for (int tap = 0; tap < 3; tap++) {
            int state = tap == 1 ? ShadowVideoView.PAUSE : ShadowVideoView.START;
            ok &= Shadows.shadowOf(video).getCurrentVideoState() == state
                    && Shadows.shadowOf(pause.getBackground()).getCreatedFromResId()
                            == (state == ShadowVideoView.START ? R.drawable.pause_button : R.drawable.play_button);
            if (tap < 2)
                pause.performClick();
        }
        return ok;
    }

    /** Rows of a player's list: groups and their children. */
    private static int count(ExpandableListView l) {
        // Counts groups plus all their children, e.g. 1 group holding 1 child gives 2.
        int n = l.getExpandableListAdapter().getGroupCount();
        for (int g = 0; g < l.getExpandableListAdapter().getGroupCount(); g++) {
            n += l.getExpandableListAdapter().getChildrenCount(g);
        }
        return n;
    }

    private static String me(String course) throws Exception {
        // The record path for the current user and site code under SPATH. The result is empty
        // while the file does not exist, so waits on contains() keep polling.
        File f = new File(GlobalURL.SPATH + "/html/jalnorioData/wats/Save/" + GlobalUserInfo.USERID + "/"
                + GlobalUserInfo.USERSITECODE + "/" + course + ".stu.me");
        return f.isFile() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    @Test
    public void pptCourseShowsSlidesThumbnailsAndCaptionsAndKeepsTheStudyTime() throws Exception {
        PageDetail detail = detail("高等数学");
        org.teldanix.play.PPTActivity2 ppt = study(detail);
        // Chapter ch1 of course c101 is served by the local nginx.
        String root = "http://127.0.0.1:" + WebServerManager.getNginxPort() + "/WHATYP2PDATA/wats/c101/ch1/";
        VideoView video = (VideoView) ppt.findViewById(R.id.ppt_video);
        assertEquals(root + "video.mp4", Shadows.shadowOf(video).getVideoURIString());
        ExpandableListView slides = (ExpandableListView) ppt.findViewById(R.id.list);
        ListView thumbs = (ListView) ppt.findViewById(R.id.pic_list);
        waitUntil(() -> slides.getExpandableListAdapter() != null && thumbs.getAdapter() != null);
        assertEquals(3, slides.getExpandableListAdapter().getGroupCount());
        assertEquals("数列的极限", text(slides.getExpandableListAdapter().getGroupView(1, false, null, slides), R.id.index_title));
        assertEquals(3, thumbs.getAdapter().getCount());
        // Slide thumbnails are written to .wt/pics in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".wt/pics/2.jpg").isFile());

        prepared(video);
        // Seeking to 35000 ms brings the caption for that time, the second slide's title. The
        // record later holds "value":"35", matching that seek in seconds.
        video.seekTo(35000);
        waitUntil(() -> "数列的极限".equals(text(ppt.getWindow().getDecorView(), R.id.tv_srt)));
        Thread.sleep(1000);
        back(ppt);
        assertTrue(ppt.isFinishing());
        waitUntil(() -> me("c101").contains("completed"));
        assertTrue(me("c101").contains("\"value\":\"35\""));
    }

    @Test
    public void videoWtxScreenAndWebCoursesOpenTheirPlayersAndKeepTheStudyTime() throws Exception {
        PageDetail detail = detail("大学英语");
        // Four courses are opened in turn under this root, each in its own folder and player.
        String root = "http://127.0.0.1:" + WebServerManager.getNginxPort() + "/WHATYP2PDATA/wats/";
        org.teldanix.play.PageBigVideo big = study(detail);
        VideoView video = (VideoView) big.findViewById(R.id.video);
        assertEquals(root + "c102/ch1/video.mp4", Shadows.shadowOf(video).getVideoURIString());
        prepared(video);
        back(big);
        waitUntil(() -> me("c102").contains("completed"));
        // Returning to the course list lets detail() open the next course on the same main screen.
        detail.onBackPressed();

        org.teldanix.play.WtxActivity wtx = study(detail("数据结构"));
        assertEquals(root + "c103/ch1/video.mp4", Shadows.shadowOf((VideoView) wtx.findViewById(R.id.video)).getVideoURIString());
        ExpandableListView list = (ExpandableListView) wtx.findViewById(R.id.list);
        // the wtx is copied for the decoder, its list loads and playback starts by itself
        waitUntil(() -> list.getExpandableListAdapter() != null
                && Shadows.shadowOf((VideoView) wtx.findViewById(R.id.video)).getCurrentVideoState() == ShadowVideoView.START);
        assertEquals(2, count(list));
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".wt/record_file/video.wtx").isFile());
        // a swipe to the next entry reaches the last one (链表 at 60 s)
        wtx.TouchUpListener(1);
        // The swipe moves playback to 60000 ms.
        waitUntil(() -> ((VideoView) wtx.findViewById(R.id.video)).getCurrentPosition() == 60000);
        assertTrue(tapsPauseThenResume(wtx, (VideoView) wtx.findViewById(R.id.video)));
        back(wtx);
        waitUntil(() -> me("c103").contains("completed"));

        org.teldanix.play.ScreenActivity screen = study(detail("会计学原理"));
        VideoView teacher = (VideoView) screen.findViewById(R.id.video);
        VideoView desk = (VideoView) screen.findViewById(R.id.fl_down_video);
        // The screen recording plays in the lower view by path, and each of the two video views
        // needs its own prepared call.
        assertEquals(root + "c104/ch1/screen.mp4", Shadows.shadowOf(desk).getVideoPath());
        prepared(teacher);
        prepared(desk);
        ExpandableListView chapters = (ExpandableListView) screen.findViewById(R.id.list);
        waitUntil(() -> chapters.getExpandableListAdapter() != null);
        assertEquals(2, count(chapters));
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.pause_btn)); // only its picture tells the state
        assertTrue(tapsPauseThenResume(screen, desk));
        // leaving for another app and coming back
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(screen, "onPause");
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(screen, "onResume");
        Thread.sleep(1000);
        back(screen);
        waitUntil(() -> me("c104").contains("completed"));

        org.teldanix.play.NewWebActivity web = study(detail("网页设计"));
        android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The web player loads the course folder itself into its single WebView.
        assertEquals(root + "c105/", Shadows.shadowOf(page).getLastLoadedUrl());
        Thread.sleep(1000);
        back(web);
        waitUntil(() -> me("c105").contains("completed"));
    }

    @Test
    public void theOutlineShowsTheStudyTimeTheSyncKeepsItAndAFailedSyncIsReported() throws Exception {
        PageDetail detail = detail("高等数学");
        Activity ppt = study(detail);
        prepared((VideoView) ppt.findViewById(R.id.ppt_video));
        // One second of playback, which the outline below shows as 00:00:01.
        Thread.sleep(1000);
        back(ppt);
        waitUntil(() -> me("c101").contains("completed"));
        ListView menus = (ListView) detail.findViewById(R.id.lv_menus);
        waitUntil(() -> menus.getAdapter() != null && menus.getAdapter().getCount() > 0);
        // Menu entry 0 opens the outline; the item click passes no view.
        menus.performItemClick(null, 0, 0);
        waitUntil(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        PageRecordNew outline = next(detail);
        ListView tree = (ListView) outline.findViewById(R.id.listview);
        View first = tree.getAdapter().getView(0, null, tree);
        assertEquals("已完成", text(first, R.id.status));
        assertEquals("已学习：00:00:01", text(first, R.id.time));
        // The first chapter is complete with its study time, and the second was never opened.
        assertEquals("未开始", text(tree.getAdapter().getView(1, null, tree), R.id.status));

        // title_bar_more_app starts the sync; afterwards the server holds completed in entry 4 of
        // the first item's core data.
        click(outline.getWindow().getDecorView(), R.id.title_bar_more_app);
        waitUntil(() -> "同步学习记录完成!".equals(toast()));
        JSONObject kept = serverData().getJSONObject("records").getJSONObject(NAME).getJSONObject("c101");
        assertEquals("completed", kept.getJSONArray("items").getJSONObject(0).getJSONObject("RTData")
                .getJSONArray("core").getJSONObject(4).getString("value"));

        // the site out of reach: the record file goes to the feedback upload instead
        GlobalURL.COMMIT_RECORD_URL = "http://127.0.0.1:1/mobile/mobileStudy_xlSyncStudyRecord.action?";
        click(outline.getWindow().getDecorView(), R.id.title_bar_more_app);
        waitUntil(() -> "同步记录错误，请稍后重试".equals(toast()));
        waitUntil(() -> serverData().getJSONArray("feedback") != null
                && serverData().getJSONArray("feedback").toString().contains("Android同步学习记录错误"));
        // Exactly one record file reached the feedback upload, and no loading dialog is left
        // showing.
        assertEquals(1, serverData().getJSONArray("feedbackFiles").size());
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no loading dialog over the outline", shown == null || !shown.isShowing());

        // the next sign-in lists the course with the kept progress (once the app's 2 s GET cache
        // no longer holds the list it fetched before the sync)
        Thread.sleep(2000);
        // Clearing main makes signInTo run again, starting from a new LoginActivity that replaces
        // the base's login.
        main = null;
        login = org.robolectric.Robolectric.buildActivity(org.teldanix.ui.activity.LoginActivity.class).setup().get();
        signInTo("高等数学");
        ListView required = lists(main).get(0);
        // The first course list's first row shows the kept progress as 50%.
        assertEquals("已学习 50%", text(wrapped(required).getView(0, null, required), R.id.tv_percent));
    }

    @Test
    public void aPackageAwaitsItsFilesAndMobileDataClosesThePlayer() throws Exception {
        PageDetail detail = detail("大学英语");
        // tvdown starts the download. Once video.mp4 exists, it is read into memory and deleted to
        // leave the package incomplete.
        click(detail.getWindow().getDecorView(), R.id.tvdown);
        File folder = new File(GlobalURL.SPATH + "/html/jalnorioData/wats/c102/ch1");
        waitUntil(() -> new File(folder, "video.mp4").isFile());
        byte[] video = java.nio.file.Files.readAllBytes(new File(folder, "video.mp4").toPath());
        new File(folder, "video.mp4").delete();
        tapStudy(detail);
        // the probe retries every 500 ms until the key file is there, then opens the player
        for (int i = 0; i < 4; i++) {
            Thread.sleep(300);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // About 1.2 s of real time and 2 s of looper time pass without any player being started.
        assertEquals(null, Shadows.shadowOf(detail).peekNextStartedActivity());
        java.nio.file.Files.write(new File(folder, "video.mp4").toPath(), video);
        // Writing the file back lets the probe succeed; the wait idles the looper itself, since
        // the probe runs on it.
        waitUntil(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            return Shadows.shadowOf(detail).peekNextStartedActivity() != null;
        });
        assertTrue(next(detail) instanceof org.teldanix.play.PageBigVideo);
        detail.onBackPressed();

        // a folder with coursetype.xml but no Data/jalnorioPresentation.xml falls back to the old layout
        PageDetail dataStructures = detail("数据结构");
        click(dataStructures.getWindow().getDecorView(), R.id.tvdown);
        // The download counts as finished at a percentDone of 1, after which coursetype.xml is
        // written as WTX.
        waitUntil(() -> WebServerManager.gettorstat("c103.wat") != null
                && ((com.jalnorio.TorStat) WebServerManager.gettorstat("c103.wat")).percentDone >= 1f);
        java.nio.file.Files.write(new File(GlobalURL.SPATH + "/html/jalnorioData/wats/c103/coursetype.xml").toPath(),
                "<coursetype><type>WTX</type></coursetype>".getBytes("UTF-8"));
        Activity wtx = study(dataStructures);
        assertTrue(wtx instanceof org.teldanix.play.WtxActivity);
        // Switching to mobile data and broadcasting the change makes the app refuse to download
        // off wifi and close the player.
        network(ConnectivityManager.TYPE_MOBILE);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> "非wifi网络不允许下载,可在设置中开启!".equals(toast()));
        waitUntil(wtx::isFinishing);
    }

    @Test
    public void aCourseIsRatedOnceAndARatingOpensItsReply() throws Exception {
        detail("高等数学");
        // After the course is opened, ScoreActivity is built directly instead of through the
        // detail page.
        Activity score = org.robolectric.Robolectric.buildActivity(org.teldanix.ui.activity.ScoreActivity.class).setup().get();
        View v = score.getWindow().getDecorView();
        ListView list = (ListView) v.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("讲解清楚，例题丰富。", text(list.getAdapter().getView(0, null, list), R.id.content));
        // The bottom button is tapped and tv_bt2 of the dialog that follows is clicked before the
        // stars and the comment are set.
        click(v, R.id.bottom);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_bt2).performClick();
        ((android.widget.RatingBar) v.findViewById(R.id.score_layout).findViewById(R.id.ratingBar1)).setRating(5);
        type(score, R.id.edit, "例题很有帮助");
        click(v, R.id.bt_submit);
        waitUntil(() -> "提交评价成功".equals(toast()));
        // The new rating shows as a second row, and the bottom button is no longer visible. The
        // server stores the rating as entry 1 of c101's list with 5 stars.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(v.findViewById(R.id.bottom).getVisibility() != View.VISIBLE);
        JSONObject mine = serverData().getJSONObject("evaluations").getJSONObject("c101").getJSONArray("list").getJSONObject(1);
        assertEquals("例题很有帮助", mine.getString("comment"));
        assertEquals(5, mine.getIntValue("star"));

        // Tapping the existing rating opens a reply dialog that shows that rating's text.
        list.getAdapter().getView(0, null, list).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.Dialog reply = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(reply.isShowing());
        assertEquals("讲解清楚，例题丰富。", text(reply.findViewById(R.id.edit).getRootView(), R.id.content));
    }

    @Test
    public void theDebugTorrentScreenDoesWhatItsButtonsSay() throws Exception {
        signInTo("高等数学");
        Activity menu = org.robolectric.Robolectric.buildActivity(org.teldanix.ui.activity.TestActivity.class).setup().get();
        ListView rows = (ListView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        // Row 1 of the TestActivity list starts the torrent screen.
        rows.performItemClick(null, 1, 1);
        Activity t = next(menu);
        // the test course's address, pointed at this machine
        java.lang.reflect.Field c = t.getClass().getDeclaredField("c");
        c.setAccessible(true);
        ((org.teldanix.utils.Course) c.get(t)).url = server.base() + "/courses/tyxl0509.wat";
        ViewGroup buttons = (ViewGroup) ((ViewGroup) t.findViewById(android.R.id.content)).getChildAt(0);
        // Buttons by index: 0 adds the torrent, 2 brings its activity to 0, 3 removes it so
        // gettorstat returns null, and 5 finishes the screen.
        buttons.getChildAt(0).performClick();
        assertNotNull(WebServerManager.gettorstat("tyxl0509.wat"));
        buttons.getChildAt(2).performClick();
        assertEquals(0, ((com.jalnorio.TorStat) WebServerManager.gettorstat("tyxl0509.wat")).activity);
        buttons.getChildAt(3).performClick();
        assertEquals(null, WebServerManager.gettorstat("tyxl0509.wat"));
        buttons.getChildAt(5).performClick();
        assertTrue(t.isFinishing());
    }
}
