/*
 * Shows a list of rows, each with a checkbox and a title, and tracks which rows the user has
 * ticked. The adapter keeps the set of ticked rows, not the view holders, so each bind restores a
 * recycled row's box from that set. Each click updates the set and reports the new count through
 * the selection callback. getSelectedRows hands callers a copy of the set.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.databinding.MultiSelectDialogListItemBinding
import com.solvolio.commonlogos.homepage.addcard.model.IAddCardRow

class AddCardRecyclerViewAdapter(
    private val addCardRows: List<IAddCardRow>,
    private val selectionListener: (amountSelected: Int) -> Unit
) : RecyclerView.Adapter<AddCardRecyclerViewAdapter.ViewHolder>() {

    /**
     * This set keeps insertion order, so a row equal to one already ticked is counted only once.
     * getSelectedRows lists rows in the order they were last ticked.
     */
    private var selectedRows: MutableSet<IAddCardRow> = mutableSetOf()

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
        holder.bind(addCardRows[position])
    }

    override fun getItemCount(): Int {
        return addCardRows.size
    }

    fun getSelectedRows(): List<IAddCardRow> {
        return selectedRows.toList()
    }

    inner class ViewHolder(
        val binding: MultiSelectDialogListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        private val checkBox: CheckBox = binding.checkbox
        private val nameView: TextView = binding.text1

        fun bind(addCardRow: IAddCardRow) {
            checkBox.isChecked = selectedRows.contains(addCardRow)
            nameView.text = addCardRow.getTitle()
            checkBox.setOnClickListener { rowSelected(addCardRow) }
            binding.root.setOnClickListener {
                // Toggling first means rowSelected reads the box's new state, just as it does
                // after a direct tap on the box.
                checkBox.toggle()
                rowSelected(addCardRow)
            }
        }

        private fun rowSelected(row: IAddCardRow) {
            if (checkBox.isChecked) selectedRows.add(row) else selectedRows.remove(row)
            selectionListener(selectedRows.size)
        }
    }
}
