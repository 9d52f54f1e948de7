package com.solvolio.workspace

/**
 * Receives the moves and swipes that [ItemTouchHelperCallback] reports.
 */
interface ItemTouchHelperAdapter {
    /**
     * @return true when the move was accepted
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    fun onItemDismiss(position: Int)
}
