/*
 * Row that offers an existing homepage card and adds it to CardRepository when chosen.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageCard

/**
 * As a data class, two rows are equal when they wrap equal cards.
 */
data class AddHomepageCard(val card: HomepageCard) : IAddCardRow {
    override fun getTitle(): String {
        return card.title
    }

    override fun action() {
        CardRepository.addCard(card)
    }
}
