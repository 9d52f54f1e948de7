/*
 * Item decoration that insets every card by the same spacing, converted from dp to pixels for the
 * current screen.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the session-complete media cards apart: a gap around each card, with the gap between two
 * cards no wider than the one at the edges.
 */
class SessionCompleteItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The conversion multiplies dp by density and truncates; at density 2.75, 8 dp gives 22
        // px.
        val spacing = (SPACING_DP * view.resources.displayMetrics.density).toInt()
        val position = parent.getChildAdapterPosition(view)
        // Only the first item gets a top inset, while every item gets a bottom inset. Adjacent
        // cards are therefore exactly one spacing apart, and so are the list edges. A view whose
        // position is RecyclerView.NO_POSITION (-1) is treated like any non-first item.
        outRect.set(spacing, if (position == 0) spacing else 0, spacing, spacing)
    }

    companion object {
        private const val SPACING_DP = 8
    }
}
