/*
 * Records reading history and per-resource reference history through one database helper, and
 * announces each change with a local broadcast. History items are written on a background runner.
 * There, an existing similar row is only touched, a resource item at the same position is merged
 * into the previous row, and consecutive page turns replace the previous row. Reference items are
 * written on the caller's thread and merged by the same rules against the resource's last
 * reference. The back-history manager shares the helper and starts loading only when it is first
 * requested.
 */
package com.solvolio.commonlogos;

import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Objects;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelHistoryItem;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IBibleReferenceRange;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

/**
 * Writes history items and reference items to a DB table so we can refer back to them.
 * 
 * The UI will read the data from the table to display the appropriate history items to the user.
 */
public final class HistoryManager {
    /**
     * Sent after every history item insert, update, touch or delete, through
     * LocalBroadcastManager, so only in-process receivers get it.
     */
    public static final String ACTION_HISTORY_UPDATED = "HistoryManager.ACTION_HISTORY_UPDATED";
    /**
     * Sent after reference changes; the changed resource id travels in EXTRA_RESOURCE_ID.
     */
    public static final String ACTION_HISTORY_REFERENCES_UPDATED = "HistoryManager.ACTION_HISTORY_REFERENCES_UPDATED";
    public static final String EXTRA_RESOURCE_ID = "HistoryManager.EXTRA_RESOURCE_ID";
    
    private final HistoryManagerDatabaseHelper m_dbHelper;
    private final ReadingPanelBackHistoryManager m_backHistoryManager;
    
    /**
     * History item submissions go through this runner, so their database work happens off the
     * calling thread.
     */
    private final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_historyRunner;
    
    public HistoryManager() {
        Log.i("HistoryManager", "Creating HistoryManager singleton");
        m_dbHelper = new HistoryManagerDatabaseHelper(ApplicationUtility.getApplicationContext());
        m_backHistoryManager = new ReadingPanelBackHistoryManager(m_dbHelper);
        m_historyRunner = new QueuedAsyncTaskRunner<>("HistoryManagerRunner", 11);
    }
    
    @Override
    protected void finalize() throws Throwable {
        try {
            Log.i("HistoryManager", "Finalizing HistoryManager singleton");
            m_dbHelper.close();
        } finally {
            super.finalize();
        }
    }
    
    public ReadingPanelBackHistoryManager getPanelBackHistoryManager() {
        // Defer loading of back history until it is needed
        if (m_backHistoryManager != null && !m_backHistoryManager.hasLoadedBackHistory()) {
            m_backHistoryManager.startLoadBackHistory();
        }
        return m_backHistoryManager;
    }
    
    public Cursor getResourceHistory(String resourceId) {
        return m_dbHelper.getResourceHistory(resourceId);
    }
    
    public HistoryItem getHistoryItem(Cursor cursor) {
        return m_dbHelper.getHistoryItem(cursor);
    }
    
    /**
     * Submit a history item in the background. If an item with similar data is already
     * stored, that item is only touched instead of writing a new one.
     */
    public void submitHistoryItemAsync(final ReadingPanelHistoryItem historyItem) {
        m_historyRunner.submit(new AsyncWorkUnit<Void>() {
            @Override
            protected Void doInBackground() {
                // A negative id means no similar row exists. Otherwise the existing row is touched
                // instead of a duplicate being written, and listeners are still notified.
                long similarItemId = m_dbHelper.getItemWithSimilarData(historyItem);
                
                if (similarItemId > -1) {
                    Log.d("HistoryManager", "Identical history item found so just touching");
                    m_dbHelper.touchItem(similarItemId);
                    fireHistoryUpdated();
                } else {
                    // Runs on the runner's background thread, so the merge logic in
                    // submitHistoryItem never blocks the caller.
                    submitHistoryItem(historyItem);
                }
                
                return null;
            }
        });
    }
    
    /**
     * Unlike submission, deletes run synchronously on the caller's thread, then broadcast.
     */
    public void deleteHistoryItem(HistoryItem item) {
        m_dbHelper.deleteHistoryItem(item.getId());
        fireHistoryUpdated();
    }
    
    public void deleteAllHistoryItemsForResource(String resourceId) {
        m_dbHelper.deleteAllHistoryItemsForResource(resourceId);
        fireHistoryUpdated();
    }
    
    public void deleteAllHistoryItemsWithDataSubstring(String substring) {
        m_dbHelper.deleteAllHistoryItemsWithDataSubstring(substring);
        fireHistoryUpdated();
    }
    
    public HistoryReferenceItem getReferenceItem(Cursor cursor) {
        return HistoryManagerDatabaseHelper.getHistoryReferenceItem(cursor);
    }
    
