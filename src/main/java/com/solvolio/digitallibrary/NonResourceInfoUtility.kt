/*
 * Maps a template name from a settings dictionary to the caption, icon and color-filter flag shown
 * for a non-resource item. The name is read first and then matched against a fixed set of
 * worksheet and document templates. Each match can replace the default transparent icon, the
 * filter flag and the caption with a localized string, and the result is packed into a
 * NonResourceInfo.
 */
package com.solvolio.digitallibrary

import com.solvolio.commonlogos.R
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

object NonResourceInfoUtility {
    fun getNonResourceInfo(settings: ParametersDictionary): NonResourceInfo {
        // the template name may be stored under an empty key; "TemplateName" takes precedence
        var templateName: String = settings[""] ?: ""
        // A non-null "TemplateName" overrides any value under the empty key; if neither key is
        // present, the name stays empty.
        val setTemplateName = settings["TemplateName"]
        if (setTemplateName != null) {
            templateName = setTemplateName
        }

        // These are the defaults for unrecognized names: a transparent icon, no filter and the raw
        // template name as caption, so "Foo" yields the caption "Foo".
        var imageResourceId = android.R.color.transparent
        var applyFilter = false

        var caption: String = templateName

        // Matching is exact and case-sensitive, so "search" falls through to the defaults rather
        // than the "Search" branch.
        when (templateName) {
            // Worksheet
            "PassageGuide" -> {
                imageResourceId = R.drawable.worksheet_picker_passage_guide_icon
                caption = getString(R.string.passage_guide)
            }
            "ExegeticalGuide" -> {
                imageResourceId = R.drawable.worksheet_picker_exegetical_guide_icon
                caption = getString(R.string.exegetical_guide)
            }
            "BibleWordStudy" -> {
                imageResourceId = R.drawable.worksheet_picker_bible_word_study_icon
                caption = getString(R.string.word_study)
            }
            "TextComparison" -> {
                imageResourceId = R.drawable.worksheet_picker_text_comparison_icon
                caption = getString(R.string.text_comparison)
            }
            "Search" -> {
                imageResourceId = R.drawable.worksheet_picker_search_icon
                caption = getString(R.string.search)
            }
            // TNG
            "Notes" -> {
                // From here on every branch sets the filter flag, which the worksheet branches
                // above leave false. "Notes", "Clippings" and "Sermon" keep the template name as
                // their caption.
                applyFilter = true
                imageResourceId = R.drawable.ic_menu_documents
            }
            "TopicGuide" -> {
                applyFilter = true
                imageResourceId = R.drawable.ic_menu_topic_guide
                caption = getString(R.string.topic_guide)
            }
            "ReadingPlan" -> {
                applyFilter = true
                imageResourceId = R.drawable.ic_menu_reading_plan
                caption = getString(R.string.reading_plan)
            }
            "Clippings" -> {
                applyFilter = true
                imageResourceId = R.drawable.ic_menu_clipping_document
            }
            "NotesTNG" -> {
                applyFilter = true
                imageResourceId = R.drawable.ic_menu_notes
                caption = getString(R.string.notes)
            }
            "PassageList" -> {
                applyFilter = true
                imageResourceId = R.drawable.ic_menu_passage_list_document
                caption = getString(R.string.passage_list)
            }
            "ReferenceScannerResult" -> {
                applyFilter = true
                imageResourceId = R.drawable.ic_menu_camera
                caption = getString(R.string.reference_scanner_results)
            }
            "Factbook" -> {
                applyFilter = true
                imageResourceId = R.drawable.ic_menu_factbook
                caption = getString(R.string.reports_feature_title)
            }
            "Sermon" -> {
                applyFilter = true
                imageResourceId = R.drawable.ic_menu_sermon_document
            }
        }

        return NonResourceInfo(caption, imageResourceId, applyFilter)
    }

    /**
     * Strings are resolved through the application context at call time, so captions follow the
     * app's current locale.
     */
    private fun getString(id: Int): String = ApplicationUtility.getApplicationContext().getString(id)
}
