/*
 * Builds the reading plan group. The top list offers reading plan cards that CardRepository
 * reports as addable. The bottom list offers plan templates that, when chosen, create a new
 * reading plan through the same client that listed them. Templates are fetched on each call to
 * getBottomListInfo.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.factory.client.ReadingPlanClient
import com.solvolio.commonlogos.homepage.domain.getString

class ReadingPlanAddCardGroup : AddCardGroup() {
    /**
     * One client per group instance serves both template listing and plan creation.
     */
    private val readingPlanClient = ReadingPlanClient()

    override fun getTopListInfo(): AddCardListInfo {
        return AddCardListInfo(
                getString(R.string.homepage_add_card_reading_plans_subtitle), getDeletedReadingPlanAddCardRows())
    }

    override fun getBottomListInfo(): AddCardListInfo {
        return AddCardListInfo(
                getString(R.string.homepage_add_card_start_predefined_reading_plan_subtitle), getNewReadingPlanAddCardRows())
    }

    private fun getDeletedReadingPlanAddCardRows(): List<IAddCardRow> {
        return CardRepository.getAddableCards(HomepageCardKind.READING_PLAN)
                .map { card -> AddHomepageCard(card) }
    }

    private fun getNewReadingPlanAddCardRows(): List<IAddCardRow> {
        // When not signed in, the bottom list keeps its heading but has no rows, and no templates
        // are requested.
        return if (OurAccountManager.getInstance().isAuthenticated) {
            readingPlanClient.getPlanTemplates()
                .map { template -> AddCardAction(template.title) { readingPlanClient.createReadingPlan(template) } }
        } else {
            emptyList()
        }
    }
}
