/*
 * Drives a RecyclerView of prayers from one prayer list, where each row shows a prayer and routes
 * its actions back to the presenter. The list id decides once, at construction, whether rows use
 * the today's-prayers layout, and every bind reads that flag. setPrayers replaces the backing
 * list, and onBindViewHolder hands each prayer to ViewHolder.bind. That method sets visibility and
 * text and attaches a fresh popup menu. Row taps go to the click listener, while pray, answer and
 * delete go to the presenter.
 */
package com.solvolio.commonlogos.prayers.view

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.lansavio.prayersapi.models.PrayerStatus
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.Prayers2PrayerListItemBinding
import com.solvolio.commonlogos.prayers.model.Prayer
import com.solvolio.commonlogos.prayers.model.isAnswered
import com.solvolio.commonlogos.prayers.model.isDuePrayer
import com.solvolio.commonlogos.prayers.model.isEditable
import com.solvolio.commonlogos.prayers.model.isNewPrayer
import com.solvolio.commonlogos.prayers.model.isTodaysPrayers
import com.solvolio.commonlogos.prayers.presenter.PrayerListPresenter
import com.solvolio.utility.android.ContextUtility

class PrayerListAdapter(private val presenter: PrayerListPresenter, private val prayerListId: String, private val clickListener: (String, String) -> Unit) : RecyclerView.Adapter<PrayerListAdapter.ViewHolder>() {
    /**
     * Computed once from the constructor's list id, so every row of this adapter is bound in the
     * same mode.
     */
    private val isTodaysPrayers: Boolean = prayerListId.isTodaysPrayers

    /**
     * Returns the backing list itself rather than a copy, so callers see later setPrayers changes.
     */
    val items: List<Prayer>
        get() = itemList

    private val itemList = mutableListOf<Prayer>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = Prayers2PrayerListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(itemList[position], clickListener)
    }

    /**
     * Replaces all contents, so an empty list clears the view. notifyDataSetChanged rebinds every
     * visible row instead of animating single changes.
     */
    fun setPrayers(prayers: List<Prayer>) {
        itemList.clear()
        itemList.addAll(prayers)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val prayerListItemBinding: Prayers2PrayerListItemBinding) :
        RecyclerView.ViewHolder(prayerListItemBinding.root) {
        private val markAsRead = prayerListItemBinding.markAsPrayedButtonImage
        private val duePrayerIndicator = prayerListItemBinding.prayerDuePrayerIndicator
        private val titleView = prayerListItemBinding.prayerTitle
        private val subtitleView = prayerListItemBinding.prayerSubtitle
        private val scheduledIcon = prayerListItemBinding.prayerScheduledIcon
        private val kebabMenu = prayerListItemBinding.kebabMenu

        fun bind(prayer: Prayer, clickListener: (String, String) -> Unit) {
            prayerListItemBinding.root.setOnClickListener {
                clickListener(prayer.id, prayer.prayerListId)
            }

            // The mark-as-prayed button exists only in today's mode. Its image shows the unchecked
            // state while needsPrayerToday is true and the checked state otherwise.
            markAsRead.isVisible = isTodaysPrayers
            if (isTodaysPrayers) {
                markAsRead.setImageDrawable(getNeedsPrayerImage(prayer.needsPrayerToday))
                markAsRead.setOnClickListener {
                    prayPrayer(prayer)
                }
            }

            scheduledIcon.isVisible = !isTodaysPrayers && prayer.status == PrayerStatus.SCHEDULED

            // In today's mode GONE frees the indicator's space. For non-due prayers INVISIBLE
            // hides the indicator but keeps its space in the row.
            duePrayerIndicator.visibility = when {
                isTodaysPrayers -> View.GONE
                prayer.isDuePrayer -> View.VISIBLE
                else -> View.INVISIBLE
            }

            titleView.text = prayer.title

            // The owner line is only shown and computed in today's mode. Otherwise the hidden view
            // keeps whatever text it last had.
            subtitleView.isVisible = isTodaysPrayers
            if (isTodaysPrayers) {
                subtitleView.text = getOwnerDescription(
                    prayer.groupId,
                    prayer.prayerOwner,
                    prayer.userName,
                    prayer.groupName
                )
            }

            val actions = mutableListOf<PopupAction>()

            val prayerHasAnswer = prayer.isAnswered
            // Answer is offered only for editable prayers, and outside today's mode an already
            // answered prayer loses it. For example, an editable answered prayer gets Answer in
            // today's list but not in its own list.
            if (prayer.isEditable && (isTodaysPrayers || !prayerHasAnswer)) {
                actions.add(
                    PopupAction(getString(R.string.prayers_answer)) {
                        // The presenter is called only when both the prayer id and its list id are
                        // non-null. Otherwise the action silently does nothing.
                        prayer.id?.let { itemId ->
                            prayer.prayerListId?.let {
                                presenter.answerPrayer(itemId, it)
                            }
                        }
                    }
                )
            }

            if (!prayerHasAnswer && (prayer.isNewPrayer || prayer.needsPrayerToday)) {
                actions.add(
                    PopupAction(getString(R.string.prayers_pray)) {
                        prayPrayer(prayer)
                    }
                )
            }

            if (prayer.isEditable) {
                actions.add(
                    PopupAction(getString(R.string.delete)) {
                        prayer.id?.let { itemId ->
                            prayer.prayerListId?.let {
                                presenter.deletePrayerRequested(itemId, it)
                            }
                        }
                    }
                )
            }

            // A new menu is attached on every bind, so its actions match the prayer currently
            // bound to this recycled holder.
            PopupMenu(actions, kebabMenu.context)
                .showOnClicked(kebabMenu)

            // INVISIBLE rather than GONE keeps the row layout stable. For example, a non-editable
            // answered prayer yields no actions, so the kebab is hidden.
            kebabMenu.isInvisible = actions.isEmpty()
        }

        /**
         * The arguments are passed as groupId, prayerOwner, userName, groupName. So isPrayerOwner
         * receives prayer.prayerOwner, and userName the owner's user name.
         */
        private fun getOwnerDescription(
            groupId: String?,
            isPrayerOwner: Boolean,
            userName: String,
            groupName: String?
        ) = when {
            // A group id takes precedence over ownership, and a null group name falls back to the
            // unknown-group string. Only non-group prayers show as private or as the bare user
            // name.
            groupId != null -> getString(
                R.string.prayers_group_prayer_description,
                userName,
                groupName ?: getString(R.string.prayers_unknown_group)
            )

            isPrayerOwner -> getString(R.string.prayers_private)
            else -> userName
        }

        /**
         * The unchecked image is resolved from a theme attribute, so it follows the current theme.
         * The checked image is a fixed drawable.
         */
        private fun getNeedsPrayerImage(needsPrayerToday: Boolean): Drawable {
            val context = this.prayerListItemBinding.root.context
            return if (needsPrayerToday) {
                ContextUtility.obtainStyledDrawable(context, R.attr.prayerIndicatorUnchecked)
            } else {
                ContextCompat.getDrawable(context, R.drawable.prayers_ic_checked)!!
            }
        }

        /**
         * Shared by the mark-as-prayed button and the Pray menu action, so both make the same
         * presenter call.
         */
        internal fun prayPrayer(prayer: Prayer) {
            prayer.id?.let { itemId ->
                prayer.prayerListId?.let {
                    presenter.prayPrayer(itemId, it)
                }
            }
        }
    }

}
