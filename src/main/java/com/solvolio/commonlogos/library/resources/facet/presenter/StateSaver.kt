/*
 * Stores a screen's collapsed facet group ids and facet search text as one JSON string in private
 * SharedPreferences, and reads them back. saveState overwrites the whole value. Each getter
 * re-reads and re-parses it, and gives an empty list or empty string when nothing is stored.
 */
package com.solvolio.commonlogos.library.resources.facet.presenter

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences

import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility

class StateSaver(screenName: String) {

    companion object {
        private const val LIBRARY_FACETS_STATE = "LIBRARY_FACET_STATE"
    }

    data class StateDto(val collapsedGroups: List<Long>, val facetSearchFilter: String)

    /**
     * One preferences file per screenName keeps screens apart while the key inside stays fixed.
     */
    private val cacheName = "${screenName}_LIBRARY_FACETS"

    fun saveState(collapsedGroups: List<Long>, facetSearchFilter: String) {
        val rawJson = JsonUtility.toJson(StateDto(collapsedGroups, facetSearchFilter))
        // commit writes synchronously; its success flag is not checked.
        getSharedPreferences().edit().putString(LIBRARY_FACETS_STATE, rawJson).commit()
    }

    fun getRestoredCollapsedGroupList(): List<Long> {
        return restoreDto()?.collapsedGroups.orEmpty()
    }

    fun getRestoredFacetSearchFilter(): String {
        return restoreDto()?.facetSearchFilter.orEmpty()
    }

    private fun restoreDto(): StateDto? {
        val rawJson = getSharedPreferences().getString(LIBRARY_FACETS_STATE, null)
        if (rawJson != null) {
            return JsonUtility.fromJson<StateDto?>(rawJson, StateDto::class.java)
        }
        return null
    }

    private fun getSharedPreferences(): SharedPreferences =
        ApplicationUtility.getApplicationContext().getSharedPreferences(cacheName, MODE_PRIVATE)
}
