/*
 * Holds one homepage section's cards and flags, and notifies a single registered listener whenever
 * the card list is replaced.
 */
package com.solvolio.commonlogos.homepage.domain

import com.solvolio.commonlogos.R
import java.lang.ref.WeakReference

class HomepageSection(
    val kind: HomepageSectionKind,
    var cards: List<HomepageCard>,
    var visible: Boolean,
    var active: Boolean,
    val canAddCards: Boolean,
) {
    val id = kind.name

    var initialised = false
    /**
     * Held weakly, so the caller must keep its own reference to the lambda or updates stop
     * reaching it.
     */
    private var updateListener: WeakReference<() -> Unit>? = null

    fun title() =
        when (kind) {
            HomepageSectionKind.FEATURED -> getString(R.string.homepage_section_featured)
            HomepageSectionKind.DASHBOARD -> getString(R.string.homepage_section_dashboard)
            HomepageSectionKind.EXPLORE -> getString(R.string.homepage_section_explore)
        }

    fun initializeCards(cards: List<HomepageCard>) {
        updateCardList(cards)
        // Set after the listener runs, so during that first callback initialised still reads
        // false.
        this.initialised = true
    }

    fun updateCardList(cards: List<HomepageCard>) {
        this.cards = cards.toList()
        updateListener?.get()?.invoke()
    }

    fun setUpdateListener(listener: () -> Unit) {
        this.updateListener = WeakReference(listener)
    }
}
