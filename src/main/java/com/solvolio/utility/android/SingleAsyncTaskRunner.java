/*
 * Adapts the multi-unit AsyncTaskRunner to exactly one task. The anonymous work unit forwards its
 * pre-execute, background and post-execute callbacks to this runner's overridable hooks. The
 * runner hands that one unit to the base class through getAndRemoveNextUnit and hasMoreUnits, and
 * the base runs it.
 */
package com.solvolio.utility.android;

import android.os.Process;

import com.solvolio.utility.WorkState;

/**
 * Task runner which only runs a single asynchronous task.
 */
public abstract class SingleAsyncTaskRunner<T> extends AsyncTaskRunner<AsyncWorkUnit<T>> {

    /**
     * The single unit the base runner receives; it carries the work state that getWorkState
     * reports.
     */
    private final AsyncWorkUnit<T> m_task = new AsyncWorkUnit<T>() {
        @Override
        protected void onPreExecute() {
            SingleAsyncTaskRunner.this.onPreExecute();
        }

        @Override
        protected T doInBackground() {
            return SingleAsyncTaskRunner.this.doInBackground();
        }

        @Override
        protected void onPostExecute(T result) {
            SingleAsyncTaskRunner.this.onPostExecute(result);
        }
    };

    /**
     * Set on the first getAndRemoveNextUnit call, after which hasMoreUnits reports false; nothing
     * here clears it, so one instance hands out its unit only once.
     */
    private boolean m_taskProcessed;

    public SingleAsyncTaskRunner() {
        this(Process.THREAD_PRIORITY_FOREGROUND);
    }

    public SingleAsyncTaskRunner(int threadPriority) {
        super(threadPriority);
    }

    /**
     * Starting the runner makes the base ask hasMoreUnits and then take the one unit.
     */
    public void execute() {
        run();
    }

    protected void onPreExecute() {
    }

    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }

    public WorkState getWorkState() {
        return m_task.getWorkState();
    }

    @Override
    protected final AsyncWorkUnit<T> getAndRemoveNextUnit() {
        m_taskProcessed = true;

        return m_task;
    }

    @Override
    protected final boolean hasMoreUnits() {
        return !m_taskProcessed;
    }

    @Override
    protected final void onFinished() {
        super.onFinished();
    }
}
