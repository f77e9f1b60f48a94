/*
 * A settings row that inflates my_settingview into itself and exposes its title text and icon
 * through setters. Only the two-argument constructor applies XML attributes, reading the title at
 * index 0 and the icon at index 1 of Styleable.SettingView.
 */
package org.teldanix.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.drawable.Styleable;
import com.jalnorio.cupzx.R;

public class SettingView extends RelativeLayout {

	private ImageView iv_icon;

	private TextView tv_title;

	private String title;

	private String desc_on;

	private String desc_off;

	private Drawable drawable;

	private int resource;

	public SettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				Styleable.SettingView);
		drawable = typedArray.getDrawable(1);
		title = typedArray.getString(0);

		setTitle(title);
		setImageIcon(drawable);
	}

	public SettingView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Must run before either setter, since both use the views looked up here.
	 */
	public void initView(Context context) {
		View.inflate(context, R.layout.my_settingview, this);
		tv_title = (TextView) findViewById(R.id.title);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
	}

	public void setImageIcon(Drawable drawable) {
		iv_icon.setImageDrawable(drawable);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}
}