    public void addReferenceItem(String resourceId, IBibleReference reference, boolean isPageTurn) {
        // A range is stored by its start reference only, so a range and its start reference
        // compare as the same reference below.
        String referenceStr;
        if (reference instanceof IBibleReferenceRange) {
            referenceStr = ((IBibleReferenceRange) reference).getStartReference().saveToString();
        } else {
            referenceStr = reference.saveToString();
        }
        Log.i("HistoryManager", "addReferenceItem for resId=" + resourceId + ", reference=" + referenceStr + ",, isPageTurn=" + isPageTurn);
        
        // The resource's most recent reference row; an empty cursor leaves lastItemId null, and
        // the new reference is then simply inserted.
        Cursor cursor = m_dbHelper.getResourceLastReferenceItem(resourceId);
        try {
            Long lastItemId = null;
            String lastReference = null;
            boolean lastRequestWasPageTurn = false;
            
            if (cursor.moveToFirst()) {
                lastItemId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                lastReference = cursor.getString(cursor.getColumnIndexOrThrow("Reference"));
                // The page-turn flag is stored as an integer, where 1 means true.
                lastRequestWasPageTurn = (cursor.getInt(cursor.getColumnIndexOrThrow("IsPageTurn")) == 1);
            }
            
            // Example: the last row is Gen 1:1 marked as a page turn, and Gen 1:1 arrives again as
            // a direct jump. The row's flag becomes false and no row is added. If both were page
            // turns, it stays true.
            if (lastItemId != null && referenceStr.equals(lastReference)) {
                // The reference is the same as last time, so only update the page turn flag.
                // It stays a page turn only if both requests were page turns.
                m_dbHelper.updateReferenceItem(lastItemId, lastRequestWasPageTurn && isPageTurn);
                fireHistoryReferencesUpdated(resourceId);
            } else {
                // Example: the last row is a page turn to A and a page turn to B arrives. A is
                // deleted and B inserted, so a run of page turns keeps only the newest. This path
                // broadcasts twice.
                if (lastItemId != null && lastRequestWasPageTurn && isPageTurn) {
                    // A page turn followed by another page turn replaces the last item.
                    deleteReferenceItem(lastItemId, resourceId);
                }
                m_dbHelper.submitReferenceItem(resourceId, referenceStr, isPageTurn);
                fireHistoryReferencesUpdated(resourceId);
            }
        } finally {
            // The cursor is closed even when a database call above throws.
            cursor.close();
        }
    }
    
    public void deleteReferenceItem(long itemID, String resourceId) {
        m_dbHelper.deleteReferenceItem(itemID);
        fireHistoryReferencesUpdated(resourceId);
    }
    
    public Cursor getTopLevelHistoryItems() {
        return m_dbHelper.getTopLevelHistoryItems();
    }
    
    public Cursor getReferenceResourcesHistory(int numRecords) {
        return m_dbHelper.getReferenceResourcesHistory(numRecords);
    }
    
    public Cursor getSpecifiedResourcesReferenceHistory(
            Iterable<String> resourceIds, int limit) {
        return m_dbHelper.getMultipleResourcesHistory(resourceIds, limit);
    }
    
    /**
     * Reports whether the helper finds any last history item for the section; the item itself is
     * discarded.
     */
    public boolean isHistoryForSection(String sectionId) {
        Pair lastItem = m_dbHelper.getLastHistoryItemForSection(sectionId);
        return lastItem != null;
    }
    
    private void submitHistoryItem(ReadingPanelHistoryItem historyItem) {
        Log.d("HistoryManager", "HistoryManager.submitHistoryItem " + historyItem.saveToString());
        // Only resource-panel items are compared with the last item in the same worksheet section;
        // every other type is inserted directly.
        if (historyItem instanceof ResourcePanelHistoryItem) {
            Pair lastItemPair = m_dbHelper.getLastHistoryItemForSection(historyItem.getWorksheetSectionId());
            if (lastItemPair != null && lastItemPair.second instanceof ResourcePanelHistoryItem) {
                ResourcePanelHistoryItem newRPHistoryItem = (ResourcePanelHistoryItem) historyItem;
                ResourcePanelHistoryItem lastRPHistoryItem = (ResourcePanelHistoryItem) lastItemPair.second;
                // Objects.equal treats two null positions as equal. A page turn to the same
                // position as a direct visit ends up as not a page turn, because both must be page
                // turns for the flag to survive.
                if (lastRPHistoryItem != null && Objects.equal(
                        lastRPHistoryItem.getResourcePosition(),
                        newRPHistoryItem.getResourcePosition())) {
                    // Same position as the last item: it stays a page turn only if both were page turns.
                    lastRPHistoryItem.replaceIsPageTurn(lastRPHistoryItem.isPageTurn()
                        && newRPHistoryItem.isPageTurn());
                    // The previous row is updated and the new item is not inserted.
                    m_dbHelper.updateHistoryItem((Long) lastItemPair.first, lastRPHistoryItem);
                    fireHistoryUpdated();
                    return;
                } else if (lastRPHistoryItem != null && lastRPHistoryItem.isPageTurn()
                        && newRPHistoryItem.isPageTurn()) {
                    // Positions differ and both are page turns, so the older row is dropped before
                    // the insert below, keeping only the latest of consecutive page turns.
                    m_dbHelper.deleteHistoryItem((Long) lastItemPair.first);
                }
            }
        }
        // Inserted unless the previous row was merged above.
        m_dbHelper.submitHistoryItem(historyItem);
        fireHistoryUpdated();
    }
    
    private void fireHistoryUpdated() {
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(
            new Intent(ACTION_HISTORY_UPDATED));
    }
    
    /**
     * The resource id goes into the intent so receivers can ignore updates for other resources.
     */
    private void fireHistoryReferencesUpdated(String reseourceId) {
        Intent intent = new Intent(ACTION_HISTORY_REFERENCES_UPDATED);
        intent.putExtra(EXTRA_RESOURCE_ID, reseourceId);
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(intent);
    }
}
