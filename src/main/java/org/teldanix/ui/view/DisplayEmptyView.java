/*
 * Inflates an icon and a description from include_empty_content into itself and exposes setters
 * for both. set changes the text and the image together.
 */
package org.teldanix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

/**
 * 在ListView添加空列表时出现的提示视图
 */
public class DisplayEmptyView extends RelativeLayout {

    private TextView tv_desc;
    private ImageView iv_icon;

    public DisplayEmptyView(Context context) {
        super(context);
        initView(context);
    }

    public DisplayEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化布局
     *
     * @param context
     */
    private void initView(Context context) {
        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById calls below search them.
        View.inflate(context, R.layout.include_empty_content, this);
        tv_desc = (TextView) this.findViewById(R.id.tv_desc);
        iv_icon = (ImageView) this.findViewById(R.id.iv_icon);
    }

    /**
     * @param text
     * @param resId 图片资源id
     */
    public void set(String text, int resId) {
        this.setText(text);
        this.setImageResource(resId);
    }

    /**
     * @param resId 图片资源id
     */
    public void setImageResource(int resId) {
        // resId must refer to a drawable resource.
        iv_icon.setImageResource(resId);
    }

    /**
     * @param text
     */
    public void setText(String text) {
        tv_desc.setText(text);
    }
}
