/*
 * Stores user-edited metadata for each resource (rating, title, abbreviated title, tags, series)
 * in one SQLite table, with each row's sync state, date, revision and deleted flag, and connects
 * that table to a sync framework. A single instance is created when the class loads, and its
 * constructor opens the database through a ConnectorProvider. OurSyncClientRepository reads and
 * writes rows for the sync framework, sends updates and deletes on to the library catalog, and
 * notifies the registered listeners. applyUserTag changes tags locally, marks the changed rows
 * Modified and requests a sync through a callback. That callback is set only when
 * initializeSyncClientComponents creates a repository, so sync requests made before that call do
 * nothing.
 */
package com.solvolio.digitallibrary.custommetadata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.ConnectorProvider;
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
import com.solvolio.utility.Scope;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurSQLiteOpenHelper;
import com.solvolio.utility.data.IConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * A singleton which manages custom metadata.
 */
public class CustomMetadataManager implements ISyncClientComponentsProvider {
    /**
     * Opens the sync database at schema version 2. onCreate builds the full schema for a new
     * database, and onUpgrade migrates a version 1 database.
     */
    private class CustomMetadataManagerOpenHelper extends OurSQLiteOpenHelper {
        public CustomMetadataManagerOpenHelper(Context context, String name) {
            super(context, name, 2);
        }

        public void onCreate(SQLiteDatabase db) {
            // Any existing file named by CUSTOM_UPDATE_FILE_NAME in the app's database directory
            // is deleted first. A failed delete is only logged, so schema creation goes ahead
            // either way.
            File fileOldCustomContent = ApplicationUtility.getApplicationContext().
                getDatabasePath(CUSTOM_UPDATE_FILE_NAME);
            if (fileOldCustomContent.exists()) {
                try {
                    boolean deleted = fileOldCustomContent.delete();
                    Log.i(TAG, CUSTOM_UPDATE_FILE_NAME +" deleted: " + deleted);
                } catch (Exception e) {
                    Log.i(TAG, "Error deleting " + CUSTOM_UPDATE_FILE_NAME +": " +e.getMessage());
                    e.getStackTrace();
                }
            }
            // The entry ID is the primary key, so each resource has at most one row. Rating may be
            // null, tags are held as one semicolon-joined string, sync state and date are
            // required, and IsDeleted defaults to 0.
            String sTableCreateData =
                "create table " + TABLE_NAME + " (" +
                    COLUMN_NAME_ENTRY_ID + " text primary key," +
                    COLUMN_NAME_RATING + " double," +
                    COLUMN_NAME_TITLE + " text," +
                    COLUMN_NAME_ABBREVIATED_TITLE + " text," +
                    COLUMN_NAME_TAGS + " text," +
                    COLUMN_NAME_SERIES + " text," +
                    COLUMN_NAME_SYNC_STATE + " int not null," +
                    COLUMN_NAME_SYNC_DATE + " text not null," +
                    COLUMN_NAME_SYNC_REVISION + " integer," +
                    COLUMN_NAME_IS_DELETED + " int not null default 0" +
                    ");";

            // The Info table, the item table and the sync info table are created inside one
            // transaction and committed together.
            db.beginTransaction();

            db.execSQL("create table Info ( Version int not null );");
            db.execSQL("insert into Info (Version) values (" + DATABASE_VERSION + ");");
            db.execSQL(sTableCreateData);
            SqliteSyncClientRepositoryUtility.createSyncInfoTable(db);

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        @SuppressWarnings("SameParameterValue")
        public void onUpgrade(SQLiteDatabase db, int nOldVersion, int nNewVersion) {
            // In version 1 a rating of 0 meant no rating. Those ratings become null, and the rows
            // are marked Modified with the current time so the change gets synced.
            if (nOldVersion == 1) {
                Log.i(TAG,
                    "Upgrading LibraryCatalogSync database from version " + nOldVersion);
                db.execSQL("update " + TABLE_NAME + " set " + COLUMN_NAME_RATING + " = null" +
                        ", " + COLUMN_NAME_SYNC_STATE + " = ?" +
                        ", " + COLUMN_NAME_SYNC_DATE + " = ?" +
                        " where " + COLUMN_NAME_RATING + " = 0",
                    new Object[] {
                        SyncClientItemState.Modified.getValue(),
                        DateUtility.toIso8601(new Date(), false)
                    });
                // Moving the local version to 2 lets the check below log success. Starting from
                // any version other than 1 or 2 only logs an error and leaves the schema as it is.
                nOldVersion = 2;
            }
            if (nOldVersion == 2) {
                Log.i(TAG,
                    "Successfully upgraded LibraryCatalogSync database to " + nNewVersion);
            } else {
                Log.e(TAG,
                    "Failed to upgrade LibraryCatalogSync database to " + nNewVersion);
            }
        }
    }

