package com.drarano.epccp.caching;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's own small AsyncTask: doInBackground runs on an executor, and its result is handed to
 * onPostExecute, or to onCancelled once cancel has been called, on the main thread. Progress is
 * kept as a type parameter only; no progress is published.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "caching.AsyncTask #" + mCount.getAndIncrement());
			// Idle pool threads must not keep the process alive.
			thread.setDaemon(true);
			return thread;
		}
	};

	/** Two worker threads, so at most two tasks run at the same time. */
	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, THREAD_FACTORY);

	/** Used by {@link #execute(Object...)}: one thread, so those tasks run one by one, in order. */
	private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(THREAD_FACTORY);

	private final AtomicBoolean mCancelled = new AtomicBoolean();
	// Set once a result (or the cancellation) has been sent to the main thread.
	private final AtomicBoolean mResultPosted = new AtomicBoolean();
	/**
	 * Set by the caller's thread and read on the worker thread.
	 */
	private volatile Params[] mParams;
	private final FutureTask<Result> mFuture;

	public AsyncTask() {
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() {
				Result result = doInBackground(mParams);
				// done() may also post, for a cancel. mResultPosted lets only the first of the two
				// posts through.
				postResult(result);
				return result;
			}
		}) {
			@Override
			protected void done() {
				try {
					get();
				} catch (CancellationException e) {
					// Cancelled before it ran, or while running: onCancelled(null) is called
					// unless the result was already sent.
					postResult(null);
				} catch (InterruptedException e) {
					// done() runs after completion, so get() does not wait.
				} catch (ExecutionException e) {
					// No result is posted, so neither callback runs. The exception leaves the
					// worker thread.
					throw new RuntimeException("doInBackground failed", e.getCause());
				}
			}
		};
	}

	/**
	 * Runs on a worker thread.
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * Runs on the main thread with the result of doInBackground, unless the task was cancelled.
	 */
	protected void onPostExecute(Result result) {
	}

	/**
	 * Runs on the main thread instead of onPostExecute once the task was cancelled. The result is
	 * null if doInBackground did not finish.
	 */
	protected void onCancelled(Result result) {
	}

	/**
	 * Runs the task on exec. A task runs only once.
	 */
	@SafeVarargs
	public final void executeOnExecutor(Executor exec, Params... params) {
		mParams = params;
		// A FutureTask runs only once, so executing it again does nothing. The params still
		// replace the earlier ones if the task has not started yet.
		exec.execute(mFuture);
	}

	/**
	 * Runs the task on a single background thread shared by all tasks started this way.
	 */
	@SafeVarargs
	public final void execute(Params... params) {
		executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	/**
	 * Marks the task cancelled; a task that has not started will not run.
	 *
	 * @param mayInterruptIfRunning
	 *            whether to interrupt the thread running doInBackground
	 * @return false if the task had already finished or was already cancelled
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set even when mFuture.cancel returns false. A result that is posted but not
		// yet delivered then goes to onCancelled.
		mCancelled.set(true);
		return mFuture.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	private void postResult(final Result result) {
		// Only the first post counts; a later one is dropped.
		if (!mResultPosted.compareAndSet(false, true)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread when the post runs, not when the result was produced.
				if (isCancelled()) {
					onCancelled(result);
				} else {
					onPostExecute(result);
				}
			}
		});
	}
}
