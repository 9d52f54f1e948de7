/*
 * Runs doInBackground on an executor thread and hands its result to onPostExecute on the main
 * thread through one static Handler. executeOnExecutor moves the status from PENDING to RUNNING,
 * calls onPreExecute on the caller's thread, stores the params in m_worker and submits m_future.
 * The worker marks itself invoked and posts its own result message; if the future is cancelled
 * before call() runs, done() posts null instead. The handler calls finish, which swaps in null
 * when cancelled and then sets FINISHED, so each instance can run only once.
 */
package com.lansavio.account;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 ** Equivalent of Android's AsyncTask, missing several of its APIs.
 **/

abstract class OurAsyncTask<Params,Progress,Result>
{
	public OurAsyncTask()
	{
	}
	
	/**
	 * Called from done(). It posts only when call() never started, because call() already posts
	 * its own result. For example, a task cancelled while still queued has m_taskInvoked false, so
	 * it posts null.
	 */
	private void postResultIfNotInvoked(Result result)
	{
		if (!(m_taskInvoked.get()))
			postResult(result);
	}
	
	private Result postResult(Result result)
	{
		// Varargs wraps the single result in a one-element array, and the handler reads it back as
		// data[0].
		Message message = s_handler.obtainMessage(MESSAGE_POST_RESULT,
												  new OurAsyncTaskResult<Result>(this, result));
		message.sendToTarget();
		// Returning the result makes it the future's value as well.
		return result;
	}
	
	public final boolean isCancelled()
	{
		return m_cancelled.get();
	}
	
	public final boolean cancel(boolean mayInterruptIfRunning)
	{
		// The flag is set even when the future has already completed, so a result message that has
		// not been delivered yet still reaches onPostExecute as null.
		m_cancelled.set(true);
		return m_future.cancel(mayInterruptIfRunning);
	}
	
    public enum Status
    {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link OurAsyncTask#onPostExecute} has finished.
         */
        FINISHED,
    }	
	
	/**
	 * Executes the task with the specified parameters on the default executor.
	 * The task returns itself (this) so that the caller can keep a reference to it.
	 * 
	 * @param params The parameters of the task.
	 * 
	 * @return This instance of OurAsyncTask.
	 * 
	 * @throws IllegalStateException If the task is already running or has
	 *         already been executed.
	 *         
	 * @see #executeOnExecutor(Executor, Object[])
	 */
	public final OurAsyncTask<Params,Progress,Result> execute(Params... params)
	{
		// The default is THREAD_POOL_EXECUTOR, so tasks run in parallel unless SERIAL_EXECUTOR is
		// passed to executeOnExecutor.
		return executeOnExecutor(s_defaultExecutor,params);
	}
	
