/*
 * Records reading plan navigation in history for one worksheet section. A screen's arguments are
 * added to the panel back history unless the same arguments appear among the most recent items.
 * Each added entry is followed by an asynchronous summary entry for the plan's document screen.
 * Nothing is recorded until back history has loaded and the section is shown.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.readingplan.model.ReadingPlanPanelHistoryItem
import com.solvolio.commonlogos.readingplan.view.ReadingPlanFeatureArguments
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager

class ReadingPlanHistoryHelper(
    val worksheetSectionId: String
) {
    private val historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext())
    val backHistoryManager: ReadingPanelBackHistoryManager = historyManager.getPanelBackHistoryManager()

    fun updateReadingSessionHistory(readingPlanId: String, sessionIndex: Int, readingsIndex: Int) {
        // Targets the session readings screen and passes an empty third argument. A later call
        // with equal arguments adds no duplicate entry.
        updateHistory(ReadingPlanFeatureArguments(ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS.name, readingPlanId, "", sessionIndex, readingsIndex))
    }

    fun updateHistory(settings: ReadingPlanFeatureArguments) {
        val canUpdate = (backHistoryManager.hasLoadedBackHistory()
                && WorkspaceManager.isWorksheetSectionShown(worksheetSectionId))
        if (canUpdate) {
            // Only the last BACK_HISTORY_SEARCH_DEPTH items are compared, by equality of their
            // panel arguments. Returning to the same session and reading within that window adds
            // nothing, while a match older than that does not block a new entry.
            val backHistoryItems = backHistoryManager.getLastHistoryItems(BACK_HISTORY_SEARCH_DEPTH)
            var addItem = true
            for (backHistoryItem in backHistoryItems) {
                if (backHistoryItem.readingFeatureArguments.panelArguments == settings) {
                    addItem = false
                    break
                }
            }
            if (addItem) {
                // A null title falls back to the literal "Error".
                val historyItem = ReadingPlanPanelHistoryItem(
                    settings.readingPlanTitle ?: "Error",
                    worksheetSectionId,
                    backHistoryManager.nextNavigationId,
                    NavigationSource.OTHER,
                    settings
                )
                backHistoryManager.submitBackHistoryItem(historyItem)
                // Submitted after the back item, and only when the plan id resolves to a plan. It
                // reads nextNavigationId again instead of reusing the back item's value.
                createSummaryReadingPlanPanelHistoryItem(settings.readingPlanId)?.also { summaryItem ->
                    historyManager.submitHistoryItemAsync(
                        summaryItem
                    )
                }
            }
        }
    }

    /**
     * Builds the plan document screen's arguments from the stored plan's title.
     */
    private fun createSummaryReadingPlanPanelHistoryItem(readingPlanId: String?): ReadingPlanPanelHistoryItem? =
        CommonLogosServices.getReadingPlanManager().getReadingPlan(readingPlanId)?.let {
            val readingPlanTitle = it.readingPlanTitle
            val readingPlanArguments =
                ReadingPlanAppCommand(ReadingPlanScreenType.READING_PLAN_DOCUMENT.name, readingPlanId, readingPlanTitle)

            ReadingPlanPanelHistoryItem(
                readingPlanTitle,
                worksheetSectionId,
                backHistoryManager.nextNavigationId,
                NavigationSource.OTHER,
                readingPlanArguments.toReadingPlanFeatureArguments()
            )
        }

    companion object {
        /**
         * How many recent back-history items are checked for duplicates.
         */
        private const val BACK_HISTORY_SEARCH_DEPTH = 30
    }
}
