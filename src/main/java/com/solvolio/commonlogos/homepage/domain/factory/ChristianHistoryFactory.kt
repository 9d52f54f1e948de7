/*
 * Turns the Christian history section items into cards, one per item, each with a randomly
 * assigned banner image, and produces nothing while the license keeps the feature locked. init
 * requests the data and saves it to cache, and cards then reads the section output, so init is
 * meant to run first, as CardFactoryManager does.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.ChristianHistoryHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.factory.client.ChristianHistoryManager
import com.solvolio.digitallibrary.LicenseManager

class ChristianHistoryFactory: CardFactory {
    override val cardKind: HomepageCardKind = HomepageCardKind.CHRISTIAN_HISTORY

    override val cards: List<HomepageCard>
        get() {
            if (!LicenseManager.getInstance().isChristianHistoryUnlocked) return emptyList()
            val banners = listOf(
                R.drawable.tichcardbanner1,
                R.drawable.tichcardbanner2,
                R.drawable.tichcardbanner3,
                R.drawable.tichcardbanner4,
                R.drawable.tichcardbanner5,
            ).shuffled()

            val items = ChristianHistoryManager.getChristianHistorySectionOutputDto()?.items
            val itemCount = items?.size ?: 0
            // Cycle through the banners so every item gets one, then shuffle the assignment.
            val itemBanners = mutableListOf<Int>()
            // With 7 items and 5 banners, items 0 to 4 take banners 0 to 4 and items 5 and 6 reuse
            // banners 0 and 1, so no banner repeats until all have been used.
            for (i in 0 until itemCount) {
                val drawableId = banners[i % banners.size]
                itemBanners.add(drawableId)
            }
            val shuffledItemBanners = itemBanners.shuffled()

            // The list index serves as the card's id string, and a null item list yields no cards.
            return items?.mapIndexed { index, christianHistoryItemDto ->
                ChristianHistoryHomepageCard(index.toString(), ChristianHistoryManager.dayOfYearReference, christianHistoryItemDto, shuffledItemBanners[index])
            } ?: emptyList()
        }

    override suspend fun init() {
        if (LicenseManager.getInstance().isChristianHistoryUnlocked) {
            ChristianHistoryManager.requestAndSaveDtoToCache()
        }
    }
}
