package org.teldanix.play;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.PageDetail;
import org.teldanix.utils.WtLog;

/**
 * Holds the activity weakly, so messages that arrive after the activity is collected are dropped.
 */
class DetailHandler extends Handler {
	private final WeakReference	mActivity;

	DetailHandler(DetailBaseActivity activity) {
		mActivity = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		DetailBaseActivity activity = (DetailBaseActivity) mActivity.get();
		if (activity != null) {
			super.handleMessage(msg);
			final int what = msg.what;
			WtLog.d("DetailBaseActivity", "what: " + what + " 。");
			try {
				switch (what) {
					case 7:// 刷新记录成功
						// Passes arg1 through unchanged, coerced to 0 or 1, on message 9 to
						// PageDetail.
						activity.setAdapter();
						Message message = Message.obtain();
						message.what = 9;
						if (msg.arg1 == 1) {
							message.arg1 = 1;
						} else {
							message.arg1 = 0;
						}
						PageDetail.handler.sendMessage(message);
						break;
					case 8:// 失败
						if (activity.listener != null) {
							activity.listener.onGetIms();
						}
						// Messages 8, 9 and 10 must carry obj; a null obj throws, which is caught
						// below, and the PageDetail message is then skipped.
						WtLog.e("DetailBaseActivity", msg.obj.toString());
						PageDetail.handler.sendEmptyMessage(15);
						break;
					case 9:// 刷新个人学习记录失败
						PageDetail.handler.sendEmptyMessage(10);
						WtLog.e("DetailBaseActivity", msg.obj.toString());
						break;
					case 10:// 刷新学习记录失败
						WtLog.e("DetailBaseActivity", msg.obj.toString());
						GloableParameters.logTime("refreshRecord4");
						PageDetail.handler.sendEmptyMessage(13);
						break;
					case 11:// 刷新个人学习记录成功
						GloableParameters.logTime("refreshRecord3");
						activity.setAdapter();
						PageDetail.handler.sendEmptyMessage(11);
						break;
					case 13:// 刷新记录成功，不打开记录
						activity.setAdapter();
						PageDetail.handler.sendEmptyMessage(14);
						break;
					case 14:// 已存在的那个
						activity.setAdapter();
						break;
				}
			} catch (Exception e) {
				Log.e("tagg", e.toString());
			}
		}
	}

}
