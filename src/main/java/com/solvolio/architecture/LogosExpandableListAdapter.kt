/*
 * Base for expandable lists whose group headers are FilterParentItemView rows inflated from
 * filter_list_parent, with subclasses supplying the labels and children. The expand and collapse
 * callbacks record collapsed group ids in a set. expandedGroupPositions works out the expanded
 * positions from that set, and collapsedGroups lets a caller save and restore it. Because group
 * ids are just positions, saved state follows position rather than content if groups are
 * reordered.
 */
package com.solvolio.architecture

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

import com.solvolio.architecture.facetfilter.view.FilterParentItemView
import com.solvolio.commonlogos.R

/**
 * An abstract base class that extends BaseExpandableListAdapter. It attempts to keep track of which groups are collapsed. It provides
 * a helper for inflating group titles from the filter_list_parent layout file.
 */
abstract class LogosExpandableListAdapter(val context: Context) : BaseExpandableListAdapter() {

    protected val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    protected val resources: Resources = context.resources

    /**
     * Holds collapsed ids rather than expanded ones, so any group that has never collapsed counts
     * as expanded.
     */
    private val collapsedGroupIds = mutableSetOf<Long>()

    protected open fun isShowGroupItemCount(): Boolean = false

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val groupItemView = convertView
                ?: layoutInflater.inflate(R.layout.filter_list_parent, parent, false)

        // A recycled convertView must be a FilterParentItemView; any other view type throws
        // ClassCastException here.
        val groupView = groupItemView as FilterParentItemView
        groupView.setVisible(showGroupHeaders)
        groupView.setTitle(getGroupLabel(groupPosition))
        groupView.setExpanded(isExpanded)
        if (isShowGroupItemCount()) {
            groupView.setItemCount(getChildrenCount(groupPosition))
        }

        return groupItemView
    }

    protected fun getString(id: Int): String {
        return resources.getString(id)
    }

    abstract fun getGroupLabel(groupPosition: Int): String

    override fun onGroupExpanded(groupPosition: Int) {
        super.onGroupExpanded(groupPosition)
        collapsedGroupIds.remove(getGroupId(groupPosition))
    }

    override fun onGroupCollapsed(groupPosition: Int) {
        super.onGroupCollapsed(groupPosition)
        collapsedGroupIds.add(getGroupId(groupPosition))
    }

    val expandedGroupPositions: List<Int>
        get() = getExpandedGroupPositions()

    @JvmName("expandedGroupPositionList")
    fun getExpandedGroupPositions(): List<Int> {
        val expandedGroupPositions = mutableListOf<Int>()
        // With 3 groups and collapsed ids {1}, this yields [0, 2]; stored ids beyond groupCount
        // are simply ignored.
        for (i in 0 until groupCount) {
            if (!collapsedGroupIds.contains(getGroupId(i))) {
                expandedGroupPositions.add(i)
            }
        }
        return expandedGroupPositions
    }

    var collapsedGroups: List<Long>
        get() = collapsedGroupIds.toList()
        set(value) = setCollapsedGroups(value)

    @JvmName("replaceCollapsedGroups")
    fun setCollapsedGroups(collapsedGroupList: List<Long>) {
        // This replaces the set rather than merging into it, and does not expand or collapse the
        // list view itself.
        collapsedGroupIds.clear()
        collapsedGroupIds.addAll(collapsedGroupList)
    }

    /**
     * Read on each getGroupView call, so a change only shows once the list redraws its headers.
     */
    var showGroupHeaders: Boolean = true
}
