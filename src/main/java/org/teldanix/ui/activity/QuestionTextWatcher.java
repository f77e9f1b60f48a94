package org.teldanix.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

class QuestionTextWatcher implements TextWatcher {
    final SendQuestionActivity activity;

	QuestionTextWatcher(SendQuestionActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Once it falls below zero it is never recomputed; the counter text in afterTextChanged
		// still updates.
		if (this.activity.Rest_Len >= 0) {
			this.activity.Rest_Len = 30
					- this.activity.et_question.getText().toString().length();
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		int count = this.activity.et_question.getText().toString().length();
		this.activity.tv_count.setText(count + "/30");
		// Grey below 30 characters; red at 30 or more.
		if (count < 30) {
			this.activity.tv_count.setTextColor(0xffafafaf);
		} else {
			this.activity.tv_count.setTextColor(0xffd80001);
		}

	}
}
