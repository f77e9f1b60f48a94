/*
 * Clickable text span base that draws its text dark grey, 0xff252525, without underline;
 * subclasses supply onClick.
 */
package org.teldanix.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 用于去除ClickableSpan的下划线,并设置字体颜色
 * 
 */
public abstract class NoLineClickSpan extends ClickableSpan {
	public NoLineClickSpan() {
		super();
	}

	@Override
	public void updateDrawState(TextPaint paramTextPaint) {
		paramTextPaint.setColor(0xff252525);
		paramTextPaint.setUnderlineText(false);
	}

}
