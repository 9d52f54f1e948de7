/*
 * Fills the top section of the new reading plan screen from a NewReadingPlanViewModel and wires
 * its touch targets to presenter actions. Title edits are written back into the model, while the
 * sharing, book, plan, schedule, start date and session count texts are read from it on each bind.
 * Plan controls show only for a Bible resource, and start date controls only for a scheduled plan.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.app.ifChanges
import com.solvolio.commonlogos.databinding.ReadingPlanNewReadingPlanTopBinding
import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.commonlogos.readingplan.presenter.NewReadingPlanPresenter
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.utility.FriendlyDateRenderer

class HeaderViewHolder(val binding: ReadingPlanNewReadingPlanTopBinding, val presenter: NewReadingPlanPresenter) : RecyclerView.ViewHolder(binding.root) {
    private val titleView: EditText = binding.title
    private val bookView: TextView = binding.book
    private val bookTouchTarget: View = binding.bookTouchTarget
    private val planView: TextView = binding.plan
    private val planTouchTarget: View = binding.planTouchTarget
    private val scheduleView: TextView = binding.schedule
    private val scheduleTouchTarget: View = binding.scheduleTouchTarget
    private val sharingView: TextView = binding.sharing
    private val sharingTouchTarget: View = binding.sharingTouchTarget
    private val startDateView: TextView = binding.startDate
    private val startDateTouchTarget: View = binding.startDateTouchTarget
    private val planControlGroup: Group = binding.templatePlanGroup
    private val startDateControlGroup: Group = binding.startDateGroup
    private val sessionsCount: TextView = binding.readingSessionsCount

    fun bind(model: NewReadingPlanViewModel) {
        titleView.setText(model.title)
        titleView.clearFocus()
        titleView.ifChanges { model.title = it }
        // Any key other than Tab sets titleEditedByUser to true, and Tab sets it to false;
        // returning false leaves the key unconsumed, so the EditText still handles it.
        titleView.setOnKeyListener { _, keyCode, _ ->
            model.titleEditedByUser = keyCode != KeyEvent.KEYCODE_TAB
            false
        }
        bookTouchTarget.setOnClickListener { presenter.selectResource() }
        sharingTouchTarget.setOnClickListener { presenter.changeSharing() }

        // The result is the settings prefix and a space, then the by-myself text when no groupId
        // is set, or else the shared-with text naming the group, with the unidentified-group text
        // used when groupName is null.
        val sharingTextBuilder = SpannableStringBuilder(getString(R.string.reading_plan_settings_prefix))
        sharingTextBuilder.append(' ')

        if (model.sharing.groupId == null) {
            sharingTextBuilder.append(getString(R.string.reading_plan_by_myself))
        } else {
            val nameGroup = model.sharing.groupName ?: getString(R.string.reading_plan_unidentified_group)
            sharingTextBuilder.append(getString(R.string.document_shared_with, nameGroup))
        }

        sharingView.text = sharingTextBuilder

        planControlGroup.visibility = if (model.resourceInfo != null && IResourceInfoUtility.isBible(model.resourceInfo)) View.VISIBLE else View.GONE
        // With no resource selected, the book, plan, schedule and session count views keep
        // whatever text they already had, and the plan and schedule targets keep their earlier
        // listeners.
        model.resourceInfo?.let { resourceInfo ->
            bookView.text = resourceInfo.title
            planView.text = model.planTemplate?.title
            planTouchTarget.setOnClickListener { presenter.selectTemplatePlan(resourceInfo.resourceId) }
            scheduleView.setText(if (model.schedule.unscheduled) R.string.reading_plan_at_your_own_pace else R.string.reading_plan_schedule_custom)
            scheduleTouchTarget.setOnClickListener { presenter.changeSchedule() }
            val sessionsItemsCount = model.sessionItems.size
            // Zero sessions shows an empty label rather than 0.
            sessionsCount.text = if (sessionsItemsCount > 0) sessionsItemsCount.toString() else ""
        }
        // The start date text and its click listener are still set when this group is hidden for
        // an unscheduled plan.
        startDateControlGroup.visibility = if (model.schedule.unscheduled) View.GONE else View.VISIBLE
        startDateView.text = FriendlyDateRenderer.renderFriendlyDate(model.startDate)
        startDateTouchTarget.setOnClickListener { presenter.selectStartDate() }
    }
}
