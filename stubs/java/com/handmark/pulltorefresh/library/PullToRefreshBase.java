/*
 * Stand-in for PullToRefresh's PullToRefreshBase (Android-PullToRefresh 2.1, not served on Maven
 * Central). The work is in g, the shrunk name most of the app's code uses; this adds the
 * OnRefreshListener that FriendDongtaiFragment names in full.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class PullToRefreshBase<T extends View> extends g<T> {

    public PullToRefreshBase(Context context) {
        super(context);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public final void setOnRefreshListener(final OnRefreshListener<T> listener) {
        setOnRefreshListener(new p<T>() {
            @Override
            public void onRefresh(g<T> refreshView) {
                listener.onRefresh(PullToRefreshBase.this);
            }
        });
    }
}
