package com.solvolio.utility.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Helper for handling progress bar functionality.
 *
 * Progress bars are represented as a progress bar view widget.
 */
public class ProgressBarDisplayHelper
{
    /** Determines how long to wait after progress reaches 100% before hiding the progress bar view. */
    private static final int SHOW_PROGRESS_BAR_MS = 250;

    private ProgressBar m_progressBar;
    private Handler m_handler;
    private Runnable m_hideProgressBarCallback;

    private boolean m_closed;

    /**
     * Initialize a new helper with the given progress bar.
     *
     * @param progressBar  the progress bar element to display progress
     */
    public ProgressBarDisplayHelper(ProgressBar progressBar)
    {
        m_progressBar = progressBar;

        // Posts to the main looper, so the delayed hide always runs on the UI thread whatever
        // thread created the helper.
        m_handler = new Handler(Looper.getMainLooper());

        m_hideProgressBarCallback = new Runnable()
        {
            @Override
            public void run()
            {
                OnHideProgressBarCallback();
            }
        };
    }

    /**
     * Set the progress percentage.
     *
     * @param progress the progress to show between 0 and 100
     */
    public void setProgress(int progress)
    {
        // After onDestroy every update is ignored, so a late caller cannot touch a view whose
        // owner is gone.
        if (m_closed)
        {
            return;
        }

        if (progress < 0 || progress > 100)
        {
            Log.w("ProgressBarDisplayHelper", "Attempted to set progress < 0 or > 100: " + progress);
            // Out-of-range values are clamped rather than rejected, so -5 shows 0 and 150 shows
            // 100 (and then schedules the hide).
            progress = Math.max(0, Math.min(progress, 100));
        }

        m_progressBar.setVisibility(View.VISIBLE);
        m_progressBar.setProgress(progress);

        if (progress == 100)
        {
            // Removing first restarts the 250 ms delay on each report of 100, so repeated
            // completions leave only one pending hide.
            m_handler.removeCallbacks(m_hideProgressBarCallback);
            m_handler.postDelayed(m_hideProgressBarCallback, SHOW_PROGRESS_BAR_MS);
        }
    }

    /**
     * Clean up the progress bar display handler.
     *
     * This should be called when the owning view or fragment is destroyed.
     */
    public void onDestroy()
    {
        m_closed = true;

        // Drops a pending hide so the callback cannot run against the view after the owner is
        // destroyed.
        m_handler.removeCallbacks(m_hideProgressBarCallback);
    }

    private void OnHideProgressBarCallback()
    {
        // Progress may have been set below 100 during the delay; the bar then stays visible for
        // the new operation.
        if (m_progressBar.getProgress() == 100)
        {
            m_progressBar.setVisibility(View.GONE);
        }
    }
}
