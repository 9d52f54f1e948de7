/*
 * Bridges RecyclerView drag and swipe gestures to an adapter. The movement flags decide which
 * directions each holder may take, and moves and dismissals are reported by binding adapter
 * position. Holders that implement ItemTouchHelperViewHolder also get callbacks when a gesture
 * starts and when it ends.
 */
package com.solvolio.commonlogos.homepage.view.drag

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Passes drags and swipes on to the adapter. A holder that answers false to canRemove cannot be
 * swiped away.
 */
class ItemTouchHelperCallback(
    private val adapter: ItemTouchHelperAdapter,
    private val longPressDragEnabled: Boolean,
    private val itemViewSwipeEnabled: Boolean
) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled() = longPressDragEnabled

    override fun isItemViewSwipeEnabled() = itemViewSwipeEnabled

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // A grid can move cards sideways as well as up and down.
        val dragFlags = if (recyclerView.layoutManager is GridLayoutManager) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        // A holder that does not implement the interface can always be swiped; swiping toward
        // start or end follows the layout direction.
        val canRemove = (viewHolder as? ItemTouchHelperViewHolder)?.canRemove() ?: true
        val swipeFlags = if (canRemove) ItemTouchHelper.START or ItemTouchHelper.END else 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // The adapter's answer is passed back as is: true tells ItemTouchHelper the item has
        // moved.
        return adapter.onItemMove(source.bindingAdapterPosition, target.bindingAdapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.bindingAdapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // Selection is reported only when a drag or swipe begins; the idle state is left to
        // clearView, which runs after the base has reset the view.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            (viewHolder as? ItemTouchHelperViewHolder)?.onItemSelected()
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? ItemTouchHelperViewHolder)?.onItemClear()
    }
}
