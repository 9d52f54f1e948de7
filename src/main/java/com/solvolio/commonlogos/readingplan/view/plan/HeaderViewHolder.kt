/*
 * Fills the header at the top of a reading plan screen from one ReadingPlanInfo: cover, titles, an
 * optional group panel, the next reading and progress counts. Taps on the group panel, the next
 * reading button and the see-completed link go to the presenter. Group avatars load through Volley
 * into a NetworkImageView, with this holder's own image loader. bind sets text, visibility and
 * listeners from the given info each time it runs.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlanTopBinding
import com.solvolio.commonlogos.readingplan.model.ReadingPlanInfo
import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem
import com.solvolio.commonlogos.readingplan.presenter.ReadingPlanPresenter
import com.solvolio.documents.contracts.readingplan.ReadingInfoUtility
import com.solvolio.utility.android.BitmapLruCache
import com.solvolio.utility.android.SharedRequestQueue

class HeaderViewHolder(val binding: ReadingPlanReadingPlanTopBinding, val presenter: ReadingPlanPresenter) :
    RecyclerView.ViewHolder(binding.root) {

    private val coverImageView: CoverImageView = binding.coverImage
    private val readingPlanTitleView: TextView = binding.readingPlanTitle
    private val resourceTitleView: TextView = binding.resourceTitle
    private val sharedGroupView: ConstraintLayout = binding.shareGroup
    private val groupAvatarView: NetworkImageView = binding.groupAvatar
    private val groupNameView: TextView = binding.groupName
    private val nextReadingView: TextView = binding.nextReading
    private val nextReadingButton: Button = binding.nextReadingButton
    private val sessionsCompleted: TextView = binding.progressSessionsCompleted
    private val seeCompleted: TextView = binding.seeCompleted
    private val progressBar: ProgressBar = binding.progressBar
    private val sessionsRemainingCount: TextView = binding.readingSessionsRemainingCount
    /**
     * Holders share the app's one Volley queue, which holds on to no activity; each holder has its
     * own bitmap cache.
     */
    private val imageLoader = ImageLoader(SharedRequestQueue.instance, BitmapLruCache())

    fun bind(readingPlanInfo: ReadingPlanInfo) {
        coverImageView.setResourceAsync(readingPlanInfo.resourceInfo)
        readingPlanTitleView.text = readingPlanInfo.title
        resourceTitleView.text = readingPlanInfo.resourceInfo?.title
        // A plan counts as a group plan when its groupId is non-blank. The group itself, its name
        // and its avatar URL may still be null.
        val isGroupPlan = !readingPlanInfo.readingPlan.groupId.isNullOrBlank()
        sharedGroupView.visibility = if (isGroupPlan) View.VISIBLE else View.GONE
        if (isGroupPlan) {
            sharedGroupView.setOnClickListener {
                presenter.openLansavioApp()
            }
            groupNameView.text = readingPlanInfo.group?.name
            // The default avatar shows while an image loads and whenever no URL is set.
            groupAvatarView.setDefaultImageResId(R.drawable.default_group_avatar)
            val avatarUrl = readingPlanInfo.group?.avatarUrl
            if (avatarUrl != null) {
                groupAvatarView.setImageUrl("https:${avatarUrl}", imageLoader)
            } else{
                // An empty URL makes the view drop any earlier image and fall back to the default
                // avatar set above.
                groupAvatarView.setImageUrl("", imageLoader)
            }
        }
        val isPlanCompleted = readingPlanInfo.readingPlanSummary.isPlanCompleted
        // For a completed plan, only the text is set here. The next reading button is hidden
        // further down, so it needs no listener.
        if (isPlanCompleted) {
            nextReadingView.text = getString(R.string.reading_plan_all_readings_completed)
        }
        else {
            // When nextReadingInfo is null, the next reading text and button listener are left
            // unchanged by this bind.
            readingPlanInfo.nextReadingInfo?.let { nextReading ->
                nextReadingView.text = ReadingInfoUtility.titleForSession(nextReading)
                nextReadingButton.setOnClickListener {
                    TrackerUtility.sendEvent("Reading Plans", "Read")
                    // The button opens the first remaining session, rebuilt with the plan's id and
                    // title. It passes the plan's resource id, not one taken from the session's
                    // readings. If no sessions remain, the tap does nothing.
                    readingPlanInfo.remainingSessionItems.firstOrNull()?.let {
                        val readingSessionItem = ReadingSessionItem(it.sessionInfo, it.sessionIndex, readingPlanInfo.readingPlan.readingPlanId, readingPlanInfo.readingPlan.title, it.isRead)
                        presenter.showSession(readingSessionItem, readingPlanInfo.resourceInfo?.resourceId)
                    }
                }
            }
        }
        nextReadingButton.visibility = if (isPlanCompleted) View.GONE else View.VISIBLE
        // Shows read and total session counts through the string resource, for example 3 of 10.
        sessionsCompleted.text = getString(R.string.reading_plan_sessions_complete, readingPlanInfo.readingPlanSummary.readSessionCount, readingPlanInfo.readingPlanSummary.totalSessionCount)
        val hasPreviousSessions =
            readingPlanInfo.readingPlanSummary.currentSessionIndex != 0
        seeCompleted.visibility = if (hasPreviousSessions) View.VISIBLE else View.GONE
        seeCompleted.setOnClickListener { presenter.showCompletedSessions() }
        // The bar's maximum is the total session count and its progress is the read count. For
        // example, 3 read of 10 fills three tenths of the bar.
        progressBar.max = readingPlanInfo.readingPlanSummary.totalSessionCount
        progressBar.progress = readingPlanInfo.readingPlanSummary.readSessionCount
        // The remaining count comes straight from the summary as a plain number, not from the size
        // of remainingSessionItems.
        sessionsRemainingCount.text =
            readingPlanInfo.readingPlanSummary.remainingSessionCount.toString()
    }

}
