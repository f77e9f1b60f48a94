/*
 * Hides the on-screen keyboard for whichever view of the given activity holds focus, asking the
 * application-wide input method service.
 */
package org.teldanix.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import org.teldanix.constant.GlobalParams;

public class KeyBoardUtils {
	/**
	 * 隐藏软键盘
	 * 
	 * @param act
	 */
	public static void hideInput(Activity act) {
		try {
			InputMethodManager imm = (InputMethodManager) GlobalParams.application
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any exception here is silently ignored, including when no view has focus and
			// getCurrentFocus returns null.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(act.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}

	}
}