    private static final String TAG = "CustomMetadataManager";

    /**
     * The sync endpoint is the configured metadata sync service base URI with "custom/sync/"
     * appended.
     */
    private static final Uri SYNC_URI = Uri.parse(LogosBaseUri.getBaseUri().customResourceMetadataSyncService + "custom/sync/");

    /**
     * Sync-framework view of the table: each sync item maps to one row keyed by resource ID, and
     * the rows are reached through the outer manager's connector provider.
     */
    private class OurSyncClientRepository
        extends SqliteSyncClientRepository<CustomMetadataSyncItem>
        implements SyncRequestedCallback {
        private final SqliteSyncClientRepositoryItemSchema m_itemSchema
            = new SqliteSyncClientRepositoryItemSchema(
            TABLE_NAME, COLUMN_NAME_ENTRY_ID, COLUMN_NAME_SYNC_STATE,
            COLUMN_NAME_SYNC_REVISION, COLUMN_NAME_IS_DELETED);

        public OurSyncClientRepository() {
            // Registering here is the only place the manager's sync callback gets set, so each new
            // repository replaces the previous one as the target of sync requests.
            m_syncRequestedCallback = this;
        }

        @Override
        public String getUserReadableName() {
            return ApplicationUtility.getApplicationContext().getString(R.string.custom_metadata);
        }

        @Override
        public String getDatabaseName() {
            return m_databaseProvider.getDatabaseName();
        }

        @Override
        public void onSyncRequested(Object sender) {
            // Passes a local edit reported by the manager on to the base repository's
            // raiseItemModified.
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
                connector.executeNonQuery(
                    "insert into " + TABLE_NAME + " " +
                        "(" +
                        COLUMN_NAME_ENTRY_ID + ", " +
                        COLUMN_NAME_SYNC_STATE + ", " +
                        COLUMN_NAME_IS_DELETED + ", " +
                        COLUMN_NAME_SYNC_DATE +
                        ") values (?, ?, 1, ?)", itemId, state.getValue(),
                    DateUtility.getTodayAsIso8601());

                // Exactly one inserted row is required; because the entry ID is the primary key,
                // an insert for an existing ID cannot add a row.
                if (getConnector().changes() != 1) {
                    throw new UnsupportedOperationException("Unable to create item.");
                }
            } finally {
                connector.close();
            }
        }

        @Override
        protected CustomMetadataSyncItem readItem(String id) {
            IConnector connector = m_databaseProvider.createConnector();
            try {
                Cursor cursor = getConnector().executeReader(
                    "select " +
                        COLUMN_NAME_RATING + ", " +
                        COLUMN_NAME_TITLE + ", " +
                        COLUMN_NAME_ABBREVIATED_TITLE + ", " +
                        COLUMN_NAME_TAGS + ", " +
                        COLUMN_NAME_SERIES + ", " +
                        COLUMN_NAME_SYNC_DATE + ", " +
                        COLUMN_NAME_SYNC_REVISION + ", " +
                        COLUMN_NAME_IS_DELETED +
                        " from " + TABLE_NAME + " " +
                        "where " + COLUMN_NAME_ENTRY_ID + " = ?", id);
                try {
                    if (cursor.moveToFirst()) {
                        CustomMetadataSyncItem item = new CustomMetadataSyncItem();

                        item.setId(id);
                        // A null rating stays null on the item instead of becoming 0.
                        if (!cursor.isNull(COLUMN_INDEX_RATING)) {
                            item.setRating(cursor.getInt(COLUMN_INDEX_RATING));
                        }
                        item.setTitle(cursor.getString(COLUMN_INDEX_TITLE));
                        item.setAbbrev(cursor.getString(COLUMN_INDEX_ABBREVIATED_TITLE));

                        String tags = cursor.getString(COLUMN_INDEX_TAGS);
                        if (tags != null) {
                            // The stored string is split back into a list, for example "a;b"
                            // becomes [a, b]; a null column leaves the item's tags unset.
                            item.setTags(Arrays.asList(tags.split(";")));
                        }

                        item.setSeries(cursor.getString(COLUMN_INDEX_SERIES));

                        item.setModifiedDate(cursor.getString(COLUMN_INDEX_SYNC_DATE));

                        item.setRevisionNumber(cursor.getLong(COLUMN_INDEX_SYNC_REVISION));

                        item.setIsDeleted(cursor.getInt(COLUMN_INDEX_IS_DELETED) != 0);

                        return item;
                    }
                } finally {
                    cursor.close();
                }

                return null;
            } finally {
                connector.close();
            }
        }

