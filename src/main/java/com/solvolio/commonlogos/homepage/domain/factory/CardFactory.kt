package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind

/**
 * Constructor function for a card object or set of card objects of the same kind.
 */
interface CardFactory {
    /**
     * Kind of card that this factory creates.
     */
    val cardKind: HomepageCardKind

    /**
     * All the cards of the [cardKind] that are available for a user to show.
     */
    val cards: List<HomepageCard>

    /**
     * Some cards may need to do some work off of the main thread before data can be shown in the callback UI.
     * (example: requesting dto data). Call this function to start that work so it can be done off the main thread.
     * After this function completes successfully, fetching [cards] should show up-to-date results.
     */
    suspend fun init() {
        // Nothing to initialize by default.
    }
}
