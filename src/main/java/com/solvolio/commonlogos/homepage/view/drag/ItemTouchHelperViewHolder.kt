package com.solvolio.commonlogos.homepage.view.drag

/**
 * Implemented by view holders taking part in drag and swipe; canRemove lets a holder opt out of
 * being dismissed.
 */
interface ItemTouchHelperViewHolder {

    /**
     * @return [Boolean] should the view holder allow removal?
     */
    fun canRemove(): Boolean

    /**
     * Called when the [ItemTouchHelper] first registers an item as being moved or swiped.
     * Implementations should update the item view to indicate it's active state.
     */
    fun onItemSelected()


    /**
     * Called when the [ItemTouchHelper] has completed the move or swipe, and the active item
     * state should be cleared.
     */
    fun onItemClear()

}
