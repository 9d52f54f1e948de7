/*
 * Gathers the history-item loaders of the reading panel kinds listed here into one shared static
 * list, so code that holds the list can restore any of these history entries without naming each
 * type. The class only holds this constant, and its private constructor keeps it from being
 * created.
 */
package com.solvolio.commonlogos.reading;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.DocumentPanelHistoryItem;
import com.solvolio.commonlogos.guides.GuidePanelHistoryItem;
import com.solvolio.commonlogos.prayers.model.PrayersPanelHistoryItem;
import com.solvolio.commonlogos.readingplan.model.ReadingPlanPanelHistoryItem;
import com.solvolio.commonlogos.reports.ReportsPanelHistoryItem;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelHistoryItem;
import com.solvolio.commonlogos.search.SearchPanelHistoryItem;
import com.solvolio.notes.model.NotesPanelHistoryItem;

import java.util.List;

public final class CommonReadingPanelHistoryItemLoaders
{
    /**
     * Guava's Lists.newArrayList makes this a mutable ArrayList. The last five loaders are read
     * through Companion getters rather than static fields.
     */
    public static final List<ReadingPanelHistoryItemLoader> LOADERS =
            Lists.newArrayList(
                    ResourcePanelHistoryItem.LOADER,
                    GuidePanelHistoryItem.LOADER,
                    DocumentPanelHistoryItem.LOADER,
                    MediaResourceOverviewHistoryItem.LOADER,
                    NotesPanelHistoryItem.Companion.getLOADER(),
                    ReportsPanelHistoryItem.Companion.getLOADER(),
                    ReadingPlanPanelHistoryItem.Companion.getLOADER(),
                    SearchPanelHistoryItem.Companion.getLOADER(),
                    PrayersPanelHistoryItem.Companion.getLOADER());

    private CommonReadingPanelHistoryItemLoaders()
    {
    }
}
