/*
 * Same as NoLineClickSpan but drawn in blue, 0xff2f5da9: an abstract clickable span without
 * underline, subclasses supply onClick.
 */
package org.teldanix.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 用于去除ClickableSpan的下划线,并设置字体颜色
 * 
 */
public abstract class NoLineClickSpanBlue extends ClickableSpan {
	public NoLineClickSpanBlue() {
		super();
	}

	@Override
	public void updateDrawState(TextPaint paramTextPaint) {
		paramTextPaint.setColor(0xff2f5da9);
		paramTextPaint.setUnderlineText(false);
	}

}
