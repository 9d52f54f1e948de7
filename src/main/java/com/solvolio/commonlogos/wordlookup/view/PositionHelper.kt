/*
 * Turns an item's index within its own list into a pager position. Factbook pages come first or
 * second depending on the flag.
 */
package com.solvolio.commonlogos.wordlookup.view

import androidx.viewpager.widget.PagerAdapter

data class PositionHelper(private val isFactbook: Boolean, val listIndex: Int, val otherListSize: Int) {

    /**
     * Example: a non-factbook item with listIndex 2, otherListSize 3 and factbook first lands at
     * position 5.
     */
    fun getPosition(isFactbookFirst: Boolean): Int {
        return when {
            isFactbook && isFactbookFirst -> listIndex
            isFactbook && !isFactbookFirst -> listIndex + otherListSize
            !isFactbook && !isFactbookFirst -> listIndex
            !isFactbook && isFactbookFirst -> listIndex + otherListSize
            else -> PagerAdapter.POSITION_NONE
        }
    }
}
