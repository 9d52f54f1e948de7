/*
 * Mirrors reading plan status sync items into the ReadingPlanStatus table and keeps the
 * per-schedule session cache in ReadingPlanSchedules consistent with them. Before integration,
 * preIntegrateLatestItems finds items whose document, schedule and resource have no cached rows,
 * downloads session data for them through the manager and holds it in m_scheduleData. updateItem
 * then writes those rows for its item, removes the entry and stores the status.
 * postIntegrateLatestItems discards whatever is left. Items reach their document through
 * ReadingPlanDocuments.ScheduleId, and resource or read-session changes make the manager re-cache
 * session data and log the modified plan.
 */
package com.solvolio.digitallibrary;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.R;
import com.solvolio.documents.contracts.readingplan.ReadingPlanSettings;
import com.solvolio.documents.contracts.readingplan.ReadingPlanStatusSyncItem;
import com.solvolio.documents.contracts.readingplan.SessionInfoRequest;
import com.solvolio.documents.contracts.readingplan.SessionInfoResponse;
import com.solvolio.sync.client.SyncClientItemState;
import com.solvolio.sync.client.database.SyncItemChange;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepository;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryItemSchema;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.Scope;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.data.CursorUtility;
import com.solvolio.utility.data.IConnector;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Updates the reading plan status locally and syncs the data to the server.
 * 
 */
