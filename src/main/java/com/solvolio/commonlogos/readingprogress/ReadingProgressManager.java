/*
 * Stores reading progress per resource as JSON range lists in a local SQLite table, and serves
 * that data to the UI and to a sync engine. Loads and segment updates run on a dedicated
 * background handler thread, and load results are handed back on the main looper.
 * isReadingProgress and resetReadingProgress run on the caller's thread instead. Rows are keyed by
 * resource id plus version, and each local write marks the row Modified, sends a local broadcast
 * and notifies the sync repository. The inner repository lets the sync engine create, read,
 * update, delete and report rows in the same table, and it registers itself as the sync-request
 * callback when initializeSyncClientComponents builds it.
 */
package com.solvolio.commonlogos.readingprogress;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.ConnectorProvider;
import com.solvolio.digitallibrary.resourceviewtracking.TrackedResourceInfo;
import com.solvolio.digitallibrary.resourceviewtracking.TrackedSegmentInfo;
import com.solvolio.sync.SyncLatestItemsResult;
import com.solvolio.sync.SyncSubmitResult;
import com.solvolio.sync.client.ISyncClientComponentsProvider;
import com.solvolio.sync.client.SyncClientComponents;
import com.solvolio.sync.client.SyncClientItemState;
import com.solvolio.sync.client.SyncClientRepository;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepository;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryItemSchema;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryUtility;
import com.solvolio.sync.webservice.JsonSyncService;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.IndexedRangeSet;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.Scope;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.OurSQLiteOpenHelper;
import com.solvolio.utility.data.CursorUtility;
import com.solvolio.utility.data.IConnector;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks reading progress for resources.
 */
@SuppressWarnings("hiding")
public final class ReadingProgressManager implements ISyncClientComponentsProvider {
    /**
     * Built once at class load from the configured base URI; initializeSyncClientComponents parses
     * it for the sync service.
     */
    private static final String SYNC_URI = LogosBaseUri.getBaseUri().readingProgressSyncService + "progress/sync";
    /**
     * Created eagerly, so the first access to the class opens the database helper and starts the
     * background thread.
     */
    private static final ReadingProgressManager s_instance = new ReadingProgressManager();

    private static final String EXTRA_RESOURCE_ID = "ReadingProgressManager.EXTRA_RESOURCE_ID";

    /**
     * Posted to when reading progress changes.
     */
    private static final String ACTION_READING_PROGRESS_CHANGED = "ReadingProgressManager.ACTION_READING_PROGRESS_CHANGED";

    /**
     * Hands out a new connector per operation; each method here that opens one closes it in a
     * finally block, except createConnector, which hands it to the base repository.
     */
    private final ConnectorProvider m_databaseProvider;
    /**
     * A single serial queue: posted loads and segment writes run one at a time in posting order,
     * so one posted read-modify-write in markSegmentCompleted cannot interleave with another
     * posted one.
     */
    private final Handler m_backgroundHandler;
    private final Handler m_uiHandler;

    /**
     * Null until an OurSyncClientRepository is constructed; until then raiseSyncRequested does
     * nothing.
     */
    private SyncRequestedCallback m_syncRequestedCallback;

    public static ReadingProgressManager getInstance() {
        return s_instance;
    }