        @Override
        protected void updateItem(CustomMetadataSyncItem item, SyncClientItemState state) {
            String sItemId = item.getId();

            String itemModifiedDate = item.getModifiedDate();
            // An item with a null or empty modified date is skipped entirely: neither the row nor
            // the catalog is changed.
            if (StringUtility.isNullOrEmpty(itemModifiedDate)) {
                return;
            }

            IConnector connector = m_databaseProvider.createConnector();
            try {
                try (Scope ignored = connector.beginTransaction()) {
                    connector.executeNonQuery(
                        "update " + TABLE_NAME + " set " +
                            COLUMN_NAME_RATING + " = ?, " +
                            COLUMN_NAME_TITLE + " = ?, " +
                            COLUMN_NAME_ABBREVIATED_TITLE + " = ?, " +
                            COLUMN_NAME_TAGS + " = ?, " +
                            COLUMN_NAME_SERIES + " = ?, " +
                            COLUMN_NAME_SYNC_DATE + " = ?, " +
                            COLUMN_NAME_SYNC_STATE + " = ?, " +
                            COLUMN_NAME_SYNC_REVISION + " = ?, " +
                            COLUMN_NAME_IS_DELETED + " = ? " +
                            "where " + COLUMN_NAME_ENTRY_ID + " = ?",
                        item.getRating(), item.getTitle(), item.getAbbrev(),
                        TextUtils.join(";", item.getTags()), item.getSeries(),
                        item.getModifiedDate(), state.getValue(), item.getRevisionNumber(),
                        item.isDeleted() ? 1 : 0, sItemId);

                    if (connector.changes() != 1) {
                        // This should never happen since we know the item exists.
                        throw new IllegalStateException(
                            "Failed to update custom metadata sync item: " + item.getId());
                    }

                    // The catalog update runs inside the transaction, so the commit below is
                    // reached only if it returns normally.
                    CommonLogosServices.getLibraryCatalog().updateCustomMetadataForItem(item);

                    connector.commitTransaction();
                }
            } finally {
                connector.close();
            }
        }

        @Override
        protected void deleteItem(String id) {
            IConnector connector = m_databaseProvider.createConnector();
            try {
                connector.executeNonQuery("delete from " + TABLE_NAME + " " +
                    "where " + COLUMN_NAME_ENTRY_ID + " = ?", id);

                if (connector.changes() != 1) {
                    // This should never happen since we know the item exists.
                    throw new IllegalStateException(
                        "Failed to delete custom metadata sync item: " + id);
                }

                CommonLogosServices.getLibraryCatalog().deleteCustomMetadataItemWithId(id);
            } finally {
                connector.close();
            }
        }

        @Override
        protected void reportChangedItems(Iterable<String> ids, String eventId) {
            for (String itemId : ids) {
                raiseCustomMetadataChanged(itemId);
            }
        }

        @Override
        public String getSyncItemName() {
            // Same string as CustomMetadataSyncItem.SERVICE_NAME.
            return "CustomResourceMetadata";
        }
    }

    private static final String DATABASE_NAME = "LibraryCatalogSync.db";
    private static final int DATABASE_VERSION = 2;
    /**
     * Name of an older database file that onCreate deletes if it is present.
     */
    private static final String CUSTOM_UPDATE_FILE_NAME = "CustomMetadata.db";

