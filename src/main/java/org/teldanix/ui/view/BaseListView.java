/*
 * ListView that turns off the over-scroll effect on API level 9 and above when inflated from XML.
 * The code-only constructor keeps the default.
 */
package org.teldanix.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

public class BaseListView extends ListView {
    public BaseListView(Context context) {
        super(context);
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Integer.valueOf(Build.VERSION.SDK) >= 9) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }
}
