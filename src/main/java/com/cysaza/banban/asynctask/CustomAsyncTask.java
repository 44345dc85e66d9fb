package com.cysaza.banban.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A background task in the manner of android.os.AsyncTask: doInBackground runs on the given
 * executor, then onPostExecute (or onCancelled, if cancel was called) runs on the UI thread.
 */
public abstract class CustomAsyncTask<Params, Progress, Result>
{
	private static final ThreadFactory sThreadFactory = new ThreadFactory()
	{
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r)
		{
			return new Thread(r, "CustomAsyncTask #" + mCount.getAndIncrement());
		}
	};

	/** two worker threads, for thumbnail and preview loading */
	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, sThreadFactory);

	private final FutureTask<Result> mFuture;
	/**
	 * volatile, as it is written on the calling thread and read on a worker thread.
	 */
	private volatile Params[] mParams;

	public CustomAsyncTask()
	{
		mFuture = new FutureTask<Result>(new Callable<Result>()
		{
			@Override
			public Result call()
			{
				return doInBackground(mParams);
			}
		})
		{
			// Runs once: after doInBackground, or at once when cancelled (the result is then null).
			@Override
			protected void done()
			{
				Result result = null;
				try
				{
					result = get();
				}
				catch (CancellationException e)
				{
				}
				catch (InterruptedException e)
				{
				}
				catch (ExecutionException e)
				{
					// Thrown on the worker thread, so postResult is not reached and neither
					// callback runs for this task.
					throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
				}
				postResult(result);
			}
		};
	}

	protected abstract Result doInBackground(Params... params);

	/** on the UI thread, with the result of doInBackground, unless the task was cancelled */
	protected void onPostExecute(Result result)
	{
	}

	/** on the UI thread instead of onPostExecute when the task was cancelled */
	protected void onCancelled(Result result)
	{
	}

	public final boolean isCancelled()
	{
		return mFuture.isCancelled();
	}

	/**
	 * Stops the task: a task not yet started never runs, and with mayInterruptIfRunning a running
	 * one is interrupted. False if the task had already finished.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning)
	{
		return mFuture.cancel(mayInterruptIfRunning);
	}

	public final CustomAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params)
	{
		mParams = params;
		// A FutureTask runs only once; calling executeOnExecutor again on the same task does not
		// run doInBackground again.
		exec.execute(mFuture);
		return this;
	}

	private void postResult(final Result result)
	{
		// Posted to the main looper whatever thread finished the task.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// Read when the result is delivered; a cancel after doInBackground finished
				// returns false and leaves this false, so onPostExecute still runs.
				if (isCancelled())
				{
					onCancelled(result);
				}
				else
				{
					onPostExecute(result);
				}
			}
		});
	}
}
