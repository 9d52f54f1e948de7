/*
 * Resolves note highlight styles into palette lists, named styles, drawable ids and color ids, and
 * caches palette titles, a title-to-style map and a short recent-style list in the object.
 * getPalettes builds the title list (a recent entry, one per style category, then each custom
 * palette), and getPaletteMap fills one style list per title through getMarkupStyle. After the
 * first build, getPaletteMap rebuilds only the recent entry. The icon lookups go through
 * highlightIconMap, and any non-blank style name missing from it counts as user generated. No code
 * in this object resets palettes or paletteMap to null.
 */
package com.solvolio.notes.model

import android.content.Context
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.google.common.collect.Lists
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyleCategory
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupPalette
import com.solvolio.documents.contracts.highlighting.HighlightingManager

object NoteHighlightIcon {
    /**
     * Set by getPalettes. getPaletteMap and getMarkupStyle use it as the key of the recent
     * palette, so getPalettes must run before they can tell that entry apart.
     */
    private var recentPaletteTitle: String = ""
    /**
     * Null until the first getPalettes call, then holds the filled title list for later calls.
     */
    private var palettes: MutableList<String>? = null
    /**
     * A LinkedHashMap keeps insertion order, so iterating it follows the palettes order: recent,
     * then categories, then custom palettes.
     */
    private var paletteMap: LinkedHashMap<String, List<VisualMarkupNamedStyle>>? = null
    /**
     * Null until getRecent or updateRecent runs; updateRecent caps it at five styles.
     */
    private var recentStyles: ArrayList<VisualMarkupNamedStyle>? = null

    fun getPalettes(context: Context): List<String> {
        // The list is filled only while it is empty, so later calls return the same cached list
        // and miss custom palettes added after the first call.
        val palettes = this.palettes ?: Lists.newArrayList()
        if (palettes.isEmpty()) {
            recentPaletteTitle = context.getString(R.string.notes_highlight_palette_recent)
            palettes.add(recentPaletteTitle)
            for (paletteCategory in VisualMarkupNamedStyleCategory
                .values()) {
                // The Custom category uses its enum name, not a localized name. getMarkupStyle
                // builds titles the same way, and the two must agree or title lookups return an
                // empty list.
                val categoryTitle: String = if (paletteCategory == VisualMarkupNamedStyleCategory.Custom) {
                    paletteCategory.name
                } else {
                    paletteCategory.localizedName(context)
                }
                palettes.add(categoryTitle)
            }
            val customPalettes =
                HighlightingManager.getInstance().customMarkupPalettes
            for (palette in customPalettes) {
                val customTitle = palette.paletteTitle
                palettes.add(customTitle)
            }
            // The list is cached only after it is filled, so the empty check above runs a single
            // build.
            this.palettes = palettes
        }
        return palettes
    }

    fun getPaletteMap(context: Context): Map<String, List<VisualMarkupNamedStyle>> {
        // Reuses cached titles or builds them, which also sets recentPaletteTitle before the map
        // is keyed by it.
        val palettes = this.palettes ?: getPalettes(context)
        val paletteMap = this.paletteMap ?: LinkedHashMap()
        // The first call stores getMarkupStyle's list for every title. Later calls leave the
        // category and custom entries as they are.
        if (paletteMap.isEmpty()) {
            for (palette in palettes) {
                paletteMap[palette] = getMarkupStyle(palette, context)
            }
            this.paletteMap = paletteMap
        } else {
            // Rebuilds the recent list from HighlightingManager's current state on each later
            // call, so the recent entry stays current while other entries stay cached.
            paletteMap[recentPaletteTitle] = updateRecent()
            this.paletteMap = paletteMap
        }
        return paletteMap
    }

    fun getHighlightStyle(
        context: Context,
        noteIconStyle: NoteIconStyle
    ): VisualMarkupNamedStyle? {
        // Only builds the map when it is missing. An existing map is searched without the recent
        // refresh that getPaletteMap would do.
        if (NoteHighlightIcon.paletteMap == null) {
            getPaletteMap(context)
        }
        val style = noteIconStyle.markupStyle
        // A blank markupStyle with HIGHLIGHT or NONE maps to an internal style. A blank style with
        // any other highlight value falls through to the search and returns null.
        if (style.isBlank() && noteIconStyle.highlight === NoteHighlight.HIGHLIGHT) {
            return VisualMarkupInternalStyle.HighlightWithColorStyleDefault
        } else if (style.isBlank() && noteIconStyle.highlight === NoteHighlight.NONE) {
            return VisualMarkupInternalStyle.NoHighlightStyle
        } else {
            // Searches palettes in map order and returns the first style whose stylePath matches.
            // A style in both the recent and a category palette is returned from the recent one.
            for ((_, value) in NoteHighlightIcon.paletteMap.orEmpty()) {
                for (s in value) {
                    if (s.stylePath == noteIconStyle.markupStyle) {
                        return s
                    }
                }
            }
        }
        return null
    }


