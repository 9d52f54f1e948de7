/*
 * Persists one library screen's applied facet terms and search filter as a single JSON string in
 * private shared preferences, and reads them back. saveState serializes both values into a
 * StateDto; each restored property re-reads and re-parses that JSON on every access, falling back
 * to an empty list or an empty string when nothing has been saved.
 */
package com.solvolio.commonlogos.library.resources.presenter

import android.content.Context
import android.content.SharedPreferences

import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility

class StateSaver(screenName: String) {
    /**
     * Each screen name gets its own preferences file, e.g. "Foo" uses "Foo_LIBRARY", so different
     * screens keep separate state.
     */
    private val cacheName: String = "${screenName}_LIBRARY"

    data class StateDto(
        val facetTerms: List<FacetTerm>,
        val searchFilter: String
    )

    private val sharedPreferences: SharedPreferences
        get() = ApplicationUtility.getApplicationContext().getSharedPreferences(cacheName, Context.MODE_PRIVATE)

    fun saveState(facetTerms: List<FacetTerm>, searchFilter: String) {
        val stateDto = StateDto(facetTerms, searchFilter)
        val json = JsonUtility.toJson(stateDto)
        // commit writes synchronously, so the state is stored by the time saveState returns.
        sharedPreferences.edit().putString(STATE_KEY, json).commit()
    }

    val restoredFiltersAppliedList: List<FacetTerm>
        get() {
            val dto = restoreDto()
            return if (dto == null) listOf() else dto.facetTerms
        }

    val restoredSearchFilter: String
        get() {
            val dto = restoreDto()
            return if (dto == null) "" else dto.searchFilter
        }

    private fun restoreDto(): StateDto? {
        val json = sharedPreferences.getString(STATE_KEY, null)
        return json?.let { JsonUtility.fromJson(json, StateDto::class.java) }
    }

    companion object {
        private const val STATE_KEY = "LIBRARY_STATE"
    }
}
