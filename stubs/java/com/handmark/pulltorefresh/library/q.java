/*
 * Stand-in for PullToRefresh's OnRefreshListener2 (Android-PullToRefresh 2.1; shrunk name q):
 * one callback per end.
 */
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface q<V extends View> {
    void onPullDownToRefresh(g<V> refreshView);

    void onPullUpToRefresh(g<V> refreshView);
}
