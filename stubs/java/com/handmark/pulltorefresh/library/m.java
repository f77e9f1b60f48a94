/*
 * Stand-in for PullToRefresh's Mode (Android-PullToRefresh 2.1, not served on Maven Central; the
 * app's code names it by its shrunk name m): the directions a pull may start a refresh in.
 */
package com.handmark.pulltorefresh.library;

public enum m {
    DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

    /** The shrunk name the app uses for a pull-down (from the start) refresh. */
    public static final m f = PULL_FROM_START;

    boolean permitsPullFromStart() {
        return this == PULL_FROM_START || this == BOTH;
    }

    boolean permitsPullFromEnd() {
        return this == PULL_FROM_END || this == BOTH;
    }

    /** The ptrMode value of a layout: a name or the flags 0 to 3. */
    static m parse(String value) {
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
