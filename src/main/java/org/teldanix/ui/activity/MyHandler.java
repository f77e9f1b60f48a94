package org.teldanix.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.teldanix.utils.WtLog;

/**
 * Holds the activity weakly so that pending messages do not keep a finished activity alive;
 * messages arriving after it is collected are dropped.
 */
class MyHandler extends Handler {
	private final WeakReference  mActivity;

	MyHandler(ArticleDetailActivity activity) {
		mActivity = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		ArticleDetailActivity activity = (ArticleDetailActivity)mActivity.get();
		if(activity != null){
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				// 11 marks a failed download and 4 a network error.
				case 11:
					Toast.makeText(activity, "下载失败...", 0).show();
					break;
				case 4:
					Toast.makeText(activity, "网络不给力哦...", 0).show();
					break;
					
				default:
					break;
				}
			} catch (Exception e) {
				WtLog.i("ArticleDetailActivity", e.toString());
			}
		}
	}
}
