package com.jalnorio.cupzx;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.teldanix.application.CrashApplication;
import org.teldanix.constant.GlobalURL;

/**
 * The host's part under Robolectric: makes the JVM answer as Android does where the app relies on
 * it (image streams, namespace-aware SAX), points the app's fixed hosts at the stand-in server, runs the
 * services the app started and builds the activity an activity started.
 */
public final class Host {
    private Host() {}

    static {
        // Android has no content handlers: URLConnection.getContent() of an image is its stream
        // (WebImageSmall reads it so); the JVM would decode it into an AWT image source instead
        try {
            // The factory can be set only once per JVM, and a second call throws an Error, which
            // is caught below.
            URLConnection.setContentHandlerFactory(mime -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this JVM
        }
        // Only lookups through SAXParserFactory.newInstance() made after Host is loaded see this
        // property, so Host has to load before the app parses anything.
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSax.class.getName());
    }

    /** SAX as on Android, whose parsers report namespaces (localName) unless told otherwise. */
    public static class AndroidSax extends SAXParserFactory {
        /**
         * newDefaultInstance ignores the system property set above; newInstance here would build
         * another AndroidSax.
         */
        private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

        @Override
        public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
            // Calling setNamespaceAware on this factory only sets its own flag, never jdk's, so
            // every parser it builds is namespace-aware.
            jdk.setNamespaceAware(true);
            return jdk.newSAXParser();
        }

        @Override
        public void setFeature(String name, boolean value) throws ParserConfigurationException,
                SAXNotRecognizedException, SAXNotSupportedException {
            // Features go to the JDK factory, because that is the one that builds the parser.
            jdk.setFeature(name, value);
        }

        @Override
        public boolean getFeature(String name) throws ParserConfigurationException,
                SAXNotRecognizedException, SAXNotSupportedException {
            return jdk.getFeature(name);
        }
    }

    /** Hosts the code fixes in public static fields (config, feedback upload, log upload). */
    public static void pointFixedHosts(String base) {
        GlobalURL.SITE_CONFIG_URL = base + "/cms/res_base/config_example/privacy/config/portalConfig.xml";
        GlobalURL.DETAIL_CONFIG_URL = base + "/cms/res_base/config_example/privacy/config/portal/appConfiguration.xml";
        GlobalURL.IDEA_FEED_UPLOAD_URL = base + "/mobile/mobileSuggestion_uploadFile.action";
        CrashApplication.LOGURL = base + "/2.was";
    }

    /** The site URLs that InitService took from the manifest, moved to the server's real port. */
    public static void pointSite(String base) {
        // All three fields get the same base.
        GlobalURL.SITE_URL = GlobalURL.SITE_LOCAL_URL = GlobalURL.SITE_LOGIN_URL = base;
        GlobalURL.LOGIN_URL = base + "/ucenter/login_login.action";
        GlobalURL.DOWNURL = base + "/center/mobile/mobileAppVersion.action";
        GlobalURL.setUrl();
    }

    /** Runs every service the app has started since the last call (create + onStartCommand). */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Intent i;
        // getNextStartedService removes the intent it returns. A service started inside another's
        // onStartCommand is therefore picked up by this same loop, which ends when the queue is
        // empty.
        while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The intent needs an explicit component; an implicit one would throw
            // NullPointerException here.
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            // Flags 0 and start id 1, as for a first start.
            Robolectric.buildService(c, i).create().startCommand(0, 1);
        }
    }

    /** Builds and shows the activity that {@code from} started last; null if it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from) throws ClassNotFoundException {
        // This consumes the intent, so a second call sees the next started activity.
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        if (i == null) {
            return null;
        }
        Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(c, i).setup();
    }
}
