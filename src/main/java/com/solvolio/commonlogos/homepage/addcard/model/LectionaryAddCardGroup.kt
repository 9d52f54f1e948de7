/*
 * Builds the lectionary group, which has only a top list of addable lectionary cards.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString

class LectionaryAddCardGroup : AddCardGroup() {
    override fun getTopListInfo(): AddCardListInfo {
        return AddCardListInfo(
                getString(R.string.homepage_add_card_lectionary_subtitle), getAddableLectionaryAddCardRows())
    }

    /**
     * Always null, so this group has no bottom list and callers must handle that case.
     */
    override fun getBottomListInfo(): Nothing? {
        return null
    }

    private fun getAddableLectionaryAddCardRows(): List<IAddCardRow> {
        return CardRepository.getAddableCards(HomepageCardKind.LECTIONARY)
                .map { card -> AddHomepageCard(card) }
    }
}
