/*
 * Lists rows with a checkbox and a title, where each box starts from the row's current active
 * state. The adapter records only the rows whose box the user has moved away from that state. The
 * callback therefore receives the number of pending changes, and getSelectedRows returns the rows
 * to flip rather than the rows that are ticked.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.databinding.MultiSelectDialogListItemBinding
import com.solvolio.commonlogos.homepage.addcard.model.IAddSectionRow

class AddSectionRecyclerViewAdapter(
    private val addSectionRows: List<IAddSectionRow>,
    private val selectionListener: (amountSelected: Int) -> Unit
) : RecyclerView.Adapter<AddSectionRecyclerViewAdapter.ViewHolder>() {

    /**
     * Holds the rows whose shown state differs from isActive. Ticking a box back to its starting
     * state removes the row again.
     */
    private var selectedRows: MutableSet<IAddSectionRow> = mutableSetOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            MultiSelectDialogListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(addSectionRows[position])
    }

    override fun getItemCount(): Int {
        return addSectionRows.size
    }

    fun getSelectedRows(): List<IAddSectionRow> {
        return selectedRows.toList()
    }

    inner class ViewHolder(
        val binding: MultiSelectDialogListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        private val checkBox: CheckBox = binding.checkbox
        private val nameView: TextView = binding.text1

        /**
         * The box shows the row's active state, flipped when the row is among the selected rows,
         * so a recycled holder always reflects the row it is bound to.
         */
        fun bind(addSectionRow: IAddSectionRow) {
            nameView.text = addSectionRow.getTitle()
            checkBox.isChecked = addSectionRow.isActive() != selectedRows.contains(addSectionRow)
            checkBox.setOnClickListener { rowSelected(addSectionRow) }
            binding.root.setOnClickListener {
                checkBox.toggle()
                rowSelected(addSectionRow)
            }
        }

        // A row counts as selected when its checked state differs from its current active state
        private fun rowSelected(row: IAddSectionRow) {
            // Example: an active row is shown ticked, and unticking it gives false != true, so it
            // is added and the count becomes 1. Ticking it again removes it, and the count returns
            // to 0.
            if (checkBox.isChecked != row.isActive()) selectedRows.add(row) else selectedRows.remove(row)
            selectionListener(selectedRows.size)
        }
    }
}
