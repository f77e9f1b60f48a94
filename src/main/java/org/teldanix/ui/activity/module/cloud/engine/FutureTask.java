/*
 * Wraps a Job so it can run on an executor while other threads block for its result. run calls the
 * job unless it is cancelled. Then, under the object's lock, it records the result, marks the task
 * done, calls the listener if not cancelled, and wakes the threads parked in get. waitDone is get
 * with the result discarded.
 */
package org.teldanix.ui.activity.module.cloud.engine;

public class FutureTask implements Runnable, Future {
	private Job mJob;
	private Object mResult;
	private boolean isDone;
	private volatile boolean isCancelled;
	private FutureListener mListener;

	public FutureTask(Job job) {
		this(job, null);
	}

	public FutureTask(Job job, FutureListener listener) {
		mJob = job;
		mListener = listener;
	}

	public void cancel() {
		isCancelled = true;
	}

	public synchronized Object get() {
		while (!isDone) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return mResult;
	}

	/**
	 * Returns the job's task object rather than the result, and never waits.
	 */
	public Object getWithoutBlock() {
		if (mJob == null) {
			return null;
		}

		return mJob.getTask();
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public synchronized boolean isDone() {
		return isDone;
	}

	public void run() {
		Object result = null;
		// Cancellation is checked before and after the call, so a job cancelled mid-run stores no
		// result. Waiters in get are still woken.
		if (!isCancelled) {
			try {
				result = mJob.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		synchronized (this) {
			boolean cancelled = isCancelled;
			if (!cancelled) {
				mResult = result;
			}
			isDone = true;
			if (!cancelled && mListener != null) {
				mListener.onFutureDone(this);
			}
			notifyAll();
		}
	}

	public void waitDone() {
		get();
	}
}
