/*
 * Runs chunk loadables on a fixed pool of worker threads and reports each outcome back on a Looper
 * chosen by the caller. start wraps a loadable in a LoadTask, adds it to the shared tasks list and
 * submits it to the pool. The task's run posts a result message to itself. handleMessage then runs
 * on the Looper thread, calls the callback, and either schedules a retry or removes the task from
 * the list. stop cancels listed tasks one at a time, interrupting and waiting for any task that is
 * mid-load; release stops the tasks and then shuts the pool down.
 */
package com.branovex.sdk.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branovex.logging.Logger;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.RetryCounter;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.TraceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of the ChunkLoader interface that runs the
 * loadables on a fixed-size thread pool.
 */
final class LoaderTaskQueue implements ChunkLoader {

	/**
	 * Pool size, also compared with the task count in isBusy.
	 */
	private final int maxTasks;
	/**
	 * Holds tasks from start until their final callback or until stop removes them. It is guarded
	 * by synchronizing on the list itself, because worker threads, the Looper thread and stop
	 * callers all touch it. A task waiting on a retry stays listed.
	 */
	final List<LoadTask> tasks;
	final ExecutorService executor;

	LoaderTaskQueue(String threadName, int maxTasks, int threadPriority) {
		this.maxTasks = maxTasks;
		tasks = new ArrayList<>();
		// The factory counter starts at 0 and is pre-incremented, so threads are named
		// threadName-1, threadName-2 and so on.
		executor = Executors.newFixedThreadPool(maxTasks, new ThreadFactory() {
			int count = 0;

			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, threadName + "-" + (++count));
				thread.setPriority(threadPriority);
				return thread;
			}
		});
	}

	@Override
	public final void start(Looper looper, Loader.Loadable loadable, Loader.Callback callback, RetryCounter retryCounter) {
		LoadTask task = new LoadTask(looper, loadable, callback, retryCounter);
		synchronized (tasks) {
			// The task is listed before it is submitted, so isRunning is already true by the time
			// its run can post a result.
			tasks.add(task);
		}
		executor.submit(task);
	}

	@Override
	public final boolean isRunning() {
		synchronized (tasks) {
			return tasks.size() > 0;
		}
	}

	@Override
	public final boolean isBusy() {
		synchronized (tasks) {
			return tasks.size() < maxTasks;
		}
	}

	@Override
	public final int getRetryDelay() {
		synchronized (tasks) {
			return tasks.size();
		}
	}

	@Override
	public final void stop() {
		// Each pass takes the head task and removes it, and the loop ends only when the list is
		// empty, so tasks added during stop are cancelled too.
		while (getRetryDelay() > 0) {
			LoadTask task = null;
			synchronized (tasks) {
				if (tasks.size() > 0) {
					task = tasks.get(0);
				}
			}
			if (task != null) {
				// Set before the interrupt so that run's InterruptedException branch passes
				// checkState, and so that handleMessage reports a cancel instead of a result.
				task.canceled = true;
				task.loadable.cancelLoad();
				Thread loadingThread = task.loadingThread;
				if (loadingThread != null) {
					loadingThread.interrupt();
					try {
						// Waits up to 30 seconds for run's finally block to release a permit; on
						// timeout the task is still removed below.
						task.finishedSignal.tryAcquire(30, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Logger.debug("LoadTask", "Interrupted when canceling task: " + e.getMessage());
					}
				}
				// 3: pending retry message
				if (task.hasMessages(3)) {
					// A task waiting out a retry delay has no thread that will post a result, so
					// its cancel callback is made here directly.
					task.removeMessages(3);
					task.callback.onLoadCanceled(task.loadable, 0, 0, false, task.retryCounter);
					task.unregisterTask();
				}
				synchronized (tasks) {
					tasks.remove(task);
				}
			}
		}
	}

	@Override
	public final void release() {
		if (isRunning()) {
			stop();
		}
		// shutdown accepts no further submissions and does not interrupt work that is already
		// running.
		executor.shutdown();
	}

	@Override
	public final List<Loader.Loadable> getLoadables() {
		// The list is copied under the lock, so callers get a snapshot they can iterate without
		// holding it.
		List<Loader.Loadable> loadables = new ArrayList<>();
		synchronized (tasks) {
			for (LoadTask task : tasks) {
				loadables.add(task.loadable);
			}
		}
		return loadables;
	}

	final class LoadTask extends Handler implements Runnable {

		/**
		 * Starts with no permits; run releases one when it ends, and that is what stop waits for.
		 */
		Semaphore finishedSignal = new Semaphore(0);
		final Loader.Loadable loadable;
		final Loader.Callback callback;
		final RetryCounter retryCounter;
		/**
		 * Non-null only while run is executing, so stop interrupts only a thread that is inside
		 * this task.
		 */
		volatile Thread loadingThread;
		volatile boolean canceled;

		LoadTask(Looper looper, Loader.Loadable loadable, Loader.Callback callback, RetryCounter retryCounter) {
			super(looper);
			this.loadable = loadable;
			this.callback = callback;
			this.retryCounter = retryCounter;
			canceled = false;
		}

		/**
		 * delayMs comes from retryCounter.attempt(). A delay of 2000 posts message 3, which fires
		 * after 2000 ms and resubmits through handleMessage; zero or a negative delay resubmits at
		 * once.
		 */
		private void scheduleRetry(long delayMs) {
			if (delayMs > 0) {
				// 3: retry message
				sendEmptyMessageDelayed(3, delayMs);
			}
			else {
				executor.submit(this);
			}
		}

		@Override
		public final void run() {
			try {
				// Clears any permit left from an earlier run of the same task, so that stop's wait
				// on a retried task blocks until this run ends.
				finishedSignal.drainPermits();
				loadingThread = Thread.currentThread();
				// A task cancelled before it started skips load but still posts message 0, which
				// handleMessage turns into onLoadCanceled.
				if (!canceled) {
					TraceUtil.beginSection(loadable.getClass().getSimpleName() + ".load()");
					loadable.load();
					TraceUtil.endSection();
				}
				// 0: completed
				sendEmptyMessage(0);
			} catch (IOException e) {
				// 1: load error
				obtainMessage(1, e).sendToTarget();
			} catch (InterruptedException e) {
				// The load was canceled.
				Assertions.checkState(canceled);
				sendEmptyMessage(0);
			} catch (Exception e) {
				// This should never happen, but handle it anyway.
				Logger.error("LoadTask", "Unexpected exception loading stream", e);
				obtainMessage(1, new Loader.UnexpectedLoaderException(e)).sendToTarget();
			} catch (Error e) {
				// We don't expect this to ever happen. Throw it to the message handler.
				Logger.error("LoadTask", "Unexpected error loading stream", e);
				// 2: fatal error
				obtainMessage(2, e).sendToTarget();
				// Rethrown after posting, so the worker thread also fails; message 2 rethrows the
				// same Error on the Looper thread.
				throw e;
			} finally {
				loadingThread = null;
				finishedSignal.release();
			}
		}

		@Override
		public final void handleMessage(Message msg) {
			// Fatal errors are rethrown even when the task was cancelled.
			if (msg.what == 2) {
				throw (Error) msg.obj;
			}
			// Any message for a cancelled task, including a late error or a delayed retry, ends
			// the task as cancelled.
			if (canceled) {
				callback.onLoadCanceled(loadable, 0, 0, false, retryCounter);
				unregisterTask();
				return;
			}
			switch (msg.what) {
				case 0:
					callback.onLoadCompleted(loadable, 0, 0, retryCounter);
					unregisterTask();
					break;
				case 1:
					IOException error = (IOException) msg.obj;
					Loader.LoadErrorAction action = callback.onLoadError(loadable, 0, 0, error, retryCounter);
					// The counter is reset before attempt() is called, so the delay starts again
					// from the counter's initial state.
					if (action == Loader.RETRY_RESET_ERROR_COUNT) {
						retryCounter.reset();
						scheduleRetry(retryCounter.attempt());
					}
					else if (action == Loader.RETRY) {
						scheduleRetry(retryCounter.attempt());
					}
					else {
						// No retry required.
						unregisterTask();
					}
					break;
				case 3:
					// The delayed retry runs the same loadable with the same counter again on the
					// pool.
					executor.submit(this);
					break;
			}
		}

		final void unregisterTask() {
			synchronized (tasks) {
				// If stop already removed this task, the remove leaves the list unchanged.
				tasks.remove(this);
			}
		}
	}
}
