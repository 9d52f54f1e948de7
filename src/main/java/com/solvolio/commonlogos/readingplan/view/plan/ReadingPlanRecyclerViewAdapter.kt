/*
 * Shows a reading plan as a RecyclerView list with a header row followed by one row per remaining
 * session of the plan. Until readingPlanInfo is assigned, RecyclerViewHeaderHelper.DEFAULT
 * supplies the item count, view types and ids. Assigning a non-null plan swaps in a helper built
 * over that plan's remainingSessionItems and redraws every row. onCreateViewHolder asks the helper
 * which view type is the header, and onBindViewHolder maps adapter positions to list indices
 * through the same helper. Session rows forward taps to the presenter, either to open the session
 * or to change its read state.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlanSessionItemBinding
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlanTopBinding
import com.solvolio.commonlogos.readingplan.model.ReadingPlanInfo
import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem
import com.solvolio.commonlogos.readingplan.presenter.ReadingPlanPresenter
import com.solvolio.commonlogos.readingplan.view.RecyclerViewHeaderHelper
import com.solvolio.documents.contracts.readingplan.ReadingInfoUtility
import com.solvolio.utility.android.ContextUtility

import java.util.Date

class ReadingPlanRecyclerViewAdapter(
    val presenter: ReadingPlanPresenter) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every count, view type, id and index conversion goes through this helper, so replacing it
     * changes all of them together.
     */
    private var headerHelper: RecyclerViewHeaderHelper

    init {
        // With stable ids, getItemId must return the same id for the same row; here the ids come
        // from the helper.
        setHasStableIds(true)
        headerHelper = RecyclerViewHeaderHelper.DEFAULT
    }

    inner class ItemViewHolder(
        val binding: ReadingPlanReadingPlanSessionItemBinding
    ) :
        RecyclerView.ViewHolder(binding.root) {
        private val readCheckBox: CheckBox = binding.itemCheckbox
        private val description: TextView = binding.description
        private val dueDate: TextView = binding.dueDate
        private val dueIcon: ImageView  = binding.dueIcon

        fun bind(readingSessionItem: ReadingSessionItem, scheduled: Boolean) {
            val sessionInfo = readingSessionItem.sessionInfo
            // A session is completable unless it should be read after the current time. This flag
            // picks the date color and decides whether the due icon shows.
            val completable = !sessionInfo.shouldReadAfterDate(Date())
            // Clearing both listeners first means a recycled holder cannot fire callbacks for its
            // previous item while it is being rebound.
            itemView.setOnClickListener(null)
            readCheckBox.setOnClickListener(null)

            //
            // Description
            //
            var descriptionText = ""
            if (!sessionInfo.title.isNullOrBlank()) {
                descriptionText += "${sessionInfo.title} "
            }
            sessionInfo.readings?.let { readings ->
                if (readings.isNotEmpty()) {
                    // Readings are wrapped in parentheses only when a title comes first. A title
                    // "Week 1" with readings A and B gives "Week 1 (A; B)", while a missing or
                    // blank title gives "A; B".
                    val readingsPair = if (descriptionText.isNotEmpty())
                        Pair("(", ")")
                    else
                        Pair("", "")
                    descriptionText += readings.map {
                        ReadingInfoUtility.titleForSession(it)
                    }.joinToString("; ", readingsPair.first, readingsPair.second)
                }
            }
            description.text = descriptionText

            //
            // Due date
            //
            dueDate.visibility = if (scheduled) View.VISIBLE else View.GONE
            dueDate.text = sessionInfo.friendlyDate()
            dueDate.setTextColor(
                if (completable) ContextCompat.getColor(dueDate.context, R.color.blue_medium_dark)
                else ContextUtility.obtainStyledColorAttribute(dueDate.context, R.attr.textColorTertiary))
            // The due icon appears only for scheduled plans whose session is completable. The date
            // text itself is shown for any scheduled plan.
            dueIcon.visibility = if (scheduled && completable) View.VISIBLE else View.GONE

            //
            // "Read" check box
            //
            readCheckBox.isChecked = readingSessionItem.isRead

            //
            // Listeners
            //
            itemView.setOnClickListener {
                // readingPlanInfo is read when the click happens, not when the row is bound, so
                // the resource id comes from whichever plan is set at that moment, or is null if
                // none is set.
                presenter.showSession(readingSessionItem, readingPlanInfo?.resourceInfo?.resourceId)
            }
            readCheckBox.setOnClickListener {
                // By the time the listener runs, the click has already toggled the box, so
                // isChecked is the new read state.
                presenter.markAsRead(readingSessionItem, readCheckBox.isChecked)
            }
        }
    }

    override fun getItemViewType(position: Int): Int =
        headerHelper.getItemViewType(position)

    override fun getItemCount(): Int =
        headerHelper.getItemCount()

    override fun getItemId(position: Int): Long =
        headerHelper.getItemId(position)

    var readingPlanInfo: ReadingPlanInfo? = null
        set(value) {
            field = value
            // A null value keeps the previous helper, so rows can still be counted, but
            // onBindViewHolder binds nothing while the plan is null.
            if (value != null) {
                headerHelper = RecyclerViewHeaderHelper(
                    true, false, { value.remainingSessionItems })
            }
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        readingPlanInfo?.let {
            when (holder) {
                is HeaderViewHolder -> {
                    holder.bind(it)
                }
                is ItemViewHolder -> {
                    // listPosition converts the adapter position, which includes the header row,
                    // into an index into remainingSessionItems.
                    holder.bind(it.remainingSessionItems[headerHelper.listPosition(position)], it.readingPlan.isScheduled)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            headerHelper.isHeader(viewType) -> {
                val binding =
                    ReadingPlanReadingPlanTopBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                HeaderViewHolder(binding, presenter)
            }
            else -> {
                val binding =
                    ReadingPlanReadingPlanSessionItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                ItemViewHolder(binding)
            }
        }
    }
}
