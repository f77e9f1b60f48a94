/*
 * ListView whose XML-inflation constructor turns off the over-scroll effect on API level 9 and
 * above.
 */
package org.teldanix.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

public class BaseAbsListView extends ListView {
    public BaseAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Integer.valueOf(Build.VERSION.SDK) >= 9) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }
}
