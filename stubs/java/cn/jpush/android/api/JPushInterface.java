/*
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api, the JPush push service's client, not
 * served on Maven Central). There is no push service here: it records what the app asks (debug
 * mode, init, the alias) and answers setAlias with success on the main thread. A push message
 * reaches the app only when a test or a try sends a broadcast with ACTION_MESSAGE_RECEIVED and the
 * EXTRA_ keys below to the app's receiver.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    /** what the app asked: read by tests */
    public static volatile boolean debugMode;
    public static volatile Context initContext;
    public static volatile String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initContext = context.getApplicationContext();
    }

    /**
     * Always answers code 0 without any server, unlike JPush, which can report error codes.
     */
    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, newAlias, null);
                }
            });
        }
    }
}
