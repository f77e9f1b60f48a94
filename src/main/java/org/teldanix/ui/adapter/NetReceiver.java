/*
 * Connectivity-change receiver for StudyPagerAdapter2. It calls changs(1) on both course-list
 * fragments, but skips the first broadcast by counting in the adapter's shared last field.
 */
package org.teldanix.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetReceiver extends BroadcastReceiver {

	final StudyPagerAdapter2 adapter;

	NetReceiver(StudyPagerAdapter2 studyPagerAdapter2) {
		this.adapter = studyPagerAdapter2;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 注册广播接收网络然后调用该方法
		if (adapter.last > 0) {
			adapter.frag[0].changs(1);
			adapter.frag[1].changs(1);
		}
		adapter.last++;
	}
}
