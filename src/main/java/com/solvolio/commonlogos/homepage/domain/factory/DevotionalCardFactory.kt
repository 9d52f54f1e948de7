/*
 * Builds one devotional card for each calendar devotional item held by the shared devotion item
 * manager, keeping the manager's order.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.devotions.CalendarDevotionalDevotionItem
import com.solvolio.commonlogos.devotions.DevotionItemManager
import com.solvolio.commonlogos.homepage.domain.DevotionalHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind

/**
 * Factory to create the [DevotionalHomepageCard] objects.
 */
class DevotionalCardFactory : CardFactory {
    override val cardKind = HomepageCardKind.DEVOTIONAL

    override val cards: List<HomepageCard>
        get() {
            // Items with no source item are skipped, and a DevotionalHomepageCard is made from
            // each remaining one.
            return getDevotionalDevotionItems()
                .filter { it.sourceItem != null }
                .map { DevotionalHomepageCard(it) }
        }

    private fun getDevotionalDevotionItems() : List<CalendarDevotionalDevotionItem> {
        // filterIsInstance drops every devotion item that is not a CalendarDevotionalDevotionItem.
        return DevotionItemManager.getInstance().allDevotionItems.filterIsInstance<CalendarDevotionalDevotionItem>()
    }
}
