package org.teldanix.ui.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Horizontal progress dialog for downloads; setMax/setProgress may be called from the download
 * thread.
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
}
