/*
 * Receiver that StudyPagerAdapter2 registers for its course-list change action. Each broadcast
 * calls changs(0) on both course-list fragments held in the adapter's frag array.
 */
package org.teldanix.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ClistReceiver extends BroadcastReceiver {

	final StudyPagerAdapter2 adapter;

	ClistReceiver(StudyPagerAdapter2 studyPagerAdapter2) {
		this.adapter = studyPagerAdapter2;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		adapter.frag[0].changs(0);
		adapter.frag[1].changs(0);
	}
}
