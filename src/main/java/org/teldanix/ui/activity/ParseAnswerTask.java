package org.teldanix.ui.activity;

import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import org.teldanix.bean.Answer;

/**
 * Converts answer HTML off the UI thread, then posts the result back, because views may only be
 * touched on the UI thread.
 */
class ParseAnswerTask implements Runnable {
	final AnswerAdapter adapter;
	final Answer answer;
	final Html.ImageGetter imageGetter;
	final TextView descView;

	ParseAnswerTask(AnswerAdapter adapter, Answer answer,
			Html.ImageGetter imageGetter, TextView descView) {
		this.adapter = adapter;
		this.answer = answer;
		this.imageGetter = imageGetter;
		this.descView = descView;
	}

	@Override
	public void run() {
		final android.text.Spanned spanned = Html.fromHtml(answer.body,
				imageGetter, null);
		adapter.activity.runOnUiThread(new UiUpdateTask(this, spanned));
	}
}
