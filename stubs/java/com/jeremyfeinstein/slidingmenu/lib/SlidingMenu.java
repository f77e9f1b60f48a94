/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, not served on Maven
 * Central): the content lies over a menu on the left (mode LEFT). Showing the menu moves the
 * content aside, leaving behindOffset of it in view; a touch on that part brings it back. A swipe
 * to the right opens the menu (anywhere in TOUCHMODE_FULLSCREEN, from the edge in
 * TOUCHMODE_MARGIN). No animations.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Told when the content shows again. */
    public interface OnClosedListener {
        void onClosed();
    }

    /** Told when a menu has been opened. */
    public interface OnOpenedListener {
        void onOpened();
    }

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout menu;
    private final FrameLayout content;
    private final int touchSlop;
    private final int margin;
    private int mode = LEFT;
    private int touchMode = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    /** drawn beside a secondary menu on the right, which mode LEFT has none of */
    private Drawable secondaryShadow;
    private boolean shown;
    private OnClosedListener onClosedListener;
    private OnOpenedListener onOpenedListener;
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
        content = frame(context, VISIBLE);
        placeMenu();
    }

    private FrameLayout frame(Context context, int visibility) {
        FrameLayout f = new FrameLayout(context);
        f.setVisibility(visibility);
        addView(f, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return f;
    }

    /** The menu spans the width less behindOffset, on the left. */
    private void placeMenu() {
        LayoutParams lp = (LayoutParams) menu.getLayoutParams();
        lp.rightMargin = behindOffset;
        menu.setLayoutParams(lp);
        applyShift();
    }

    private void applyShift() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        content.setTranslationX(shown ? width - behindOffset : 0);
        invalidate();
    }

    private void fill(FrameLayout frame, int layoutResId) {
        frame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, frame, true);
    }

    public void setContent(int layoutResId) {
        fill(content, layoutResId);
    }

    public void setMenu(int layoutResId) {
        fill(menu, layoutResId);
    }

    /** LEFT: the menu lies on the left. */
    public void setMode(int mode) {
        // Any value is kept, but only LEFT lays out a menu or lets a swipe open it. The library
        // also serves RIGHT and LEFT_RIGHT, and throws on other values.
        this.mode = mode;
    }

    /** TOUCHMODE_MARGIN or TOUCHMODE_FULLSCREEN: where a swipe may open the menu */
    public void setTouchModeAbove(int touchMode) {
        this.touchMode = touchMode;
    }

    /** How much of the content stays in view while the menu shows. */
    public void setBehindOffset(int pixels) {
        behindOffset = pixels;
        placeMenu();
    }

    public void setShadowWidth(int pixels) {
        shadowWidth = pixels;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadow = getResources().getDrawable(resId);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    private void show(boolean menuShown) {
        boolean was = shown;
        shown = menuShown;
        menu.setVisibility(menuShown ? VISIBLE : INVISIBLE);
        applyShift();
        if (was && !menuShown && onClosedListener != null) {
            onClosedListener.onClosed();
        } else if (!was && menuShown && onOpenedListener != null) {
            onOpenedListener.onOpened();
        }
    }

    /** showContent by the shrunk name that the app's code calls. */
    public void c() {
        show(false);
    }

    public void toggle() {
        show(!shown);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyShift();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shown && shadow != null && shadowWidth > 0) {
            int x = (int) (content.getLeft() + content.getTranslationX()) - shadowWidth;
            shadow.setBounds(x, 0, x + shadowWidth, getHeight());
            shadow.draw(canvas);
        }
    }

    private boolean onContent(float x) {
        float left = content.getLeft() + content.getTranslationX();
        return x >= left && x < left + content.getWidth();
    }

    /** A move to the right past the slop, where the touch mode lets a swipe start. */
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        boolean fromEdge = downX < margin;
        if (mode == LEFT && dx > 0 && (touchMode == TOUCHMODE_FULLSCREEN || fromEdge)
                && dx > touchSlop && dx > 2 * Math.abs(ev.getY() - downY)) {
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
            // while the menu shows, a touch on the content closes it
            return shown && onContent(downX);
        case MotionEvent.ACTION_MOVE:
            return !shown && (dragging || startDrag(ev));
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
            if (!shown && !dragging) {
                startDrag(ev);
            }
            return true;
        // A drag that passed the slop always opens the menu here, without following the finger.
        // The library moves the content with the drag and settles open or closed by distance and
        // speed.
        case MotionEvent.ACTION_UP:
            if (shown) {
                show(false);
            } else if (dragging) {
                show(true);
            }
            dragging = false;
            return true;
        default:
            dragging = false;
            return true;
        }
    }
}