    private ReadingProgressManager() {
        m_databaseProvider = new ConnectorProvider(new ReadingProgressOpenHelper(ApplicationUtility.getApplicationContext()));

        // Background priority keeps the database work from competing with the UI thread.
        HandlerThread handlerThread = new HandlerThread("ReadingProgressManager",
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        m_backgroundHandler = new Handler(handlerThread.getLooper());
        m_uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns true if progress has been recorded for the given resource.
     */
    public boolean isReadingProgress(String resourceId) {
        IConnector connector = m_databaseProvider.createConnector();
        try {
            // exists(...) yields 1 or 0, so the result is true when any version row of the
            // resource is not soft-deleted; this query runs on the calling thread.
            return connector.executeScalar("select exists(select 1 from ReadingProgress where ResourceId = ? and IsDeleted = 0)",
                    CursorUtility.toIntegerScalar(), resourceId) == 1;
        } finally {
            connector.close();
        }
    }

    /**
     * Requests reading progress for the given resource.
     */
    public void requestReadingProgress(final ReadingProgressRequest request) {
        // The load runs on the background thread, and the callback is then posted to the main
        // looper.
        m_backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.getWorkstate().isCancelled()) {
                    // Ignore requests that are already cancelled
                    return;
                }

                final ReadingProgress readingProgress = loadReadingProgress(request);
                m_uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation is checked again because the request can be cancelled while
                        // the load is running; a cancelled request never gets its callback.
                        if (!request.getWorkstate().isCancelled()) {
                            request.getCallback().run(readingProgress);
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks the given segment as completed as read.
     */
    public void markSegmentCompleted(final TrackedResourceInfo resourceInfo, final TrackedSegmentInfo segmentInfo) {
        m_backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // The segment is converted to a progress range on the background thread, before
                // the private overload checks it.
                Range<Integer> progressRange = resourceInfo.createReadingProgressRange(segmentInfo);
                markSegmentCompleted(progressRange, resourceInfo);
            }
        });
    }

    /**
     * Resets the reading progress for a resource to 0.
     */
    public void resetReadingProgress(String resourceId) {
        IConnector connector = m_databaseProvider.createConnector();
        try {
            // Soft-deletes every version row of the resource. Ranges becomes null, so later loads
            // read no ranges, and SyncState Modified queues the change for sync.
            connector.executeNonQuery(
                    "update ReadingProgress set Ranges = ?, SyncState = ?, ModifiedDate = ?, IsDeleted = 1 where ResourceId = ?",
                    null, SyncClientItemState.Modified.getValue(),
                    DateUtility.toIso8601(new Date(), false), resourceId);
        } finally {
            connector.close();
        }

        // Send event
        raiseReadingProgressChanged(resourceId);

        // Send event
        raiseSyncRequested();
    }

    /**
     * ISyncClientComponentsProvider implementation.
     */
    @Override
    public List<SyncClientComponents> initializeSyncClientComponents() {
        // Each call builds a new repository, and its constructor replaces m_syncRequestedCallback,
        // so local change notices go to the latest repository.
        SyncClientRepository readingProgressSyncRepository = new OurSyncClientRepository();
        Uri syncUri = Uri.parse(SYNC_URI);
        // The type references let the JSON service deserialize the generic result types with
        // ReadingProgressSyncItem as the item type, which erasure would otherwise lose.
        JsonSyncService readingProgressSyncService = new JsonSyncService<ReadingProgressSyncItem>(
                syncUri,
                readingProgressSyncRepository.getClientId(),
                new JsonSyncService.TypeReferenceFactory<ReadingProgressSyncItem>() {
                    @Override
                    public TypeReference<SyncLatestItemsResult<ReadingProgressSyncItem>> getLatestItemsType() {
                        return new TypeReference<SyncLatestItemsResult<ReadingProgressSyncItem>>() {
                        };
                    }

                    @Override
                    public TypeReference<SyncSubmitResult<ReadingProgressSyncItem>> getSubmitItemsType() {
                        return new TypeReference<SyncSubmitResult<ReadingProgressSyncItem>>() {
                        };
                    }
                });

        return Lists.newArrayList(new SyncClientComponents(readingProgressSyncRepository, readingProgressSyncService));
    }

