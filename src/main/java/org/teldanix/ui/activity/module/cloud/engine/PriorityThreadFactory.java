/*
 * Creates threads named name-0, name-1 and so on, which set their Android priority as they start,
 * because setThreadPriority acts on the calling thread. AtomicInteger keeps the numbers unique
 * under concurrent calls.
 */
package org.teldanix.ui.activity.module.cloud.engine;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {
	final int mPriority;
	private final AtomicInteger mNumber = new AtomicInteger();
	private final String mName;

	public PriorityThreadFactory(String name, int priority) {
		mName = name;
		mPriority = priority;
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, mName + '-' + mNumber.getAndIncrement()) {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(mPriority);
				super.run();
			}
		};
	}

}
