package org.teldanix.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import org.teldanix.play.view.CustomVideoView;

/**
 * Video view that fills the space it is given instead of keeping the video's aspect ratio.
 */
public class FullScreenVideoView extends CustomVideoView {

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