    /**
     * Resolves a title in three steps: the recent title, then each category palette titled as in
     * getPalettes, then HighlightingManager's custom palettes by paletteTitle. If no step matches,
     * it returns an empty list.
     */
    fun getMarkupStyle(title: String, context: Context): List<VisualMarkupNamedStyle> {
        if (title == recentPaletteTitle) {
            return getRecent()
        } else {
            // A fresh VisualMarkupPalette is built for each category tried, until one's title
            // matches.
            var palette: VisualMarkupPalette
            for (category in VisualMarkupNamedStyleCategory.values()) {
                palette = if (category == VisualMarkupNamedStyleCategory.Custom) {
                    VisualMarkupPalette(category, category.name)
                } else {
                    VisualMarkupPalette(category, category.localizedName(context))
                }
                if (palette.paletteTitle == title) {
                    return palette.paletteStyles
                }
            }
        }
        val customPalettes =
            HighlightingManager.getInstance().customMarkupPalettes
        for (palette in customPalettes) {
            if (palette.paletteTitle == title) {
                return palette.paletteStyles
            }
        }
        return emptyList()
    }

    /**
     * True only when the style is blank and the highlight is HIGHLIGHT, which is the same case
     * that gets the note-color drawable below.
     */
    fun setBackgroundColor(noteIconStyle: NoteIconStyle): Boolean {
        return noteIconStyle.markupStyle.isBlank() && (
                noteIconStyle.highlight === NoteHighlight.HIGHLIGHT)
    }

    /**
     * The blank-style cases pick fixed drawables; otherwise the private string overload resolves
     * the icon, with tint able to swap in a gray fallback.
     */
    fun getHighlightResource(noteIconStyle: NoteIconStyle, tint: Boolean): Int {
        val style = noteIconStyle.markupStyle
        return if (style.isBlank() && noteIconStyle.highlight === NoteHighlight.HIGHLIGHT) {
            R.drawable.highlight_style_note_color_foreground_light
        } else if (style.isBlank() && noteIconStyle.highlight === NoteHighlight.NONE) {
            // Here NONE gives a drawable, while getHighlightResourceForList returns 0 for the same
            // input.
            R.drawable.ic_menu_no_notebook
        } else getHighlightResource(style, tint)
    }

    /**
     * List variant, where 0 means no icon. It has no tint handling, and an unmapped blank name
     * also gives 0.
     */
    fun getHighlightResourceForList(noteIconStyle: NoteIconStyle): Int {
        val style = noteIconStyle.markupStyle
        return if (style.isBlank() && noteIconStyle.highlight === NoteHighlight.HIGHLIGHT) {
            R.drawable.highlight_style_note_color_foreground_light
        } else if (style.isBlank() && noteIconStyle.highlight === NoteHighlight.NONE) {
            0
        } else getHighlightResourceForList(style)
    }

    /**
     * Returns -1 for a user-generated path, although the string overload would return the
     * user-generated drawable for that same path. Blank paths go by the internal-style checks, and
     * everything else goes to the string overload.
     */
    fun getHighlightResource(
        style: VisualMarkupNamedStyle,
        tint: Boolean
    ): Int {
        return if (isUserGeneratedStyle(style.stylePath)) {
            -1
        } else if (style.stylePath.isBlank() && VisualMarkupInternalStyle.isInternalHighlightStyle(style)) {
            R.drawable.highlight_style_note_color_foreground_light
        } else if (style.stylePath.isBlank()
            && VisualMarkupInternalStyle.isInternalNoHighlightStyle(style)
        ) {
            R.drawable.ic_menu_no_notebook
        } else getHighlightResource(
            style.stylePath,
            tint
        )
    }

