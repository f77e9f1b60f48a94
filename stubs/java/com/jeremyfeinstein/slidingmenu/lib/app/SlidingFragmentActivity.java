/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (SlidingMenu library, not served on Maven
 * Central): a support-v4 FragmentActivity whose window holds a SlidingMenu; setContentView fills
 * its content and setBehindContentView its menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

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
    private void attach() {
        if (!attached) {
            attached = true;
            super.setContentView(getSlidingMenu());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(layoutResID);
        attach();
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
        attach();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getSlidingMenu().setContent(view, params);
        attach();
    }

    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(layoutResID);
    }

    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }

    public void showMenu() {
        getSlidingMenu().showMenu();
    }

    public void showSecondaryMenu() {
        getSlidingMenu().showSecondaryMenu();
    }
}
