package org.teldanix.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView with clickable spans that keeps the x of the last touch in longX (its click listener
 * uses it to tell a tap on the names from a tap on the text). With setReply(true) a touch that
 * hits no span is left to the parent row.
 */
public class PopTextView extends TextView {

    public float longX;
    private boolean reply;

    public PopTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    private boolean hitsSpan(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null || !(getText() instanceof Spanned)) {
            return false;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        return ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class).length > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        longX = event.getX();
        if (reply && event.getAction() == MotionEvent.ACTION_DOWN && !hitsSpan(event)) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
