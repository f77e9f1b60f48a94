package com.jalnorio.drawable;

import com.jalnorio.cupzx.R;

/**
 * Attribute arrays for the custom views, read by index: the declare-styleables in
 * res/values/attrs.xml list their attrs in index order, which aapt keeps.
 */
public final class Styleable {

	/** 0 roundColor, 1 roundProgressColor, 2 roundWidth, 3 textColor, 4 textSize, 5 max, 6 textIsDisplayable, 7 style */
	public static final int[] roundBar = R.styleable.roundBar;

	/** 0 title, 1 icon */
	public static final int[] SettingView = R.styleable.SettingView;
}
