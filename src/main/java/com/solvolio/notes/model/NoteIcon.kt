/*
 * Maps note indicators and note colors to drawable resource ids and color values for drawing note
 * icons. An icon is a background drawable from indicatorBackgroundMap, plus a glyph overlay for
 * seven indicators; the glyph comes in a white or dark variant, chosen by whether the note color
 * is in lightForegroundList. getIndicatorIconResources turns the indicator order into
 * NoteIconResource entries, and getColorResourcesInShadeOrder turns the shade groups into
 * NoteColorResource entries. All state is read-only lookup tables, so calls need no particular
 * order.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.commonlogos.R

object NoteIcon {

    /**
     * Holds the same 32 indicators as noteIndicatorList. The glyph indicators, and SQUARE, share
     * the generic background box, and CIRCLEX reuses the circle, so the overlay alone tells those
     * icons apart.
     */
    private val indicatorBackgroundMap = mapOf<NoteIndicator, Int>(
        NoteIndicator.HIDDEN to R.drawable.ic_menu_no_notebook,
        NoteIndicator.BOX to R.drawable.ic_menu_note_box,
        NoteIndicator.EXCLAMATION to R.drawable.ic_menu_note_background_box,
        NoteIndicator.X to R.drawable.ic_menu_note_background_box,
        NoteIndicator.QUESTION to R.drawable.ic_menu_note_background_box,
        NoteIndicator.CIRCLE to R.drawable.ic_menu_note_circle,
        NoteIndicator.TRIANGLE to R.drawable.ic_menu_note_triangle,
        NoteIndicator.STAR to R.drawable.ic_menu_note_star,
        NoteIndicator.CLIPPING to R.drawable.ic_menu_note_clipping,
        NoteIndicator.COMMUNITY to R.drawable.ic_menu_note_community,
        NoteIndicator.HIGHLIGHT to R.drawable.ic_menu_note_highlight,
        NoteIndicator.PLUS to R.drawable.ic_menu_note_background_box,
        NoteIndicator.MINUS to R.drawable.ic_menu_note_background_box,
        NoteIndicator.CHECKMARK to R.drawable.ic_menu_note_background_box,
        NoteIndicator.CIRCLEX to R.drawable.ic_menu_note_circle,
        NoteIndicator.SQUARE to R.drawable.ic_menu_note_background_box,
        NoteIndicator.PENTAGON to R.drawable.ic_menu_note_pentagon,
        NoteIndicator.HEXAGON to R.drawable.ic_menu_note_hexagon,
        NoteIndicator.FOURPOINTSTAR to R.drawable.ic_menu_note_four_point_star,
        NoteIndicator.SIXPOINTSTAR to R.drawable.ic_menu_note_six_point_star,
        NoteIndicator.HEART to R.drawable.ic_menu_note_heart,
        NoteIndicator.PAPERCLIP to R.drawable.ic_menu_note_paperclip,
        NoteIndicator.LABEL to R.drawable.ic_menu_note_label,
        NoteIndicator.SPEECHBUBBLE to R.drawable.ic_menu_note_speech_bubble,
        NoteIndicator.EXTERNALLINK to R.drawable.ic_menu_note_external_link,
        NoteIndicator.LINK to R.drawable.ic_menu_note_link,
        NoteIndicator.CROSSREFERENCE to R.drawable.ic_menu_note_cross_reference,
        NoteIndicator.DAGGER to R.drawable.ic_menu_note_dagger,
        NoteIndicator.DOUBLEDAGGER to R.drawable.ic_menu_note_double_dagger,
        NoteIndicator.WORKFLOW to R.drawable.ic_menu_note_workflow,
        NoteIndicator.GUIDE to R.drawable.ic_menu_note_guide,
        NoteIndicator.LIGHTBULB to R.drawable.ic_menu_note_light_bulb)

    /**
     * Only these seven indicators have an overlay; any other indicator looks up to 0, meaning no
     * foreground. The dark map below holds the same seven keys, so changing the color only swaps
     * the glyph variant and never drops it.
     */
    private val indicatorForegroundLightMap = mapOf<NoteIndicator, Int>(
        NoteIndicator.EXCLAMATION to R.drawable.ic_menu_note_exclamation_white,
        NoteIndicator.X to R.drawable.ic_menu_note_x_white,
        NoteIndicator.QUESTION to R.drawable.ic_menu_note_question_white,
        NoteIndicator.PLUS to R.drawable.ic_menu_note_plus_white,
        NoteIndicator.MINUS to R.drawable.ic_menu_note_minus_white,
        NoteIndicator.CHECKMARK to R.drawable.ic_menu_note_checkmark_white,
        NoteIndicator.CIRCLEX to R.drawable.ic_menu_note_x_white
    )

    private val indicatorForegroundDarkMap = mapOf<NoteIndicator, Int>(
        NoteIndicator.EXCLAMATION to R.drawable.ic_menu_note_exclamation_dark,
        NoteIndicator.X to R.drawable.ic_menu_note_x_dark,
        NoteIndicator.QUESTION to R.drawable.ic_menu_note_question_dark,
        NoteIndicator.PLUS to R.drawable.ic_menu_note_plus_dark,
        NoteIndicator.MINUS to R.drawable.ic_menu_note_minus_dark,
        NoteIndicator.CHECKMARK to R.drawable.ic_menu_note_checkmark_dark,
        NoteIndicator.CIRCLEX to R.drawable.ic_menu_note_x_dark
    )

    /**
     * A color in this list gets the white glyph; any color not listed, such as YELLOW or PALERED,
     * gets the dark glyph.
     */
    private val lightForegroundList = listOf<NoteColor>(
        NoteColor.DARKGRAY,
        NoteColor.DARKRED,
        NoteColor.DARKORANGE,
        NoteColor.DARKYELLOW,
        NoteColor.DARKGREEN,
        NoteColor.DARKBLUE,
        NoteColor.DARKPURPLE,
        NoteColor.DARKVIOLET,
        NoteColor.GRAY,
        NoteColor.RED,
        NoteColor.ORANGE,
        NoteColor.GREEN,
        NoteColor.BLUE,
        NoteColor.PURPLE,
        NoteColor.VIOLET,
        NoteColor.LIGHTGRAY
    )

    /**
     * Sets the order of the list returned by getIndicatorIconResources. A new indicator must also
     * go into indicatorBackgroundMap, or its entry gets background 0.
     */
    private val noteIndicatorList = listOf<NoteIndicator>(
        NoteIndicator.HIDDEN,
        NoteIndicator.BOX,
        NoteIndicator.EXCLAMATION,
        NoteIndicator.X,
        NoteIndicator.QUESTION,
        NoteIndicator.PLUS,
        NoteIndicator.MINUS,
        NoteIndicator.CHECKMARK,
        NoteIndicator.CIRCLEX,
        NoteIndicator.SQUARE,
        NoteIndicator.CIRCLE,
        NoteIndicator.TRIANGLE,
        NoteIndicator.PENTAGON,
        NoteIndicator.HEXAGON,
        NoteIndicator.FOURPOINTSTAR,
        NoteIndicator.STAR,
        NoteIndicator.SIXPOINTSTAR,
        NoteIndicator.HEART,
        NoteIndicator.CLIPPING,
        NoteIndicator.HIGHLIGHT,
        NoteIndicator.PAPERCLIP,
        NoteIndicator.LABEL,
        NoteIndicator.COMMUNITY,
        NoteIndicator.SPEECHBUBBLE,
        NoteIndicator.EXTERNALLINK,
        NoteIndicator.LINK,
        NoteIndicator.CROSSREFERENCE,
        NoteIndicator.DAGGER,
        NoteIndicator.DOUBLEDAGGER,
        NoteIndicator.WORKFLOW,
        NoteIndicator.GUIDE,
        NoteIndicator.LIGHTBULB
    )

    /**
     * Each shade group holds eight colors in the same hue order: gray, red, orange, yellow, green,
     * blue, purple, violet. getColorsInShadeOrder concatenates the groups, so hue and shade can be
     * read from an index.
     */
    private val darkColors = listOf<NoteColor>(
        NoteColor.DARKGRAY,
        NoteColor.DARKRED,
        NoteColor.DARKORANGE,
        NoteColor.DARKYELLOW,
        NoteColor.DARKGREEN,
        NoteColor.DARKBLUE,
        NoteColor.DARKPURPLE,
        NoteColor.DARKVIOLET
    )

    private val normalColors = listOf<NoteColor>(
        NoteColor.GRAY,
        NoteColor.RED,
        NoteColor.ORANGE,
        NoteColor.YELLOW,
        NoteColor.GREEN,
        NoteColor.BLUE,
        NoteColor.PURPLE,
        NoteColor.VIOLET
    )

    private val lightColors = listOf<NoteColor>(
        NoteColor.LIGHTGRAY,
        NoteColor.LIGHTRED,
        NoteColor.LIGHTORANGE,
        NoteColor.LIGHTYELLOW,
        NoteColor.LIGHTGREEN,
        NoteColor.LIGHTBLUE,
        NoteColor.LIGHTPURPLE,
        NoteColor.LIGHTVIOLET
    )

    private val paleColors = listOf<NoteColor>(
        NoteColor.PALEGRAY,
        NoteColor.PALERED,
        NoteColor.PALEORANGE,
        NoteColor.PALEYELLOW,
        NoteColor.PALEGREEN,
        NoteColor.PALEBLUE,
        NoteColor.PALEPURPLE,
        NoteColor.PALEVIOLET
    )

    fun getColor(noteColor: NoteColor): Int {
        return NotesToolColorUtil.getColorResource(noteColor)
    }

    /**
     * Returns 0 for an indicator with no mapping, so callers must treat 0 as no drawable.
     */
    fun getBackgroundResource(indicator: NoteIndicator): Int =
        indicatorBackgroundMap[indicator] ?: 0

    /**
     * For EXCLAMATION with DARKRED this returns ic_menu_note_exclamation_white, and with PALERED
     * it returns ic_menu_note_exclamation_dark. BOX returns 0 with either color because it is in
     * neither foreground map.
     */
    fun getForegroundResource(indicator: NoteIndicator, noteColor: NoteColor): Int {
        if (lightForegroundList.contains(noteColor)) {
            return indicatorForegroundLightMap[indicator] ?: 0
        } else {
            return indicatorForegroundDarkMap[indicator] ?: 0
        }
    }

    /**
     * Returns one entry per indicator, 32 in all, in noteIndicatorList order. Each entry stores
     * both glyph variants along with the flag, so a holder can switch color later without another
     * lookup. currentlySelected always starts false.
     */
    fun getIndicatorIconResources(noteColor: NoteColor): List<NoteIconResource> {
        val result = ArrayList<NoteIconResource>()
        for (indicator in noteIndicatorList) {
            val backgroundResource = indicatorBackgroundMap[indicator] ?: 0
            val foregroundResourceLight = indicatorForegroundLightMap[indicator] ?: 0
            val foregroundResourceDark = indicatorForegroundDarkMap[indicator] ?: 0
            // The color and the flag depend only on noteColor, so every entry in the result gets
            // the same values.
            val color = getColor(noteColor)
            val useLightForeground = lightForegroundList.contains(noteColor)
            result.add(
                NoteIconResource(
                    indicator, backgroundResource, foregroundResourceLight, foregroundResourceDark,
                    color,
                    useLightForeground, false
                )
            )
        }
        return result
    }

    /**
     * Returns 32 entries, none selected. For example, index 0 is DARKGRAY, index 8 is GRAY, index
     * 19 is LIGHTGREEN and index 31 is PALEVIOLET.
     */
    fun getColorResourcesInShadeOrder(): List<NoteColorResource> {
        val colorsInShadeOrder: List<NoteColor> = getColorsInShadeOrder()
        val result = ArrayList<NoteColorResource>()
        for (noteColor in colorsInShadeOrder) {
            val color = getColor(noteColor)
            result.add(NoteColorResource(noteColor, color, false))
        }
        return result
    }

    fun useLightForegroundColor(noteColor: NoteColor): Boolean = lightForegroundList.contains(
        noteColor
    )

    /**
     * Works from an already resolved color value rather than the enum. It resolves each of the 16
     * listed colors through getColor and returns true if any of them equals colorResource. The
     * loop does not stop at the first match, but the result is the same.
     */
    fun useLightForegroundColor(colorResource: Int): Boolean {
        var found = false

        for (noteColor in lightForegroundList) {
            val color = getColor(noteColor)
            if (color == colorResource) {
                found = true
            }
        }

        return found
    }

    /**
     * Builds the list in the order dark, normal, light, pale, which is what places each hue every
     * eight positions.
     */
    private fun getColorsInShadeOrder(): List<NoteColor> {
        val result = ArrayList<NoteColor>()
        result.addAll(darkColors)
        result.addAll(normalColors)
        result.addAll(lightColors)
        result.addAll(paleColors)
        return result
    }
}
