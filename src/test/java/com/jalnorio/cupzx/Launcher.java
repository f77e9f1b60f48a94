package com.jalnorio.cupzx;

import java.io.IOException;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.StubServer;

/**
 * Plain main: starts the stand-in server (on its usual port, else a free one) and runs
 * {@link LaunchScreen}, the app's start in Robolectric. It ends with System.exit because
 * Robolectric leaves a non-daemon "SDK 35 Main Thread" running.
 */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws IOException {
        StubServer server;
        try {
            // If the usual port is taken, port 0 below lets the OS pick a free one, and base()
            // reports that port.
            server = StubServer.start(StubServer.DEFAULT_PORT);
        } catch (IOException busy) {
            server = StubServer.start(0);
        }
        // LaunchScreen runs in this JVM and reads this property.
        System.setProperty("stubserver.base", server.base());
        System.out.println("stand-in server on " + server.base());
        Result r = JUnitCore.runClasses(LaunchScreen.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "started OK" : "the app did not start");
        // The exit code is 0 when every test passed, else 1.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
