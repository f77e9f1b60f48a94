package org.teldanix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView told how many emoticon images (70 px high) its text holds, so it is never measured
 * shorter than one of them.
 */
public class MeasureTextView extends TextView {

    private static final int EMOTICON_SIZE = 70;
    private int bqCount;

    public MeasureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBqCount(int count) {
        bqCount = count;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int min = EMOTICON_SIZE + getPaddingTop() + getPaddingBottom();
        if (bqCount > 0 && getMeasuredHeight() < min
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), min);
        }
    }
}
