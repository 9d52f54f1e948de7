/*
 * Shows a mutable list of workspace layout entries in a RecyclerView, one row per entry, and sends
 * taps back through an IWorkspaceItemClickListener. Each bound row passes row taps to onItemClick
 * and, for entries with a non-blank id, taps on the side icon to onOptionsClick. The list is
 * edited in place by updateItemTitle and removeItem. Neither one notifies the RecyclerView, so the
 * caller must send the matching notify call after each change.
 */
package com.solvolio.workspace

import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.WorkspaceLayoutItemBinding
import com.solvolio.workspace.model.WorkspaceLayoutInfo

class WorkspaceLayoutsAdapter(private var workspaceInfos: MutableList<WorkspaceLayoutInfo>, private val clickListener: IWorkspaceItemClickListener) : RecyclerView.Adapter<WorkspaceLayoutsAdapter.ViewHolder>() {

    inner class ViewHolder(binding: WorkspaceLayoutItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val containerView: ViewGroup = binding.root
        private val categoryTitle: TextView = binding.workspaceTitle
        private val categoryIcon: ImageView = binding.itemOption
        /**
         * Kept from the inflated layout so a recycled holder that last showed the arrow can get
         * the options icon back.
         */
        private val optionsIconDrawable = binding.itemOption.drawable
        fun bind(workspaceLayoutInfo: WorkspaceLayoutInfo, clickListener: IWorkspaceItemClickListener) {
            categoryTitle.text = workspaceLayoutInfo.title
            // Text style is set again on every bind because holders are reused between rows.
            categoryTitle.typeface = Typeface.DEFAULT
            categoryTitle.setTypeface(null, Typeface.NORMAL)
            categoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            // Entries with a blank id get the arrow and no options action.
            if (workspaceLayoutInfo.id.isBlank()) {
                categoryIcon.setImageResource(R.drawable.arrow_right_normal)
                categoryIcon.setOnClickListener(null)
                // A null listener still leaves the icon clickable; clear that so taps reach the row.
                categoryIcon.isClickable = false
            } else {
                categoryIcon.setImageDrawable(optionsIconDrawable)
                categoryIcon.setOnClickListener {
                    clickListener.onOptionsClick(
                        categoryIcon,
                        workspaceLayoutInfo
                    )
                }
            }
            // adapterPosition is read when the tap happens, not at bind time, so it reflects later
            // removals. It may be RecyclerView.NO_POSITION (-1) if the row is no longer bound.
            containerView.setOnClickListener {
                clickListener.onItemClick(
                    adapterPosition, workspaceLayoutInfo
                )
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = WorkspaceLayoutItemBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = workspaceInfos.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(workspaceInfos[position], clickListener)
    }

    fun getItemPosition(workspaceId: String): Int {
        // Returns -1 when no entry has that id, for example after it was already removed.
        return workspaceInfos.indexOfFirst { it.id == workspaceId }
    }

    fun updateItemTitle(position: Int, newTitle: String) {
        val workspaceLayoutInfo = workspaceInfos[position]
        // Builds a new entry that keeps the id and tab count. An out-of-range position throws
        // IndexOutOfBoundsException.
        workspaceInfos[position] = WorkspaceLayoutInfo(id = workspaceLayoutInfo.id,
                                                       title = newTitle,
                                                       numberOfTabs = workspaceLayoutInfo.numberOfTabs)
    }

    fun removeItem(position: Int) {
        // Every later entry moves down one index.
        workspaceInfos.removeAt(position)
    }
}
