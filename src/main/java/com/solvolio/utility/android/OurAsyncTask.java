/*
 * Runs doInBackground on a pool thread and delivers progress and the result through one static
 * Handler. executeOnExecutor moves the status from PENDING to RUNNING, calls onPreExecute on the
 * caller's thread, stores params in the worker and submits the FutureTask. The worker marks itself
 * invoked and posts its result. If the task is cancelled before the worker starts, done() posts
 * null instead, so a result is posted at most once. The handler calls finish, which passes null to
 * onPostExecute when cancelled and then marks the task FINISHED.
 */
package com.solvolio.utility.android;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.solvolio.utility.WorkState;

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
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class OurAsyncTask<Params, Progress, Result> {

    private static final boolean DEBUG = false;
    private static final String TAG = "OurAsyncTask";

    private static final int CORE_POOL_SIZE = 3;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 10;
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    private static final ThreadFactory s_threadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            return new Thread(r, "OurAsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Bounded to 10 entries. With 3 core threads busy, the next 10 tasks wait here; the 14th
     * starts a 4th thread, up to 128. Past that, the pool rejects the task.
     */
    private static final BlockingQueue<Runnable> s_poolWorkQueue = new LinkedBlockingQueue<Runnable>(10);
    private static final InternalHandler s_handler = new InternalHandler();

    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, s_poolWorkQueue, s_threadFactory);

    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();
    /**
     * execute(Params...) and the static execute(Runnable) both submit here.
     */
    private static volatile Executor s_defaultExecutor = THREAD_POOL_EXECUTOR;

    /**
     * Touching s_handler forces class initialization. That creates the handler on the calling
     * thread's Looper, so calling this first from the main thread makes the callbacks run there.
     */
    public static void init() {
        s_handler.getLooper();
    }

    @SafeVarargs
    public static <Params, T extends OurAsyncTask<Params, ?, ?>> T execute(T task, Params... params) {
        task.execute(params);
        return task;
    }

    private final AtomicBoolean m_cancelled = new AtomicBoolean();
    private final AtomicBoolean m_taskInvoked = new AtomicBoolean();
    private volatile Status m_status = Status.PENDING;

    private final OurAsyncTaskWorkState m_state = new OurAsyncTaskWorkState(this);

    public WorkState getWorkState() {
        return m_state;
    }

    private final WorkerRunnable<Params, Result> m_worker = new WorkerRunnable<Params, Result>() {
        public Result call() throws Exception {
            m_taskInvoked.set(true);

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The result is both posted to the handler and returned, so get() sees it too.
            return postResult(doInBackground(params));
        }
    };

    private final FutureTask<Result> m_future = new FutureTask<Result>(m_worker) {
        @Override
        protected void done() {
            try {
                postResultIfNotInvoked(get());
            }
            catch (InterruptedException e) {
                Log.w(TAG, e);
            }
            catch (ExecutionException e) {
                // A doInBackground exception is rethrown on the pool thread and no result is
                // posted, so onPostExecute is not called and the status stays RUNNING.
                throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
            }
            catch (CancellationException e) {
                // Reached when cancelled. A null is posted only if the worker never started, so
                // finish still runs.
                postResultIfNotInvoked(null);
            }
        }
    };

    public final Status getStatus() {
        return m_status;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    @SuppressWarnings({"UnusedDeclaration"})
    protected void onPostExecute(Result result) {
    }

    @SuppressWarnings({"UnusedDeclaration"})
    protected void onProgressUpdate(Progress... values) {
    }

    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = m_taskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    private Result postResult(Result result) {
        @SuppressWarnings({"unchecked"})
        Message message = s_handler.obtainMessage(MESSAGE_POST_RESULT, new OurAsyncTaskResult<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    public final boolean isCancelled() {
        return m_cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set first, so finish passes null to onPostExecute even if doInBackground
        // already completed.
        m_cancelled.set(true);
        return m_future.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return m_future.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return m_future.get(timeout, unit);
    }

    @SafeVarargs
    public final OurAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(s_defaultExecutor, params);
    }

    @SafeVarargs
    public final OurAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // Only PENDING passes, so each instance runs once.
        switch (m_status) {
            case RUNNING:
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            default:
                break;
        }
        m_status = Status.RUNNING;
		onPreExecute();
        // Set before submitting, so the worker reads these params.
        m_worker.params = params;
        exec.execute(m_future);
        return this;
    }

    public static void execute(Runnable runnable) {
        s_defaultExecutor.execute(runnable);
    }

    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        // Progress published after cancel is dropped; messages queued earlier are still delivered.
        if (!isCancelled()) {
            s_handler.obtainMessage(MESSAGE_POST_PROGRESS, new OurAsyncTaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onPostExecute(null);
        }
        else {
            onPostExecute(result);
        }
        // Set after onPostExecute, so getStatus still reports RUNNING inside that callback.
        m_status = Status.FINISHED;
    }

    private static class InternalHandler extends Handler {
        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            OurAsyncTaskResult result = (OurAsyncTaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // A result message wraps its single value in a one-element array; a progress
                    // message carries the whole varargs array.
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
        public Params[] params;
    }

    @SuppressWarnings({"RawUseOfParameterizedType"})
    private static class OurAsyncTaskResult<Data> {
        public final OurAsyncTask task;
        public final Data[] data;

        @SafeVarargs
        OurAsyncTaskResult(OurAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * Runs submitted runnables one at a time, in submission order, on THREAD_POOL_EXECUTOR. Each
     * wrapper schedules the next in finally, so a throwing runnable does not stall the queue.
     */
    private static class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> m_tasks = new ArrayDeque<Runnable>();
        private Runnable m_active;

        public synchronized void execute(final Runnable r) {
            m_tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // A null m_active means nothing is running, so the first submission starts the chain.
            if (m_active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((m_active = m_tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(m_active);
            }
        }
    }

    /**
     * Moves only forward: PENDING, then RUNNING when executed, then FINISHED after onPostExecute.
     */
    public enum Status {

        PENDING,
        RUNNING,
        FINISHED,
    }
}
