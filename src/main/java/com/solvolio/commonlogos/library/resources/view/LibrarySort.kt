/*
 * Holds the library's chosen sort column. It restores the column from SharedPreferences under
 * "SORT_COLUMN" and exposes popup actions that change it. Each change is saved and then reported
 * to the SortListener.
 */
package com.solvolio.commonlogos.library.resources.view

import android.content.SharedPreferences
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import kotlin.math.min

class LibrarySort(val sharedPreferences: SharedPreferences,
				  private val sortListener: SortListener) {

	companion object {
		private val SORT_BY_RECENT_INDEX = SORT_COLUMN.recent.ordinal
	}

	/**
	 * The stored ordinal is capped at the last enum value, so a larger saved value picks the last
	 * column. With nothing saved, the default is recent.
	 */
	private var currentSortColumn: SORT_COLUMN = SORT_COLUMN.values()[
			min(sharedPreferences.getInt("SORT_COLUMN", SORT_BY_RECENT_INDEX),
				SORT_COLUMN.values().size - 1)]

	fun getActions(): List<PopupAction> {
		return listOf(
				PopupAction(getString(R.string.sort_by_title)) { sortChanged(SORT_COLUMN.title) },
				PopupAction(getString(R.string.sort_by_rating)) { sortChanged(SORT_COLUMN.rating) },
				PopupAction(getString(R.string.sort_by_recent)) { sortChanged(SORT_COLUMN.recent) })
	}

	private fun sortChanged(newSortColumn: SORT_COLUMN) {
		currentSortColumn = newSortColumn
		// apply() writes in the background, and the in-memory column is already updated before the
		// listener is told.
		sharedPreferences.edit().putInt("SORT_COLUMN", currentSortColumn.ordinal).apply()
		sortListener.sortChanged()
	}

	fun getSortColumn(): SORT_COLUMN = currentSortColumn

	/**
	 * The ordinal is returned, so the enum order decides the index callers receive.
	 */
	fun getSortColumnIndex(): Int = currentSortColumn.ordinal
}