    private ReadingProgress loadReadingProgress(final ReadingProgressRequest request) {
        // Yields null rather than an empty progress, and requestReadingProgress passes that null
        // straight to the callback.
        if (request == null || StringUtility.isNullOrEmpty(request.getResourceId())) {
            return null;
        }

        ReadingProgress readingProgress = new ReadingProgress(request.getResourceId());

        IConnector connector = m_databaseProvider.createConnector();
        try {
            IndexedRangeSet normalizedRangeSet = new IndexedRangeSet();
            // With a version, the lookup is by row key: ("abc", "2") reads Id "abc/2". Without a
            // version it reads every row with ResourceId "abc" and merges all versions' ranges
            // into one set.
            String whereClauseColumn = !StringUtility.isNullOrEmpty(request.getResourceVersion()) ? "Id" : "ResourceId";
            Cursor rangeCursor = connector.executeReader("select Ranges from ReadingProgress where " + whereClauseColumn + " = ?",
                    !StringUtility.isNullOrEmpty(request.getResourceVersion())
                            ? ReadingProgressSyncItem.joinSyncId(request.getResourceId(), request.getResourceVersion())
                            : request.getResourceId());
            try {
                while (rangeCursor.moveToNext()) {
                    String progressRangesText = rangeCursor.getString(0);
                    // Soft-deleted rows hold null Ranges and so add nothing here, even though the
                    // query does not filter on IsDeleted.
                    if (!StringUtility.isNullOrEmpty(progressRangesText)) {
                        List<ReadingProgressNormalizedRangeDto> ranges = JsonUtility.fromJson(progressRangesText,
                                new TypeReference<List<ReadingProgressNormalizedRangeDto>>() {
                                });
                        for (ReadingProgressNormalizedRangeDto range : ranges) {
                            // Invalid ranges, with a null, equal or reversed start and end, are
                            // dropped so one bad stored entry does not break the whole load.
                            Range<Integer> normalizedRange = range.toRange();
                            if (normalizedRange != null) {
                                normalizedRangeSet.add(normalizedRange);
                            }
                        }
                    }
                }
            } finally {
                DatabaseUtility.closeQuietly(rangeCursor);
            }

            readingProgress.setCompletedRanges(normalizedRangeSet);

            // Load the last read date
            Cursor lastReadDateCursor = connector.executeReader("select ModifiedDate from ReadingProgress where ResourceId = ?", readingProgress.getResourceId());
            try {
                // The date is taken from every row of the resource, whatever its version or
                // deleted flag, and unparseable dates are skipped.
                List<Date> dates = Lists.newArrayList();
                while (lastReadDateCursor.moveToNext()) {
                    Date date = DateUtility.parseIso8601(lastReadDateCursor.getString(0));
                    if (date != null) {
                        dates.add(date);
                    }
                }
                // Sorting ascending puts the latest date last; when no date parsed, the last-read
                // date stays unset.
                Collections.sort(dates);
                if (dates.size() != 0) {
                    readingProgress.setLastReadDate(dates.get(dates.size() - 1));
                }
            } finally {
                DatabaseUtility.closeQuietly(lastReadDateCursor);
            }
        } finally {
            connector.close();
        }

        // Use the last-used date if it is later than the last-read date
        Date lastUseDate = CommonLogosServices.getResourceUsesManager().getLastUseDate(readingProgress.getResourceId());
        // The resource-uses manager's date wins only when it is later or when no stored date
        // parsed. For example, a stored time of noon and a last use at 3 pm give 3 pm.
        if (lastUseDate != null && (readingProgress.getLastReadDate() == null || lastUseDate.after(readingProgress.getLastReadDate()))) {
            readingProgress.setLastReadDate(lastUseDate);
        }

        return readingProgress;
    }

    private void markSegmentCompleted(Range<Integer> progressRange, TrackedResourceInfo resourceInfo) {
        // Rejects a range whose upper end exceeds 1000000, whose lower end is 1000000 or more, or
        // whose ends are equal. For example, [0, 1000000] passes, while [250000, 250000] returns
        // with no write or event.
        if (!ReadingProgressPercentRange.isValidRange(progressRange)) {
            return;
        }

        // With a non-empty version only that version's row is loaded; with a null or empty version
        // every row of the resource is merged. No callback is given because the request is only
        // used to load.
        ReadingProgress readingProgress = loadReadingProgress(new ReadingProgressRequest(resourceInfo.id,
                resourceInfo.version, null));

        // When addProgressRange reports no change, nothing is written, broadcast or sent for sync.
        boolean modified = readingProgress.addProgressRange(progressRange);
        if (modified) {
            // Write modifications to database
            String progressRangesJson = readingProgress.getRangeJsonString();
            IConnector connector = m_databaseProvider.createConnector();
            try {
                // insert or replace keyed on Id rewrites the whole row, clearing any soft delete
                // and stamping it Modified with the current time.
                connector.executeNonQuery(
                        "insert or replace into ReadingProgress (Id, ResourceId, ResourceVersion, Ranges, SyncState, " +
                                "ModifiedDate, IsDeleted) values (?, ?, ?, ?, ?, ?, 0)",
                        ReadingProgressSyncItem.joinSyncId(resourceInfo.id, resourceInfo.version),
                        resourceInfo.id, resourceInfo.version, progressRangesJson,
                        SyncClientItemState.Modified.getValue(),
                        DateUtility.toIso8601(new Date(), false));
            } finally {
                connector.close();
            }

            // Send event
            raiseReadingProgressChanged(resourceInfo.id);

            // Send event
            raiseSyncRequested();
        }
    }

