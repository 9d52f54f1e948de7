/*
 * Builds a bottom sheet from a list of items, with an optional title or header view above them. It
 * passes itself to the adapter as the click listener, so tapping any row dismisses the sheet. All
 * layout work happens in init, which means the content is fixed once the dialog is constructed.
 */
package com.solvolio.architecture.bottomsheet

import android.content.Context
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvolio.architecture.ExpandedBottomSheetDialog
import com.solvolio.commonlogos.databinding.LansavioBottomSheetDialogBinding

class LansavioBottomSheetDialog(
    context: Context,
    items: List<LansavioBottomSheetItem>,
    title: String? = null,
    headerView: View? = null
) : ExpandedBottomSheetDialog(context), ILansavioBottomSheetClickListener {

    init {
        val binding = LansavioBottomSheetDialogBinding.inflate(layoutInflater)
        // A title takes priority over a header view: when both are given, only the title is shown
        // and the header view is never added. The divider appears only when one of the two is
        // shown.
        if (title != null) {
            binding.defaultTitle.apply {
                isVisible = true
                text = title
            }
            binding.headerDivider.isVisible = true
        } else if (headerView != null) {
            // Index 0 places the header view above the layout's existing children.
            binding.dialogLinearLayout.addView(headerView, 0)
            binding.headerDivider.isVisible = true
        }
        setContentView(binding.root)

        // setup recycler
        binding.dialogRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = LansavioBottomSheetAdapter(items, this@LansavioBottomSheetDialog)
        }
    }

    override fun dismissDialog() {
        dismiss()
    }

}
