/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, not served on Maven
 * Central): the content lies over a menu (left, or right in mode RIGHT) and, in mode LEFT_RIGHT, a
 * secondary menu on the right. Showing a menu moves the content aside, leaving behindOffset of it
 * in view; a touch on that part, or showContent, brings it back. A sideways swipe opens the menu
 * on that side (anywhere in TOUCHMODE_FULLSCREEN, from the edge in TOUCHMODE_MARGIN). No
 * animations.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;
    private final FrameLayout content;
    private final int touchSlop;
    private final int margin;
    private int mode = LEFT;
    private int touchMode = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private Drawable secondaryShadow;
    /** the menu in view, or null while the content is */
    private FrameLayout shown;
    private o onClosedListener;
    private q onOpenedListener;
    private float downX, downY;
    private boolean dragging;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        behindOffset = (int) (60 * density);
        shadowWidth = (int) (10 * density);
        margin = (int) (48 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menu = frame(context, INVISIBLE);
        secondaryMenu = frame(context, INVISIBLE);
        content = frame(context, VISIBLE);
        placeMenus();
    }

    private FrameLayout frame(Context context, int visibility) {
        FrameLayout f = new FrameLayout(context);
        f.setVisibility(visibility);
        addView(f, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return f;
    }

    /** Each menu spans the width less behindOffset, on its side. */
    private void placeMenus() {
        place(menu, mode == RIGHT);
        place(secondaryMenu, true);
        applyShift();
    }

    private void place(FrameLayout frame, boolean right) {
        LayoutParams lp = (LayoutParams) frame.getLayoutParams();
        lp.leftMargin = right ? behindOffset : 0;
        lp.rightMargin = right ? 0 : behindOffset;
        frame.setLayoutParams(lp);
    }

    private boolean onRight(FrameLayout which) {
        return which == secondaryMenu || mode == RIGHT;
    }

    private void applyShift() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int shift = shown == null ? 0 : width - behindOffset;
        content.setTranslationX(shown != null && onRight(shown) ? -shift : shift);
        invalidate();
    }

    private static void fill(FrameLayout frame, View view, ViewGroup.LayoutParams params) {
        frame.removeAllViews();
        if (params == null) {
            frame.addView(view);
        } else {
            frame.addView(view, params);
        }
    }

    private void fill(FrameLayout frame, int layoutResId) {
        frame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, frame, true);
    }

    public void setContent(int layoutResId) {
        fill(content, layoutResId);
    }

    public void setContent(View view) {
        fill(content, view, null);
    }

    public void setContent(View view, ViewGroup.LayoutParams params) {
        fill(content, view, params);
    }

    public void setMenu(int layoutResId) {
        fill(menu, layoutResId);
    }

    public void setMenu(View view) {
        fill(menu, view, null);
    }

    public void setSecondaryMenu(int layoutResId) {
        fill(secondaryMenu, layoutResId);
    }

    public void setSecondaryMenu(View view) {
        fill(secondaryMenu, view, null);
    }

    /** LEFT, RIGHT or LEFT_RIGHT */
    public void setMode(int mode) {
        this.mode = mode;
        placeMenus();
    }

    /** TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE: where a swipe may open a menu */
    public void setTouchModeAbove(int touchMode) {
        this.touchMode = touchMode;
    }

    /** How much of the content stays in view while a menu shows. */
    public void setBehindOffset(int pixels) {
        behindOffset = pixels;
        placeMenus();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowWidth(int pixels) {
        shadowWidth = pixels;
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        setShadowWidth(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setOnClosedListener(o listener) {
        onClosedListener = listener;
    }

    public void setOnOpenedListener(q listener) {
        onOpenedListener = listener;
    }

    private void show(FrameLayout which) {
        FrameLayout was = shown;
        shown = which;
        menu.setVisibility(which == menu ? VISIBLE : INVISIBLE);
        secondaryMenu.setVisibility(which == secondaryMenu ? VISIBLE : INVISIBLE);
        applyShift();
        if (was != null && which == null && onClosedListener != null) {
            onClosedListener.onClosed();
        } else if (was == null && which != null && onOpenedListener != null) {
            onOpenedListener.onOpened();
        }
    }

    public void showMenu() {
        show(menu);
    }

    /** Only in LEFT_RIGHT mode; the other modes have no secondary menu. */
    public void showSecondaryMenu() {
        if (mode == LEFT_RIGHT) {
            show(secondaryMenu);
        }
    }

    public void showContent() {
        show(null);
    }

    /** The shrunk name of showContent that the app's code calls. */
    public void c() {
        showContent();
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return shown != null;
    }

    public boolean isSecondaryMenuShowing() {
        return shown == secondaryMenu;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyShift();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Drawable d = shown == null ? null : shown == secondaryMenu ? secondaryShadow : shadow;
        if (d != null && shadowWidth > 0) {
            int left = (int) (content.getLeft() + content.getTranslationX());
            int x = onRight(shown) ? left + content.getWidth() : left - shadowWidth;
            d.setBounds(x, 0, x + shadowWidth, getHeight());
            d.draw(canvas);
        }
    }

    private boolean onContent(float x) {
        float left = content.getLeft() + content.getTranslationX();
        return x >= left && x < left + content.getWidth();
    }

    /** A sideways move past the slop toward a menu, where the touch mode lets a swipe start. */
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        boolean fromEdge = downX < margin || downX > getWidth() - margin;
        boolean toMenu = dx > 0 ? mode != RIGHT : mode != LEFT;
        if (toMenu && touchMode != TOUCHMODE_NONE && (touchMode == TOUCHMODE_FULLSCREEN || fromEdge)
                && Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            // while a menu shows, a touch on the content closes it
            return shown != null && onContent(downX);
        case MotionEvent.ACTION_MOVE:
            return shown == null && (dragging || startDrag(ev));
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (shown == null && !dragging) {
                startDrag(ev);
            }
            return true;
        case MotionEvent.ACTION_UP:
            float dx = ev.getX() - downX;
            if (shown != null) {
                showContent();
            } else if (dragging && dx > 0 && mode != RIGHT) {
                showMenu();
            } else if (dragging && dx < 0) {
                if (mode == RIGHT) {
                    showMenu();
                } else {
                    showSecondaryMenu();
                }
            }
            dragging = false;
            return true;
        default:
            dragging = false;
            return true;
        }
    }
}
