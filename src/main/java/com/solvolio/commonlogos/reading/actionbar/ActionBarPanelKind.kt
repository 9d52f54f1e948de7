/*
 * Classifies an action bar's panel by whether it uses the omnibox and counts as a resource, and
 * maps reading panel kinds onto it.
 */
package com.solvolio.commonlogos.reading.actionbar

import com.solvolio.commonlogos.reading.ReadingPanelKind

enum class ActionBarPanelKind(
    val usesOmnibox: Boolean,
    public val isResource: Boolean,
) {
    RESOURCE(usesOmnibox = true, isResource = true),
    FACTBOOK(usesOmnibox = true, isResource = false),
    HOMEPAGE(usesOmnibox = true, isResource = true),
    OTHER(usesOmnibox = false, isResource = false),
    ;

    companion object {

        /**
         * Null and any kind other than RESOURCE or FACTBOOK yield OTHER, so HOMEPAGE never comes
         * from this mapping.
         */
        @JvmStatic
        fun from(readingPanelKind: ReadingPanelKind?): ActionBarPanelKind =
            when(readingPanelKind) {
                ReadingPanelKind.RESOURCE -> RESOURCE
                ReadingPanelKind.FACTBOOK -> FACTBOOK
                else -> OTHER
            }
    }
}
