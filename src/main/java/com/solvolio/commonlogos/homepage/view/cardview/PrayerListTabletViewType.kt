/*
 * Builds and fills the tablet prayer list card, which shows more detail than the phone card: a
 * normal and a gray message, up to five prayer lines, a "more" line and a completion image. Every
 * value comes from one presenter shared by all holders of this view type. Each bind first hides
 * the prayer slots, their title and the more line, then shows only the views that get non-blank
 * text.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solvolio.commonlogos.databinding.HomepageCardPrayerListTabletBinding
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.PrayerListHomepageCard
import com.solvolio.commonlogos.homepage.presenter.PrayerListPresenter

class PrayerListTabletViewType : ViewType {

    val presenter = PrayerListPresenter()

    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val binding = HomepageCardPrayerListTabletBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(binding: HomepageCardPrayerListTabletBinding) : CardViewHolder(binding.root) {
        private val prayerListName = binding.prayerListName
        private val messageView = binding.message
        private val grayMessageView = binding.grayMessage
        private val prayersTodayTitle = binding.prayersTodayTitle
        /**
         * Only five prayer slots exist, so the loop below drops any extra prayers the presenter
         * returns.
         */
        private val prayersViews = listOf(binding.prayers1, binding.prayers2, binding.prayers3, binding.prayers4,
            binding.prayers5)
        private val morePrayersView = binding.morePrayers
        private val completedImageView = binding.completedImage

        override fun bind(card: HomepageCard) {
            super.bind(card)

            prayerListName.text = card.title

            val prayerListCard = card as PrayerListHomepageCard
            (prayersViews + prayersTodayTitle + morePrayersView).forEach { it.visibility = View.INVISIBLE }

            messageView.setOrHide(presenter.getTabletMessage(prayerListCard.prayerListDto))
            grayMessageView.setOrHide(presenter.getGrayTabletMessage(prayerListCard.prayerListDto))

            // The slots were reset to INVISIBLE just above. With three prayers, for example, slots
            // 4 and 5 stay hidden instead of keeping text from an earlier card, and a sixth prayer
            // is skipped by the index check.
            presenter.getTabletPrayers(prayerListCard.prayerListDto).forEachIndexed { index, prayer ->
                if (index < prayersViews.count()) {
                    prayersViews[index].setOrHide(prayer)
                }
            }
            // The title follows the first slot, so a blank or missing first prayer hides the title
            // too.
            prayersTodayTitle.visibility = prayersViews[0].visibility
            morePrayersView.setOrHide(presenter.getTabletMorePrayers(prayerListCard.prayerListDto))
            completedImageView.visibility = if (presenter.isCompleted(prayerListCard.prayerListDto)) View.VISIBLE else View.GONE
        }

        /**
         * A blank string hides the view as INVISIBLE, which keeps its space in the layout. The
         * text is still assigned, so no text from a previous bind is left behind.
         */
        private inline fun TextView.setOrHide(str: String) {
            val isEmpty = str.isBlank()
            visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
            text = str
        }
    }
}
