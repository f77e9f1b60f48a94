/*
 * Stand-in for PullToRefresh's State (Android-PullToRefresh 2.1; the app's code names it by its
 * shrunk name u): where a pull stands.
 */
package com.handmark.pulltorefresh.library;

public enum u {
    RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
}
