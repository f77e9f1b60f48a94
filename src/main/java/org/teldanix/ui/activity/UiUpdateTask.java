package org.teldanix.ui.activity;

import android.text.Spanned;

/**
 * Runs on the UI thread and writes the parsed text into the row's description view.
 */
class UiUpdateTask implements Runnable {
	final ParseAnswerTask task;
	final Spanned spanned;

	UiUpdateTask(ParseAnswerTask task, Spanned spanned) {
		this.task = task;
		this.spanned = spanned;

	}

	@Override
	public void run() {
		task.descView.setText(spanned);
	}
}
