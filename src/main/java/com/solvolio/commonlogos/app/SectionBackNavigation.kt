package com.solvolio.commonlogos.app

import android.util.Log
import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.workspace.model.WorksheetSettingsMapper
import com.solvolio.workspace.model.WorkspaceManager

/**
 * Navigate to the previous history item in the current section then return true.
 * If there are no history items then return false.
 * If there is only a single item then remove that item from the history.
 */
class SectionBackNavigation(
    val worksheetSectionId: String,
    val backHistoryManager: ReadingPanelBackHistoryManager
) {
    companion object {
        private const val TAG = "SectionBackNavigation"
    }

    /**
     * If the worksheet section isn't shown, don't go back and return false.
     */
    fun goBack(): Boolean {
        if (!WorkspaceManager.isWorksheetSectionShown(worksheetSectionId)) {
            return false
        }
        // Index 0 is the newest item and index 1 the one before it.
        val lastHistoryItems = backHistoryManager.getLastHistoryItems(2)
        if (lastHistoryItems.size == 2) {
            val lastItem = lastHistoryItems[0]
            val lastButOneItem = lastHistoryItems[1]

            // If the last part of the history we know is in this section then peek at the previous part of the history instead
            var historyItem: ReadingPanelHistoryItem? = null
            var previousHistoryItem: ReadingPanelHistoryItem
            // When the newest item belongs to this section it is the current state, so the one
            // before it is the target and the newest is removed afterwards.
            if (findBestWorksheetSectionIdFor(lastItem) == worksheetSectionId) {
                historyItem = lastItem
                previousHistoryItem = lastButOneItem
            } else {
                // Otherwise the newest item is the target and nothing is removed, since it was
                // recorded elsewhere.
                previousHistoryItem = lastItem
            }

            // Check the previous history item's sectionId is able to be restored
            val previousHistoryItemSectionId = findBestWorksheetSectionIdFor(previousHistoryItem)
            // Retargeting to a substitute section is written back to the stored history so later
            // navigation sees the same section.
            if (previousHistoryItemSectionId != null && previousHistoryItemSectionId != previousHistoryItem.worksheetSectionId) {
                previousHistoryItem.updateWorksheetSection(previousHistoryItemSectionId)
                backHistoryManager.applyBackHistory()
            }

            val historyItemSection = previousHistoryItem.worksheetSectionId?.let {
                WorkspaceManager.getWorksheetSectionForId(it)
            }
            val readingFeatureArguments = previousHistoryItem.readingFeatureArguments

            // Without reading arguments there is nothing to open, so the item is logged and
            // dropped, yet true is still returned.
            readingFeatureArguments?.let {
                if (historyItemSection != null) {
                    WorkspaceManager.updateAndGoToSection(historyItemSection, readingFeatureArguments, updateHistoryAndLinkset = false)
                } else {
                    Log.d(TAG, "History item tab deleted so using Similar or new tab")
                    // A null section here means the recorded section no longer exists, so routing
                    // falls back to a similar or new location.
                    WorkspaceManager.route(readingFeatureArguments, OpenLocation.SIMILAR, updateHistoryAndLinkset = false)
                }
            } ?: error("Invalid history item - no readingFeatureArguments", previousHistoryItem)

            historyItem?.let {
                backHistoryManager.removeBackHistoryItem(it)
            }
            return true
        } else if (lastHistoryItems.size == 1) {
            // A single item is only the current state with nothing before it, so it is discarded
            // and back is not handled.
            backHistoryManager.removeBackHistoryItem(lastHistoryItems[0])
            return false
        }
        return false
    }

    /**
     * Find the worksheet section the history item can best go back into: this section, its own section, or a similar one
     */
    private fun findBestWorksheetSectionIdFor(historyItem: ReadingPanelHistoryItem): String? {
        // If the history items section exists then use that
        val historyItemSectionId = historyItem.worksheetSectionId
        // Checked first so the current section is chosen without a lookup.
        if (historyItemSectionId == worksheetSectionId) {
            return worksheetSectionId
        }
        if (WorkspaceManager.getWorksheetSectionForId(historyItemSectionId) != null) {
            return historyItemSectionId
        }

        val arguments = historyItem.readingFeatureArguments
        // Falls back to a section showing a similar resource, built from the item's reading
        // arguments; null means none fits.
        val similarSection = WorkspaceManager.findSimilarResourceWorksheetSection(WorksheetSettingsMapper().parametersDictionaryFromReadingFeatureArguments(arguments).toString())

        return similarSection?.id
    }

    /**
     * Log and remove the invalid history item
     */
    private fun error(reason: String, historyItem: ReadingPanelHistoryItem) {
        Log.w(TAG, "$reason: ${historyItem.saveToString()}")
        backHistoryManager.removeBackHistoryItem(historyItem)
    }
}
