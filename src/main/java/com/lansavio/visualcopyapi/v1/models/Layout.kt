/*
 * Lists four screen layouts, each with a display string, and converts ordinals and layouts to
 * other forms.
 */
package com.lansavio.visualcopyapi.v1.models

enum class Layout(val value: String) {
    FULLSCREEN("Fullscreen"), WIDESCREEN("Widescreen"), SQUARE("Square"), OTHER("Other");

    companion object {
        private val reverseValues = values().associateBy(com.lansavio.visualcopyapi.v1.models.Layout::ordinal)
        fun default(): Layout = WIDESCREEN
        /**
         * Looks up by ordinal, so 1 gives WIDESCREEN and an unknown value such as 7 falls back to
         * WIDESCREEN through default().
         */
        fun fromInt(value: Int): Layout = reverseValues[value] ?: default()
        fun toAspectRatio(layout: Layout): String {
            return when (layout) {
                WIDESCREEN -> "16:9"
                FULLSCREEN -> "4:3"
                SQUARE -> "1:1"
                // OTHER is the only layout that returns text instead of a ratio.
                OTHER -> "Other"
            }
        }
    }
}