    private static final String TABLE_NAME = "UserCreatedResourceContent";

    private static final String COLUMN_NAME_ENTRY_ID = "ResourceId";
    private static final String COLUMN_NAME_RATING = "UserRating";
    /**
     * The index constants are positions in readItem's select list, not in the table, so reordering
     * that select means updating them too.
     */
    private static final int COLUMN_INDEX_RATING = 0;
    private static final String COLUMN_NAME_TITLE = "UserTitle";
    private static final int COLUMN_INDEX_TITLE = 1;
    private static final String COLUMN_NAME_ABBREVIATED_TITLE = "UserAbbreviatedTitle";
    private static final int COLUMN_INDEX_ABBREVIATED_TITLE = 2;
    private static final String COLUMN_NAME_TAGS = "UserTags";
    private static final int COLUMN_INDEX_TAGS = 3;
    private static final String COLUMN_NAME_SERIES = "UserSeries";
    private static final int COLUMN_INDEX_SERIES = 4;
    private static final String COLUMN_NAME_SYNC_STATE = "SyncState";
    private static final String COLUMN_NAME_SYNC_DATE = "SyncDate";
    private static final int COLUMN_INDEX_SYNC_DATE = 5;
    private static final String COLUMN_NAME_SYNC_REVISION = "SyncRevision";
    private static final int COLUMN_INDEX_SYNC_REVISION = 6;
    private static final String COLUMN_NAME_IS_DELETED = "IsDeleted";
    private static final int COLUMN_INDEX_IS_DELETED = 7;

    /**
     * Created eagerly when the class loads, so the application context must already be available
     * at that point.
     */
    private static final CustomMetadataManager s_instance = new CustomMetadataManager();

    interface SyncRequestedCallback {
        void onSyncRequested(Object sender);
    }

    public static CustomMetadataManager getInstance() {
        return s_instance;
    }

    private final ConnectorProvider m_databaseProvider;

    /**
     * Stays null until a repository is constructed; raiseSyncRequested checks for that.
     */
    private SyncRequestedCallback m_syncRequestedCallback;
    /**
     * Held in a hash set, so a listener added twice is notified once. Iteration locks the set.
     */
    private Set<CustomMetadataUpdateListener> m_customMetadataUpdateListeners;

