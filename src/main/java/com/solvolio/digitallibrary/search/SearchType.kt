/*
 * Names the two search kinds, each giving its localized label from the application's string
 * resources, and maps stored text back to a kind.
 */
package com.solvolio.digitallibrary.search

import com.solvolio.sharedresourcedisplay.R
import com.solvolio.utility.android.ApplicationUtility

import kotlin.jvm.JvmStatic

enum class SearchType {
    BASIC {
        override fun getLocalized(): String =
            ApplicationUtility.getApplicationContext().getString(R.string.basic)
    },
    BIBLE {
        override fun getLocalized(): String =
            ApplicationUtility.getApplicationContext().getString(R.string.bible)
    };

    abstract fun getLocalized(): String

    companion object {
        /**
         * Parses the given label to a search type enum value.
         * @see [SearchType]
         */
        @JvmStatic
        fun parse(searchType: String?): SearchType {
            // A null label gives BASIC; any other text must match a constant name exactly, or
            // valueOf throws IllegalArgumentException.
            return searchType?.let { valueOf(it) } ?: BASIC
        }
    }
}
