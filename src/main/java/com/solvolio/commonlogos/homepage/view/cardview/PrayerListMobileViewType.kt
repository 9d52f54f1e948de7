/*
 * Builds and fills the phone-sized prayer list card. createViewHolder inflates the binding into a
 * ViewHolder, and each bind call copies the card title plus the message, prompt and completion
 * state into the views. Those values come from one PrayerListPresenter, created once per view type
 * and shared by all of its holders.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solvolio.commonlogos.databinding.HomepageCardPrayerListMobileBinding
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.PrayerListHomepageCard
import com.solvolio.commonlogos.homepage.presenter.PrayerListPresenter

class PrayerListMobileViewType : ViewType {

    val presenter = PrayerListPresenter()

    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val binding = HomepageCardPrayerListMobileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(binding: HomepageCardPrayerListMobileBinding) : CardViewHolder(binding.root) {
        private val prayerListName = binding.prayerListName
        private val messageView = binding.message
        private val promptView = binding.prompt
        private val completedImageView = binding.completedImage

        override fun bind(card: HomepageCard) {
            super.bind(card)

            prayerListName.text = card.title

            // The cast throws ClassCastException for any card that is not a
            // PrayerListHomepageCard, so this holder must only be bound to prayer list cards.
            val prayerListCard = card as PrayerListHomepageCard
            messageView.text = presenter.getMobileMessage(prayerListCard.prayerListDto)
            promptView.text = presenter.getMobilePrompt(prayerListCard.prayerListDto)
            // GONE rather than INVISIBLE lets the layout take back the image's space when the list
            // is not completed.
            completedImageView.visibility = if (presenter.isCompleted(prayerListCard.prayerListDto)) View.VISIBLE else View.GONE
        }
    }
}
