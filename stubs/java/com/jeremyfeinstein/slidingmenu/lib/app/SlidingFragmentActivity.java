/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (SlidingMenu library, not served on Maven
 * Central): a support-v4 FragmentActivity whose window holds a SlidingMenu; setContentView fills
 * its content and setBehindContentView its menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private boolean attached;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    /** The window takes the SlidingMenu at the first setContentView, after any window feature. */
    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(layoutResID);
        if (!attached) {
            attached = true;
            super.setContentView(getSlidingMenu());
        }
    }

    public void setBehindContentView(int layoutResID) {
        // Optional here; the library throws in onPostCreate if never called.
        getSlidingMenu().setMenu(layoutResID);
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }
}