    /**
     * An {@link Executor} that executes tasks one at a time in serial
     * order. This serialization is global to a particular process.
     */
	private static class SerialExecutor
		implements Executor
	{
		public SerialExecutor()
		{
			m_tasks = new ArrayDeque<Runnable>();
		}

		@Override
		public synchronized void execute(final Runnable r)
		{
			// Each wrapper schedules the next entry in finally, so the chain keeps going even if r
			// throws.
			m_tasks.offer(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						r.run();
					} finally
					{
						scheduleNext();
					}
				}
			});
			// The chain is started only when idle; otherwise the running wrapper's finally picks
			// up the new entry.
			if (m_active == null)
			{
				scheduleNext();
			}
		}

		protected synchronized void scheduleNext()
		{
			// On an empty deque m_active becomes null, so the next execute restarts the chain.
			if ((m_active = m_tasks.poll()) != null)
			{
				THREAD_POOL_EXECUTOR.execute(m_active);
			}
		}

		private Runnable m_active;
		private final ArrayDeque<Runnable> m_tasks;
	}
	
	public final OurAsyncTask<Params, Progress, Result>
		executeOnExecutor(Executor exec, Params... params)
	{
		// PENDING has no case, so it falls through to the launch.
		switch (m_status)
		{
		case RUNNING:
			throw new IllegalStateException(
				"Cannot execute task: the task is already running.");
		case FINISHED:
			throw new IllegalStateException(
				"Cannot execute task: the task has already been executed "
				+ "(a task can be executed only once)");
		}
		
		m_status = Status.RUNNING;
		// Params are stored before submission so that call() sees them on the worker thread.
		onPreExecute();
		m_worker.params = params;
		// The future is submitted rather than the worker, so done() runs on both completion and
		// cancellation.
		exec.execute(m_future);
		return this;
	}	
	
	private void finish(Result result)
	{
		if (isCancelled())
		{
			onPostExecute(null);
		} else
		{
			onPostExecute(result);
		}
		// FINISHED is set only after onPostExecute returns.
		m_status = Status.FINISHED;
	}	
	
	protected abstract void onPreExecute();
	
	protected abstract Result doInBackground(Params... params);
	
	protected void onProgressUpdate(Progress... values)
	{
	}
	
	protected abstract void onPostExecute(Result result);
	
	private final AtomicBoolean
		m_cancelled = new AtomicBoolean(),
		m_taskInvoked = new AtomicBoolean();
	private volatile Status m_status = Status.PENDING;
	
	/**
	 * Threads above the core three idle out after KEEP_ALIVE seconds.
	 */
	private static final int
		CORE_POOL_SIZE = 3,
		MAXIMUM_POOL_SIZE = 128,
		KEEP_ALIVE = 10; // seconds
	private static final ThreadFactory s_threadFactory = new ThreadFactory()
	{
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r)
		{
			return new Thread(r, "OurAsyncTask #" + mCount.getAndIncrement());
		}
	};
	/**
	 * The pool grows past three threads only when this ten-slot queue is full. With 3 busy threads
	 * and 10 queued, the 14th task starts a fourth thread; beyond 128 threads, execute throws
	 * RejectedExecutionException.
	 */
	private static final BlockingQueue<Runnable> s_poolWorkQueue =
		new LinkedBlockingQueue<Runnable>(10);
	private static final int
		MESSAGE_POST_RESULT = 0x1,
		MESSAGE_POST_PROGRESS = 0x2;
	/**
	 * Bound to the main looper, so callbacks run on the main thread whichever thread loads the
	 * class.
	 */
	private static final InternalHandler s_handler = new InternalHandler();
	
	public static final Executor THREAD_POOL_EXECUTOR
        = new ThreadPoolExecutor(CORE_POOL_SIZE,MAXIMUM_POOL_SIZE,
                                 KEEP_ALIVE,TimeUnit.SECONDS,
                                 s_poolWorkQueue,s_threadFactory);	
	
	public static final Executor SERIAL_EXECUTOR = new SerialExecutor();	
	
	private static volatile Executor s_defaultExecutor = THREAD_POOL_EXECUTOR;
	
	private final WorkerRunnable<Params,Result> m_worker =
		new WorkerRunnable<Params,Result>()
	{
		public Result call() throws Exception
		{
			m_taskInvoked.set(true);
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// After this posts, done() finds m_taskInvoked set and does not post a second time.
			return postResult(doInBackground(params));
		}
	};
	
	private final FutureTask<Result>
		m_future = new FutureTask<Result>(m_worker)
	{
		@Override
		protected void done()
		{
			try
			{
				// get() does not block here, since done() runs only after the future has settled.
				postResultIfNotInvoked(get());
			} catch (InterruptedException e)
			{
				Log.w("OurAsyncTask", e);
			} catch (ExecutionException e)
			{
				// The original exception from doInBackground is kept as the cause and rethrown on
				// the executor thread.
				throw new RuntimeException("An error occured while executing doInBackground()",
										   e.getCause());
			} catch (CancellationException e)
			{
				// Reached when the future was cancelled before or during call().
				postResultIfNotInvoked(null);
			}
		}
	};		
	
	private static abstract class WorkerRunnable<Params,Result>
		implements Callable<Result>
	{
		public Params[] params;
	}	
	
	private static class OurAsyncTaskResult<Data>
	{
		OurAsyncTaskResult(OurAsyncTask task, Data... data)
		{
			this.task = task;
			this.data = data;
		}
		public final OurAsyncTask task;
		public final Data[] data;
	}
	
	private static class InternalHandler extends Handler
	{
		public InternalHandler()
		{
			super(Looper.getMainLooper());
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			// The cast is raw because the task's type parameters are erased, hence the unchecked
			// suppression.
			OurAsyncTaskResult result = (OurAsyncTaskResult)msg.obj;
			switch (msg.what)
			{
			case MESSAGE_POST_RESULT:
				// There is only one result
				result.task.finish(result.data[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				result.task.onProgressUpdate(result.data);
				break;
			}
		}
	}
}
