/*
 * Shows a Lansavio Today card in the phone layout. createViewHolder inflates the generated binding
 * without attaching it to the parent. bind writes the title and subtitle from the base card, then
 * has Glide fetch the card's thumbnailUrl into the thumbnail view.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.solvolio.commonlogos.databinding.HomepageCardLansavioTodayMobileBinding
import com.solvolio.commonlogos.homepage.domain.LansavioTodayHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard

class LansavioTodayMobileViewType : ViewType {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        return ViewHolder(
            HomepageCardLansavioTodayMobileBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    inner class ViewHolder(binding: HomepageCardLansavioTodayMobileBinding) :
        CardViewHolder(binding.root) {
        val titleView: TextView = binding.title
        val subtitleView: TextView = binding.subtitle
        var thumbnail: ImageView = binding.thumbnail

        override fun bind(card: HomepageCard) {
            // Title and subtitle come from the base HomepageCard type, so they are written even
            // when the cast below fails.
            titleView.text = card.title
            subtitleView.text = card.subtitle

            // The cast throws if a card other than LansavioTodayHomepageCard reaches this holder.
            val lansavioTodayCard = card as LansavioTodayHomepageCard
            val thumbnailUrl = lansavioTodayCard.thumbnailUrl
            // Loading into the same ImageView on a later bind makes Glide drop the earlier request
            // for that view, so a reused holder does not show an older thumbnail.
            Glide.with(view.context).load(thumbnailUrl).into(thumbnail)
        }
    }
}
