/*
 * Immutable pairing of a database row id with the reading-panel history item stored in that row;
 * HistoryManager.deleteHistoryItem uses the id to delete the row.
 */
package com.solvolio.commonlogos;

import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;

/**
 * DTO object for interacting with DB table.
 * 
 */
public final class HistoryItem {
    private final long m_id;
    private final ReadingPanelHistoryItem m_sourceItem;
    
    public HistoryItem(long id, ReadingPanelHistoryItem sourceItem) {
        m_id = id;
        m_sourceItem = sourceItem;
    }
    
    public long getId() {
        return m_id;
    }
    
    public ReadingPanelHistoryItem getSourceItem() {
        return m_sourceItem;
    }
}
