/*
 * Fills a factbook search result row from a SearchResultData: a title, an optional subtitle and an
 * optional icon.
 */
package com.solvolio.commonlogos.search

import android.view.View

import com.solvolio.commonlogos.databinding.SearchItemFactbookBinding
import com.solvolio.digitallibrary.search.SearchResultData

class FactbookViewHolder(val binding: SearchItemFactbookBinding) {
    init {
        // Storing the holder as the root view's tag lets code that holds only the row view get
        // this holder back.
        binding.root.tag = this
    }

    fun bind(item: SearchResultData) {
        binding.title.text = item.title
        binding.subtitle.text = item.resourceTitle
        binding.subtitle.visibility = if (item.resourceTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        val iconId: Int? = item.iconId
        if (iconId != null) {
            binding.image.setImageResource(iconId)
        }
        else {
            // Clearing the drawable keeps an earlier item's icon from staying if the binding is
            // bound again.
            binding.image.setImageDrawable(null)
        }
    }
}
