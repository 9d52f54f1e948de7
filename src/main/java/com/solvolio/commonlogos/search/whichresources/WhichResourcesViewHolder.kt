/*
 * Caches the views of one checked list row and stores itself in the root view's tag, so code
 * holding the row view can recover the holder.
 */
package com.solvolio.commonlogos.search.whichresources

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solvolio.commonlogos.databinding.SearchCheckedListItemBinding

class WhichResourcesViewHolder(binding: SearchCheckedListItemBinding) {
    val nameText: TextView = binding.name
    val checkmark: ImageView = binding.checkmark
    val selectorText: TextView = binding.selectorText
    private val selectorArrow: ImageView = binding.selectorRightArrow

    init {
        binding.root.tag = this
    }

    /**
     * true shows the selector text and arrow and hides the name and checkmark; false does the
     * reverse. GONE lets the hidden pair take no space, so the row shows one layout at a time.
     */
    fun showSelector(showSelector: Boolean) {
        nameText.visibility = (if (!showSelector) View.VISIBLE else View.GONE)
        checkmark.visibility = (if (!showSelector) View.VISIBLE else View.GONE)

        selectorText.visibility = (if (showSelector) View.VISIBLE else View.GONE)
        selectorArrow.visibility = (if (!showSelector) View.GONE else View.VISIBLE)
    }



}
