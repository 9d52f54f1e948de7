/*
 * Drives a RecyclerView of prayer lists, showing each list's icon, title, optional group name and
 * prayer counts. setPrayerLists replaces all rows and rebinds them. Each ViewHolder builds its
 * delete menu once and tracks the currently bound list id in boundId. Both the menu action and the
 * group-name callback read that field. Row taps pass the list id to the click listener.
 */
package com.solvolio.commonlogos.prayers.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.solvolio.architecture.popup.PopupAction
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.Prayers2PrayerListsItemBinding
import com.solvolio.commonlogos.prayers.model.PrayerList
import com.solvolio.commonlogos.prayers.model.isPrivate
import com.solvolio.commonlogos.prayers.model.isTodaysPrayers
import com.solvolio.commonlogos.prayers.presenter.PrayerListsPresenter

class PrayerListsAdapter(private val presenter: PrayerListsPresenter, private val clickListener: (String) -> Unit) : RecyclerView.Adapter<PrayerListsAdapter.ViewHolder>() {
    private val itemList = mutableListOf<PrayerList>()

    /**
     * Returns the backing list itself rather than a copy.
     */
    val items: List<PrayerList>
        get() = itemList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = Prayers2PrayerListsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(itemList[position], clickListener)
    }

    /**
     * Replaces all contents, so an empty list clears the view. notifyDataSetChanged rebinds every
     * visible row.
     */
    fun setPrayerLists(prayerLists: List<PrayerList>) {
        itemList.clear()
        itemList.addAll(prayerLists)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val binding: Prayers2PrayerListsItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private val icon = binding.prayerListIcon
        private val titleView = binding.prayerListTitle
        private val subtitleView = binding.prayerListSubtitle
        private val newPrayersCount = binding.prayerListNewPrayersCount
        private val prayersCount = binding.prayerListPrayersCount
        private val kebabMenu = binding.kebabMenu
        /**
         * Null until the first bind, and the delete action does nothing while it is null.
         */
        private var boundId: String? = null

        init {
            // the menu is built once per holder; its delete action uses whichever id is bound at click time
            PopupMenu(
                listOf(PopupAction(
                    getString(R.string.delete),
                    {
                        boundId?.let { presenter.deletePrayerList(it) }
                    }
                )),
                kebabMenu.context
            ).showOnClicked(kebabMenu)
        }

        fun bind(prayerList: PrayerList, clickListener: (String) -> Unit) {
            binding.root.setOnClickListener {
                clickListener(prayerList.id)
            }

            val isTodaysPrayers = prayerList.isTodaysPrayers
            // The kebab, and with it delete, is reachable only for private lists that are not
            // today's prayers. INVISIBLE keeps its space in the row.
            kebabMenu.isInvisible = isTodaysPrayers || !prayerList.isPrivate

            if (prayerList.isTodaysPrayers) {
                icon.setImageResource(R.drawable.prayers_ic_praying_indicator)
            } else {
                icon.setImageResource(R.drawable.prayers_ic_prayer_list)
            }

            // Null or blank group ids both count as no group, so no fetch is made and the subtitle
            // is hidden.
            if (prayerList.groupId.isNullOrBlank()) {
                subtitleView.isVisible = false
            } else {
                // The callback writes to this holder's view only if the holder is still bound to
                // this list when it fires.
                subtitleView.text = ""
                // Set before the fetch, after the old subtitle is cleared, so a callback run
                // immediately still passes the id check.
                boundId = prayerList.id
                presenter.fetchGroupName(prayerList.groupId) {
                    if (boundId == prayerList.id) subtitleView.text = it
                }
                subtitleView.isVisible = true
            }

            titleView.text = prayerList.title

            // The due badge is hidden at zero. Its text is still set on every bind, so a recycled
            // holder does not keep an older number.
            newPrayersCount.isVisible = prayerList.duePrayersCount > 0
            newPrayersCount.text = prayerList.duePrayersCount.toString()

            // Set on every bind for the same reason, even when the count is zero.
            prayersCount.text = prayerList.prayersCount.toString()

            // holders are recycled, so the kebab menu reads the id of the list currently bound here
            boundId = prayerList.id
        }
    }

}
