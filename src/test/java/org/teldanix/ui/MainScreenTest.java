/*
 * Drives the signed-in main screen under Robolectric against the test server's data. Before each
 * test, enterMain signs in through the welcome page and keeps the resulting MainFragmentActivity.
 * The tests cover the sign-in calendar and the tab pages, the forced logout when the account signs
 * in elsewhere, and the settings flow: edit contact info, send feedback, switch push off and log
 * out. Checks read both the views and serverData(), the server-side JSON that each action is
 * expected to change. The private helpers calendar, user and tab wrap the waits and lookups these
 * checks share.
 */
package org.teldanix.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.jalnorio.cupzx.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.teldanix.ui.activity.FeedActivity;
import org.teldanix.ui.activity.LoginActivity;
import org.teldanix.ui.activity.MainFragmentActivity;
import org.teldanix.ui.activity.PersonInfoActivity;
import org.teldanix.ui.activity.module.calendar.CalendarActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen after signing in: daily sign-in, the tabs, and the settings under 我的. */
public class MainScreenTest extends ScreenTest {

    /**
     * The screen reached from the welcome page, set anew before each test and used by every helper
     * below.
     */
    private MainFragmentActivity main;

    @Before
    public void enterMain() throws Exception {
        android.app.Activity welcome = signIn(NAME, PASSWORD);
        // The welcome page's enter button starts the main screen, which next(welcome) then
        // returns.
        click(welcome.getWindow().getDecorView(), R.id.bt_enter);
        main = next(welcome);
    }

    /** Today is not signed yet: the main screen opens the sign-in calendar. */
    private CalendarActivity calendar() throws Exception {
        // The main screen starts the calendar later on its own, so the shadow's queue is polled
        // with peek, which leaves the intent in place, before next takes it.
        waitUntil(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        return next(main);
    }

    /**
     * Scans the server's users array for the entry whose loginID equals NAME; when no entry
     * matches, the test fails with the name as the message rather than getting null.
     */
    private JSONObject user() throws Exception {
        for (Object u : serverData().getJSONArray("users")) {
            if (NAME.equals(((JSONObject) u).getString("loginID"))) {
                return (JSONObject) u;
            }
        }
        throw new AssertionError(NAME);
    }

    /**
     * Clicks a tab by id and runs the pending main-looper tasks so the page switch completes. It
     * returns the shared content container that now holds that tab's page, e.g. tab(R.id.tag3)
     * yields the page whose tv_title reads 消息公告.
     */
    private View tab(int tag) {
        main.findViewById(tag).performClick();
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.content);
    }

    @Test
    public void unsignedDayOpensTheCalendarAndTheTabsShowTheirPages() throws Exception {
        CalendarActivity calendar = calendar();
        // Tapping ll_qd signs today in; the label changes only after the server replies, so its
        // prefix is waited for.
        click(calendar.getWindow().getDecorView(), R.id.ll_qd);
        waitUntil(() -> text(calendar.getWindow().getDecorView(), R.id.tv1).startsWith("已签到"));
        // The date is formatted yyyy-MM-dd, the form used by the server's signDates entries for
        // this user.
        assertTrue(user().getJSONArray("signDates").contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

        ListView menu = (ListView) tab(R.id.tag1).findViewById(R.id.lv_service);
        // The service list fills asynchronously, so the count of 2 is waited for instead of
        // asserted at once.
        waitUntil(() -> menu.getAdapter().getCount() == 2);
        View messages = tab(R.id.tag3);
        assertEquals("消息公告", text(messages, R.id.tv_title));
        View my = tab(R.id.tag4);
        // After the sign-in above, the 我的 tab shows the same signed state.
        assertEquals("已签到", text(my, R.id.tv_sign));
    }

    @Test
    public void signingInOnAnotherDeviceForcesLogout() throws Exception {
        // The app is then expected to raise its own dialog, with no action from this test.
        signInElsewhere();
        // the forced logout's own dialog: a first start may also ask where to keep the courses
        java.util.concurrent.Callable<AlertDialog> forced = () -> {
            // Scans every dialog shown so far and matches on the message text. It returns null
            // until the dialog appears, so one callable serves as both the wait condition and the
            // getter.
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage()).contains("已在其它地方登录")) {
                    return (AlertDialog) d;
                }
            }
            return null;
        };
        waitUntil(() -> forced.call() != null);
        AlertDialog dialog = forced.call();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Other activities may have been started before the logout. Started intents are therefore
        // drained until one targets LoginActivity or the queue runs out, in which case i is null
        // and the assertion fails.
        Intent i;
        do {
            i = Shadows.shadowOf(main).getNextStartedActivity();
        } while (i != null && !LoginActivity.class.getName().equals(i.getComponent().getClassName()));
        assertTrue(i != null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsEditInfoRefuseBadContactSendFeedbackAndLogOut() throws Exception {
        // Waits for the calendar that an unsigned day opens, so it has been started before the
        // tabs are used.
        calendar();
        View settings = tab(R.id.tag4);
        // ll_setting opens the settings part of the 我的 page, and rl_info then starts the personal
        // info screen.
        click(settings, R.id.ll_setting);
        click(settings, R.id.rl_info);
        PersonInfoActivity info = next(main);
        // The QQ field is filled from the server after the screen opens; waiting for the stored
        // 10001 first keeps that load from overwriting the typed value.
        waitUntil(() -> "10001".equals(((EditText) info.findViewById(R.id.et_qq)).getText().toString()));
        type(info, R.id.et_qq, "20002");
        click(info.getWindow().getDecorView(), R.id.bt_save);
        waitUntil(() -> "保存成功".equals(toast()));
        // The save reaches the server's user record under the key QQ.
        assertEquals("20002", user().getString("QQ"));

        click(settings, R.id.feed);
        FeedActivity feed = next(main);
        type(feed, R.id.edit, "下载太慢");
        // abc is neither a phone number, a QQ nor an e-mail address, so the send is refused at
        // once with a toast, without a wait.
        type(feed, R.id.num, "abc");
        click(feed.getWindow().getDecorView(), R.id.ok);
        assertEquals("请你输入手机号,QQ,或者E-mail!", toast());
        type(feed, R.id.num, "13800000001");
        click(feed.getWindow().getDecorView(), R.id.ok);
        // The server's feedback array exists only after the first post, so its presence signals
        // the send finished.
        waitUntil(() -> serverData().getJSONArray("feedback") != null);
        assertEquals("下载太慢", serverData().getJSONArray("feedback").getJSONObject(0).getString("text"));

        // push switched off: a push posts no notification
        ((CheckBox) settings.findViewById(R.id.cb_push)).setChecked(false);
        // The extras go in as a JSON string, and idling the looper lets the receiver run before
        // the notifications are counted.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"msgTypeId\":\"1\",\"msgId\":\"s9\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, Shadows.shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // Logging out starts LoginActivity with the user name prefilled in usr and finishes the
        // main screen.
        click(settings, R.id.logout);
        LoginActivity again = next(main);
        assertEquals(NAME, text(again.getWindow().getDecorView(), R.id.usr));
        assertTrue(main.isFinishing());
    }
}
