/*
 * Builds one reading plan card for each plan known to the reading plan manager that has a summary
 * and was not completed before today. The manager is queried again on every read of cards, and
 * plans keep the order of the map's keys.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.devotions.ReadingPlanSummary
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.ReadingPlanHomepageCard

class ReadingPlanCardFactory : CardFactory {
    override val cardKind: HomepageCardKind = HomepageCardKind.READING_PLAN

    override val cards: List<HomepageCard> get() {
        val readingPlanSummaries = getReadingPlanSummaries()
        return readingPlanSummaries.map { ReadingPlanHomepageCard(it) }
    }

    /**
     * Returns all reading plan summaries that were not completed before today.
     */
    private fun getReadingPlanSummaries(): List<ReadingPlanSummary> =
        with(CommonLogosServices.getReadingPlanManager()) {
            // IDs whose summary comes back null are dropped before the completion filter. A plan
            // finished today still passes the filter and keeps its card.
            readingPlans
                .keys
                .mapNotNull { readingPlanId ->
                    getReadingPlanSummary(readingPlanId)
                }
                .filter { readingPlanSummary ->
                    !readingPlanSummary.isPlanCompletedBeforeToday()
                }
        }
}
