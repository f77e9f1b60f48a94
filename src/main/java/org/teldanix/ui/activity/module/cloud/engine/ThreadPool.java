/*
 * A lazily created shared executor runs each Job inside a FutureTask and hands the task back as a
 * Future. Five core threads serve it. The LinkedBlockingQueue is unbounded, so extra jobs wait in
 * the queue and the pool never grows toward its 100-thread maximum.
 */
package org.teldanix.ui.activity.module.cloud.engine;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
	private static final int CORE_POOL_SIZE = 5;
	private static final int CORE_POOL_MAX_SIZE = 100;
	private static final int KEEP_ALIVE_TIME = 1000;
	public static ThreadPool pool = null;

	public static ThreadPool getInstance() {
		if (pool == null) {
			pool = new ThreadPool();
		}
		return pool;
	}

	private final Executor mExecutor;

	private ThreadPool() {
		mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_MAX_SIZE,
				KEEP_ALIVE_TIME, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new PriorityThreadFactory("thread-pool", 10));
	}

	public Future submit(Job job) {
		return submit(job, null);
	}

	public Future submit(Job job, FutureListener listener) {
		FutureTask task = new FutureTask(job, listener);
		mExecutor.execute(task);
		return task;
	}
}
