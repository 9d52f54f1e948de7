/*
 * Reports whether a RecyclerView's last visible position is within a fixed distance of the end of
 * its items.
 */
package com.solvolio.notes.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.isNearingEnd(): Boolean {
    val visibleItemCount = this.layoutManager?.childCount ?: 0
    val itemsCount = this.layoutManager ?.itemCount ?: 0
    val lastVisibleItemIndex = (this.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
    val lastItemIndex = lastVisibleItemIndex + visibleItemCount
    val pageSizeLoadThreshold = 15
    // Example: 10 children shown, last visible position 20, and 45 items give 20 + 10 + 15 = 45 >=
    // 45, so the result is true.
    return lastItemIndex + pageSizeLoadThreshold >= itemsCount
}
