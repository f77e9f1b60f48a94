package org.teldanix.play;

import android.os.Looper;
import android.os.Message;

/**
 * need2Record chooses message 7, which opens the record, or 13, which loads without opening. Any
 * failure sends 8 carrying the exception text.
 */
class RefreshRecordThread extends Thread {
	final DetailBaseActivity	activity;
	final String				str;
	final boolean				need2Record;

	RefreshRecordThread(DetailBaseActivity activity, String str, boolean need2Record) {
		this.activity = activity;
		this.str = str;
		this.need2Record = need2Record;
	}

	@Override
	public void run() {
		try {
			activity.getRecord(str);
			if (need2Record) {
				if (activity.handler != null) {
					activity.handler.sendEmptyMessage(7);
				} else {
					// With no handler yet, a Looper is prepared so that a DetailHandler can be
					// built on this thread. Looper.loop is never called, so messages posted to
					// that handler are not handled.
					Looper.prepare();
					activity.handler = new DetailHandler(activity);
					activity.handler.sendEmptyMessage(7);
				}
			} else {
				if (activity.handler != null) {
					activity.handler.sendEmptyMessage(13);
				} else {
					Looper.prepare();
					activity.handler = new DetailHandler(activity);
					activity.handler.sendEmptyMessage(13);
				}
			}
		} catch (Exception e) {
			if (activity.handler != null) {
				Message msg = activity.handler.obtainMessage(8, e.toString());
				activity.handler.sendMessage(msg);
			} else {
				Looper.prepare();
				activity.handler = new DetailHandler(activity);
				Message msg = activity.handler.obtainMessage(8, e.toString());
				activity.handler.sendMessage(msg);
			}
		}

	}
}
