package com.solvolio.architecture.facetfilter.view

import android.content.Context
import android.view.View
import com.google.android.flexbox.FlexboxLayout
import com.solvolio.architecture.facetfilter.viewinterface.IChipTerm
import com.solvolio.commonlogos.databinding.FilterChipRowBinding

/**
 * [TagsChipView] derived from ChipView class to inflate the chip views
 * for Tags view
 *
 * [removedFunction] Method that is invoked when the chip is removed
 * [applyToAllFunction] Method that is invoked when the Apply to All View is tapped
 */
class TagsChipView<T : IChipTerm>(
    chipContainerLayout: FlexboxLayout,
    val removedFunction: (T, View) -> Unit,
    val applyToAllFunction: (T, View) -> Unit,
    viewContext: Context?,
) : ChipView<T>(chipContainerLayout, {}, viewContext) {

    // Each call inflates a new row and appends it, so showing the same term twice adds two chips.
    override fun showSelectedFilterItem(filterTerm: T) {
        val filterItemRow = FilterChipRowBinding.inflate(layoutInflater)
        val view = filterItemRow.root

        filterItemRow.chipTitle.text = filterTerm.chipLabel
        filterItemRow.chipCount.text = filterTerm.chipCount
        // The root view is passed so the callbacks can tell which chip was tapped, for instance to
        // remove it from the container.
        filterItemRow.applyToAll.setOnClickListener { applyToAllFunction(filterTerm, view) }
        filterItemRow.removeTag.setOnClickListener { removedFunction(filterTerm, view) }

        chipContainer.addView(view)
    }
}
