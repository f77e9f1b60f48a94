/*
 * Covers the 消息 tab: the bulletin and dynamic-message lists, which read records on the test server
 * and mark them read, the no-network case, and push messages. Pushes are broadcast to the app the
 * way the push library delivers them. Most tests enter the main screen through the welcome page.
 * For pushes that arrive while signed out, the test follows the notification's content intent
 * through SplashActivity and sign-in to the message it opens. The helpers keep the list handling
 * uniform: list unwraps a pull-to-refresh view, rows and tap allow for header rows, bulletin looks
 * records up on the server, and push broadcasts and returns the notification shadow used for
 * counting.
 */
package org.teldanix.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnorio.cupzx.R;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.MainFragmentActivity;
import org.teldanix.ui.activity.MessageActivity;
import org.teldanix.ui.activity.MessageOldActivity;
import org.teldanix.ui.activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** 消息: bulletins read and marked read, dynamic messages cleared, a push posted, counted and opened. */
public class MessagesTest extends ScreenTest {

    /**
     * Title of bulletin b1 as the detail screens show it.
     */
    private static final String B1 = "2025年春季学期开课通知";

    private MainFragmentActivity enterMain() throws Exception {
        Activity welcome = signIn(NAME, PASSWORD);
        // The click goes straight to the welcome view, and next returns the main screen it
        // started.
        welcome.findViewById(R.id.bt_enter).performClick();
        return next(welcome);
    }

