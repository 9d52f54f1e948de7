/*
 * Records a guide panel navigation in the back history of its worksheet section and, once the page
 * has loaded, in the main history. If the last back entry has the same navigation id, that entry
 * is replaced. A new entry is submitted only when its location differs from the entry before it,
 * so repeated loads of the same place do not stack up.
 */
package com.solvolio.commonlogos.guides;

import com.solvolio.commonlogos.HistoryManager;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.utility.android.ApplicationUtility;

public class GuidePanelUtility
{
    public static void updateHistory(GuidePanelHistoryItem historyItem, ReadingPanelNavigationArguments navigationArgs, boolean dataLoaded) {
        // EXCLUDE skips all history; only INCLUDE also reaches the main history.
        if (navigationArgs.getHistoryOptions() != HistoryOptions.EXCLUDE) {
            HistoryManager historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext());
            ReadingPanelBackHistoryManager backHistoryManager = historyManager.getPanelBackHistoryManager();

            ReadingPanelHistoryItem oldBackHistoryItem =
                    backHistoryManager.findLastBackHistoryItemForWorksheetSection(historyItem.getWorksheetSectionId());
            if (oldBackHistoryItem != null
                    && oldBackHistoryItem.getNavigationId() == navigationArgs.getNavigationId()) {
                // The last back history item belongs to this same navigation, so it is replaced
                backHistoryManager.removeBackHistoryItem(oldBackHistoryItem);

                // Reads the last item again so the comparison below is against the entry from
                // before this navigation.
                oldBackHistoryItem =
                        backHistoryManager.findLastBackHistoryItemForWorksheetSection(historyItem.getWorksheetSectionId());
            }

            // locationEquals(null) is false, so an empty back history always accepts the item.
            if (!historyItem.locationEquals(oldBackHistoryItem)) {
                backHistoryManager.submitBackHistoryItem(historyItem);

                if (dataLoaded && navigationArgs.getHistoryOptions() == HistoryOptions.INCLUDE) {
                    historyManager.submitHistoryItemAsync(historyItem);
                }
            }
        }
    }
}
