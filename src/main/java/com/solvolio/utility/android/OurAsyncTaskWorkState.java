/*
 * Exposes an OurAsyncTask as a WorkState; cancellation checks and requests go straight to the
 * task.
 */
package com.solvolio.utility.android;

import com.solvolio.utility.WorkState;

public final class OurAsyncTaskWorkState extends WorkState {

    private final OurAsyncTask<?, ?, ?> m_task;

    public OurAsyncTaskWorkState(OurAsyncTask<?, ?, ?> task) {
        m_task = task;
    }

    @Override
    public boolean isCancelled() {
        return m_task.isCancelled();
    }

    @Override
    public void cancel() {
        // The WorkState form never interrupts a running doInBackground.
        cancel(false);
    }

    public void cancel(boolean mayInterruptIfRunning) {
        m_task.cancel(mayInterruptIfRunning);
    }
}
