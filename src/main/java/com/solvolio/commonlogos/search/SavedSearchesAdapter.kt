/*
 * Lists saved search terms in an expandable list with a single group whose header is hidden. Every
 * term is a child of that group, so the group position is ignored throughout. Rows are inflated
 * once, reused through convertView and filled from a SavedSearchTerm. Each row shows the search
 * text as its title and a description of the term's filter and, for most kinds, its range.
 */
package com.solvolio.commonlogos.search

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.solvolio.architecture.LogosExpandableListAdapter
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.search.SearchType

class SavedSearchesAdapter(private val m_items: List<SavedSearchTerm>, activity: Activity) : LogosExpandableListAdapter(activity){
    init {
        showGroupHeaders = false
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return m_items.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): SavedSearchTerm {
        return m_items[childPosition]
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // A recycled row already carries its ViewHolder, so only new rows are inflated.
        var convertView = convertView
        if (convertView == null) {
            convertView = createView(parent)
        }
        val searchTerm = m_items[childPosition]
        bindView(convertView!!, searchTerm)
        return convertView
    }

    fun getSearchItem(position: Int): SavedSearchTerm {
        return m_items[position]
    }

    override fun getGroup(groupPosition: Int): String {
        // Only one group
        return SAVED_SEARCHES_GROUP
    }

    override fun getGroupCount(): Int {
        return 1
    }

    override fun getGroupLabel(groupPosition: Int): String {
        return "Saved Search"
    }

    /**
     * The ViewHolder is created but not kept here. bindView reads it back from the view's tag, so
     * this relies on the ViewHolder constructor storing itself there.
     */
    private fun createView(parent: ViewGroup?): View {
        val v = layoutInflater.inflate(R.layout.search_item, parent, false)
        ViewHolder(v)
        return v
    }

    private fun bindView(v: View, searchTerm: SavedSearchTerm) {
        val viewHolder = v.tag as ViewHolder
        viewHolder.showResultFields()
        viewHolder.savedSearchStyle(context)
        viewHolder.titleText.text = searchTerm.searchText
        val restrictionString = searchTerm.searchFilter.toString()
        val isCollection = searchTerm.searchFilter.isUserCollection
        var searchRangeTitle = searchTerm.searchRangeTitle
        // A null range title becomes an empty string, so the format strings that take it never
        // show the text null.
        if (searchRangeTitle == null) {
            searchRangeTitle = ""
        }

        // Describe the search filter and, where relevant, the search range
        viewHolder.descriptionText.text =
            if (isCollection && searchTerm.searchType === SearchType.BIBLE) {
                // The collection check comes first, so a Bible search restricted to a user
                // collection uses the combined collection-and-Bible string.
                resources.getString(R.string.search_user_collection_bible_history_item,
                    restrictionString,
                    searchRangeTitle)
            } else if (isCollection) {
                resources.getString(R.string.search_user_collection_basic_history_item,
                    restrictionString,
                    searchRangeTitle)
            } else if (searchTerm.searchType === SearchType.BIBLE) {
                resources.getString(R.string.search_bible_history_item,
                    restrictionString,
                    searchRangeTitle)
            } else {
                // The plain form, for a search neither in a user collection nor over a Bible, is
                // the only one that leaves out the range title.
                resources.getString(R.string.search_basic_history_item, restrictionString)
            }
    }

    companion object {
        private const val SAVED_SEARCHES_GROUP = "SAVED SEARCHES GROUP"
    }
}
