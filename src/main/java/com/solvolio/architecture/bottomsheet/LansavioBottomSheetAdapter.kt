/*
 * Shows bottom-sheet items as rows, each with a title, an optional icon and an optional action.
 * When a row is tapped, the dialog is first closed through the listener, and only then does the
 * item's action run.
 */
package com.solvolio.architecture.bottomsheet

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.LansavioBottomSheetDialogItemBinding

class LansavioBottomSheetAdapter(
    private val items: List<LansavioBottomSheetItem>,
    private val clickListener: ILansavioBottomSheetClickListener
): RecyclerView.Adapter<LansavioBottomSheetAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: LansavioBottomSheetDialogItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: LansavioBottomSheetItem){
            binding.itemText.text = getString(item.itemTitle)
            // The image view is hidden for items without an icon, so a recycled row that still
            // holds an earlier item's image does not show it.
            binding.itemImage.isVisible = item.itemIcon != null
            item.itemIcon?.let {
                binding.itemImage.setImageResource(it)
            }
            binding.root.setOnClickListener {
                // Dismissal is requested before the action runs, so an action that opens another
                // dialog starts after this sheet has already been asked to close.
                clickListener.dismissDialog()
                item.onClickAction?.invoke()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LansavioBottomSheetDialogItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
