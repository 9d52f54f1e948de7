/*
 * Fills one in-progress plan row from a ReadingPlansListItemInfo. linkWith must run before bind:
 * it caches the binding's child views in lateinit fields and sets the holder as the root view's
 * tag, which is how the adapter finds it. bind then sets due markers, title, progress, cover,
 * click action and group avatar, and attaches the overflow menu to the plan's popup actions.
 */
package com.solvolio.commonlogos.library.reading.view.readingtab

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlansListItemBinding
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListItemInfo
import com.solvolio.utility.android.BitmapLruCache
import com.solvolio.utility.android.SharedRequestQueue

/**
 * Holds the views of one in-progress plan row. All holders share one Volley request queue
 * and bitmap cache.
 */
class ViewHolder : CoroutineScopeBase() {
    private lateinit var coverImageView: CoverImageView
    private lateinit var dueIcon: ImageView
    private lateinit var dueText: TextView
    private lateinit var readingPlanTitleText: TextView
    private lateinit var readingProgressBar: ProgressBar
    private lateinit var readingProgressText: TextView
    private lateinit var sharedGroupIcon: NetworkImageView
    private lateinit var sharedGroupTitle: TextView
    private lateinit var container: View
    private lateinit var kebabMenu: ImageView

    /**
     * Every instance points at one loader that is created on first access.
     */
    private val imageLoader = sharedImageLoader

    private companion object {
        val sharedImageLoader by lazy { ImageLoader(SharedRequestQueue.instance, BitmapLruCache()) }
    }

    fun linkWith(readingPlansListItemBinding: ReadingPlanReadingPlansListItemBinding) {
        container = readingPlansListItemBinding.root
        // The adapter reads this tag back to find the holder for a row.
        container.tag = this

        coverImageView = readingPlansListItemBinding.coverImage
        dueIcon = readingPlansListItemBinding.dueIcon
        dueText = readingPlansListItemBinding.dueText
        readingPlanTitleText = readingPlansListItemBinding.readingPlanTitle
        readingProgressBar = readingPlansListItemBinding.readingProgressBar
        readingProgressText = readingPlansListItemBinding.readingProgressText
        sharedGroupIcon = readingPlansListItemBinding.sharedGroupIcon
        sharedGroupTitle = readingPlansListItemBinding.sharedGroupTitle
        kebabMenu = readingPlansListItemBinding.kebabMenu
    }

    /**
     * Both branches of the group block set title, default image and URL, so a rebound holder keeps
     * nothing from an earlier plan.
     */
    fun bind(plan: ReadingPlansListItemInfo) {
        dueIcon.visibility = if (plan.due) View.VISIBLE else View.GONE
        dueText.visibility  = if (plan.due) View.VISIBLE else View.GONE
        readingPlanTitleText.text = plan.readingPlanTitle
        readingProgressBar.progress = plan.percentComplete
        readingProgressText.text = plan.percentCompleteText
        coverImageView.setResourceAsync(plan.resourceInfo)
        // Replaces any earlier listener; a click runs the plan's mainAction.
        container.setOnClickListener {
            plan.mainAction.invoke()
        }
        // Without a group, the group title and icon are cleared.
        plan.group?.let {
            sharedGroupTitle.text = it.name
            // The default avatar shows while the URL loads and when no URL is given.
            sharedGroupIcon.setDefaultImageResId(R.drawable.default_group_avatar)
            if (it.avatarUrl != null) {
                // The scheme "https:" is put in front of avatarUrl as stored.
                sharedGroupIcon.setImageUrl("https:${it.avatarUrl}", imageLoader)
            } else {
                // Reset to default
                sharedGroupIcon.setImageUrl("", imageLoader)
            }
        } ?: run {
            sharedGroupTitle.text = ""
            // Resource id 0 means no default image, so the icon stays blank.
            sharedGroupIcon.setDefaultImageResId(0)
            sharedGroupIcon.setImageUrl("", imageLoader)
        }
        // A new menu is built on each bind from the plan's current popup actions.
        val popupMenu = PopupMenu(plan.popupActions, kebabMenu.context)
        popupMenu.showOnClicked(kebabMenu)
        // INVISIBLE rather than GONE keeps the menu's space, so the row layout does not shift.
        kebabMenu.visibility = if (plan.popupActions.isEmpty()) View.INVISIBLE else View.VISIBLE
    }
}
