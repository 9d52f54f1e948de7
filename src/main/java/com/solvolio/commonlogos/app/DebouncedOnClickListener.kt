package com.solvolio.commonlogos.app

import android.view.View

/**
 * Adds button protection to avoid rapid double-clicks.  Click events are debounced by checking the
 * elapsed time since the last click.
 */
class DebouncedOnClickListener(val minimumIntervalMillis: Long = 2000,
    val realClickListener: () -> Unit) : View.OnClickListener
{
    // Starting at 0 lets the first click through, as any current time exceeds the interval.
    private var lastClick: Long = 0

    override fun onClick(clickedView: View)
    {
        // Protect against rapid double clicks
        val now = System.currentTimeMillis()
        // Strictly greater, so a click exactly minimumIntervalMillis later is still dropped.
        if (now - lastClick > minimumIntervalMillis)
        {
            lastClick = now

            this.realClickListener()
        }
    }
}
