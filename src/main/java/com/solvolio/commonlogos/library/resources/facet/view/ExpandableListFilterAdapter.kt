/*
 * Feeds facet categories and their term counts into the base expandable list adapter. setItems
 * replaces the whole backing list and notifies the view, and every group and child lookup indexes
 * into that list, so positions must come from its current contents.
 */
package com.solvolio.commonlogos.library.resources.facet.view

import android.content.Context
import android.view.LayoutInflater
import com.solvolio.architecture.facetfilter.view.BaseFacetExpandableListAdapter
import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount

class ExpandableListFilterAdapter(context: Context) :
    BaseFacetExpandableListAdapter(context) {
    private val filtersList = ArrayList<FacetCategoryTerms>()
    private var inflater = LayoutInflater.from(context)

    /**
     * Replaces the contents rather than appending, so an empty list leaves zero groups;
     * notifyDataSetChanged makes the view ask for counts again.
     */
    fun setItems(newFiltersList: List<FacetCategoryTerms>) {
        filtersList.clear()
        filtersList.addAll(newFiltersList)
        notifyDataSetChanged()
    }

    override fun getGroup(groupPosition: Int): FacetCategoryTerms {
        return filtersList.get(groupPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        // The group id is the category type's ordinal, so two groups with the same category type
        // share an id.
        return getGroup(groupPosition).categoryType.ordinal.toLong()
    }

    override fun getGroupSize(groupPosition: Int): Int {
        return getGroup(groupPosition).terms.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): FacetTermCount {
        return getGroup(groupPosition).terms[childPosition]
    }

    override fun getGroupLabel(groupPosition: Int): String {
        return getGroup(groupPosition).categoryType.label
    }

    /**
     * Builds the base class's FacetCount from the term's label and its count.
     */
    override fun getFacetCount(groupPosition: Int, childPosition: Int): FacetCount {
        val facetTermCount = getChild(groupPosition, childPosition)
        return FacetCount(
            facetTermCount.facetTerm.label,
            facetTermCount.count
        )
    }

    override fun getGroupCount(): Int {
        return filtersList.size
    }
}
