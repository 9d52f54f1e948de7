/*
 * A WorkState whose cancellation is a one-way flag: cancel sets it and this class never clears it.
 */
package com.solvolio.utility.android;

import com.solvolio.utility.WorkState;

public final class StandardWorkState extends WorkState {

    private boolean m_isCancelled;

    @Override
    public boolean isCancelled() {
        return m_isCancelled;
    }

    @Override
    public void cancel() {
        m_isCancelled = true;
    }
}
