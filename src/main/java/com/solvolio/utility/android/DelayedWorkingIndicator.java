/*
 * Shows a ProgressBar in place of an optional other view and hides it again, either at once or
 * after a 200 ms delay scheduled through DispatcherCaller. m_working records the requested state,
 * so repeated show or hide calls are ignored, and every change cancels any delay still pending.
 * Thus show(true) followed by hide within 200 ms cancels the pending show, and the indicator never
 * appears.
 */
package com.solvolio.utility.android;

import android.view.View;
import android.widget.ProgressBar;

import java.io.Closeable;

public final class DelayedWorkingIndicator implements Closeable
{
    private final ProgressBar m_workingIndicator;
    private View m_viewToReplace;
    private DispatcherCaller m_showDelay;
    private DispatcherCaller m_hideDelay;
    private boolean m_working;

    public DelayedWorkingIndicator(ProgressBar workingIndicator)
    {
        m_workingIndicator = workingIndicator;
    }
    
    public DelayedWorkingIndicator(ProgressBar workingIndicator, View toReplace)
    {
        this(workingIndicator);
        m_viewToReplace = toReplace;
    }

    public void show(boolean canBeCancelled)
    {
        // A second show is ignored even when its canBeCancelled differs from the first call's.
        if (m_working) return;
        m_working = true;
        // Cancelling first stops a pending delayed hide from an earlier cycle from running after
        // this show.
        cancelDelays();
        if (canBeCancelled)
        {
            m_showDelay = new DispatcherCaller(200, m_showDelayRunnable);
            m_showDelay.callSoon();
        }
        else
            doShow();
    }
    
    public void hide()
    {
        // The one-argument form always takes the delayed path.
        hide(true);
    }

    public void hide(boolean canBeCancelled)
    {
        if (!m_working) return;
        // The flag flips immediately, even though the visible change may still be pending for 200
        // ms.
        m_working = false;
        cancelDelays();
        if (canBeCancelled)
        {
            m_hideDelay = new DispatcherCaller(200, m_hideDelayRunnable);
            m_hideDelay.callSoon();
        }
        else
            doHide();
    }
    
    @Override
    public void close()
    {
        // Only pending delays are cancelled; the views keep whatever visibility they currently
        // have.
        cancelDelays();
    }
    
    private final Runnable m_showDelayRunnable = new Runnable() {
        @Override
        public void run() {
            doShow();
        }
    };

    private final Runnable m_hideDelayRunnable = new Runnable() {
        @Override
        public void run() {
            doHide();
        }
    };

    private void doShow()
    {
        if (m_viewToReplace != null)
            m_viewToReplace.setVisibility(View.GONE);
        m_workingIndicator.setVisibility(View.VISIBLE);
        // The delay reference is dropped once it has run, so a later cancelDelays has nothing to
        // cancel.
        m_showDelay = null;
    }
    
    private void doHide()
    {
        m_workingIndicator.setVisibility(View.GONE);
        if (m_viewToReplace != null)
            m_viewToReplace.setVisibility(View.VISIBLE);
        m_hideDelay = null;
    }
    
    private void cancelDelays()
    {
        cancelShowDelay();
        cancelHideDelay();
    }

    private void cancelShowDelay()
    {
        if (m_showDelay != null)
        {
            m_showDelay.cancel();
            m_showDelay = null;
        }
    }

    private void cancelHideDelay()
    {
        if (m_hideDelay != null)
        {
            m_hideDelay.cancel();
            m_hideDelay = null;
        }
    }
}
