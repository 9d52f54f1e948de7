/*
 * Contract that creates a CardViewHolder for one kind of card inside a parent.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.ViewGroup

interface ViewType {
    fun createViewHolder(parent: ViewGroup): CardViewHolder
}
