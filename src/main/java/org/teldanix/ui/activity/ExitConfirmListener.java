package org.teldanix.ui.activity;

import org.teldanix.ui.view.PromptDialog;

/**
 * Confirm button of the exit prompt; finishes the screen and drops the draft.
 */
class ExitConfirmListener implements PromptDialog.OnBtClickListner {
    final SendQuestionActivity activity;

	ExitConfirmListener(SendQuestionActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onClick() {
		this.activity.finish();
	}

}
