package org.teldanix.ui.activity;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.jalnorio.cupzx.R;

/**
 * Inline HTML images in answers are replaced by one fixed icon; the source string is ignored.
 */
class AnswerImageGetter implements Html.ImageGetter {
	final AnswerAdapter adapter;

	AnswerImageGetter(AnswerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public Drawable getDrawable(String arg0) {
		Drawable drawable = adapter.activity.getResources().getDrawable(
				R.drawable.img_ico);
		// Html needs bounds set, or the drawable renders with zero size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
				.getIntrinsicHeight());
		return drawable;
	}
}
