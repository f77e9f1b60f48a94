/*
 * Stand-in for SlidingMenu's OnOpenedListener (SlidingMenu library, not served on Maven Central;
 * the app's code names it by its shrunk name q): told when a menu has been opened.
 */
package com.jeremyfeinstein.slidingmenu.lib;

public interface q {
    void onOpened();
}
