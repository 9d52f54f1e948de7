/*
 * Tablet counterpart of the devotional card, inflating its own binding. It shares the phone
 * holder's steps: fixed center-crop cover, title text, then loadResourceImage with the card's
 * resourceId.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.databinding.HomepageCardDevotionalTabletBinding
import com.solvolio.commonlogos.homepage.domain.DevotionalHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard

class DevotionalTabletViewType : ViewType {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        return ViewHolder(
            HomepageCardDevotionalTabletBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    inner class ViewHolder(binding: HomepageCardDevotionalTabletBinding) :
        CardViewHolder(binding.root) {
        private val titleView: TextView = binding.title
        var coverImage: CoverImageView = binding.coverImage

        init {
            // Cropping is configured here rather than in bind, since no card changes it.
            coverImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        override fun bind(card: HomepageCard) {
            super.bind(card)
            titleView.text = card.title
            // The title is written before this cast, so a wrong card type leaves the new title
            // showing when ClassCastException is thrown.
            loadResourceImage((card as DevotionalHomepageCard).resourceId, coverImage)
        }
    }
}
