/*
 * Maps adapter positions onto items(), allowing a header row at position 0; while showProgressBar
 * is set, one progress row replaces all list rows.
 */
package com.solvolio.commonlogos.readingplan.view

class RecyclerViewHeaderHelper(private val isHeader: Boolean, var showProgressBar: Boolean = false, val items: () -> List<Any>) {
    companion object {
        val DEFAULT : RecyclerViewHeaderHelper = RecyclerViewHeaderHelper(false, false, { emptyList() })
    }

    fun listPosition(position: Int): Int = if (isHeader) position - 1 else position

    fun getItemViewType(position: Int): Int = if (isHeader && position == 0) 1 else if (showProgressBar) 3 else 2

    fun getItemCount(): Int = (if (isHeader) 1 else 0) + (if (showProgressBar) 1 else items().size)

    fun getItemId(position: Int): Long
    {
        // Header and progress rows get fixed ids; a list row uses its item's hashCode, so with a
        // header, position 3 reads items()[2].
        return when {
            isHeader && position == 0 -> 9999L
            showProgressBar -> 9998L
            else -> items()[listPosition(position)].hashCode().toLong()
        }
    }

    fun isHeader(viewType: Int): Boolean = viewType == 1
}
