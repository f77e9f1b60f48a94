package org.teldanix.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.Host;
import com.jalnorio.cupzx.R;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.ChildTordbUtil;
import org.teldanix.db.CourseDao;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.LoginActivity;
import org.teldanix.ui.activity.PageDetail;
import org.teldanix.ui.activity.SplashActivity;
import org.teldanix.utils.MD5;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Base of the screen tests: a fresh stand-in server, the app started the way a user starts it
 * (SplashActivity, the services it starts, the login screen it opens) and small helpers that do
 * what a user does and wait for what the app fetches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected static final String NAME = "student1", PASSWORD = "123456";
    protected StubServer server;
    protected LoginActivity login;
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        // a crash on a worker thread fails the test instead of ending the JVM
        Thread.setDefaultUncaughtExceptionHandler(null);
        GloableParameters.setAllNull();
        GloableParameters.isQd = false;
        GlobalUserInfo.logout();
        GlobalURL.current = 1;
        server = StubServer.start(0);
        Host.pointFixedHosts(server.base());
        SplashActivity splash = keep(Robolectric.buildActivity(SplashActivity.class).setup()).get();
        Host.runStartedServices();
        Host.pointSite(server.base());
        login = next(splash);
    }

    @After
    public void stopApp() {
        Collections.reverse(shown);
        for (ActivityController<?> c : shown) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        server.stop();
    }

    private <T extends Activity> ActivityController<T> keep(ActivityController<T> c) {
        shown.add(c);
        return c;
    }

    /** Closes a shown screen as Android does once it has finished: paused, stopped and destroyed. */
    protected void close(Activity screen) {
        for (ActivityController<?> c : new ArrayList<>(shown)) {
            if (c.get() == screen) {
                shown.remove(c);
                c.pause().stop().destroy();
            }
        }
    }

    /** For the course screens: fresh course databases and local server, storage chosen, on Wi-Fi. */
    protected void chooseStorageOnWifi() throws Exception {
        for (Class<?> c : new Class<?>[] {CourseDao.class, ChildTordbUtil.class}) {
            Field f = c.getDeclaredField("db");
            f.setAccessible(true);
            f.set(null, null);
        }
        GloableParameters.myController = null;
        GlobalParams.ISCHECKINGNGINX = false;
        WebServerManager.stopServer();
        String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        ShadowStatFs.registerStats(ext, 100000, 90000, 90000);
        // the course folder chosen in the settings
        login.getSharedPreferences("Settings", 0).edit().putString("path", ext).commit();
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The course names that the course-list pages of a main (or offline) screen show. */
    protected static List<String> names(Activity screen) {
        List<String> all = new ArrayList<>();
        for (ListView l : lists(screen)) {
            for (int i = 0; wrapped(l) != null && i < wrapped(l).getCount(); i++) {
                all.add(text(wrapped(l).getView(i, null, l), R.id.tv_name));
            }
        }
        return all;
    }

    /** The app's adapter of a pull-to-refresh list (under the list's header). */
    protected static ListAdapter wrapped(ListView l) {
        ListAdapter a = l.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The course lists on the pages of the 学习 tab. */
    protected static List<ListView> lists(Activity screen) {
        List<ListView> out = new ArrayList<>();
        ViewGroup pager = (ViewGroup) screen.findViewById(R.id.vp_study);
        for (int i = 0; i < pager.getChildCount(); i++) {
            out.add(((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.list)).getRefreshableView());
        }
        return out;
    }

    /** Taps the course row (the pull-to-refresh header takes list position 0) and waits until its page is ready. */
    protected PageDetail open(Activity screen, String course) throws Exception {
        for (ListView l : lists(screen)) {
            for (int i = 0; wrapped(l) != null && i < wrapped(l).getCount(); i++) {
                if (course.equals(text(wrapped(l).getView(i, null, l), R.id.tv_name))) {
                    l.performItemClick(null, i + 1, i);
                    PageDetail detail = next(screen);
                    waitUntil(() -> detail.findViewById(R.id.bar).getVisibility() == View.GONE);
                    return detail;
                }
            }
        }
        throw new AssertionError(course);
    }

    /** The active network: a ConnectivityManager type, or none for a negative type. */
    protected static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The activity {@code from} started, shown; fails if it started none. */
    protected <T extends Activity> T next(Activity from) throws Exception {
        ActivityController<T> c = Host.next(from);
        assertNotNull(from.getClass().getSimpleName() + " started no activity", c);
        return keep(c).get();
    }

    /** Idles the main looper until cond holds (the app's requests run on worker threads). */
    protected static void waitUntil(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(cond.call())) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", cond.call());
    }

    /**
     * Waits, without running the main looper, until a worker has queued message {@code what} on
     * the handler: what the screen shows then is what it showed before the result was handled.
     */
    protected static void awaitQueued(android.os.Handler handler, int what) throws InterruptedException {
        for (int i = 0; i < 250 && !handler.hasMessages(what); i++) {
            Thread.sleep(20);
        }
        assertTrue("message " + what + " never queued", handler.hasMessages(what));
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The same user signs in on another device, which ends the session of this one. */
    protected void signInElsewhere() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/ucenter/login_login.action").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("loginID=" + NAME + "&password=" + MD5.getMd5String(PASSWORD)).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /** Signs in on the login screen and waits until it opens the next screen. */
    protected Activity signIn(String name, String password) throws Exception {
        type(login, R.id.usr, name);
        type(login, R.id.pwd, password);
        click(login.getWindow().getDecorView(), R.id.bt_login);
        waitUntil(() -> login.isFinishing());
        return next(login);
    }

    /** The stand-in server's state (what the app posted). */
    protected JSONObject serverData() throws Exception {
        Field f = StubServer.class.getDeclaredField("data");
        f.setAccessible(true);
        return (JSONObject) f.get(server);
    }
}
