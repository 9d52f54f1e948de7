/*
 * Keeps the chosen sort order for group readings, restoring it from SharedPreferences on creation.
 * getActions builds three popup actions whose taps go through sortChanged, which saves the ordinal
 * and then notifies the listener. getSelectedSortOrderActionNumber maps the current order back to
 * that action's position.
 */
package com.solvolio.commonlogos.library.groupreadings.view

import android.content.SharedPreferences
import com.lansavio.documentsharingapi.models.SortOrder
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import kotlin.math.min

class GroupReadingsSort(val sharedPreferences: SharedPreferences,
                        private val sortListener: GroupReadingsSortListener) {
    var sortOrder = SortOrder.DOWNLOADCOUNT
        private set

    init {
        // Clamp the stored ordinal to the highest current SortOrder.
        val storedSortOrderOrdinal = min(sharedPreferences.getInt(GROUP_READINGS_SORT_ORDER, sortOrder.ordinal),
                SortOrder.values().size - 1)
        // With nothing stored, the DOWNLOADCOUNT default is used. With exactly three values, a
        // stored 5 becomes min(5, 2) = 2, which is TITLE.
        sortOrder = SortOrder.values()[storedSortOrderOrdinal]
    }

    fun getActions(): List<PopupAction> {
        return listOf(PopupAction(getString(R.string.group_readings_sort_by_popular)) {
            sortChanged(SortOrder.DOWNLOADCOUNT)
        }, PopupAction(getString(R.string.group_readings_sort_by_recent)) { sortChanged(SortOrder.DATE) },
                PopupAction(getString(R.string.group_readings_sort_by_title)) { sortChanged(SortOrder.TITLE) })
    }

    private fun sortChanged(newSortOrder: SortOrder) {
        sortOrder = newSortOrder
        // apply writes asynchronously, so the listener is notified without waiting for the disk
        // write.
        sharedPreferences.edit().putInt(GROUP_READINGS_SORT_ORDER, sortOrder.ordinal).apply()
        sortListener.sortChanged(newSortOrder)
    }

    fun getSelectedSortOrderActionNumber(): Int {
        return when (sortOrder) {
            SortOrder.DOWNLOADCOUNT -> 0
            SortOrder.DATE -> 1
            SortOrder.TITLE -> 2
        }
    }

    companion object {
        private const val GROUP_READINGS_SORT_ORDER = "GROUP_READINGS_SORT_ORDER"
    }
}
