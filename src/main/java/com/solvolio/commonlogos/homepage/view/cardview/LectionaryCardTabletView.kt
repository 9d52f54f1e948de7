/*
 * Tablet lectionary card. Like the phone card, it shows name and topic and picks a flag drawable
 * by liturgical colour. It also shows the model's Date, formatted by
 * convertDateToFriendlyDateFormat with the device's default locale.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.solvolio.commonlogos.databinding.HomepageCardLectionaryTabletBinding
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.LectionaryHomepageCard

import java.util.Locale

class LectionaryCardTabletView : ViewType {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        return ViewHolder(
            HomepageCardLectionaryTabletBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    inner class ViewHolder(binding: HomepageCardLectionaryTabletBinding) :
        CardViewHolder(binding.root) {
        private val lectionaryNameTextView: TextView = binding.lectionaryName
        private val topicTextView: TextView = binding.topic
        private val colorImageView: ImageView = binding.color
        private val dateTextView: TextView = binding.date

        @SuppressLint("DiscouragedApi", "ResourceType")
        override fun bind(card: HomepageCard) {
            super.bind(card)
            // The cast precedes all view updates in this holder, so a wrong card type fails before
            // anything here is changed.
            val lectionaryCard = card as LectionaryHomepageCard

            val colorCode = lectionaryCard.lectionaryCardModel.LiturgicalColor

            // A code c resolves "drawable/lectionary_flag_c" in the app package. A colour with no
            // matching drawable gives 0.
            @SuppressLint("DiscouragedApi") val resourceId = view.context.resources.getIdentifier(
                "drawable/lectionary_flag_$colorCode", null, view.context.packageName
            )

            lectionaryNameTextView.text = lectionaryCard.lectionaryCardModel.LectionaryName
            topicTextView.text = lectionaryCard.lectionaryCardModel.Topic
            val date = lectionaryCard.lectionaryCardModel.Date
            // Read on each bind, so a locale change takes effect the next time the card is bound.
            val locale = Locale.getDefault()
            dateTextView.text = convertDateToFriendlyDateFormat(date, locale)

            // Glide receives the Int id found above and loads that drawable.
            Glide.with(view.context).load(resourceId).into(colorImageView)
        }
    }
}
