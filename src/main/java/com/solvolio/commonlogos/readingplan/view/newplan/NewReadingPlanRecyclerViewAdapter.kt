/*
 * Shows a reading plan's sessions in a RecyclerView, with a header row above the session rows.
 * Counting, view types, stable ids and the mapping from adapter positions to list indexes are all
 * handed to headerHelper, which reads viewModel.sessionItems through a lambda. onCreateViewHolder
 * picks a header, progress bar or session holder, and onBindViewHolder fills the header from the
 * whole view model and each session row from one SessionInfo.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.ReadingPlanNewReadingPlanTopBinding
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlanSessionItemBinding
import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.commonlogos.readingplan.presenter.NewReadingPlanPresenter
import com.solvolio.commonlogos.readingplan.view.RecyclerViewHeaderHelper
import com.solvolio.documents.contracts.readingplan.ReadingInfoUtility
import com.solvolio.documents.contracts.readingplan.SessionInfo

class NewReadingPlanRecyclerViewAdapter(
    val presenter: NewReadingPlanPresenter,
    val viewModel: NewReadingPlanViewModel,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The items lambda is evaluated on each use, so a replaced sessionItems list is seen without
     * rebuilding the helper.
     */
    private var headerHelper = RecyclerViewHeaderHelper(
        isHeader = true,
        items = { viewModel.sessionItems }
    )

    init {
        // Stable ids need getItemId to give each row a fixed, unique id; those ids come from
        // headerHelper.
        setHasStableIds(true)
    }

    /**
     * Only sets the flag and calls no notify method; onCreateViewHolder reads it when holders are
     * created, so it affects holders made afterwards.
     */
    fun showProgressBar(show: Boolean) {
        headerHelper.showProgressBar = show
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (headerHelper.isHeader(viewType)) {
            val binding = ReadingPlanNewReadingPlanTopBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            HeaderViewHolder(binding, presenter)
        } else if (headerHelper.showProgressBar) {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.reading_plan_list_progress_bar_item,
                    parent, false
                )
            ProgressBarViewHolder(view)
        } else {
            val binding = ReadingPlanReadingPlanSessionItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ItemViewHolder(binding)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return headerHelper.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        return headerHelper.getItemCount()
    }

    override fun getItemId(position: Int): Long {
        return headerHelper.getItemId(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Progress bar holders match neither branch and are left unbound.
        when (holder) {
            is HeaderViewHolder -> {
                holder.bind(viewModel)
            }

            is ItemViewHolder -> {
                // listPosition turns the adapter position into an index into sessionItems,
                // accounting for the header row.
                holder.bind(viewModel.sessionItems[headerHelper.listPosition(position)])
            }
        }
    }

    /**
     * Inner so that bind can read the outer viewModel's schedule.
     */
    inner class ItemViewHolder(
        val binding: ReadingPlanReadingPlanSessionItemBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        private val readCheckBox: CheckBox = binding.itemCheckbox
        private val description: TextView = binding.description
        private val dueDate: TextView = binding.dueDate
        private val rightArrow: ImageView = binding.rightArrow
        private val dueIcon: ImageView = binding.dueIcon

        fun bind(sessionInfo: SessionInfo) {
            // Reset on every bind because holders are recycled; this bind never shows these three
            // views.
            readCheckBox.isVisible = false
            rightArrow.isVisible = false
            dueIcon.isVisible = false

            // A non-blank title gets a trailing space so readings can follow it, e.g. "Week 1 ".
            var descriptionText = if (sessionInfo.title.isNullOrBlank()) {
                ""
            } else {
                sessionInfo.title + " "
            }

            sessionInfo.readings?.takeIf { it.isNotEmpty() }?.let { readings ->
                // Readings are wrapped in parentheses only when they follow a title
                val (prefix, suffix) = when (descriptionText.isNotEmpty()) {
                    true -> "(" to ")"
                    false -> "" to ""
                }

                descriptionText += readings
                    .map { ReadingInfoUtility.titleForSession(it) }
                    .joinToString(separator = "; ", prefix = prefix, postfix = suffix)
            }

            description.text = descriptionText
            // The due date is hidden for unscheduled plans, though its text is still set.
            dueDate.isVisible = !viewModel.schedule.unscheduled
            dueDate.text = sessionInfo.friendlyDate()
        }
    }
}
