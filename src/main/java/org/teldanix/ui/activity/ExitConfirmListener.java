package org.teldanix.ui.activity;

import org.teldanix.ui.view.BaseDialog;

/**
 * Confirm button of the exit prompt; finishes the screen and drops the draft.
 */
class ExitConfirmListener implements BaseDialog.OnBtClickListner {
    final SendQuestionActivity activity;

	ExitConfirmListener(SendQuestionActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onClick() {
		this.activity.finish();
	}

}
