/*
 * Starts the app from SplashActivity under Robolectric against a local HTTP server, then reports
 * on the first real screen. The Host calls must come in this order: the fixed hosts are set before
 * the splash is built, the services the splash started are run, and the site URLs are repointed
 * only after those services have set them. Only then is the next activity built. Its view tree is
 * printed through dump and drawn into a PNG.
 */
package com.jalnorio.cupzx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.teldanix.ui.activity.SplashActivity;

/**
 * "Starts the program": launches SplashActivity in Robolectric, runs what it hands to the host (the
 * started services, then the activity it starts), prints the login screen's views and saves a
 * screenshot as target/screenshots/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen {

    @Test
    public void start() throws Exception {
        // Launcher.main sets this property to the server it started; without it the default local
        // port is assumed.
        String base = System.getProperty("stubserver.base", "http://127.0.0.1:18080");
        // Set before setup() so that anything the splash requests while being created already goes
        // to base.
        Host.pointFixedHosts(base);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.runStartedServices();
        // Must follow runStartedServices, because the services write the site URLs that this call
        // then overwrites with base.
        Host.pointSite(base);
        Activity screen = Host.next(splash).get();
        // Runs the work the new screen posted, so its views are filled and laid out before they
        // are measured and drawn.
        ShadowLooper.idleMainLooper();
        View root = screen.getWindow().getDecorView();
        System.out.println("Started " + screen.getClass().getName());
        dump(root, "");
        // The bitmap takes the decor view's laid-out size under the class's screen qualifiers;
        // native graphics mode makes draw produce real pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), "login.png");
        // Creates the default target/screenshots folder when it is missing; for PNG, which is
        // lossless, the quality of 100 has no effect.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + out.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // An id created at run time has no resource entry and the lookup throws; the line
                // is then printed without a name.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        // Left and top are relative to the parent view, followed by width x height.
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
