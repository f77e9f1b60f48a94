/*
 * Stand-in for PullToRefresh's PullToRefreshBase (Android-PullToRefresh 2.1, not served on Maven
 * Central): a vertical layout of a header label, the wrapped view and a footer label. A pull down
 * at the start of the wrapped view or up at its end, as the mode allows, grows the label; let go
 * past the mark, it shows the refreshing state and calls the refresh listener until
 * onRefreshComplete. No animations.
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

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The directions a pull may start a refresh in. */
    public enum Mode {
        /**
         * This stub has no manual-only mode, unlike the library's MANUAL_REFRESH_ONLY, so a
         * ptrMode flag of 4 masks to 0 and parses as DISABLED.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }

        /** The ptrMode value of a layout: a name or the flags 0 to 3. */
        static Mode parse(String value) {
            if ("both".equals(value)) {
                return BOTH;
            } else if ("pullFromEnd".equals(value) || "pullUpFromBottom".equals(value)) {
                return PULL_FROM_END;
            } else if ("disabled".equals(value)) {
                return DISABLED;
            } else if ("pullFromStart".equals(value) || "pullDownFromTop".equals(value)) {
                return PULL_FROM_START;
            }
            try {
                return values()[Integer.decode(value) & 3];
            } catch (RuntimeException e) {
                return PULL_FROM_START;
            }
        }
    }

    /** Where a pull stands. */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /** One callback for a refresh from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** One callback per end. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told each time a pull changes its state. */
    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    /** pull distance past which letting go refreshes */
    private final int mark;
    private final int touchSlop;
    private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnPullEventListener<T> onPullEventListener;
    private CharSequence lastUpdatedLabel;
    private float downX, downY;
    private boolean dragging;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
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
                setMode(Mode.parse(attrs.getAttributeValue(i)));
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

    public final void setMode(Mode mode) {
        this.mode = mode;
        currentMode = mode.permitsPullFromStart() || !mode.permitsPullFromEnd() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
    }

    /** The end that the next setRefreshing refreshes from. */
    public final void setCurrentMode(Mode currentMode) {
        this.currentMode = currentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return proxy;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Shows the refreshing state and calls the refresh listener, as a pull let go would. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored in this stub. The library uses it to decide whether to scroll the
        // header into view before calling the listener. Here the listener is called at once,
        // inside setState.
        if (!isRefreshing()) {
            setState(State.REFRESHING);
        }
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    private void setState(State newState) {
        state = newState;
        boolean fromEnd = currentMode == Mode.PULL_FROM_END;
        TextView shown = fromEnd ? footer : header;
        (fromEnd ? header : footer).setVisibility(GONE);
        if (newState == State.RESET) {
            shown.setVisibility(GONE);
        } else {
            CharSequence text = newState == State.REFRESHING ? (fromEnd ? "正在加载..." : "正在刷新...")
                    : newState == State.RELEASE_TO_REFRESH ? (fromEnd ? "松开加载更多" : "松开刷新")
                    : (fromEnd ? "上拉加载更多" : "下拉刷新");
            shown.setText(lastUpdatedLabel == null ? text : text + "\n" + lastUpdatedLabel);
            shown.setVisibility(VISIBLE);
            if (newState == State.REFRESHING) {
                setLabelHeight(shown, mark);
            }
        }
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, newState, currentMode);
        }
        if (newState == State.REFRESHING) {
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
                currentMode = Mode.PULL_FROM_START;
                dragging = true;
            } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                currentMode = Mode.PULL_FROM_END;
                dragging = true;
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || isRefreshing()) {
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
        if (mode == Mode.DISABLED || isRefreshing()) {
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
                boolean fromEnd = currentMode == Mode.PULL_FROM_END;
                int distance = (fromEnd ? dy < 0 : dy > 0) ? (int) (Math.abs(dy) / 2) : 0;
                State next = distance >= mark ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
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
                setState(state == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                return true;
            }
            return false;
        default:
            return dragging;
        }
    }

    /** The labels of the loading indicator. */
    public final class LoadingLayoutProxy {

        /**
         * The library's proxy also sets the pull, release and refreshing labels and the loading
         * drawable. This stub keeps only the last-updated label and appends it as a second line
         * under the state text.
         */
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
        }
    }
}