    /**
     * Matches a style name against each listed color, either exactly or as a color prefix with a
     * Background, Foreground or Highlighter suffix, ignoring case. For example, "greenHighlighter"
     * starts with "Green" and ends with "Highlighter", so it yields R.color.note_icon_color_green.
     * It returns 0 when no listed color matches.
     */
    fun getHighlightBackgroundColorResource(markupStyle: String): Int {
        val colors = arrayOf(
            "Blue", "Green", "Orange", "Purple", "Red",
            "Violet", "Pink", "Yellow"
        )
        var colorId = 0
        var foundColor = ""
        for (color in colors) {
            if (markupStyle.equals(color, ignoreCase = true) ||
                markupStyle.startsWith(color, ignoreCase = true) && markupStyle.endsWith(
                    "Background",
                    ignoreCase = true
                ) ||
                markupStyle.startsWith(color, ignoreCase = true) && markupStyle.endsWith(
                    "Foreground",
                    ignoreCase = true
                ) ||
                markupStyle.startsWith(color, ignoreCase = true) && markupStyle.endsWith(
                    "Highlighter",
                    ignoreCase = true
                )
            ) {
                // There is no break, so if several colors match, the last one in the array wins.
                foundColor = color
            }
        }
        val resId = backgroundColorMap[foundColor]
        if (resId != null) {
            colorId = resId
        }
        return colorId
    }

    /**
     * Known names map straight to their icon. A non-blank unknown name gets the user-generated
     * drawable, and a blank unknown one falls back to ic_menu_no_notebook. For example, "MyStyle"
     * gives highlight_style_highlighter_user_generated, and "" with tint gives
     * ic_menu_no_notebook_gray.
     */
    private fun getHighlightResource(notesHighlight: String, tint: Boolean): Int {
        var highlightResource = highlightIconMap[notesHighlight]
        if (isUserGeneratedStyle(notesHighlight)) {
            highlightResource = R.drawable.highlight_style_highlighter_user_generated
        }
        if (highlightResource == null) {
            highlightResource = R.drawable.ic_menu_no_notebook
        }
        // Tint only changes the no-notebook fallback to its gray variant. Other icons come back
        // unchanged.
        if (tint) {
            if (highlightResource == R.drawable.ic_menu_no_notebook) {
                highlightResource = R.drawable.ic_menu_no_notebook_gray
            }
        }
        return highlightResource
    }

    /**
     * Same lookup as the drawable overload, but a blank unknown name yields 0 rather than a
     * fallback icon.
     */
    private fun getHighlightResourceForList(notesHighlight: String): Int {
        var highlightResource = highlightIconMap[notesHighlight]
        if (isUserGeneratedStyle(notesHighlight)) {
            highlightResource = R.drawable.highlight_style_highlighter_user_generated
        }
        return if (highlightResource != null) highlightResource else 0
    }

    /**
     * A name counts as user generated when it is non-blank and not a key of highlightIconMap.
     * "UserGenerated" itself is a key, so it does not count.
     */
    private fun isUserGeneratedStyle(notesHighlight: String): Boolean {
        val resId = highlightIconMap[notesHighlight]
        return notesHighlight.isNotBlank() && resId == null
    }

    /**
     * Builds the list lazily on first use. After that, only updateRecent, reached through
     * getPaletteMap, refreshes it.
     */
    private fun getRecent(): List<VisualMarkupNamedStyle> {
        return recentStyles ?: updateRecent()
    }

    /**
     * Builds at most five styles: the active style first, then the most-recently-used paths in
     * their given order, skipping the active path and any path that resolves to no style. If
     * nothing is found, it holds the palette's fallback style.
     */
    private fun updateRecent(): List<VisualMarkupNamedStyle> {
        val activeStylePath =
            HighlightingManager.getInstance().activeMarkupStylePath
        // A new list replaces the old one, so lists returned by earlier calls keep their old
        // contents.
        recentStyles = ArrayList()
        var style =
            HighlightingManager.getInstance().getStyleByStylePath(activeStylePath)
        if (style != null) {
            recentStyles!!.add(style)
        }
        val stylePaths =
            HighlightingManager.getInstance().mostRecentlyUsedStylePaths
        for (stylePath in stylePaths) {
            // The cap is checked before each add, so the active style plus four recent styles
            // fills the list and stops the loop.
            if (recentStyles!!.size >= 5)
                break
            style =
                HighlightingManager.getInstance().getStyleByStylePath(stylePath)
            // Skipping the active path keeps the active style from appearing twice in the list.
            if (style != null && style.stylePath != activeStylePath) {
                recentStyles!!.add(style)
            }
        }
        // The fallback keeps the recent palette from ever being returned empty.
        if (recentStyles!!.size == 0) {
            recentStyles!!.add(VisualMarkupPalette.getFallbackStyle())
        }
        return recentStyles!!
    }

