/*
 * Shows filter terms as tappable chips in a flexbox container. Each term gets its own inflated
 * chip. Tapping a chip removes it from the container and then calls removed with that term.
 * addAllChips replaces everything shown, while addChips appends to it. isTagApplied looks for a
 * term by comparing each chip's title text.
 */
package com.solvolio.architecture.facetfilter.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.solvolio.architecture.facetfilter.viewinterface.IChipTerm
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.FilterChipBinding
import com.solvolio.view.childrenOfType

open class ChipView<T: IChipTerm>(val chipContainer: FlexboxLayout,
                                  val removed: (T) -> Unit,
                                  val context: Context?) {

    val layoutInflater: LayoutInflater = LayoutInflater.from(context)!!

    fun addAllChips(filtersAppliedList: List<T>) {
        chipContainer.removeAllViews()
        filtersAppliedList.forEach {
            showSelectedFilterItem(it)
        }
    }

    /**
     * Appends without clearing first, so passing a term that is already shown adds a second chip
     * for it.
     */
    fun addChips(filtersAppliedList: List<T>) {
        filtersAppliedList.forEach {
            showSelectedFilterItem(it)
        }
    }

    open fun showSelectedFilterItem(filterTerm: T) {
        val binding = FilterChipBinding.inflate(layoutInflater)
        binding.root.apply {
            binding.chipTitle.text = filterTerm.chipLabel
            // The chip is removed before the callback runs, so the callback sees the container
            // without this chip.
            this.setOnClickListener {
                chipContainer.removeView(this)
                removed(filterTerm)
            }
            chipContainer.addView(this)
        }
    }

    fun clear() {
        chipContainer.removeAllViews()
    }

    fun isTagApplied(tagText: String): Boolean {
        val count = chipContainer.childCount
        if (count > 0) {
            for (i in 0 until count) {
                // Matches on the displayed label text, so different terms with the same label
                // count as the same tag.
                if (chipContainer.getChildAt(i).findViewById<TextView>(R.id.chip_title).text == tagText) {
                    return true
                }
            }
        }
        return false
    }

    fun setEnabled(enabled: Boolean) {
        setEnabled(chipContainer, enabled)
    }

    /**
     * Applies the same flag at every depth by recursing into the ViewGroup children that
     * childrenOfType returns.
     */
    private fun setEnabled(view: ViewGroup, enabled: Boolean) {
        view.isEnabled = enabled
        for (childViewGroup in view.childrenOfType(ViewGroup::class.java)) {
            setEnabled(childViewGroup, enabled)
        }
    }
}
