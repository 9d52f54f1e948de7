/*
 * Inflates the phone saved-layouts card, using the parent for layout params without attaching to
 * it. The result is wrapped in a ViewHolder whose behavior comes entirely from
 * SavedLayoutsViewHolder.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solvolio.commonlogos.R

class SavedLayoutsMobileViewType : ViewType {

    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.homepage_card_saved_layout_mobile, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : SavedLayoutsViewHolder(view) {
    }
}
