package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.homepage.domain.HomepageAppFeatures
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.HomepageSectionKind
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Manages a collection of [CardFactory] objects.
 */
class CardFactoryManager {
    private val appFeatures = HomepageAppFeatures()

    // The card factories that we will use to gather the cards for each section.
    private val cardFactoriesBySection = mapOf(
        HomepageSectionKind.FEATURED to emptyList(),
        HomepageSectionKind.DASHBOARD to listOf(
            BibleCardFactory(),
            BibleAndCommentaryCardFactory(),
            BibleAndStudyBibleCardFactory(),
            SavedLayoutsCardFactory(),
            ReadingPlanCardFactory(),
            DevotionalCardFactory(),
            PrayerListCardFactory(),
            LectionaryCardFactory()
        ).filter { cardFactory -> appFeatures.isCardAvailable(cardFactory.cardKind) },
        HomepageSectionKind.EXPLORE to listOf(
            VerseOfTheDayCardFactory(),
            ChristianHistoryFactory(),
            LansavioTodayCardFactory()
        ).filter { cardFactory -> appFeatures.isCardAvailable(cardFactory.cardKind) }
    )

    /**
     * Factories hidden by app features are already excluded here, so lookups by kind cannot find
     * them.
     */
    private val allFactories = cardFactoriesBySection.flatMap { it.value }

    /**
     * Gets all the cards for a given [HomepageSectionKind].
     */
    suspend fun getCardsForSection(sectionKind: HomepageSectionKind): List<HomepageCard> {
        return coroutineScope {
            // The double-bang throws for a section kind missing from the map; every section kind
            // listed here has an entry, FEATURED with an empty list.
            val deferredCards = cardFactoriesBySection[sectionKind]!!.map {
                async {
                    // Call init in each coroutine first then get the cards.
                    // Then the init calls for each card can run in the background in parallel.
                    it.init()
                    it.cards
                }
            }
            // Awaiting in list order keeps cards grouped in factory order regardless of which init
            // finishes first.
            deferredCards.map { it.await() }
                .flatten()
        }
    }

    /**
     * Gets all the cards for the specified [HomepageCardKind], if available.
     */
    fun getCards(cardKind: HomepageCardKind): List<HomepageCard> {
        // Only the first factory of a kind is used, and a kind filtered out by app features gives
        // an empty list.
        return allFactories.find { it.cardKind == cardKind }?.cards.orEmpty()
    }

    /**
     * Gets all the potential cards for the specified [HomepageCardKind], including opt-in cards, if available.
     */
    fun getAllPotentialCards(cardKind: HomepageCardKind): List<HomepageCard> {
        // Opt-in factories expose cards the user has not opted into as well; other factories
        // report just their current cards.
        return when (val factory = allFactories.find { it.cardKind == cardKind }) {
            is OptInCardFactory -> factory.getAllPotentialCards()
            null -> emptyList()
            else -> factory.cards
        }
    }
}
