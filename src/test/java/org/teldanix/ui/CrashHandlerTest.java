package org.teldanix.ui;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.teldanix.ui.activity.CrashHandler;

import static org.junit.Assert.assertTrue;

/** A crash while signed in: the report is written and sent, then the process would end. */
public class CrashHandlerTest extends ScreenTest {

    @Test
    public void crashReportIsWrittenAndSent() throws Exception {
        signIn(NAME, PASSWORD);
        // The thread is never started; it only names the crashing thread.
        Thread t = new Thread("worker");
        // Kept so the finally block can restore it.
        SecurityManager old = System.getSecurityManager();
        // the handler ends the process with System.exit; the host keeps running to check the report
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            CrashHandler.getInstance().uncaughtException(t, new IllegalStateException("课程包损坏"));
        } catch (SecurityException expected) {
            // the exit that ends the process on a device
        } finally {
            System.setSecurityManager(old);
        }
        File[] reports = new File(Environment.getExternalStorageDirectory(), "fzxxlog").listFiles();
        // Exactly one report, so the folder must hold none before the crash.
        assertTrue(reports != null && reports.length == 1);
        assertTrue(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8).contains("课程包损坏"));
        // The report is sent asynchronously.
        waitUntil(() -> serverData().getJSONArray("feedback") != null);
        assertTrue(serverData().getJSONArray("feedback").getJSONObject(0).getString("text").contains("课程包损坏"));
    }
}