public final class ReadingPlanStatusSyncClientRepository
        extends SqliteSyncClientRepository<ReadingPlanStatusSyncItem> {

    private final ReadingPlanManager m_manager;
    private final String m_databaseName;
    private SqliteSyncClientRepositoryItemSchema m_itemSchema;
    /**
     * Downloaded session info keyed by schedule (item) id, then by resource id; set only when
     * preIntegrateLatestItems needed downloads, consumed per item by updateItem and reset by
     * postIntegrateLatestItems.
     */
    private Map<String, Map<String, SessionInfoResponse>> m_scheduleData;

    ReadingPlanStatusSyncClientRepository(ReadingPlanManager manager, String databaseName) {
        m_manager = manager;
        m_databaseName = databaseName;
        // Names the table and the id, state, revision and deleted columns that the base repository
        // works with.
        m_itemSchema = new SqliteSyncClientRepositoryItemSchema("ReadingPlanStatus", "SyncId",
                "SyncState", "SyncRevision", "IsDeleted");
    }

    @Override
    public String getUserReadableName() {
        return ApplicationUtility.getApplicationContext()
                .getString(R.string.reading_plan_status);
    }

    @Override
    public String getDatabaseName() {
        return m_databaseName;
    }

    @Override
    protected SqliteSyncClientRepositoryItemSchema getItemSchema() {
        return m_itemSchema;
    }

    @Override
    protected ReadingPlanStatusSyncItem readItem(final String itemId) {
        // Cursor indexes below follow this select order: IsDeleted becomes a flag when non-zero,
        // SyncRevision may be null, and the remaining three columns are read as strings.
        return getConnector().executeScalar(
                "select IsDeleted, SyncRevision, ModifiedDate, ReadSessions, ResourceId from " +
                "ReadingPlanStatus where SyncId = ?",
                new OurFunction<Cursor, ReadingPlanStatusSyncItem>() {
                    @Override
                    public ReadingPlanStatusSyncItem apply(Cursor input) {
                        ReadingPlanStatusSyncItem item = new ReadingPlanStatusSyncItem(
                                itemId,
                                input.getInt(0) != 0,
                                CursorUtility.getLongOrNull(input, 1),
                                input.getString(2),
                                input.getString(3),
                                input.getString(4)
                                );
                        return item;
                    }
                }, itemId);
    }

    @Override
    protected void raiseItemModified() {
        super.raiseItemModified();
    }

    @Override
    protected IConnector createConnector() {
        return m_manager.getDatabaseProvider().createConnector();
    }

    @Override
    protected void createItem(String itemId, SyncClientItemState itemState) {
        // Inserts an empty placeholder row flagged as deleted; updateItem later fills in the real
        // values.
        getConnector().executeNonQuery(
                "insert into ReadingPlanStatus (SyncId, SyncState, IsDeleted) values (?, ?, 1)",
                itemId, itemState.getValue());
    }

    @Override
    protected void updateItem(ReadingPlanStatusSyncItem item, SyncClientItemState itemState) {

        // Checked before any database work, so an invalid item leaves no partial writes.
        if (item.getModifiedDate() == null) {
            throw new IllegalArgumentException("Sync item modified date must not be null");
        }

        String oldResourceId = null;
        String oldReadSessions = null;
        long planId;

        // An existing row supplies its primary key and old resource id; a missing row is created
        // as Synced, and oldResourceId stays null so the resource-change cleanup below is skipped.
        Cursor cursor = getConnector().executeReader(
                "select Id, ResourceId from ReadingPlanStatus where SyncId = ?",
                item.getId());
        try {
            if (!cursor.moveToFirst()) {
                planId = createStatusRecord(item.getId(), SyncClientItemState.Synced);
            } else {
                planId = cursor.getLong(0);
                oldResourceId = cursor.getString(1);
            }
        } finally {
            DatabaseUtility.closeQuietly(cursor);
        }

        // Without a document for this schedule id, no cache cleanup, cache inserts, re-caching or
        // change-log submission happens; only the status row is updated.
        String documentId = getDocumentId(item.getId());
        if (documentId != null) {
            // Since the resource ID has changed, existing data should be removed
            if (oldResourceId != null && !oldResourceId.equals(item.getResourceId())) {
                // Rows for the plan's own resource are always kept, and so are rows for the new
                // resource when there is one; e.g. old A, new B, plan P deletes this schedule's
                // rows except P and B. A null new resource needs its own query because SQL NOT IN
                // with a NULL in the list never matches.
                String planResourceId = getPlanResourceId(documentId);
                if (item.getResourceId() != null) {
                    getConnector().executeNonQuery(
                            "delete from ReadingPlanSchedules " +
                            "where ScheduleId = ? " +
                            "and ResourceID not in (?, ?)",
                            item.getId(),
                            planResourceId,
                            item.getResourceId());
                } else {
                    getConnector().executeNonQuery(
                            "delete from ReadingPlanSchedules " +
                            "where ScheduleId = ? " +
                            "and ResourceID != ?",
                            item.getId(),
                            planResourceId);
                }
            }

            // Add the new/updated data to the cache
            if (m_scheduleData != null) {
                // Each resource entry becomes one row: ResourceIds holds the unique ids
                // comma-joined (ids a and b give "a,b") and ProcessedSessions holds the whole
                // response as JSON.
                Map<String, SessionInfoResponse> scheduleData = m_scheduleData.get(item.getId());
                if (scheduleData != null) {
                    for (String resourceId : scheduleData.keySet()) {
                        SessionInfoResponse response = scheduleData.get(resourceId);
                        String resourceIds = Joiner.on(",").join(response.getUniqueResourceIds());
                        getConnector().executeNonQuery(
                                "insert into ReadingPlanSchedules (" +
                                    "DocumentId, " +
                                    "ScheduleId, " +
                                    "ResourceId, " +
                                    "ResourceIds, " +
                                    "ProcessedSessions" +
                                ") values (?, ?, ?, ?, ?)",
                                documentId, item.getId(), resourceId, resourceIds,
                                JsonUtility.toJson(response));
                    }
                }
                // Removed even when no entry existed, so each downloaded data set is inserted at
                // most once.
                m_scheduleData.remove(item.getId());
            }
        }

        // Read before the update overwrites it; for a freshly created row this is null, which
        // forces re-caching below.
        oldReadSessions = getConnector().executeScalar(
                "select ReadSessions from ReadingPlanStatus where Id = ?",
                CursorUtility.toStringScalar(), planId);

        ContentValues args = new ContentValues();
        args.put("ResourceId", item.getResourceId());
        args.put("ReadSessions", item.getReadSessions());
        args.put("SyncState", itemState.getValue());
        args.put("IsDeleted", item.isDeleted());
        args.put("ModifiedDate", item.getModifiedDate());
        args.put("SyncRevision", item.getRevisionNumber());

        // Updated by primary key; any row count other than one is logged and the method returns,
        // skipping re-caching and the change log.
        if (getConnector().getConnection().update("ReadingPlanStatus", args,
                "Id = ?", new String[] { String.valueOf(planId) }) != 1) {
            Log.e("ReadingPlanStatusSyncClientRepository", "Could not update ReadingPlanStatusSync" +
                    "Item " + item.getId());
            return;
        }

        // Re-caches when a resource id appears, changes (including to null), or when read sessions
        // differ or were previously null.
        if (!StringUtility.isNullOrEmpty(documentId) && (
                (oldResourceId == null && item.getResourceId() != null) ||
                (oldResourceId != null && !oldResourceId.equals(item.getResourceId())) ||
                (oldReadSessions == null || !oldReadSessions.equals(item.getReadSessions())))) {
            m_manager.cacheCurrentSessionData(documentId, getConnector());
        }

        // Runs after every successful update that has a document, even when nothing relevant
        // changed.
        if (!StringUtility.isNullOrEmpty(documentId)) {
            // The document id was looked up from this schedule id above.
            m_manager.submitModifiedReadingPlanToChangeLog(documentId);
        }
    }

    @Override
    protected void deleteItem(String itemId) {
        // The document is looked up before the status row is deleted, since the lookup goes
        // through ReadingPlanDocuments by schedule id.
        String documentId = getDocumentId(itemId);
        if (!StringUtility.isNullOrEmpty(documentId)) {
            // Clear the session cache that does not match the deleted item ID/resource ID
            String resourceId = getPlanResourceId(documentId);
            if (!StringUtility.isNullOrEmpty(resourceId)) {
                // Deletes all of the document's cached rows except this item's rows for the plan
                // resource, i.e. a row survives only when both ScheduleId and ResourceId match.
                getConnector().executeNonQuery(
                        "delete from ReadingPlanSchedules " +
                        "where DocumentId = ? " +
                        "and (ScheduleId != ? or ResourceId != ?)",
                        documentId, itemId, resourceId);
            } else {
                // With no plan resource id, only this schedule's rows are cleared.
                getConnector().executeNonQuery(
                        "delete from ReadingPlanSchedules " +
                        "where ScheduleId = ?",
                        itemId);
            }
        } else {
            getConnector().executeNonQuery(
                    "delete from ReadingPlanSchedules " +
                    "where ScheduleId = ?",
                    itemId);
        }
        getConnector().executeNonQuery("delete from ReadingPlanStatus where SyncId = ?", itemId);
        getConnector().executeNonQuery("delete from ReadingPlanSummaryCache where Id = ?",
                documentId);
    }

    @Override
    protected void preIntegrateLatestItems(Collection<ReadingPlanStatusSyncItem> latestItems,
            WorkState workState) {
        // Cleared first so data from an earlier run is never reused if nothing is downloaded or
        // the loop returns early.
        m_scheduleData = null;
        List<SessionInfoRequest> scheduleRequests = Lists.newArrayList();
        // Both scopes close through try-with-resources; cancellation returns before
        // commitTransaction and before any download.
        try (@SuppressWarnings("unused")
        Scope connectionScope = openConnection();
        @SuppressWarnings("unused")
        Scope transactionScope = beginTransaction()) {
            for (ReadingPlanStatusSyncItem item : latestItems) {
                if (workState.isCancelled())
                    return;
                // Deleted items and items without a resource id need no session data.
                if (StringUtility.isNullOrEmpty(item.getResourceId()) ||
                    item.isDeleted())
                    continue;
                // Check if an up-to-date data set exists in the cache
                String documentId = getDocumentId(item.getId());
                if (documentId != null) {
                    // A zero count means no cached rows exist for this document, schedule and
                    // resource, so a request is queued carrying the document's SyncRevision.
                    int count = getConnector().executeScalar(
                            "select count(*) from ReadingPlanSchedules where DocumentId = ? and " +
                            "ScheduleId = ? and ResourceId = ?",
                            CursorUtility.toIntegerScalar(),
                            documentId, item.getId(), item.getResourceId());
                    if (count == 0) {
                        scheduleRequests.add(new SessionInfoRequest(item.getResourceId(),
                                item.getId(), documentId, getConnector().executeScalar(
                                        "select SyncRevision from ReadingPlanDocuments " +
                                        "where DocumentId = ?",
                                        CursorUtility.toLongScalar(),
                                        documentId).longValue()));
                    }
                }
            }
            commitTransaction();
        }
        // Downloading happens after the transaction and connection are closed; with no requests
        // m_scheduleData stays null and updateItem inserts no cache rows.
        if (scheduleRequests.size() != 0) {
            m_scheduleData = m_manager.downloadDataForSchedules(scheduleRequests);
        }
    }

    @Override
    protected void postIntegrateLatestItems(WorkState workState) {
        m_scheduleData = null;
    }

    @Override
    protected void reportChangedItems(Iterable<SyncItemChange> changedItems) {
        // Only the ids of the changed items are handed to the manager.
        List<String> itemIds = Lists.newArrayList();
        for (SyncItemChange change : changedItems)
            itemIds.add(change.getId());
        m_manager.processStatusSyncUpdates(itemIds);
    }

    @Override
    protected void endSyncCore() {
        m_manager.onSyncFinished();
    }

    private long createStatusRecord(String itemId, SyncClientItemState itemState) {
        ContentValues args = new ContentValues();
        args.put("SyncId", itemId);
        args.put("SyncState", itemState.getValue());
        // Flagged deleted until updateItem writes the item's data; the generated row id is
        // returned and used as planId.
        args.put("IsDeleted", true);
        return getConnector().getConnection().insert("ReadingPlanStatus", null, args);
    }

    /**
     * Maps a schedule (sync item) id to the reading plan document that references it.
     */
    private String getDocumentId(String itemId) {
        return getConnector().executeScalar(
                "select DocumentId from ReadingPlanDocuments where ScheduleId = ?",
                CursorUtility.toStringScalar(), itemId);
    }

    /**
     * The resource id in the settings of the reading plan document, or null when the document has
     * no settings.
     */
    private String getPlanResourceId(String documentId) {
        // Only documents not flagged deleted are considered, and an empty settings string is
        // treated the same as no settings.
        String planSettings = getConnector().executeScalar(
                "select Settings from ReadingPlanDocuments " +
                "where DocumentId = ? " +
                "and IsDeleted = 0",
                CursorUtility.toStringScalar(),
                documentId);
        return StringUtility.isNullOrEmpty(planSettings) ? null :
            JsonUtility.fromJson(planSettings, ReadingPlanSettings.class).resourceId;
    }

    @Override
    protected String getDefaultSyncInfoTableName() {
        return "StatusSyncInfo";
    }

    @Override
    public String getSyncItemName() {
        return "ReadingPlanStatuses";
    }
}
