package com.solvolio.commonlogos.homepage.view.drag

/**
 * ItemTouchHelper interface adapter
 */
interface ItemTouchHelperAdapter {

    /**
     * Used for when an item in the recyclerView is being moved
     * @param fromPosition
     * @param toPosition
     * @return
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /**
     * Used for when an item in the recyclerView is being dismissed
     * @param position of the item being dismissed
     */
    fun onItemDismiss(position: Int)
}
