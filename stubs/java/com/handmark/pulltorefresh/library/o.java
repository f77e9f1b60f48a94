/*
 * Stand-in for PullToRefresh's OnPullEventListener (Android-PullToRefresh 2.1; shrunk name o):
 * told each time a pull changes its state.
 */
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface o<V extends View> {
    void onPullEvent(g<V> refreshView, u state, m direction);
}
