/*
 * Runs a Runnable on the main looper, either posted at once or after the fixed interval. Each
 * request cancels the previous one, so repeated callSoon calls run fn once, an interval after the
 * last call. callSoonOverride uses its own delay and blocks callNow and callSoon until it runs or
 * cancel is called.
 */
package com.solvolio.utility.android;

import android.os.Handler;
import android.os.Looper;

public final class DispatcherCaller
{
    final Runnable m_fn;
    final Handler m_handler;
    final long m_millisecondInterval;
    
    boolean m_isPending;
    boolean m_isOverridePending;

    private final Runnable m_task = new Runnable() {
        @Override
        public void run()
        {
            // A cancelled task that has already been taken off the queue finds the flag cleared
            // and does nothing.
            if (m_isPending)
            {
                m_isPending = false;
                // The flags are cleared before fn runs, so fn may schedule itself again.
                m_isOverridePending = false;
                m_fn.run();
            }
        }
    };

    public DispatcherCaller(long millisecondInterval, Runnable fn)
    {
        if (fn == null) throw new IllegalArgumentException("fn");
        m_millisecondInterval = millisecondInterval;
        m_fn = fn;
        m_handler = new Handler(Looper.getMainLooper());
    }


    public boolean isPending() {
        return m_isPending;
    }


    public void callNow()
    {
        if (m_isOverridePending) return;
        cancel();
        m_isPending = true;
        m_handler.post(m_task);
    }


    public void callSoon()
    {
        if (m_isOverridePending) return;
        cancel();
        m_isPending = true;
        m_handler.postDelayed(m_task, m_millisecondInterval);
    }

    public void callSoonOverride(long millisecondInterval)
    {
        cancel();
        m_isPending = true;
        m_isOverridePending = true;
        m_handler.postDelayed(m_task, millisecondInterval);
    }


    public void cancel()
    {
        m_isPending = false;
        m_isOverridePending = false;
        // removeCallbacks removes every pending post of m_task from this handler.
        m_handler.removeCallbacks(m_task);
    }

}
