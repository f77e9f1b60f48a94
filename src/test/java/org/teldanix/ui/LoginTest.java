/*
 * Drives the login screen through Robolectric on top of ScreenTest, which starts the app against a
 * local StubServer and leaves `login` pointing at the LoginActivity it opened. Each test types
 * into fields and clicks, then polls with waitUntil, because sign-in requests run on worker
 * threads and their results only reach the screen when the main looper is idled. Screens are
 * followed with next, which fails if nothing was started and keeps the new activity for teardown.
 * The tests share static app state, including GloableParameters, GlobalParams and GlobalURL; only
 * some of it is reset by the base class before each test.
 */
package org.teldanix.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import com.jalnorio.cupzx.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.teldanix.constant.GlobalParams;
import org.teldanix.bean.Account;
import org.teldanix.constant.GlobalURL;
import org.teldanix.db.AccountDao;
import org.teldanix.ui.activity.CeshiActivity;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.LoginActivity;
import org.teldanix.ui.activity.MainFragmentActivity;
import org.teldanix.ui.activity.OffLineActivity;
import org.teldanix.ui.activity.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Start and sign in: first login through the welcome page, the refused sign-ins, offline entry, test server. */
public class LoginTest extends ScreenTest {

    /**
     * Both check boxes are ticked before the first sign-in so that the second LoginActivity built
     * below has a remembered account to fill in and sign in with by itself.
     */
    @Test
    public void firstLoginGoesThroughWelcomeThenRememberedAutoLoginEntersMain() throws Exception {
        ((android.widget.CheckBox) login.findViewById(R.id.cb_rempwd)).setChecked(true);
        ((android.widget.CheckBox) login.findViewById(R.id.cb_autologin)).setChecked(true);
        // signIn waits until the login screen finishes and returns whatever it started; the cast
        // fails the test unless this first sign-in leads to the welcome page.
        WelcomeActivity welcome = (WelcomeActivity) signIn(NAME, PASSWORD);
        click(welcome.getWindow().getDecorView(), R.id.bt_enter);
        MainFragmentActivity main = next(welcome);
        assertEquals("学习", text(main.findViewById(R.id.tag2), R.id.text));
        // startApp clears GloableParameters before every test, so a non-null site here can only
        // come from this test's sign-in reply.
        assertNotNull("site of the login reply", GloableParameters.login.site);
        // The account is read back from the app's database, showing that the sign-in stored it
        // under the typed name.
        Account account = new AccountDao(login).queryLastUsr();
        assertEquals(NAME, account.getName());

        // the next start fills in the remembered account and signs in by itself, past the welcome page
        LoginActivity again = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The name is checked as soon as setup returns, before any looper idling, so the screen
        // fills it in while it is being created.
        assertEquals(NAME, ((android.widget.EditText) again.findViewById(R.id.usr)).getText().toString());
        login = again;
        // No button is clicked: the second screen signs in on its own on a worker thread, so the
        // test polls until it finishes itself.
        waitUntil(() -> again.isFinishing());
        assertTrue(next(again) instanceof MainFragmentActivity);
    }

    @Test
    public void wrongPasswordAndEmptyNameOrPasswordAreRefused() throws Exception {
        // Both fields are still empty, and the name is checked before the password, so the first
        // toast concerns the name; the password toast appears only once a name is typed.
        click(login.getWindow().getDecorView(), R.id.bt_login);
        assertEquals("请输入用户名", toast());
        type(login, R.id.usr, NAME);
        type(login, R.id.pwd, "");
        click(login.getWindow().getDecorView(), R.id.bt_login);
        assertEquals("请输入密码", toast());
        // A password that differs from PASSWORD passes the local checks and is refused by the
        // server, whose answer arrives asynchronously, hence the wait instead of reading the toast
        // at once.
        type(login, R.id.pwd, "654321");
        click(login.getWindow().getDecorView(), R.id.bt_login);
        waitUntil(() -> "用户名或密码错误！".equals(toast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void withoutNetworkSignInFailsAndOfflineStudyOpens() throws Exception {
        signIn(NAME, PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = Shadows.shadowOf(cm);
        // Both calls are made so that the app finds neither a network nor an active network info.
        shadow.clearAllNetworks();
        shadow.setActiveNetworkInfo(null);
        // A new login screen is built after the network change so that its checks run while
        // disconnected; only the password is typed, and the name is whatever the new screen shows
        // on start.
        login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.pwd, PASSWORD);
        click(login.getWindow().getDecorView(), R.id.bt_login);
        waitUntil(() -> "网络无法连接!".equals(toast()));
        View offline = login.findViewById(R.id.login_offline);
        assertEquals(View.VISIBLE, offline.getVisibility());
        offline.performClick();
        OffLineActivity off = next(login);
        waitUntil(() -> "离线学习".equals(text(off.getWindow().getDecorView(), R.id.tv_title)));
    }

    /** A device with two storage folders, the primary one and a card beside it. */
    @Implements(className = "android.app.ContextImpl")
    public static class TwoStorages extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File root = Environment.getExternalStorageDirectory();
            // For a storage root R the two entries are R/Android/data/com.jalnorio.cupzx/files and
            // parent(R)/sdcard1/Android/data/com.jalnorio.cupzx/files.
            return new File[] {new File(root, "Android/data/com.jalnorio.cupzx/files"),
                    new File(root.getParentFile(), "sdcard1/Android/data/com.jalnorio.cupzx/files")};
        }
    }

    @Test
    @Config(shadows = TwoStorages.class)
    public void firstStartWithTwoStorageFoldersSetsUpTheConfirmedOne() throws Exception {
        // The sdcard1 folder is created on disk so that the second folder the shadow reports has a
        // real parent.
        new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1").mkdirs();
        GlobalParams.ISCHECKINGNGINX = false;
        WelcomeActivity welcome = (WelcomeActivity) signIn(NAME, PASSWORD);
        click(welcome.getWindow().getDecorView(), R.id.bt_enter);
        next(welcome);
        // The storage question appears only after the main screen has opened and done some work
        // off the main thread, so it is polled for.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Shadows.shadowOf(ask).getMessage().toString().startsWith("系统没有读写权限"));
        // Confirming and then idling the main looper lets the screen show its progress dialog,
        // which must be showing before the wait for it to close means anything.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitUntil(() -> !loading.isShowing());
        assertEquals("设置成功!", toast());
        // Setup is judged finished by the success toast and by the config file written under the
        // primary storage root.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".JalnorioCommon/conf/nginx.conf").isFile());
    }

    @Test
    public void hiddenTestScreenSetsTheLoginServer() throws Exception {
        View tvyc = login.findViewById(R.id.tvyc);
        // Eight clicks on tvyc open the dialog whose code field and btcs button lead to
        // CeshiActivity.
        for (int i = 0; i < 8; i++) {
            tvyc.performClick();
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.et)).setText("devmode123");
        dialog.findViewById(R.id.btcs).performClick();
        CeshiActivity ceshi = next(login);
        // Both addresses point at this test's StubServer; after tv_cs the login URL in GlobalURL
        // must equal exactly what was typed, query string included, and the screen closes.
        type(ceshi, R.id.et_login, server.base() + "/ucenter/login_login.action?t=1");
        type(ceshi, R.id.et_other, server.base());
        click(ceshi.getWindow().getDecorView(), R.id.tv_cs);
        assertEquals(server.base() + "/ucenter/login_login.action?t=1", GlobalURL.LOGIN_URL);
        assertTrue(ceshi.isFinishing());
    }
}
