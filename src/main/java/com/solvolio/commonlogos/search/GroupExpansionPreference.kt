/*
 * Persists whether two groups of search results, factbook top 3 and fuzzy, start expanded. The
 * values are kept as booleans in a private shared preferences file named by PREFERENCES_NAME. Each
 * getter and setter opens that file through the application context, so it can be called from
 * anywhere once that context exists. A getter returns true for a key that was never written.
 */
package com.solvolio.commonlogos.search

import android.content.Context
import android.content.SharedPreferences

import com.solvolio.utility.android.ApplicationUtility

object GroupExpansionPreference {
    fun setDefaultFactbookTop3Expansion(expanded: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after already sees the new value.
        getSharedPreferences().edit().putBoolean(
                FACTBOOK_TOP_3_EXPANSION_PARAM_KEY, expanded).apply()
    }

    fun getDefaultFactboolTop3Expansion(): Boolean {
        return getSharedPreferences().getBoolean(
                FACTBOOK_TOP_3_EXPANSION_PARAM_KEY, FACTBOOK_TOP_3_EXPANSION_DEFAULT)
    }

    fun setDefaultFuzzyExpansion(expanded: Boolean) {
        getSharedPreferences().edit().putBoolean(
                FUZZY_EXPANSION_PARAM_KEY, expanded).apply()
    }

    fun getDefaultFuzzyExpansion(): Boolean {
        return getSharedPreferences().getBoolean(
                FUZZY_EXPANSION_PARAM_KEY, FUZZY_EXPANSION_DEFAULT)
    }

    private fun getSharedPreferences(): SharedPreferences {
        val context: Context = ApplicationUtility.getApplicationContext()
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    private const val PREFERENCES_NAME = "SEARCH_PREFERENCES"

    // Expansion states of search result groups, persisted across sessions
    private const val FACTBOOK_TOP_3_EXPANSION_PARAM_KEY = "FACTBOOK_TOP_3_EXPANSION"
    private const val FACTBOOK_TOP_3_EXPANSION_DEFAULT = true

    private const val FUZZY_EXPANSION_PARAM_KEY = "FUZZY_EXPANSION"
    private const val FUZZY_EXPANSION_DEFAULT = true
}
