package org.teldanix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar with the percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {

    private final Paint reached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        reached.setColor(0xFF3A7BD5);
        reached.setStrokeWidth(3 * density);
        unreached.setColor(0xFFCCCCCC);
        unreached.setStrokeWidth(2 * density);
        text.setColor(0xFF3A7BD5);
        text.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            postInvalidate();
        }
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (text.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String label = (int) (progress * 100L / max) + "%";
        float labelWidth = text.measureText(label);
        float gap = labelWidth / 4;
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - labelWidth - 2 * gap;
        float cy = getHeight() / 2f;
        float end = left + width * progress / max;
        if (end > left) {
            canvas.drawLine(left, cy, end, cy, reached);
        }
        canvas.drawText(label, end + gap, cy - (text.descent() + text.ascent()) / 2, text);
        float restStart = end + labelWidth + 2 * gap;
        if (restStart < getWidth() - getPaddingRight()) {
            canvas.drawLine(restStart, cy, getWidth() - getPaddingRight(), cy, unreached);
        }
    }
}
