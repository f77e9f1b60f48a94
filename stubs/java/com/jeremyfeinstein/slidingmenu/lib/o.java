/*
 * Stand-in for SlidingMenu's OnClosedListener (SlidingMenu library, not served on Maven Central;
 * the app's code names it by its shrunk name o): told when the content shows again.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public interface o {
    void onClosed();
}
