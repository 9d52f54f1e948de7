/*
 * Turns a list of resource positions into point-sized padding markup. Callers set the positions
 * first; when the markup engine asks for a target region, each position that normalizes into that
 * region's resource and range gets one marker.
 */
package com.solvolio.digitallibrary

import com.solvolio.digitallibrary.visualmarkup.PaddingMarkup
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTextRange
import com.solvolio.digitallibrary.visualmarkup.VisualFilter

/** A [VisualFilter] that adds padding markup at the positions given by [setPositions]. */
class PaddingVisualFilter : VisualFilter() {

    /** Information about the resources to be filtered */
    private var positions: List<LogosResourcePosition>? = null

    /**
     * Replaces the whole list; until this is called, generateMarkupForTarget adds nothing.
     */
    fun setPositions(positions: List<LogosResourcePosition>) {
        this.positions = positions
    }

    override fun close() {
        // Closing twice fails this check with IllegalStateException before the base close runs.
        check(!isClosed)

        super.close()
    }

    override fun generateMarkupForTarget(target: ResourceMarkupTarget) {
        val textRange = target.targetRegion.textRange
        // Positions whose offset cannot be normalized are skipped.
        positions?.forEachIndexed { index, position ->
            position.normalizeOffset()?.let { normalizedPosition ->
                if (textRange.resource == normalizedPosition.resource && textRange.contains(normalizedPosition)) {
                    // The range starts and ends at the same normalized position, so it marks a
                    // single point. The index is the position's place in the full list, so only
                    // the list's first position passes true to PaddingMarkup.
                    target.addMarkupRange(
                        ResourceMarkupTextRange(
                            LogosResourceTextRange(normalizedPosition, normalizedPosition),
                            PaddingMarkup(index == 0)
                        )
                    )
                }
            }
        }
    }

    companion object
}
