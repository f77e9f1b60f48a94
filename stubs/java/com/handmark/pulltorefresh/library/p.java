/*
 * Stand-in for PullToRefresh's OnRefreshListener (Android-PullToRefresh 2.1; shrunk name p):
 * one callback for a refresh from either end.
 */
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface p<V extends View> {
    void onRefresh(g<V> refreshView);
}
