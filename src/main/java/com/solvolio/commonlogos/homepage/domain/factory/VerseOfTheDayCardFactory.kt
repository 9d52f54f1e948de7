/*
 * Wraps the manager's verse of the day in a single card, or returns an empty list when the manager
 * has none. The lookup repeats on every read of cards.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.VerseOfTheDayHomepageCard
import com.solvolio.commonlogos.homepage.domain.factory.client.VerseOfTheDayManager

internal class VerseOfTheDayCardFactory : CardFactory {
    override val cardKind: HomepageCardKind = HomepageCardKind.VERSE_OF_THE_DAY

    override val cards: List<HomepageCard> get() {
        val verseOfTheDay = VerseOfTheDayManager.getVerseOfTheDay() ?: return emptyList()
        return listOf(VerseOfTheDayHomepageCard(verseOfTheDay))
    }
}
