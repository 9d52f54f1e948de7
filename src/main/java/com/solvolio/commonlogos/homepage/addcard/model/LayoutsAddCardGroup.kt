/*
 * Builds the layout group: built-in Bible layouts on top and saved layouts below, both as rows
 * that add an existing card. The four card kinds used here are the same ones that decide whether
 * LAYOUT is available in AddCardGroupKind.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString

class LayoutsAddCardGroup : AddCardGroup() {
    override fun getTopListInfo(): AddCardListInfo {
        return AddCardListInfo(
                getString(R.string.homepage_add_card_built_in_layouts_subtitle), getBuiltInAddCardRows())
    }

    override fun getBottomListInfo(): AddCardListInfo {
        return AddCardListInfo(
                getString(R.string.homepage_add_card_saved_layouts_subtitle), getSavedLayoutsAddCardRows())
    }

    /**
     * Concatenates addable cards in a fixed order, Bible first, then Bible and commentary, then
     * Bible and study Bible, so the rows appear in that order.
     */
    private fun getBuiltInAddCardRows(): List<AddHomepageCard> {
        return (CardRepository.getAddableCards(HomepageCardKind.BIBLE) +
            CardRepository.getAddableCards(HomepageCardKind.BIBLE_AND_COMMENTARY) +
            CardRepository.getAddableCards(HomepageCardKind.BIBLE_AND_STUDY_BIBLE)
        ).map { card -> AddHomepageCard(card) }
    }

    private fun getSavedLayoutsAddCardRows(): List<AddHomepageCard> {
        return CardRepository.getAddableCards(HomepageCardKind.SAVED_LAYOUTS)
            .map { card -> AddHomepageCard(card) }
    }

}
