/*
 * Wraps activity launches so callers can pass an intent and an extras bundle, and start the
 * activity with or without asking for a result.
 */
package org.teldanix.ui.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseActivity extends Activity {

    /**
     * Copies the intent so putExtras doesn't change the caller's intent, and a null intent becomes
     * an empty one. force_update chooses startActivityForResult with requestCode.
     */
    private void jumpActivity(Intent intent, Bundle bundle, int requestCode, boolean force_update) {
        Intent it = intent == null ? new Intent() : new Intent(intent);
        if (null != bundle) {
            it.putExtras(bundle);
        }
        if (force_update) {
            startActivityForResult(it, requestCode);
        } else {
            startActivity(it);
        }
    }

    public void jumpActivity(Intent intent) {
        jumpActivity(intent, null, 0, false);
    }

    public void jumpActivity(Intent intent, Bundle bundle, int requestCode) {
        jumpActivity(intent, bundle, requestCode, true);
    }
}
