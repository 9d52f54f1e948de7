/*
 * Shows a fixed two-row list of search types, marks the selected one with a checkmark and reports
 * taps through a callback. Each row's holder fills in its title, description and checkmark from
 * the adapter's selectedSearchType when it is bound, so a change to that field shows only after
 * the rows are bound again.
 */
package com.solvolio.commonlogos.search.searchtype

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.SearchTypeListItemBinding
import com.solvolio.digitallibrary.search.SearchType

class SearchTypeAdapter(
    var selectedSearchType: SearchType,
    val itemSelected: ((SearchType) -> Unit)
) : RecyclerView.Adapter<SearchTypeAdapter.ViewHolder>() {

    /**
     * The order is fixed, with row 0 as BASIC and row 1 as BIBLE. Both getItemCount and the lookup
     * by position in onBindViewHolder read this list.
     */
    private val searchTypeList = listOf(SearchType.BASIC, SearchType.BIBLE)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(SearchTypeListItemBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(searchTypeList[position])
    }

    override fun getItemCount(): Int {
        return searchTypeList.size
    }

    inner class ViewHolder(val binding: SearchTypeListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val searchTypeText: TextView
        private val descriptionText: TextView
        private val checkmark: ImageView

        init {
            binding.root.tag = this
            searchTypeText = binding.searchType
            descriptionText = binding.description
            checkmark = binding.checkmark
        }

        fun bind(searchType: SearchType) {
            searchTypeText.text = searchType.getLocalized()
            // Any type other than BIBLE gets the basic description.
            descriptionText.text = if (searchType == SearchType.BIBLE) {
                getString(R.string.search_type_bible_description)
            } else {
                getString(R.string.search_type_basic_description)
            }
            // Compared with selectedSearchType at bind time, so only the row equal to it shows the
            // checkmark.
            checkmark.visibility = if (searchType == selectedSearchType) View.VISIBLE else View.GONE

            // The click passes the row's type to itemSelected and leaves selectedSearchType
            // unchanged.
            binding.root.setOnClickListener {
                itemSelected(searchType)
            }
        }
    }
}
