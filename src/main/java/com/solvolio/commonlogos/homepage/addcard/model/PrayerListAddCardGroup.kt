/*
 * Builds the prayer list group, with only a top list of addable prayer list cards.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString

class PrayerListAddCardGroup : AddCardGroup() {
    override fun getTopListInfo(): AddCardListInfo {
        return AddCardListInfo(
                getString(R.string.homepage_add_card_prayer_list_subtitle), getDeletedPrayerListAddCardRows())
    }

    /**
     * Always null; this group has no second list.
     */
    override fun getBottomListInfo(): Nothing? {
        return null
    }

    private fun getDeletedPrayerListAddCardRows(): List<IAddCardRow> {
        return CardRepository.getAddableCards(HomepageCardKind.PRAYER_LIST)
                .map { card -> AddHomepageCard(card) }
    }
}