    private void raiseReadingProgressChanged(String resourceId) {
        // Send event
        Intent readingProgressIntent = new Intent(ACTION_READING_PROGRESS_CHANGED);
        readingProgressIntent.putExtra(EXTRA_RESOURCE_ID, resourceId);
        // LocalBroadcastManager delivers only inside this app's process, and receivers read the
        // resource id from EXTRA_RESOURCE_ID. This may run on the background thread or on a
        // caller's thread.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(readingProgressIntent);
    }

    private void raiseSyncRequested() {
        if (m_syncRequestedCallback != null) {
            // The sender passed is the manager; OurSyncClientRepository's handler does not use it.
            m_syncRequestedCallback.onSyncRequested(ReadingProgressManager.this);
        }
    }

    /**
     * Adapts the ReadingProgress table to the SQLite sync repository base class, which drives
     * these overrides; all of them share the manager's connector provider.
     */
    private class OurSyncClientRepository extends SqliteSyncClientRepository<ReadingProgressSyncItem> implements SyncRequestedCallback {
        private final SqliteSyncClientRepositoryItemSchema m_itemSchema;

        public OurSyncClientRepository() {
            // Registering here ties local writes to the sync engine, because each
            // raiseSyncRequested call lands in onSyncRequested below.
            m_syncRequestedCallback = this;
            // Tells the base class the table name and which columns hold the id, sync state,
            // revision and deleted flag. These names must match the schema in
            // ReadingProgressOpenHelper.onCreate.
            m_itemSchema = new SqliteSyncClientRepositoryItemSchema("ReadingProgress", "Id",
                    "SyncState", "SyncRevision", "IsDeleted");
        }

        @Override
        public String getUserReadableName() {
            return ApplicationUtility.getApplicationContext().getString(R.string.reading_progress);
        }

        @Override
        public String getDatabaseName() {
            return m_databaseProvider.getDatabaseName();
        }

        // SyncRequestedCallback
        @Override
        public void onSyncRequested(Object sender) {
            // Forwards each local change to the base repository's raiseItemModified.
            raiseItemModified();
        }

        @Override
        protected IConnector createConnector() {
            return m_databaseProvider.createConnector();
        }

        @Override
        protected SqliteSyncClientRepositoryItemSchema getItemSchema() {
            return m_itemSchema;
        }

        @Override
        protected void createItem(String itemId, SyncClientItemState state) {
            IConnector connector = m_databaseProvider.createConnector();
            try {
                // Creates a placeholder row holding only the id and state, marked deleted, so
                // isReadingProgress ignores it until updateItem fills in the data. Anything other
                // than exactly one inserted row throws.
                connector.executeNonQuery(
                        "insert into ReadingProgress" +
                                " (Id, SyncState, IsDeleted)" +
                                " values(?, ?, 1)",
                        itemId, state.getValue());

                if (connector.changes() != 1) {
                    throw new IllegalStateException("Failed to create reading progress sync item");
                }
            } finally {
                connector.close();
            }
        }

