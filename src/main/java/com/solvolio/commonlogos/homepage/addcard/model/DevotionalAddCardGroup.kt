/*
 * Builds the devotional group of the add-card menu. The top list offers devotional cards that
 * CardRepository reports as addable, and the bottom list offers calendar devotionals from
 * DevotionItemManager that can be started. Choosing a bottom row first creates a devotion item and
 * then, only for a calendar devotional, adds a card for it. Rows are rebuilt from the managers on
 * every call, so they show current state.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.devotions.CalendarDevotionalDevotionItem
import com.solvolio.commonlogos.devotions.DevotionItemManager
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.DevotionalHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.digitallibrary.ResourceInfo

class DevotionalAddCardGroup : AddCardGroup() {
    override fun getTopListInfo(): AddCardListInfo {
        return AddCardListInfo(
                getString(R.string.homepage_add_card_devotionals_subtitle), getAddableDevotionalAddCardRows())
    }

    override fun getBottomListInfo(): AddCardListInfo {
        return AddCardListInfo(
                getString(R.string.homepage_add_card_devotional_start_subtitle), getNewDevotionalAddCardRows())
    }

    private fun getAddableDevotionalAddCardRows(): List<IAddCardRow> {
        return CardRepository.getAddableCards(HomepageCardKind.DEVOTIONAL)
                .map { card -> AddHomepageCard(card) }
    }

    /**
     * Each row's lambda captures its own ResourceInfo, so the action starts that exact devotional.
     */
    private fun getNewDevotionalAddCardRows(): List<IAddCardRow> {
        return DevotionItemManager.getInstance().addableCalendarDevotionals
                .map { devotional -> AddCardAction(devotional.title) { startDevotional(devotional) } }
    }

    private fun startDevotional(ri: ResourceInfo) {
        val devotionalDevotionItem = DevotionItemManager.getInstance().addDevotionItem(ri)

        // Any other item type that addDevotionItem returns adds no homepage card.
        if (devotionalDevotionItem is CalendarDevotionalDevotionItem) {
            CardRepository.addCard(DevotionalHomepageCard(devotionalDevotionItem))
        }
    }
}
