/*
 * Connects ItemTouchHelper gestures on the worksheet strip to the editor adapter. getMovementFlags
 * decides which rows may move, onMove forwards each step of a drag and onSwiped forwards a
 * removal. onSelectedChanged and clearView bracket a drag, so the adapter also learns its start
 * and end positions in one call.
 */
package com.solvolio.workspace

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets worksheets be dragged sideways to reorder them and, in normal mode, swiped up to remove
 * them. Drags are started by the editor, not by a long press; the final position is reported to
 * the adapter when the worksheet is let go.
 */
internal class ItemTouchHelperCallback(private val adapter: WorkspaceEditorWorksheetAdapter) : ItemTouchHelper.Callback() {

    /**
     * Position where the current drag began; NO_POSITION when no drag is in progress, so the
     * clearView that follows a swipe reports nothing.
     */
    private var dragFromPosition = RecyclerView.NO_POSITION

    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = true

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // The add buttons at either end never move.
        if (viewHolder !is WorkspaceEditorWorksheetAdapter.WorksheetViewHolder) {
            return 0
        }
        // Up swipes are allowed only in normal mode; horizontal drags are allowed in every mode.
        val swipeFlags = if (adapter.mode == EditorMode.NORMAL) ItemTouchHelper.UP else 0
        return makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return adapter.onItemMove(source.bindingAdapterPosition, target.bindingAdapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.bindingAdapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // On release this is called with the idle state and a null holder, which is ignored here.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            // For example, a worksheet dragged from 2 to 4 gives onMove(2, 3) and onMove(3, 4),
            // then onWorksheetReleased(2, 4).
            dragFromPosition = viewHolder.bindingAdapterPosition
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (dragFromPosition != RecyclerView.NO_POSITION) {
            val fromPosition = dragFromPosition
            dragFromPosition = RecyclerView.NO_POSITION
            adapter.onWorksheetReleased(fromPosition, viewHolder.bindingAdapterPosition)
        }
    }
}
