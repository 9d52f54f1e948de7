/*
 * Builds verse-of-the-day card holders from the layout resource it is given, so each subclass only
 * picks a layout. The holder shows the card's title and subtitle and loads the card's image URL
 * with Glide.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.VerseOfTheDayHomepageCard

open class VerseOfTheDayViewType(val layout: Int) : ViewType {
    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        // Inflated with attachToRoot false so the parent's layout params apply while the caller
        // attaches the view.
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ViewHolder(view)
    }

    /**
     * The inflated layout must define the title, subtitle and verse_of_the_day_image ids, or the
     * lookups below fail.
     */
    inner class ViewHolder(view: View) : CardViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.title)
        val subtitleView: TextView = view.findViewById(R.id.subtitle)
        private var verseImage: ImageView = view.findViewById(R.id.verse_of_the_day_image)

        override fun bind(card: HomepageCard) {
            super.bind(card)
            titleView.text = card.title
            subtitleView.text = card.subtitle
            (card as VerseOfTheDayHomepageCard).imageUrl?.let {
                Glide.with(view.context)
                    .load(it)
                    .into(verseImage)
            }
        }
    }
}
