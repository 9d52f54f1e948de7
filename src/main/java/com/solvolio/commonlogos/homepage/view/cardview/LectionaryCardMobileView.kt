/*
 * Binds a lectionary card in the phone layout. The holder reads the card's lectionaryCardModel and
 * shows LectionaryName and Topic. It turns LiturgicalColor into a drawable looked up by name,
 * which Glide loads into the colour image.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.solvolio.commonlogos.databinding.HomepageCardLectionaryMobileBinding
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.LectionaryHomepageCard

class LectionaryCardMobileView : ViewType {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        return ViewHolder(
            HomepageCardLectionaryMobileBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    inner class ViewHolder(binding: HomepageCardLectionaryMobileBinding) :
        CardViewHolder(binding.root) {
        private val lectionaryNameTextView: TextView = binding.lectionaryName
        private val topicTextView: TextView = binding.topic
        private val colorImageView: ImageView = binding.color

        override fun bind(card: HomepageCard) {
            super.bind(card)
            // Nothing in this holder is written before the cast, so a card of another type throws
            // ClassCastException and leaves the views this holder sets unchanged.
            val lectionaryCard = card as LectionaryHomepageCard

            val colorCode = lectionaryCard.lectionaryCardModel.LiturgicalColor

            // The name is built at run time: a colour code c yields "drawable/lectionary_flag_c".
            // getIdentifier returns 0 when the app package has no drawable of that name. Lint
            // discourages lookup by name because it is slower than R fields, hence the
            // suppression.
            @SuppressLint("DiscouragedApi") val resourceId = view.context.resources.getIdentifier(
                "drawable/lectionary_flag_$colorCode", null, view.context.packageName
            )

            lectionaryNameTextView.text = lectionaryCard.lectionaryCardModel.LectionaryName
            topicTextView.text = lectionaryCard.lectionaryCardModel.Topic

            // resourceId is an Int, so Glide loads it as a resource id.
            Glide.with(view.context).load(resourceId).into(colorImageView)
        }
    }
}
