/*
 * Shows a reading plan's completed sessions as rows, each with a description and a checkbox, and
 * sends row taps and checkbox clicks to the presenter. The adapter holds only the current list.
 * Replacing that list redraws every row. Each row's stable id is its session index, and each
 * holder rebuilds its click handlers on every bind.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlanSessionItemBinding
import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem
import com.solvolio.commonlogos.readingplan.presenter.CompletedSessionsPresenter
import com.solvolio.documents.contracts.readingplan.ReadingInfoUtility

class CompletedSessionsRecyclerViewAdapter(val presenter: CompletedSessionsPresenter) :
    RecyclerView.Adapter<CompletedSessionsRecyclerViewAdapter.ItemViewHolder>() {

    init {
        // Stable ids need getItemId to give each item a distinct id. Two items with the same
        // sessionIndex would share an id.
        setHasStableIds(true)
    }

    var completedSessionItems: List<ReadingSessionItem> = listOf()
        set(value) {
            field = value
            // The whole list is swapped and every row is redrawn, with no diffing of old against
            // new items.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = ReadingPlanReadingPlanSessionItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ItemViewHolder(binding)
    }

    override fun getItemCount(): Int = completedSessionItems.size

    override fun getItemId(position: Int): Long {
        return completedSessionItems[position].sessionIndex.toLong()
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(completedSessionItems[position])
    }

    inner class ItemViewHolder(val binding: ReadingPlanReadingPlanSessionItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val readCheckBox: CheckBox = binding.itemCheckbox
        private val description: TextView = binding.description
        private val dueDate: TextView = binding.dueDate
        private val dueIcon: ImageView = binding.dueIcon

        fun bind(readingSessionItem: ReadingSessionItem) {
            val sessionInfo = readingSessionItem.sessionInfo
            // Holders are recycled, so old listeners are cleared first. Otherwise a row whose new
            // item has no resource would still open the previous item's session.
            binding.root.setOnClickListener(null)
            readCheckBox.setOnClickListener(null)
            // Title "Week 1" with readings A and B gives "Week 1 (A; B)". With no title it gives
            // "A; B". With a title and no readings it gives "Week 1 " with a trailing space.
            var descriptionString = if (!sessionInfo.title.isNullOrBlank()) sessionInfo.title + " " else ""
            val readings = sessionInfo.readings
            if (readings?.isNotEmpty() == true) {
                val (open, close) =
                    if (descriptionString.isNotEmpty()) "(" to ")" else "" to ""
                descriptionString += readings
                    .map { ReadingInfoUtility.titleForSession(it) }
                    .joinToString(prefix = open, postfix = close, separator = "; ")
            }
            description.text = descriptionString
            // Rows in this list never show a due date or due icon.
            dueDate.visibility = View.GONE
            dueIcon.visibility = View.GONE
            readCheckBox.isChecked = readingSessionItem.isRead
            // The row is tappable only if some reading has a resource id. The first such reading's
            // id is the one passed to showSession.
            val readingFileInfo = sessionInfo.readings?.firstOrNull { it.resourceId != null }
            if (readingFileInfo != null) {
                binding.root.setOnClickListener {
                    presenter.showSession(readingSessionItem, readingFileInfo.resourceId)
                }
            }
            // The checkbox has already toggled when this runs, so isChecked is the state after the
            // click.
            readCheckBox.setOnClickListener {
                presenter.markAsRead(readingSessionItem, readCheckBox.isChecked)
            }
        }
    }

}
