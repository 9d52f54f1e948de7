/*
 * Runs a queue of work units one at a time: subclasses supply the queue through hasMoreUnits and
 * getAndRemoveNextUnit, and run drains it. Synchronous units execute inline on the caller's
 * thread; an async unit runs its pre-execute step inline, its background step on a shared thread
 * pool, and its post-execute step back on the handler's thread, after which the next unit starts.
 * m_currentWork marks the unit in progress and keeps run from starting another until it is
 * cleared.
 */
package com.solvolio.utility.android;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncTaskRunner<T extends WorkUnit> {
    /**
     * Created during class initialization, so it binds to the Looper of whichever thread first
     * loads this class; completion callbacks run there.
     */
    private static final InternalHandler s_handler = new InternalHandler();
    private static final ThreadPoolExecutor s_executor;
    static {
        // The pool grows past 2 threads only once its 10-slot queue is full; with 128 threads busy
        // and 10 tasks queued, execute rejects further tasks.
        s_executor = new ThreadPoolExecutor(
            2,   // number of core threads that will stay alive during idle time
            128, // number of max simultaneous threads
            10, TimeUnit.SECONDS,  // keep-alive time for idle threads above the core count
            new LinkedBlockingQueue<Runnable>(10), // blocking queue to queue requests when waiting for thread
            new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger(1);

                public Thread newThread(Runnable r) {
                    return new Thread(r, "AsyncTaskRunner #" + mCount.getAndIncrement());
                }
            }
        );
    }

    private static class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            OurAsyncTaskResult result = (OurAsyncTaskResult) msg.obj;
            result.runner.onBackgroundWorkCompleted(result.work);
        }
    }

    private static class OurAsyncTaskResult {
        final AsyncTaskRunner runner;
        final AsyncWorkUnit<?> work;

        @SuppressWarnings("rawtypes")
        public OurAsyncTaskResult(AsyncTaskRunner runner, AsyncWorkUnit<?> work) {
            this.runner = runner;
            this.work = work;
        }
    }

    private final int m_threadPriority;
    private T m_currentWork;

    protected AsyncTaskRunner(int threadPriority) {
        m_threadPriority = threadPriority;
    }

    protected final T getCurrentWork() {
        return m_currentWork;
    }

    protected abstract T getAndRemoveNextUnit();
    protected abstract boolean hasMoreUnits();

    protected final void run() {
        T unit;
        // Loops only while nothing is in flight; an async unit sets m_currentWork and so ends the
        // loop until its completion calls run again through onWorkCompleted.
        while (m_currentWork == null && hasMoreUnits()) {
            unit = getAndRemoveNextUnit();

            // Cancelled units are dropped without any callback.
            if (unit.getWorkState().isCancelled())
                continue;

            if (unit instanceof SynchronousWorkUnit) {
                m_currentWork = unit;
                ((SynchronousWorkUnit) m_currentWork).execute();
                m_currentWork = null;
                onWorkCompleted();
                continue;
            }

            final AsyncWorkUnit<?> asyncUnit;
            if (unit instanceof AsyncWorkUnit) {
                m_currentWork = unit;
                asyncUnit = (AsyncWorkUnit<?>)unit;
            } else {
                throw new IllegalArgumentException("" + m_currentWork);
            }

            asyncUnit.executeOnPreExecute();

            s_executor.execute(
                new Runnable() {
                    public void run() {
                        // Run the background work at the runner's configured priority.
                        android.os.Process.setThreadPriority(m_threadPriority);
                        try {
                            asyncUnit.executeDoInBackground();
                        } catch (Exception e) {
                            throw new RuntimeException("Exception caught while executing runBackgroundOperation", e);
                        }
                        // Posting the result through the handler moves onPostExecute and the next
                        // run call off the pool thread.
                        Message message = s_handler.obtainMessage();
                        message.obj = new OurAsyncTaskResult(AsyncTaskRunner.this, asyncUnit);
                        message.sendToTarget();
                    }
                }
            );
        }
    }

    private void onBackgroundWorkCompleted(AsyncWorkUnit<?> work) {
        work.executeOnPostExecute();
        m_currentWork = null;
        onWorkCompleted();
    }

    protected void onFinished() {
    }

    /**
     * Either reports the end of the queue through onFinished or starts the next unit; with
     * synchronous units this nests one level deeper per unit.
     */
    private void onWorkCompleted() {
        if (!hasMoreUnits())
            onFinished();
        else
            run();
    }
}
