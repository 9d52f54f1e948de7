/*
 * Feeds an expandable list from a list of WhichResourcesGroup, with each group's items shown as
 * child rows. A row is either a selector entry, whose click runs its showSelectorList action, or a
 * filter entry, which shows a checkmark when it equals selectedWhichResource. Clicking a filter
 * entry stores it as the selection and then calls itemSelected. setItems replaces all groups and
 * tells the list to redraw. Row views are reused when convertView is passed in; a new view is
 * inflated only when none is.
 */
package com.solvolio.commonlogos.search.whichresources

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.solvolio.architecture.LogosExpandableListAdapter
import com.solvolio.commonlogos.databinding.SearchCheckedListItemBinding

class WhichResourcesExpandableListAdapter(
    context: Context,
    var selectedWhichResource: WhichResourcesListItem?,
    val itemSelected: (item: WhichResourcesListItem) -> Unit
) : LogosExpandableListAdapter(context) {

    /**
     * Positions index straight into this list and into each group's items, so a position out of
     * range throws IndexOutOfBoundsException.
     */
    private val groupList: MutableList<WhichResourcesGroup> = ArrayList()

    override fun getChild(groupPosition: Int, childPosition: Int): WhichResourcesListItem {
        val group = getGroup(groupPosition)
        return group.items[childPosition]
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val group = getGroup(groupPosition)
        return group.items.size
    }

    override fun getGroup(groupPosition: Int): WhichResourcesGroup {
        return groupList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return groupList.size
    }

    override fun getGroupLabel(groupPosition: Int): String {
        return getGroup(groupPosition).name
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        // A reused convertView already carries its holder in its tag, so only a null convertView
        // needs a freshly inflated view.
        val view = convertView ?: createView(parent)
        bindView(view, getChild(groupPosition, childPosition))
        return view
    }

    private fun bindView(view: View, whichResource: WhichResourcesListItem) {
        // The cast fails for any view whose tag is not a WhichResourcesViewHolder, so every row
        // view must come from createView.
        val viewHolder = view.tag as WhichResourcesViewHolder
        when (whichResource) {
            is WhichResourcesSelectorItem -> {
                viewHolder.showSelector(true)
                viewHolder.selectorText.text = whichResource.name
                // A selector click leaves selectedWhichResource unchanged, so cancelling
                // afterwards still returns the earlier selection.
                view.setOnClickListener { whichResource.showSelectorList.invoke() }
            }
            is WhichResourcesSearchFilterItem -> {
                viewHolder.showSelector(false)
                viewHolder.nameText.text = whichResource.name
                // The check uses == (equals), not identity; the fragment passes in a newly built
                // item, so whether a row gets the checkmark depends on how that class defines
                // equality.
                viewHolder.checkmark.visibility = if (whichResource == selectedWhichResource) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                view.setOnClickListener {
                    // The selection is stored before the callback, so anything that reads
                    // selectedWhichResource during or after itemSelected sees the clicked row.
                    selectedWhichResource = whichResource
                    itemSelected(whichResource)
                }
            }
        }
    }

    private fun createView(parent: ViewGroup): View {
        val binding = SearchCheckedListItemBinding.inflate(layoutInflater, parent, false)
        // The fact that a view holder is not referenced anywhere is not a bug.
        // Android makes use of the tag of the RelativeLayout and its lifetime.
        WhichResourcesViewHolder(binding)
        return binding.root
    }

    fun setItems(newFiltersList: List<WhichResourcesGroup>) {
        // The new groups are copied into the adapter's own list, so later changes to the caller's
        // list object do not affect what is shown.
        groupList.clear()
        groupList.addAll(newFiltersList)
        notifyDataSetChanged()
    }
}
