/*
 * Wraps a toolbar menu handler and forwards an item click only when more than
 * minimumIntervalMillis have passed since the last forwarded click.
 */
package com.solvolio.commonlogos.app

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

class DebouncedOnMenuItemClickListener(val minimumIntervalMillis: Long = 2000,
                                       val realClickListener: (menuItem: MenuItem) -> Boolean) : Toolbar.OnMenuItemClickListener
{
    private var lastClick: Long = 0

    override fun onMenuItemClick(item: MenuItem): Boolean
    {
        // Protect against rapid double clicks
        val now = System.currentTimeMillis()
        return if (now - lastClick > minimumIntervalMillis)
        {
            lastClick = now
            realClickListener(item)
        }
        else
        {
            // Dropped clicks report the item as not handled.
            false
        }
    }
}
