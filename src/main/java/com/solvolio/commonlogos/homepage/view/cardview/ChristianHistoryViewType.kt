/*
 * Renders a Christian-history homepage card from whatever layout id the constructor receives. The
 * holder looks up four views when it is built, so that layout must contain all four ids. bind
 * fills the text fields, wires a click on the title and loads the card's image through Glide.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.ChristianHistoryHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard

open class ChristianHistoryViewType(@param:LayoutRes val layout: Int) : ViewType {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(layout, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : CardViewHolder(view) {
        private val dateView: TextView = view.findViewById(R.id.subtitle)
        private val descriptionView: TextView = view.findViewById(R.id.description)
        private val titleView: TextView = view.findViewById(R.id.title)
        private var christianHistoryImage: ImageView =
            view.findViewById(R.id.christian_history_image)

        override fun bind(card: HomepageCard) {
            super.bind(card)
            dateView.text = card.subtitle
            titleView.text = card.title
            descriptionView.text = card.description
            // The text fields are written before this cast, so a card of another type updates them
            // and then throws ClassCastException.
            val christianHistoryCard = card as ChristianHistoryHomepageCard
            // Each bind replaces the earlier listener, so a reused holder opens the card it shows
            // now.
            titleView.setOnClickListener { christianHistoryCard.onClickEvent(view.context) }
            Glide.with(view.context).load(christianHistoryCard.imageResourceId)
                .into(christianHistoryImage)
        }
    }
}
