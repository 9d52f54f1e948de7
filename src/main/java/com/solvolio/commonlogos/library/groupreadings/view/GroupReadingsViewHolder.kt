/*
 * Fills one group reading row from a GroupReadingInfo. Every field is set on each bind because
 * recycled rows keep the values of the item they showed before. Missing optional fields become
 * empty text and a missing group name shows the error string. The creator avatar loads through the
 * shared ImageLoader, with a default group image as fallback.
 */
package com.solvolio.commonlogos.library.groupreadings.view

import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.ReadingPlanGroupReadingsItemBinding
import com.solvolio.commonlogos.library.groupreadings.model.GroupReadingInfo
import com.solvolio.utility.FriendlyDateRenderer

class GroupReadingsViewHolder(
    val binding: ReadingPlanGroupReadingsItemBinding,
    val imageLoader: ImageLoader
) :
    RecyclerView.ViewHolder(binding.root) {
    private val readingPlanTitleText = binding.readingPlanTitle
    private val invitedGroupTitle = binding.invitedGroupTitle
    private val lastModification = binding.lastModificationTime
    private val invitedByIcon = binding.invitedByIcon
    private val invitedByPersonName = binding.invitedByPersonName
    private val collaboratorCount = binding.collaboratorCount

    fun bind(plan: GroupReadingInfo) {
        readingPlanTitleText.text = plan.readingPlanTitle
        invitedGroupTitle.text = plan.groupName ?: getString(R.string.error)
        lastModification.text = plan.modifiedDate?.let { FriendlyDateRenderer.renderFriendlyDate(it) } ?: ""
        invitedByPersonName.text = plan.creatorName?.let {
            getString(R.string.group_readings_item_by_creator, it)
        } ?: ""
        // This is set before setImageUrl so that the default image shows while the avatar loads
        // and whenever no URL is given.
        invitedByIcon.setDefaultImageResId(R.drawable.default_group_avatar)
        if (plan.creatorAvatarUrl != null) {
            invitedByIcon.setImageUrl(plan.creatorAvatarUrl, imageLoader)
        } else {
            // An empty URL cancels any request left over from a previous item, so the view shows
            // the default image instead.
            invitedByIcon.setImageUrl("", imageLoader)
        }
        collaboratorCount.text = plan.collaboratorCount?.let {
            getString(R.string.group_readings_item_users_count, it)
        } ?: ""
        binding.root.setOnClickListener {
            plan.mainAction()
        }
    }
}
