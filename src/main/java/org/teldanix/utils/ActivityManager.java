/*
 * Keeps one process-wide list of open activities. addActivity drops entries that are finishing,
 * then adds the activity once. killAll finishes every entry not already finishing and empties the
 * list. All access is synchronized on the single instance.
 */
package org.teldanix.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，退出登录或退出应用时一起关闭
 */
public class ActivityManager {

	private static ActivityManager instance;
	private final List<Activity> activities = new LinkedList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isFinishing()) {
				iterator.remove();
			}
		}
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void killAll() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
