/*
 * Stand-in for PullToRefresh's base view (Android-PullToRefresh 2.1, not served on Maven Central;
 * the app's code names it by its shrunk name g, PullToRefreshBase below it): a vertical layout of
 * a header label, the wrapped view and a footer label. A pull down at the start of the wrapped view
 * or up at its end, as the mode allows, grows the label; let go past the mark, it shows the
 * refreshing state and calls the refresh listener until onRefreshComplete. No animations.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class g<T extends View> extends LinearLayout {

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    /** pull distance past which letting go refreshes */
    private final int mark;
    private final int touchSlop;
    private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();
    private m mode = m.PULL_FROM_START;
    private m currentMode = m.PULL_FROM_START;
    private u state = u.RESET;
    private p<T> onRefreshListener;
    private q<T> onRefreshListener2;
    private o<T> onPullEventListener;
    private CharSequence lastUpdatedLabel;
    private float downX, downY;
    private boolean dragging;

    public g(Context context) {
        this(context, null);
    }

    public g(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mark = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = label(context);
        footer = label(context);
        T view = createRefreshableView(context, attrs);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mark));
        super.addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mark));
        refreshableView = view;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("ptrMode".equals(attrs.getAttributeName(i))) {
                setMode(m.parse(attrs.getAttributeValue(i)));
            }
        }
    }

    private static TextView label(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setTextColor(Color.DKGRAY);
        t.setVisibility(GONE);
        return t;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Children from a layout go into the wrapped view when it holds children (a ScrollView). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final void setMode(m mode) {
        this.mode = mode;
        currentMode = mode.permitsPullFromStart() || !mode.permitsPullFromEnd() ? m.PULL_FROM_START : m.PULL_FROM_END;
    }

    /** The end that the next setRefreshing refreshes from. */
    public final void setCurrentMode(m currentMode) {
        this.currentMode = currentMode;
    }

    public final void setOnRefreshListener(p<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(q<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final void setOnPullEventListener(o<T> listener) {
        onPullEventListener = listener;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return proxy;
    }

    public final boolean isRefreshing() {
        return state == u.REFRESHING;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Shows the refreshing state and calls the refresh listener, as a pull let go would. */
    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            setState(u.REFRESHING);
        }
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(u.RESET);
        }
    }

    private void setState(u newState) {
        state = newState;
        boolean fromEnd = currentMode == m.PULL_FROM_END;
        TextView shown = fromEnd ? footer : header;
        (fromEnd ? header : footer).setVisibility(GONE);
        if (newState == u.RESET) {
            shown.setVisibility(GONE);
        } else {
            CharSequence text = newState == u.REFRESHING ? (fromEnd ? "正在加载..." : "正在刷新...")
                    : newState == u.RELEASE_TO_REFRESH ? (fromEnd ? "松开加载更多" : "松开刷新")
                    : (fromEnd ? "上拉加载更多" : "下拉刷新");
            shown.setText(lastUpdatedLabel == null ? text : text + "\n" + lastUpdatedLabel);
            shown.setVisibility(VISIBLE);
            if (newState == u.REFRESHING) {
                setLabelHeight(shown, mark);
            }
        }
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, newState, currentMode);
        }
        if (newState == u.REFRESHING) {
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            } else if (onRefreshListener2 != null) {
                if (fromEnd) {
                    onRefreshListener2.onPullUpToRefresh(this);
                } else {
                    onRefreshListener2.onPullDownToRefresh(this);
                }
            }
        }
    }

    private static void setLabelHeight(TextView label, int height) {
        ViewGroup.LayoutParams lp = label.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            label.setLayoutParams(lp);
        }
    }

    /** Starts a drag when the move is a vertical pull that the mode allows at this end. */
    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
            if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                currentMode = m.PULL_FROM_START;
                dragging = true;
            } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                currentMode = m.PULL_FROM_END;
                dragging = true;
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == m.DISABLED || isRefreshing()) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && !dragging) {
            startDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == m.DISABLED || isRefreshing()) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // reached when no child took the touch
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (dragging || startDrag(ev)) {
                float dy = ev.getY() - downY;
                boolean fromEnd = currentMode == m.PULL_FROM_END;
                int distance = (fromEnd ? dy < 0 : dy > 0) ? (int) (Math.abs(dy) / 2) : 0;
                u next = distance >= mark ? u.RELEASE_TO_REFRESH : u.PULL_TO_REFRESH;
                if (next != state) {
                    setState(next);
                }
                setLabelHeight(fromEnd ? footer : header, distance);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                setState(state == u.RELEASE_TO_REFRESH ? u.REFRESHING : u.RESET);
                return true;
            }
            return false;
        default:
            return dragging;
        }
    }

    /** The labels of the loading indicator. */
    public final class LoadingLayoutProxy {

        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
        }
    }
}
