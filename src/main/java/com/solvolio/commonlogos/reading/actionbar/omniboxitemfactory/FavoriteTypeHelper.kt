/*
 * Classifies favorites by the type entry in their app command, with "Guides" split further by its
 * "TemplateName" entry. isValidFavorite and getIconFor share these type names: every valid type
 * and guide template gets an icon, while unmatched types are logged and get null.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.util.Log
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.FavoriteItem

/**
 * Provides functionality pertaining to [FavoriteItem] types.
 */
class FavoriteTypeHelper {
    /**
     * Whether the given [favorite] is a valid favorite and can be used in favorite-related functionality.
     */
    fun isValidFavorite(favorite: FavoriteItem): Boolean {
        val appCommand = favorite.appCommand
        val type: String? = appCommand.get("")
        // For example, "Guides" with "TopicGuide" is valid, while "Guides" with no template checks
        // null against the set and is rejected.
        return VALID_TYPES.contains(type) ||
            (type == "Guides" &&
                VALID_GUIDE_TYPES.contains(appCommand.get("TemplateName")))
    }

    /**
     * Gets the resource ID of the icon drawable which corresponds to the given [favorite].
     *
     * @return Resource ID for the [Drawable] or `null` if no icon
     * should be shown.
     */
    fun getIconFor(favorite: FavoriteItem): Int? {
        val appCommand = favorite.appCommand
        val type: String? = appCommand.get("")
        // "ComparisonTool" has an icon here but is not in VALID_TYPES, so isValidFavorite rejects
        // it.
        when (type) {
            "Search" -> return R.drawable.ic_menu_search
            "Sermon" -> return R.drawable.ic_menu_sermon_document
            "ComparisonTool" -> return R.drawable.ic_menu_text_compare
            "Resource" -> return R.drawable.ic_menu_library
            "Clippings" -> return R.drawable.ic_menu_clipping_document
            "Factbook" -> return R.drawable.ic_menu_factbook
            "ReadingPlan" -> return R.drawable.ic_menu_reading_plan
            "Guides" -> {
                val templateName: String? = appCommand.get("TemplateName")
                when (templateName) {
                    "PassageGuide" -> return R.drawable.ic_menu_passage_guide
                    "ExegeticalGuide" -> return R.drawable.ic_menu_exegetical_guide
                    "TopicGuide" -> return R.drawable.ic_menu_topic_guide
                    "BibleWordStudy" -> return R.drawable.ic_menu_bible_word_study
                    "TextComparison" -> return R.drawable.ic_menu_text_compare
                }
                // An unknown or missing template returns null here without reaching the outer log.
                Log.d(TAG, "No icon for guide type $templateName")
                return null
            }
        }
        Log.d(TAG, "No icon for Favorite type $type")
        return null
    }

    companion object {
        /**
         * Plain types accepted without further checks; "Guides" is left out because it needs a
         * template check.
         */
        private val VALID_TYPES = setOf(
            "Clippings",
            "Factbook",
            "ReadingPlan",
            "Resource",
            "Search",
            "Sermon",
        )
        private val VALID_GUIDE_TYPES = setOf(
            "PassageGuide",
            "ExegeticalGuide",
            "TextComparison",
            "TopicGuide",
            "BibleWordStudy",
        )
        private const val TAG = "FavoritesHelper"
    }
}
