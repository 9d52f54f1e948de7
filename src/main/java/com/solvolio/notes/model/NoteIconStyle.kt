/*
 * Turns a note style DTO into a style ready for display. Missing color, highlight, indicator or
 * markup style fall back to defaults, and the constructor then resolves the indicator drawables
 * and color resource once through NoteIcon. The companion builds preset styles with
 * NoteStyleDto.Builder, and each getter or function returns a new instance on every call.
 * Reassigning color or indicator afterwards leaves the three resolved resource fields as they
 * were, because nothing recomputes them.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.lansavio.notesapi.v1.models.NoteStyleDto
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupPalette
import com.solvolio.utility.android.ApplicationUtility

class NoteIconStyle(style: NoteStyleDto) {

    var color: NoteColor = style.color ?: NoteColor.YELLOW
    var highlight: NoteHighlight = style.highlight ?: NoteHighlight.NONE
    var indicator: NoteIndicator = style.indicator ?: NoteIndicator.HIDDEN
    /**
     * A null or blank value becomes the empty string, so "   " is stored as "".
     */
    val markupStyle: String = style.markupStyle.takeIf { !it.isNullOrBlank() } ?: ""

    var indicatorBackground: Int = 0

    var indicatorForeground: Int = 0

    var colorResource: Int = 0

    /**
     * Property initializers run before this block, so the lookups see the defaulted values (for
     * example HIDDEN and YELLOW when the DTO leaves both unset).
     */
    init {
        setIndicatorBackground(indicator)
        setIndicatorForeground(indicator, color)
        setColorResource(color)
    }

    private fun setIndicatorBackground(indicator: NoteIndicator) {
        indicatorBackground = NoteIcon.getBackgroundResource(indicator)
    }

    private fun setIndicatorForeground(indicator: NoteIndicator, noteColor: NoteColor) {
        indicatorForeground = NoteIcon.getForegroundResource(indicator, noteColor)
    }

    private fun setColorResource(noteColor: NoteColor) {
        colorResource = NoteIcon.getColor(noteColor)
    }

    companion object {
        /**
         * Each access asks the highlighting manager for its active markup style. When none is
         * active it uses the palette's fallback style path, so an application context must already
         * be available.
         */
        val recentStyle: NoteIconStyle
            get() =
                NoteIconStyle(
                    NoteStyleDto.Builder().apply {
                        setIndicator(NoteIndicator.BOX)
                        setColor(NoteColor.YELLOW)
                        setHighlight(NoteHighlight.CUSTOM)

                        setMarkupStyle(
                            LogosServices.getHighlightingManager(
                                ApplicationUtility.getApplicationContext()
                            ).activeMarkupStyle?.stylePath
                                ?: VisualMarkupPalette.getFallbackStyle().stylePath
                        )
                    }.build()
                )

        /**
         * Same as emptyStyle except that the indicator is BOX rather than HIDDEN.
         */
        val defaultStyle: NoteIconStyle
            get() = NoteIconStyle(
                NoteStyleDto.Builder().apply {
                    setIndicator(NoteIndicator.BOX)
                    setColor(NoteColor.YELLOW)
                    setHighlight(NoteHighlight.NONE)
                    setMarkupStyle("")
                }.build()
            )

        val emptyStyle: NoteIconStyle
            get() = NoteIconStyle(
                NoteStyleDto.Builder().apply {
                    setIndicator(NoteIndicator.HIDDEN)
                    setColor(NoteColor.YELLOW)
                    setHighlight(NoteHighlight.NONE)
                    setMarkupStyle("")
                }.build()
            )

        /**
         * Keeps the caller's indicator and color but clears the highlight and markup style.
         */
        fun getTempStyle(noteIndicator: NoteIndicator, noteColor: NoteColor) =
            NoteIconStyle(
                NoteStyleDto.Builder().apply {
                    setIndicator(noteIndicator)
                    setColor(noteColor)
                    setHighlight(NoteHighlight.NONE)
                    setMarkupStyle("")
                }.build()
            )

        /**
         * Fixes the indicator to BOX and the color to YELLOW, and takes the highlight kind and
         * markup style path from the caller.
         */
        fun getTempHighlightStyle(style: String, highlightStyle: NoteHighlight) =
            NoteIconStyle(
                NoteStyleDto.Builder().apply {
                    setIndicator(NoteIndicator.BOX)
                    setColor(NoteColor.YELLOW)
                    setHighlight(highlightStyle)
                    setMarkupStyle(style)
                }.build()
            )
    }
}
