/*
 * Adapts a list of note facet responses to the shared facet filter list. Each response is a group
 * shown under its label, and its terms are the children, whose label and count form the shown
 * FacetCount. setItems replaces all groups at once and redraws.
 */
package com.solvolio.notes.view

import android.content.Context
import android.view.LayoutInflater
import com.lansavio.notesapi.v1.models.NoteFacetResponseDto
import com.lansavio.notesapi.v1.models.NoteFacetTermDto
import com.solvolio.architecture.facetfilter.view.BaseFacetExpandableListAdapter

class ExpandableListFilterAdapter(context: Context) :
    BaseFacetExpandableListAdapter(context) {
    override val rowsMore = 1000
    private val filtersList = mutableListOf<NoteFacetResponseDto>()
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getGroup(groupPosition: Int): NoteFacetResponseDto {
        return filtersList[groupPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        // The group id is the facet field's enum ordinal, so it stays the same for a field across
        // setItems calls.
        return getGroup(groupPosition).field.ordinal.toLong()
    }

    override fun getGroupSize(groupPosition: Int): Int {
        return getGroup(groupPosition).terms.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): NoteFacetTermDto {
        return getGroup(groupPosition).terms[childPosition]
    }

    override fun getGroupLabel(groupPosition: Int): String {
        return getGroup(groupPosition).label
    }

    override fun getFacetCount(groupPosition: Int, childPosition: Int): FacetCount {
        val child = getChild(groupPosition, childPosition)
        // The term count is narrowed with toInt before it is shown.
        return FacetCount(child.label, child.count.toInt())
    }

    public override fun getGroupCount(): Int {
        return filtersList.size
    }

    fun setItems(newFiltersList: List<NoteFacetResponseDto>) {
        filtersList.clear()
        filtersList.addAll(newFiltersList)
        notifyDataSetChanged()
    }
}