    /**
     * Maps style path names to icon drawables. Its keys also decide which names
     * isUserGeneratedStyle treats as built in, so adding a key changes that test.
     */
    private val highlightIconMap = mapOf(
        "Blue" to R.drawable.highlight_style_background_blue,
        "Brown" to R.drawable.highlight_style_background_brown,
        "Gray" to R.drawable.highlight_style_background_gray,
        "Green" to R.drawable.highlight_style_background_green,
        "Orange" to R.drawable.highlight_style_background_orange,
        "Pink" to R.drawable.highlight_style_background_pink,
        "Purple" to R.drawable.highlight_style_background_purple,
        "Red" to R.drawable.highlight_style_background_red,
        "Yellow" to R.drawable.highlight_style_background_yellow,
        "AllCaps" to R.drawable.highlight_style_emphasis_all_caps,
        "BlueUnderline" to R.drawable.highlight_style_emphasis_blue_underline,
        "BoldText" to R.drawable.highlight_style_emphasis_bold_text,
        "Box" to R.drawable.highlight_style_emphasis_box,
        "Brackets" to R.drawable.highlight_style_emphasis_brackets,
        "ColorBox" to R.drawable.highlight_style_emphasis_color_box,
        "DoubleBox" to R.drawable.highlight_style_emphasis_double_box,
        "DoubleUnderline" to R.drawable.highlight_style_emphasis_double_underline,
        "Exclamation" to R.drawable.highlight_style_emphasis_exclamation,
        "GreenUnderline" to R.drawable.highlight_style_emphasis_green_underline,
        "InlinePointers" to R.drawable.highlight_style_emphasis_inline_pointers,
        "LargeText" to R.drawable.highlight_style_emphasis_large_text,
        "LeftMarginBarRed" to R.drawable.highlight_style_emphasis_left_margin_bar_red,
        "LeftMarginPointer" to R.drawable.highlight_style_emphasis_left_margin_pointer,
        "NewlineBeforeAndAfter" to R.drawable.highlight_style_emphasis_newline_before_and_after,
        "OnFire" to R.drawable.highlight_style_emphasis_on_fire,
        "OrangeOutline" to R.drawable.highlight_style_emphasis_orange_outline,
        "OrangeWavyUnderline" to R.drawable.highlight_style_emphasis_orange_wavy_underline,
        "Outline" to R.drawable.highlight_style_emphasis_outline,
        "PencilUnderline" to R.drawable.highlight_style_emphasis_pencil_underline,
        "Question" to R.drawable.highlight_style_emphasis_question,
        "RedUnderline" to R.drawable.highlight_style_emphasis_red_underline,
        "Shadow" to R.drawable.highlight_style_emphasis_shadow,
        "Strike" to R.drawable.highlight_style_emphasis_strikethrough,
        "TripleUnderline" to R.drawable.highlight_style_emphasis_triple_underline,
        "YellowGlow" to R.drawable.highlight_style_emphasis_yellow_glow,
        "BlueForeground" to R.drawable.highlight_style_foreground_blue,
        "BrownForeground" to R.drawable.highlight_style_foreground_brown,
        "GrayForeground" to R.drawable.highlight_style_foreground_gray,
        "GreenForeground" to R.drawable.highlight_style_foreground_green,
        "OrangeForeground" to R.drawable.highlight_style_foreground_orange,
        "PinkForeground" to R.drawable.highlight_style_foreground_pink,
        "PurpleForeground" to R.drawable.highlight_style_foreground_purple,
        "RedForeground" to R.drawable.highlight_style_foreground_red,
        "YellowForeground" to R.drawable.highlight_style_foreground_yellow,
        "BlueHighlighter" to R.drawable.highlight_style_highlighter_blue,
        "BrownHighlighter" to R.drawable.highlight_style_highlighter_brown,
        "GrayHighlighter" to R.drawable.highlight_style_highlighter_gray,
        "GreenHighlighter" to R.drawable.highlight_style_highlighter_green,
        "OrangeHighlighter" to R.drawable.highlight_style_highlighter_orange,
        "PinkHighlighter" to R.drawable.highlight_style_highlighter_pink,
        "PurpleHighlighter" to R.drawable.highlight_style_highlighter_purple,
        "RedHighlighter" to R.drawable.highlight_style_highlighter_red,
        "UserGenerated" to R.drawable.highlight_style_highlighter_user_generated,
        "YellowHighlighter" to R.drawable.highlight_style_highlighter_yellow,
        "Atonement" to R.drawable.highlight_style_inductive_atonement,
        "Believe" to R.drawable.highlight_style_inductive_believe,
        "Bless" to R.drawable.highlight_style_inductive_bless,
        "Blood" to R.drawable.highlight_style_inductive_blood,
        "Circumcised" to R.drawable.highlight_style_inductive_circumcised,
        "Clock" to R.drawable.highlight_style_inductive_clock,
        "ComingOfTheLord" to R.drawable.highlight_style_inductive_coming_of_the_lord,
        "Covenant" to R.drawable.highlight_style_inductive_convenant,
        "Cry" to R.drawable.highlight_style_inductive_cry,
        "Curse" to R.drawable.highlight_style_inductive_curse,
        "DayOfTheLord" to R.drawable.highlight_style_inductive_day_of_the_lord,
        "Death" to R.drawable.highlight_style_inductive_death,
        "Devil" to R.drawable.highlight_style_inductive_devil,
        "EternalLife" to R.drawable.highlight_style_inductive_eternal_life,
        "God" to R.drawable.highlight_style_inductive_god,
        "GodsLove" to R.drawable.highlight_style_inductive_gods_love,
        "Gospel" to R.drawable.highlight_style_inductive_gospel,
        "Grace" to R.drawable.highlight_style_inductive_grace,
        "Holy" to R.drawable.highlight_style_inductive_holy,
        "HolySpirit" to R.drawable.highlight_style_inductive_holy_spirit,
        "Israel" to R.drawable.highlight_style_inductive_israel,
        "JesusChrist" to R.drawable.highlight_style_inductive_jesus_christ,
        "Kingdom" to R.drawable.highlight_style_inductive_kingdom,
        "Land" to R.drawable.highlight_style_inductive_land,
        "Law" to R.drawable.highlight_style_inductive_law,
        "Listen" to R.drawable.highlight_style_inductive_listen,
        "Location" to R.drawable.highlight_style_inductive_location,
        "Love" to R.drawable.highlight_style_inductive_love,
        "Nations" to R.drawable.highlight_style_inductive_nations,
        "Pray" to R.drawable.highlight_style_inductive_pray,
        "Redeem" to R.drawable.highlight_style_inductive_redeem,
        "Remnant" to R.drawable.highlight_style_inductive_remnant,
        "Repent" to R.drawable.highlight_style_inductive_repent,
        "Righteous" to R.drawable.highlight_style_inductive_righteous,
        "Sign" to R.drawable.highlight_style_inductive_sign,
        "Sin" to R.drawable.highlight_style_inductive_sin,
        "Suffer" to R.drawable.highlight_style_inductive_suffer,
        "Tabernacle" to R.drawable.highlight_style_inductive_tabernacle,
        "Unholy" to R.drawable.highlight_style_inductive_unholy,
        "Unrighteous" to R.drawable.highlight_style_inductive_unrighteous,
        "Wrath" to R.drawable.highlight_style_inductive_wrath,
        "____noHighlight" to R.drawable.ic_menu_no_notebook,
        "____highlight" to R.drawable.highlight_style_note_color_foreground_light
    )
    /**
     * Maps color names to color resources. Only getHighlightBackgroundColorResource reads it, and
     * only through the names in its own colors array.
     */
    private val backgroundColorMap = mapOf(
        "Orange" to R.color.note_icon_color_orange,
        "Green" to R.color.note_icon_color_green,
        "Purple" to R.color.note_icon_color_purple,
        "Yellow" to R.color.note_icon_color_yellow,
        "Blue" to R.color.note_icon_color_blue,
        "Red" to R.color.note_icon_color_red,
        "Gray" to R.color.note_icon_color_gray,
        "Violet" to R.color.note_icon_color_violet,
        "Brown" to R.color.note_color_brown,
        "Pink" to R.color.note_color_pink
    )
}
