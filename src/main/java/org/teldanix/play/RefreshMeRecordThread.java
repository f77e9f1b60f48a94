package org.teldanix.play;

import android.os.Looper;
import android.os.Message;

/**
 * Sends 7 with arg1 = 1, which the handler forwards to PageDetail. A failure clears needSync and
 * sends 9.
 */
class RefreshMeRecordThread extends Thread {
	final DetailBaseActivity	activity;

	RefreshMeRecordThread(DetailBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.getMeRecord();
			if (activity.handler != null) {
				Message message = Message.obtain();
				message.what = 7;
				message.arg1 = 1;
				activity.handler.sendMessage(message);
			} else {
				Looper.prepare();
				activity.handler = new DetailHandler(activity);
				Message message = Message.obtain();
				message.what = 7;
				message.arg1 = 1;
				activity.handler.sendMessage(message);
			}
		} catch (Exception e) {
			activity.myCourse.needSync = false;
			if (activity.handler != null) {
				final Message msg = activity.handler.obtainMessage(9, e.toString());
				activity.handler.sendMessage(msg);
			} else {
				Looper.prepare();
				activity.handler = new DetailHandler(activity);
				final Message msg = activity.handler.obtainMessage(9, e.toString());
				activity.handler.sendMessage(msg);
			}
		}

	}
}
