/*
 * Shows up to five facets per group, then adds a "more" prompt row that reveals further rows in
 * pages of rowsMore. getChildrenCount works out how many rows a group shows from moreCountByGroup.
 * getChildView draws each row as either a facet or the prompt. moreRequested increases a group's
 * page count and refreshes the list, which then asks for the larger count.
 */
package com.solvolio.architecture.facetfilter.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solvolio.architecture.LogosExpandableListAdapter
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ApplicationUtility
import kotlin.math.min

/**
 * A base for facet filtering purposes that adds support "more" lists
 */
abstract class BaseFacetExpandableListAdapter(context: Context) : LogosExpandableListAdapter(context) {
    /**
     * Counts how many times "more" was requested per group. Groups that were never expanded read
     * as 0 through getValue.
     */
    private val moreCountByGroup = mutableMapOf<Int, Int>().withDefault { 0 }
    open val rowsMore = 10
    private var inflater = LayoutInflater.from(context)

    abstract fun getGroupSize(groupPosition: Int): Int

    abstract fun getFacetCount(groupPosition: Int, childPosition: Int): FacetCount

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var itemView: FilterChildItemView

        if (convertView == null) {
            itemView = inflater.inflate(
                R.layout.filter_list_child,
                parent,
                false
            ) as FilterChildItemView
        } else {
            itemView = convertView as FilterChildItemView
        }

        // The facet is fetched even for the prompt row. That row's index equals the number of
        // facets shown, which is below the group size, so it is still a valid facet position.
        val item = getFacetCount(groupPosition, childPosition)

        if (isMorePromptRow(groupPosition, childPosition, isLastChild)) {
            itemView.presenter.load(MORE_TEXT, -1, true)
        } else {
            itemView.presenter.load(item.label, item.count, false)
        }

        return itemView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val totalFacets = getGroupSize(groupPosition)
        // A group of five or fewer facets shows every facet and never gets a prompt row.
        if (totalFacets <= 5) {
            return totalFacets
        } else {
            // Example with 23 facets and rowsMore 10: after one request, min(23, 15) = 15, which
            // is below 23, so 16 rows are shown and the last is the prompt. After a second
            // request, min(23, 25) = 23, and no prompt row is added.
            var count = min(totalFacets, 5 + rowsMore * moreCountByGroup.getValue(groupPosition))
            if (count < totalFacets) count += 1
            return count
        }
    }

    /**
     * The last row is treated as the prompt only when its one-based position exceeds the number of
     * facets shown. With a limit of 15, row index 15 gives 16 > 15.
     */
    fun isMorePromptRow(groupPosition: Int, childPosition: Int, isLastChild: Boolean = true) =
        isLastChild && (5 + rowsMore * moreCountByGroup.getValue(groupPosition) < (childPosition + 1))

    fun moreRequested(groupPosition: Int) {
        moreCountByGroup[groupPosition] = moreCountByGroup.getValue(groupPosition) + 1
        notifyDataSetChanged()
    }

    data class FacetCount(val label: String, val count: Int)

    companion object {
        val MORE_TEXT = ApplicationUtility.getApplicationContext().getString(R.string.more_with_chevron)
    }

}