    private CustomMetadataManager() {
        Log.i(TAG, "Creating " + TAG + " singleton");

        m_databaseProvider = new ConnectorProvider(
            new CustomMetadataManagerOpenHelper(ApplicationUtility.getApplicationContext(),
                DATABASE_NAME));
        m_customMetadataUpdateListeners = Sets.newHashSet();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            Log.i(TAG, "Finalizing " + TAG + " singleton");

            m_databaseProvider.close();
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Adds the tag to, or removes it from, each entry's tag list inside one transaction, and
     * requests a sync only if at least one row actually changed.
     */
    public void applyUserTag(String tag, List<String> entryIds, boolean value) {
        IConnector connector = m_databaseProvider.createConnector();
        int nModifiedRows = 0;
        try {
            try (Scope ignored = connector.beginTransaction()) {
                for (String sEntryId : entryIds) {
                    // Makes sure a row exists. A newly created row is marked Modified even if the
                    // tag check below then leaves it unchanged.
                    createIfNotExists(sEntryId);

                    Cursor cursor = connector.executeReader("select " + COLUMN_NAME_TAGS + " " +
                            "from " + TABLE_NAME + " " +
                            "where " + COLUMN_NAME_ENTRY_ID + " = ?",
                        sEntryId);
                    try {
                        if (cursor.moveToFirst()) {
                            ArrayList<String> tags = new ArrayList<String>();
                            String sTags = cursor.getString(0);
                            if (sTags != null) {
                                tags.addAll(Arrays.asList(cursor.getString(0).split(";")));
                            }
                            // A row is written only when its tag membership differs from the
                            // requested value. For example, with tags "a;b", tag "c" and value
                            // true the row becomes "a;b;c", and with value true and "c" already
                            // present nothing is written. Removal drops only the first match.
                            if (tags.contains(tag) != value) {
                                if (value)
                                    tags.add(tag);
                                else
                                    tags.remove(tag);

                                // Also marks the row Modified with the current time so the sync
                                // repository picks it up.
                                connector.executeNonQuery(
                                    "update " + TABLE_NAME + " " +
                                        "set " + COLUMN_NAME_TAGS + " = ?" +
                                        ", " + COLUMN_NAME_SYNC_STATE + " = ?" +
                                        ", " + COLUMN_NAME_SYNC_DATE + " = ?" +
                                        " where " + COLUMN_NAME_ENTRY_ID + " = ?",
                                    TextUtils.join(";", tags),
                                    SyncClientItemState.Modified.getValue(),
                                    DateUtility.toIso8601(new Date(), false),
                                    sEntryId);
                                if (connector.changes() != 1) {
                                    // This should never happen since we know the item exists.
                                    throw new IllegalStateException(
                                        "Failed to update custom tags for: " + sEntryId);
                                }

                                ++nModifiedRows;
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }

                // Commits only after every entry has been processed.
                connector.commitTransaction();
            }
        } finally {
            connector.close();
        }

        // The sync request happens after the connection is closed, and only if some row changed.
        if (nModifiedRows > 0) {
            raiseSyncRequested();
        }
    }

    @Override
    public List<SyncClientComponents> initializeSyncClientComponents() {
        OurSyncClientRepository repository = new OurSyncClientRepository();

        // Anonymous TypeReference subclasses keep the full generic type, so Jackson can read sync
        // results as CustomMetadataSyncItem lists.
        JsonSyncService.TypeReferenceFactory<CustomMetadataSyncItem> typeRefFactory = new JsonSyncService.TypeReferenceFactory<CustomMetadataSyncItem>() {
            @Override
            public TypeReference<SyncLatestItemsResult<CustomMetadataSyncItem>> getLatestItemsType() {
                return new TypeReference<SyncLatestItemsResult<CustomMetadataSyncItem>>() {
                };
            }

            @Override
            public TypeReference<SyncSubmitResult<CustomMetadataSyncItem>> getSubmitItemsType() {
                return new TypeReference<SyncSubmitResult<CustomMetadataSyncItem>>() {
                };
            }
        };
        JsonSyncService<CustomMetadataSyncItem> syncService =
            new JsonSyncService<CustomMetadataSyncItem>(SYNC_URI, repository.getClientId(), typeRefFactory);

        return Lists.newArrayList(new SyncClientComponents(repository, syncService));
    }

    private void createIfNotExists(String sEntryId) {
        // The insert-select with "not exists" adds a row only when the ID is absent, so calling it
        // for an existing entry changes nothing and raises no primary key error.
        IConnector connector = m_databaseProvider.createConnector();
        try {
            connector.executeNonQuery("insert into " + TABLE_NAME + " " +
                    "(" + COLUMN_NAME_ENTRY_ID + ", " + COLUMN_NAME_SYNC_STATE + ", " + COLUMN_NAME_SYNC_DATE + ") " +
                    "select ?, ?, ? " +
                    "where not exists (select 1 from " + TABLE_NAME + " " +
                    "where " + COLUMN_NAME_ENTRY_ID + " = ?)",
                sEntryId, SyncClientItemState.Modified.getValue(),
                DateUtility.toIso8601(new Date(), false), sEntryId);

            connector.changes();
        } finally {
            connector.close();
        }
    }

    public interface CustomMetadataUpdateListener {
        void onCustomMetadataUpdated(Object sender, String resourceId);
    }

    /**
     * Calls every non-null listener with this manager as sender, holding the set's lock during the
     * callbacks.
     */
    private void raiseCustomMetadataChanged(String resourceId) {
        synchronized (m_customMetadataUpdateListeners) {
            for (CustomMetadataUpdateListener listener : m_customMetadataUpdateListeners) {
                if (listener != null) {
                    listener.onCustomMetadataUpdated(this, resourceId);
                }
            }
        }
    }

    /**
     * Does nothing until a repository has registered itself as the callback.
     */
    private void raiseSyncRequested() {
        if (m_syncRequestedCallback != null) {
            m_syncRequestedCallback.onSyncRequested(this);
        }
    }
}