        @Override
        protected ReadingProgressSyncItem readItem(String itemId) {
            IConnector connector = m_databaseProvider.createConnector();
            try {
                // The column order here fixes the cursor indexes read below.
                Cursor cursor = connector.executeReader(
                        "select ResourceId, ResourceVersion, Ranges, IsDeleted, ModifiedDate, SyncRevision" +
                                " from ReadingProgress where Id = ?", itemId);
                try {
                    if (cursor.moveToFirst()) {
                        ReadingProgressSyncItem item = new ReadingProgressSyncItem();

                        item.setId(itemId);
                        item.setResource(cursor.getString(0));
                        item.setVersion(cursor.getString(1));
                        String rangesJson = cursor.getString(2);
                        // Null or empty Ranges, as left by resetReadingProgress or createItem,
                        // become an empty list rather than null.
                        item.setRanges(!StringUtility.isNullOrEmpty(rangesJson)
                                ? JsonUtility.<List<ReadingProgressNormalizedRangeDto>>fromJson(rangesJson, new TypeReference<List<ReadingProgressNormalizedRangeDto>>() {
                        })
                                : Lists.<ReadingProgressNormalizedRangeDto>newArrayList());
                        item.setIsDeleted(cursor.getInt(3) != 0);
                        item.setModifiedDate(cursor.getString(4));
                        item.setRevisionNumber(cursor.getLong(5));

                        return item;
                    } else {
                        // When no row has this id, null goes back to the base class.
                        return null;
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                connector.close();
            }
        }

        @Override
        protected void updateItem(ReadingProgressSyncItem item, SyncClientItemState state) {
            // An item without a modified date is ignored entirely, and the row and its sync state
            // stay as they were.
            if (StringUtility.isNullOrEmpty(item.getModifiedDate())) {
                // This should never happen
                return;
            }

            // Null ranges are stored as an empty string, which loads treat as no progress.
            String rangeString = "";
            if (item.getRanges() != null) {
                // Incoming ranges pass through the same range set and ReadingProgress serializer
                // as local writes, so entries that toRange rejects are dropped and the stored JSON
                // has the locally written form.
                IndexedRangeSet normalizedRangeSet = new IndexedRangeSet();
                for (ReadingProgressNormalizedRangeDto range : item.getRanges()) {
                    // Skip invalid ranges to avoid crashes
                    Range<Integer> normalizedRange = range.toRange();
                    if (normalizedRange != null) {
                        normalizedRangeSet.add(normalizedRange);
                    }
                }

                ReadingProgress readingProgress = new ReadingProgress(item.getResource());
                readingProgress.setCompletedRanges(normalizedRangeSet);
                rangeString = readingProgress.getRangeJsonString();
            }

            IConnector connector = m_databaseProvider.createConnector();
            try {
                // The transaction lets the row-count check throw before commitTransaction, so an
                // update that matched no row is not committed.
                Scope transactionScope = connector.beginTransaction();
                try {
                    connector.executeNonQuery(
                            "update ReadingProgress set ResourceId=?, ResourceVersion=?, Ranges=?, IsDeleted=?, ModifiedDate=?, SyncRevision=?, SyncState=? where Id=?",
                            item.getResource(),
                            item.getVersion(),
                            rangeString,
                            (item.isDeleted() ? 1 : 0),
                            item.getModifiedDate(),
                            item.getRevisionNumber(),
                            state.getValue(),
                            item.getId());

                    if (connector.changes() != 1) {
                        throw new IllegalStateException("Failed to update reading progress sync item");
                    }

                    connector.commitTransaction();
                } finally {
                    transactionScope.close();
                }
            } finally {
                connector.close();
            }
        }

        @Override
        protected void deleteItem(String itemId) {
            IConnector connector = m_databaseProvider.createConnector();
            try {
                // A hard delete, unlike resetReadingProgress, which keeps the row flagged deleted
                // for sync.
                connector.executeNonQuery("delete from ReadingProgress where Id=?", itemId);

                if (connector.changes() != 1) {
                    throw new IllegalStateException("Failed to delete reading progress sync item");
                }
            } finally {
                connector.close();
            }
        }

        @Override
        protected void reportChangedItems(Iterable<String> internalIds,
                                          String itemTableName) {
            for (String internalId : internalIds) {
                // Internal ids follow joinSyncId's resource/version form, so the text before the
                // first slash is the resource id. For example, "abc/2" broadcasts a change for
                // "abc".
                ReadingProgressManager.this.raiseReadingProgressChanged(internalId.substring(0, internalId.indexOf('/')));
            }
        }

        @Override
        public String getSyncItemName() {
            return "ReadingProgress";
        }
    }

    private class ReadingProgressOpenHelper extends OurSQLiteOpenHelper {
        public ReadingProgressOpenHelper(Context context) {
            // Version 3 matches the value written to the Info table in onCreate and the version
            // that onUpgrade upgrades to.
            super(context, "ReadingProgress.db", 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All tables, including the sync info table, are created in one transaction.
            db.beginTransaction();
            db.execSQL("create table Info(" +
                    " Version int not null" +
                    " );");

            db.execSQL("insert into Info" +
                    " (Version) values (" + Integer.toString(3) + ");");

            db.execSQL("create table ReadingProgress (" +
                    "Id text not null," +
                    "ResourceId text," +
                    "ResourceVersion text," +
                    "Ranges text," +
                    "SyncState int not null," +
                    "ModifiedDate text," +
                    "IsDeleted int not null," +
                    "SyncRevision integer," +
                    "constraint pk_Id primary key (Id)" +
                    ");");
            SqliteSyncClientRepositoryUtility.createSyncInfoTable(db);
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Versions 1 and 2 get the same cleanup, then reach the version 3 branch because
            // oldVersion is set to 3.
            if (oldVersion == 1 || oldVersion == 2) {
                // Old versions can contain invalid range values; strip them from unsynced rows
                // and mark those rows as modified.
                Cursor orphanCursor = db.rawQuery("select Id, Ranges from ReadingProgress where SyncState <> " + SyncClientItemState.Synced.getValue(), null);
                // Only rows not yet in the Synced state are scanned; synced rows keep their stored
                // ranges.
                TypeReference<List<ReadingProgressNormalizedRangeDto>> typeReference = new TypeReference<List<ReadingProgressNormalizedRangeDto>>() {
                };

                while (orphanCursor.moveToNext()) {
                    String id = orphanCursor.getString(0);
                    String json = orphanCursor.getString(1);

                    List<ReadingProgressNormalizedRangeDto> dtos = !StringUtility.isNullOrEmpty(json)
                            ? JsonUtility.<List<ReadingProgressNormalizedRangeDto>>fromJson(json, typeReference)
                            : Collections.<ReadingProgressNormalizedRangeDto>emptyList();

                    Iterator<ReadingProgressNormalizedRangeDto> iterator = dtos.iterator();
                    boolean shouldUpdate = false;
                    while (iterator.hasNext()) {
                        // isValid drops entries with a null or equal endpoint. Reversed pairs pass
                        // here and are dropped later by toRange when loaded.
                        if (!iterator.next().isValid()) {
                            iterator.remove();
                            shouldUpdate = true;
                        }
                    }

                    if (shouldUpdate) {
                        Log.i("ReadingProgressManager", "Updating ReadingProgress ranges for " + id + " to " + Iterables.toString(dtos));
                        // Rows are marked Modified so the cleaned ranges go out on the next sync;
                        // rows with no invalid entries are not touched.
                        db.execSQL(
                                "update ReadingProgress set Ranges=?, SyncState=? where Id=?",
                                new Object[]{
                                        JsonUtility.toJson(dtos),
                                        SyncClientItemState.Modified.getValue(),
                                        id
                                });
                    }
                }

                orphanCursor.close();
                oldVersion = 3;
            }

            if (oldVersion == 3) {
                Log.i("ReadingProgressManager", "Successfully upgraded database to " + newVersion + " without destroying old data");
            }
        }
    }

    /**
     * Lets the manager signal that a sync is needed without depending on the repository type;
     * OurSyncClientRepository implements it.
     */
    interface SyncRequestedCallback {
        void onSyncRequested(Object sender);
    }
}
