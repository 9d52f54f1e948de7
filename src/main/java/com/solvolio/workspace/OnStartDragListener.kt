package com.solvolio.workspace

import androidx.recyclerview.widget.RecyclerView

/**
 * Asked by a view holder to start dragging it.
 */
interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