    private static View tab(MainFragmentActivity main, int tag) {
        main.findViewById(tag).performClick();
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.content);
    }

    private static ListView list(View root, int id) {
        // The pull-to-refresh widget wraps the real ListView; adapters, header counts and item
        // clicks all belong to that inner list.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** Rows of a pull list below its header; -1 before the list has an adapter. */
    private static int rows(ListView lv) {
        // For example, an adapter holding 3 entries under 1 header view gives 2 rows.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    private static void tap(ListView lv, int row) {
        // Row 0 is the first data row, so the header count is added: with one header, row 0 is
        // adapter position 1. The same value is passed as position and id, and the row view is
        // built from the adapter so the listener gets a real view.
        int position = row + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        ShadowLooper.idleMainLooper();
    }

    private JSONObject bulletin(String id) throws Exception {
        // Linear scan of the server's bulletins by bulletinID; an unknown id fails the test with
        // that id as the message.
        for (Object b : serverData().getJSONArray("bulletins")) {
            if (id.equals(((JSONObject) b).getString("bulletinID"))) {
                return (JSONObject) b;
            }
        }
        throw new AssertionError(id);
    }

    /** Hands a push message to the app, as the push service does; returns the posted notifications. */
    private static ShadowNotificationManager push(String extras) {
        Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        i.putExtra(JPushInterface.EXTRA_TITLE, "新消息");
        i.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        // The extras JSON chooses the message kind through msgTypeId. The application's own
        // manager is shadowed, so its count includes notifications from earlier pushes in the same
        // test.
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void unreadBulletinOpensMarkedReadAndDynamicMessagesAreDeleted() throws Exception {
        MainFragmentActivity main = enterMain();
        View msgs = tab(main, R.id.tag3);
        // The unread count on the notice entry comes from the server and starts at 1 for this
        // user.
        waitUntil(() -> "1".equals(text(msgs, R.id.tv_notice_num)));
        click(msgs, R.id.rl_notice);
        ListView bulletins = list(msgs, R.id.lv_notice);
        waitUntil(() -> rows(bulletins) == 2);
        // Opening the unread bulletin hides the count at once, before the detail screen loads; the
        // server then records NAME in b1's readBy.
        tap(bulletins, 0);
        assertEquals(View.GONE, msgs.findViewById(R.id.tv_notice_num).getVisibility());
        MessageActivity detail = next(main);
        waitUntil(() -> B1.equals(text(detail.getWindow().getDecorView(), R.id.title)));
        waitUntil(() -> bulletin("b1").getJSONArray("readBy").contains(NAME));

        click(msgs, R.id.back);
        click(msgs, R.id.rl_dynamic);
        ListView dynamics = list(msgs, R.id.pulllv_dynamic);
        waitUntil(() -> rows(dynamics) == 1);
        // The delete button asks for confirmation, and tv_bt2 of the latest dialog confirms it.
        // The server's list then empties and the page shows its empty view.
        click(msgs, R.id.ib_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bt2).performClick();
        waitUntil(() -> serverData().getJSONArray("dynamicMessages").isEmpty());
        assertEquals(0, rows(dynamics));
        assertEquals(View.VISIBLE, msgs.findViewById(R.id.include_empty).getVisibility());
    }

    @Test
    public void aDynamicMessageOpensItsPostAndIsMarkedRead() throws Exception {
        MainFragmentActivity main = enterMain();
        View msgs = tab(main, R.id.tag3);
        click(msgs, R.id.rl_dynamic);
        ListView dynamics = list(msgs, R.id.pulllv_dynamic);
        waitUntil(() -> rows(dynamics) == 1);
        tap(dynamics, 0);
        // The tap starts the post's screen with the message's dynamicId, d2 here, and marks the
        // message read, which removes it on the server.
        assertEquals("d2", Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("dynamicId"));
        waitUntil(() -> serverData().getJSONArray("dynamicMessages").isEmpty());
        assertEquals(0, rows(dynamics));
    }

    @Test
    public void withoutNetworkTheListStopsLoadingAndSaysSo() throws Exception {
        MainFragmentActivity main = enterMain();
        ShadowConnectivityManager net = Shadows.shadowOf(
                (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Removing every network and the active info makes the app see no connection before the
        // tab loads.
        net.clearAllNetworks();
        net.setActiveNetworkInfo(null);
        View msgs = tab(main, R.id.tag3);
        click(msgs, R.id.rl_sys);
        // The system-message list refuses to load: a toast appears, the progress bar is hidden and
        // the empty view is shown.
        assertEquals("网络连接异常!", toast());
        assertEquals(View.GONE, msgs.findViewById(R.id.bar).getVisibility());
        assertEquals(View.VISIBLE, msgs.findViewById(R.id.include_empty).getVisibility());
    }

    @Test
    public void pushIsPostedCountedAndItsTapOpensTheMessageThroughSplash() throws Exception {
        // a returning user, signed out, no notification shown, nothing unread but what is pushed
        login.getSharedPreferences("usrinfo", 0).edit().putBoolean("isFirst", false).commit();
        GloableParameters.setNotiNull();
        bulletin("b3").getJSONArray("readBy").add(NAME);
        serverData().getJSONArray("dynamicMessages").clear();
        // A bulletin push (msgTypeId 0) while signed out posts one notification whose intent
        // targets SplashActivity.
        ShadowNotificationManager posted = push("{\"msgTypeId\":\"0\",\"msgPush\":\"b1\"}");
        assertEquals(1, posted.size());
        Intent tap = Shadows.shadowOf(posted.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // Splash built with that intent leads to the login screen, which replaces the base's
        // login. Signing in then returns MessageOldActivity showing the pushed bulletin, and
        // reading it marks b1 read.
        login = next(Robolectric.buildActivity(SplashActivity.class, tap).setup().get());
        MessageOldActivity old = (MessageOldActivity) signIn(NAME, PASSWORD);
        waitUntil(() -> B1.equals(text(old.getWindow().getDecorView(), R.id.title)));
        waitUntil(() -> bulletin("b1").getJSONArray("readBy").contains(NAME));

        // signed in, nothing else unread: only the next push lights the 消息 tab
        click(old.getWindow().getDecorView(), R.id.back);
        // Leaving the bulletin opens the main screen, where the news dot on the 消息 tab starts
        // hidden.
        MainFragmentActivity main = next(old);
        View dot = main.findViewById(R.id.tag3).findViewById(R.id.textNewsNum);
        assertEquals(View.GONE, dot.getVisibility());
        // A system push (msgTypeId 1) adds a second notification and shows the dot.
        posted = push("{\"msgTypeId\":\"1\",\"msgId\":\"s9\"}");
        assertEquals(2, posted.size());
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The notification is looked up by the hash code of its msgId. Its intent reaches the
        // running screen through onNewIntent, which is protected and so is called by reflection,
        // and it opens the 系统消息 page.
        tap = Shadows.shadowOf(posted.getNotification("s9".hashCode()).contentIntent).getSavedIntent();
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, tap));
        ShadowLooper.idleMainLooper();
        assertEquals("系统消息", text(main.findViewById(R.id.content), R.id.tv_title));
    }

    @Test
    public void pushesOfTwoKindsOpenTheMessageTab() throws Exception {
        GloableParameters.setNotiNull();
        MainFragmentActivity main = enterMain();
        push("{\"msgTypeId\":\"0\",\"msgPush\":\"b1\"}");
        Intent tap = null;
        // Of all posted notifications, the one whose intent has the title messageList is kept; if
        // several match, the last one wins, and if none match, tap stays null.
        for (Notification n : push("{\"msgTypeId\":\"2\",\"msgPush\":\"l9\"}").getAllNotifications()) {
            Intent i = Shadows.shadowOf(n.contentIntent).getSavedIntent();
            tap = "messageList".equals(i.getStringExtra("title")) ? i : tap;
        }
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, tap));
        ShadowLooper.idleMainLooper();
        // The message tab's page, recognised by its rl_sys entry, is now in the content area.
        assertNotNull(main.findViewById(R.id.content).findViewById(R.id.rl_sys));
    }

    @Test
    public void bulletinPushesOpenTheNoticeListWhoseRowsOpenTheirText() throws Exception {
        login.getSharedPreferences("usrinfo", 0).edit().putBoolean("isFirst", false).commit();
        GloableParameters.setNotiNull();
        push("{\"msgTypeId\":\"0\",\"msgPush\":\"b1\"}");
        ShadowNotificationManager posted = push("{\"msgTypeId\":\"0\",\"msgPush\":\"b2\"}");
        // Two bulletin pushes leave one notification, not two, and its intent leads to the notice
        // list after sign-in.
        assertEquals(1, posted.size());
        Intent tap = Shadows.shadowOf(posted.getAllNotifications().get(0).contentIntent).getSavedIntent();
        login = next(Robolectric.buildActivity(SplashActivity.class, tap).setup().get());
        // After Splash and sign-in, the main screen opens on the notice list holding both
        // bulletins.
        MainFragmentActivity main = (MainFragmentActivity) signIn(NAME, PASSWORD);
        ListView notices = list(main.findViewById(R.id.content), R.id.lv_notice);
        waitUntil(() -> rows(notices) == 2);
        // Row 1 is the second bulletin, and its text opens in MessageOldActivity.
        tap(notices, 1);
        MessageOldActivity old = next(main);
        assertEquals("期末考试安排", text(old.getWindow().getDecorView(), R.id.title));

        // an attachment link asks where to save it; the folder chosen in the browser takes it
        android.webkit.WebView page = old.findViewById(R.id.wb_article);
        // The link, a file on the test server, is handed straight to the page's WebViewClient, and
        // the app answers with a dialog.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.base() + "/files/lecture1.txt");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bt1).performClick(); // 修改路径
        org.teldanix.ui.activity.FileBrowser folder = next(old);
        click(folder.getWindow().getDecorView(), R.id.okBtn);
        // The browser's result reaches the bulletin screen with request code 10 and no data. The
        // file is then expected in the folder stored under path in the down preferences once the
        // download finishes.
        Shadows.shadowOf(old).receiveResult(Shadows.shadowOf(old).getNextStartedActivityForResult().intent, 10, null);
        java.io.File saved = new java.io.File(old.getSharedPreferences("down", 0).getString("path", ""), "lecture1.txt");
        waitUntil(saved::isFile);
    }
}
