/*
 * Turns a list of search matches into highlight markup for resource text. For each target,
 * generateMarkupForTarget keeps the matches whose range intersects the target's region and adds
 * one Highlight TextEffectResourceMarkup per match. colorForTermId picks each match's color from
 * the term id. Colors come from a normal or a low-light set, chosen by isLowLight. That flag is
 * read once when the filter is built, so a filter made before a color scheme change keeps its old
 * colors.
 */
package com.solvolio.digitallibrary.visualmarkup.inlinesearch

import android.graphics.Color
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.LogosResource
import com.solvolio.digitallibrary.LogosResourceTextRange
import com.solvolio.digitallibrary.ResourceDisplaySettings
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTextRange
import com.solvolio.digitallibrary.visualmarkup.TextEffect
import com.solvolio.digitallibrary.visualmarkup.TextEffectResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.VisualFilter
import com.solvolio.utility.android.ApplicationUtility
import kotlin.math.abs

/**
 * Used to highlight search terms contained in a passage.
 */
class InlineSearchMatchVisualFilter(private val matches: List<InlineSearchMatchItem>) : VisualFilter() {

    /**
     * Whether the app is currently in Low Light mode.
     */
    private val isLowLight: Boolean

    /**
     * Reads the settings model once per filter instance; later lookups in colorForTermId rely on
     * this cached value.
     */
    init {
        isLowLight = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())
            .colorScheme == ResourceDisplaySettings.ColorScheme.LOW_LIGHT
    }

    /**
     * Called once per target region; targets whose text range belongs to anything other than a
     * LogosResource get no markup at all.
     */
    override fun generateMarkupForTarget(target: ResourceMarkupTarget) {
        if (target.targetRegion.textRange.resource !is LogosResource) {
            return
        }

        // An empty match list, or one with no range overlapping the region, leaves the target
        // unchanged.
        val rangesToMatch = matches.filter { matchItem ->
            // Keep only the matches whose range intersects the target region.
            matchItem.range.intersect(target.targetRegion.textRange)
        }

        // Each match is added with its whole range rather than only the part inside the region.
        // Every match gets its own markup object, so overlapping matches yield overlapping
        // highlighted ranges.
        for (positionedMatch in rangesToMatch) {

            // Create a highlight markup colored by the match's term
            val searchMatchMarkup = TextEffectResourceMarkup(
                colorForTermId(positionedMatch.termId),
                0.0.toFloat(),
                TextEffect.Highlight
            )

            // Add the search match range to the target collection
            target.addMarkupRange(
                ResourceMarkupTextRange(
                    positionedMatch.range,
                    searchMatchMarkup
                )
            )
        }
    }

    /**
     * Term ids below -1 cycle through the palette, while any id of -1 or above gets the single hit
     * background color. For example, -2 gives index 0, -3 gives 1, -12 gives 10, and -13 gives (13
     * - 2) % 11 = 0, wrapping back to the first color.
     */
    private fun colorForTermId(termId: Int): Int {
        return if (termId < -1) {
            val colorIndex = (abs(termId) - 2) % COLOR_COUNT
            if (isLowLight) {
                SEARCH_RESULT_LOW_LIGHT_PALETTE[colorIndex]
            } else {
                SEARCH_RESULT_NORMAL_PALETTE[colorIndex]
            }
        } else {
            if (isLowLight) {
                SEARCH_RESULT_HIT_BACKGROUND_LOW_LIGHT_COLOR
            } else {
                SEARCH_RESULT_HIT_BACKGROUND_NORMAL_COLOR
            }
        }
    }

    /**
     * Pairs a matched range in a resource with the term id that decides its highlight color; being
     * a data class, two items with equal range and id compare equal.
     */
    data class InlineSearchMatchItem(
        val range: LogosResourceTextRange,
        val termId: Int
    )

    companion object {

        /**
         * Used for every match whose term id is -1 or higher when not in Low Light mode.
         */
        private val SEARCH_RESULT_HIT_BACKGROUND_NORMAL_COLOR = Color.parseColor("#FFEBB4")

        /**
         * Used for every match whose term id is -1 or higher in Low Light mode.
         */
        private val SEARCH_RESULT_HIT_BACKGROUND_LOW_LIGHT_COLOR = Color.parseColor("#80FFE28F")

        // Low light color is the same
        private val SEARCH_EXTRA_LIGHT_LOGOS_BLUE_NORMAL_COLOR = Color.parseColor("#80A6CBE5")
        private val SEARCH_EXTRA_LIGHT_LOGOS_BLUE_LOW_LIGHT_COLOR = Color.parseColor("#80A6CBE5")

        // Low light color is the same
        private val SEARCH_EXTRA_LIGHT_ORANGE_NORMAL_COLOR = Color.parseColor("#80FFB27F")
        private val SEARCH_EXTRA_LIGHT_ORANGE_LOW_LIGHT_COLOR = Color.parseColor("#80FFB27F")

        // Low light color is the same
        private val SEARCH_EXTRA_LIGHT_GREEN_NORMAL_COLOR = Color.parseColor("#80D6EAAD")
        private val SEARCH_EXTRA_LIGHT_GREEN_LOW_LIGHT_COLOR = Color.parseColor("#80D6EAAD")

        // Low light color is the same
        private val SEARCH_EXTRA_LIGHT_LAVENDER_NORMAL_COLOR = Color.parseColor("#80C2CEFA")
        private val SEARCH_EXTRA_LIGHT_LAVENDER_LOW_LIGHT_COLOR = Color.parseColor("#80C2CEFA")

        // Low light color is the same
        private val SEARCH_EXTRA_LIGHT_RED_NORMAL_COLOR = Color.parseColor("#80FF9F9F")
        private val SEARCH_EXTRA_LIGHT_RED_LOW_LIGHT_COLOR = Color.parseColor("#80FF9F9F")

        // Low light color is the same
        private val SEARCH_EXTRA_LIGHT_TEAL_NORMAL_COLOR = Color.parseColor("#80CBF3F8")
        private val SEARCH_EXTRA_LIGHT_TEAL_LOW_LIGHT_COLOR = Color.parseColor("#80CBF3F8")

        // Low light color is the same
        private val SEARCH_EXTRA_LIGHT_SKY_BLUE_NORMAL_COLOR = Color.parseColor("#80C5DBF3")
        private val SEARCH_EXTRA_LIGHT_SKY_BLUE_LOW_LIGHT_COLOR = Color.parseColor("#80C5DBF3")

        // Low light color is the same
        private val SEARCH_EXTRA_LIGHT_SLATE_NORMAL_COLOR = Color.parseColor("#80C7CFDC")
        private val SEARCH_EXTRA_LIGHT_SLATE_LOW_LIGHT_COLOR = Color.parseColor("#80C7CFDC")

        // Low light color is the same
        private val SEARCH_EXTRA_LIGHT_PURPLE_NORMAL_COLOR = Color.parseColor("#80E2D2ED")
        private val SEARCH_EXTRA_LIGHT_PURPLE_LOW_LIGHT_COLOR = Color.parseColor("#80E2D2ED")

        // Low light color is the same
        private val SEARCH_EXTRA_LIGHT_MAGENTA_NORMAL_COLOR = Color.parseColor("#80ECA8C0")
        private val SEARCH_EXTRA_LIGHT_MAGENTA_LOW_LIGHT_COLOR = Color.parseColor("#80ECA8C0")

        // Low light color is the same
        private val SEARCH_EXTRA_LIGHT_PEACH_NORMAL_COLOR = Color.parseColor("#80FFCB98")
        private val SEARCH_EXTRA_LIGHT_PEACH_LOW_LIGHT_COLOR = Color.parseColor("#80FFCB98")

        /**
         * List order fixes which term id gets which color, since colorForTermId indexes it
         * directly; reordering entries changes the colors of existing terms.
         */
        private val SEARCH_RESULT_NORMAL_PALETTE: List<Int> = listOf(
            SEARCH_EXTRA_LIGHT_LOGOS_BLUE_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_ORANGE_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_GREEN_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_LAVENDER_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_RED_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_TEAL_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_SKY_BLUE_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_SLATE_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_PURPLE_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_MAGENTA_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_PEACH_NORMAL_COLOR
        )

        /**
         * Must stay index-aligned with the normal palette so a term keeps the same color slot in
         * both color schemes.
         */
        private val SEARCH_RESULT_LOW_LIGHT_PALETTE: List<Int> = listOf(
            SEARCH_EXTRA_LIGHT_LOGOS_BLUE_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_ORANGE_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_GREEN_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_LAVENDER_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_RED_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_TEAL_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_SKY_BLUE_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_SLATE_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_PURPLE_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_MAGENTA_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_PEACH_LOW_LIGHT_COLOR
        )

        /**
         * Taking the smaller of the two sizes keeps the modulo index valid for both lists. Both
         * hold 11 colors now, and adding a color to only one list leaves the cycle length
         * unchanged.
         */
        private val COLOR_COUNT = SEARCH_RESULT_NORMAL_PALETTE.size.coerceAtMost(SEARCH_RESULT_LOW_LIGHT_PALETTE.size)
    }
}
