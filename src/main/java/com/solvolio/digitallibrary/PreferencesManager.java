/*
 * Stores preferences as JSON text in a local SQLite table keyed by a sanitized sync id, and
 * exposes that table both to callers and to a sync client. Each write opens a connector and a
 * transaction, compares the new value with the live row, and only upserts a row marked Modified
 * when the value differs. Removals soft-delete rows by setting IsDeleted, and reads ignore
 * soft-deleted rows. After each committed write the SyncRequestedListeners run; the nested
 * repository registers as one and turns that into an item-modified event.
 * PreferencesChangedListeners are raised only from the repository's reportChangedItems, not by
 * local writes.
 */
package com.solvolio.digitallibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.sync.SyncLatestItemsResult;
import com.solvolio.sync.SyncSubmitResult;
import com.solvolio.sync.SyncUtility;
import com.solvolio.sync.client.ISyncClientComponentsProvider;
import com.solvolio.sync.client.SyncClientComponents;
import com.solvolio.sync.client.SyncClientItemState;
import com.solvolio.sync.client.SyncClientRepository;
import com.solvolio.sync.client.database.SyncItemChange;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepository;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryItemSchema;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryUtility;
import com.solvolio.sync.webservice.JsonSyncService;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.Scope;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurSQLiteOpenHelper;
import com.solvolio.utility.data.CursorUtility;
import com.solvolio.utility.data.IConnector;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PreferencesManager implements IPreferencesManager,
        ISyncClientComponentsProvider {
    /**
     * The Version row of 2 must match the version passed to the open helper; the SyncState,
     * SyncRevision and IsDeleted columns are the ones the repository's item schema names.
     */
    private static final String[] SQL_CREATE_SCHEMA = {
        "create table Info (Version integer not null);",
        "create table Preferences (SyncId text not null,Prefs text not null,Modified " +
        "text,IsDeleted bool not null,SyncState int not null,SyncRevision integer);",
        "create unique index Preferences_SyncId on Preferences(SyncId);",
        "insert into Info (Version) values (2);"
    };

    /**
     * Listeners are called in registration order from plain lists, so adding or removing a
     * listener from inside a callback would break the for-each iteration.
     */
    private List<SyncRequestedListener> m_syncRequestedListeners = Lists.newArrayList();
    private List<PreferencesChangedListener> m_preferencesChangedListeners =
            Lists.newArrayList();
    private ConnectorProvider m_connectorProvider;

    public PreferencesManager(Context appContext) {
        m_connectorProvider = new ConnectorProvider(new PreferencesManagerOpenHelper(appContext,
                "preferences.db"));
    }

    @Override
    public ResourcePosition getLastPosition(Resource resource) {
        Preconditions.checkNotNull(resource);
        // The value is stored as a JSON object with a single pos field under the key
        // Resource/<id>/Position; a missing row or a null pos yields null.
        ResourcePositionDto lastPositionDto = getPreference(
                getLastPositionKey(resource.getResourceId()), ResourcePositionDto.class);
        return lastPositionDto != null && lastPositionDto.pos != null ?
                resource.loadPositionFromString(lastPositionDto.pos) : null;
    }

    @Override
    public void setLastPosition(String resourceId, String saved) {
        ResourcePositionDto positionDto = new ResourcePositionDto();
        // A null saved string throws here, before anything is written.
        positionDto.pos = Preconditions.checkNotNull(saved);
        setPreference(getLastPositionKey(resourceId), positionDto);
    }

    @Override
    public FeedbackLevel getFeedbackLevel() {
        final FeedbackLevel defaultFeedbackLevel = FeedbackLevel.ALL;

        // The stored value is JSON, so it is decoded back to the plain enum text before parsing.
        String value = getPreference("LogosDesktop/FeedbackLevel", String.class);
        if (value == null) {
            // A missing value is written back as the default, so this getter can itself trigger a
            // write and a sync request.
            doSetFeedbackLevel(defaultFeedbackLevel);
            return defaultFeedbackLevel;
        } else {
            // A null default lets invalid stored text be told apart from a valid level.
            FeedbackLevel result = FeedbackLevel.tryFromStringOrDefault(value, null);
            if (result == null) {
                Log.e("PreferencesManager", "Resetting invalid FeedbackLevel " + value);
                doSetFeedbackLevel(defaultFeedbackLevel);
                return defaultFeedbackLevel;
            } else {
                return result;
            }
        }
    }

    @Override
    public void setFeedbackLevel(FeedbackLevel feedbackLevel) {
        // The getter may write the default first; if feedbackLevel equals what it returns, nothing
        // more is stored.
        if (feedbackLevel != getFeedbackLevel())
            doSetFeedbackLevel(feedbackLevel);
    }

    private void doSetFeedbackLevel(FeedbackLevel feedbackLevel) {
        setPreference("LogosDesktop/FeedbackLevel", feedbackLevel.toString());
    }

    public String getAudioSourceResourceId(String surfaceResourceId) {
        return getPreferenceJsonString(getAudioSourceResourceIdKey(surfaceResourceId));
    }

    public void setAudioSourceResourceId(String surfaceResourceId, String audioSourceResourceId) {
        setPreference(getAudioSourceResourceIdKey(surfaceResourceId), audioSourceResourceId);
    }

    /**
     * Locale.US keeps the format independent of the device locale; for example, a surface id X
     * gives Resource/X/Narration/Narrator.
     */
    public String getAudioSourceResourceIdKey(String surfaceResourceId) {
        return String.format(Locale.US, "Resource/%s/Narration/Narrator", surfaceResourceId);
    }

    @Override
    public boolean getPreference(String id) {
        String value = getPreferenceJsonString(id);
        // Boolean.valueOf(null) is false, so a missing preference reads as false; the text must be
        // "true" (any case) to read as true.
        return Boolean.valueOf(value);
    }

    @Override
    public <T> T getPreference(String id, Class<T> cls) {
        String value = getPreferenceJsonString(id);
        // Returns null when there is no live row for the sanitized key.
        return value != null ? JsonUtility.fromJson(value, cls) : null;
    }

    public <T> T getPreference(String id, final TypeReference<T> type) {
        String value = getPreferenceJsonString(id);
        return value != null ? JsonUtility.fromJson(value, type) : null;
    }

    /**
     * The prefix is matched as given, without createLegalIdFromText, so it must already be in
     * stored-key form; LIKE also treats % and _ inside it as wildcards.
     */
    public <T> Map<String, T> getPreferencesByPrefix(String pattern,
                                                     final Class<T> cls) {
        return getPreferencesByPrefix(pattern, new OurFunction<String, T>() {
            @Override
            public T apply(String prefs) {
                return JsonUtility.fromJson(prefs, cls);
            }
        });
    }

    public <T> Map<String, T> getPreferencesByPrefix(String pattern,
                                                     final TypeReference<T> type) {
        return getPreferencesByPrefix(pattern, new OurFunction<String, T>() {
            @Override
            public T apply(String prefs) {
                return JsonUtility.fromJson(prefs, type);
            }
        });
    }

    @Override
    public void setPreference(String id,
                              Object value) {
        // Reads and writes both sanitize the id this way, so the same caller id always maps to the
        // same row.
        String key = SyncUtility.createLegalIdFromText(id);
        IConnector connector = m_connectorProvider.createConnector();
        // The read, compare and write happen in one transaction; when the value is unchanged the
        // scope closes without a commit and no sync is requested.
        Scope transactionScope = connector.beginTransaction();
        try {
            String existingValue = connector.executeScalar("select Prefs from Preferences " +
                    "where SyncId = ? and IsDeleted = 0", CursorUtility.toStringScalar(), key);
            // Values are compared as JSON text, so a value that serializes identically causes no
            // write.
            String newValue = JsonUtility.toJson(value);

            if (existingValue == null || !existingValue.equals(newValue)) {
                // The upsert relies on the unique index on SyncId; insert or replace writes a
                // whole new row, so SyncRevision, which is not listed, becomes NULL.
                connector.executeNonQuery("insert or replace into Preferences (SyncId, Prefs, " +
                        "Modified, IsDeleted, SyncState) values (?, ?, ?, 0, ?)", key, newValue,
                        DateUtility.toIso8601(new Date(), false),
                        SyncClientItemState.Modified.getValue());
                connector.commitTransaction();
                // Listeners run after the commit but while the connector is still open, since it
                // is only closed in the finally block.
                raiseSyncRequested();
            }
        } finally {
            transactionScope.close();
            connector.close();
        }
    }

    @Override
    public void setPreference(String id,
                              boolean value) {
        String key = SyncUtility.createLegalIdFromText(id);
        IConnector connector = m_connectorProvider.createConnector();
        Scope transactionScope = connector.beginTransaction();
        try {
            String existingPrefs = connector.executeScalar("select Prefs from Preferences where "
                    + "SyncId = ? and IsDeleted = 0", CursorUtility.toStringScalar(), key);

            // The stored text is compared after parsing, so non-boolean text counts as false. For
            // example, if the stored text is "yes", setting false writes nothing.
            if (existingPrefs == null || Boolean.parseBoolean(existingPrefs) != value) {
                // The literals true and false are also valid JSON, so both the boolean getter and
                // getPreference(id, Boolean.class) can read them.
                connector.executeNonQuery("insert or replace into Preferences (SyncId, Prefs, " +
                        "Modified, IsDeleted, SyncState) values (?, ?, ?, 0, ?)", key,
                        Boolean.toString(value),
                        DateUtility.toIso8601(new Date(), false),
                        SyncClientItemState.Modified.getValue());
                connector.commitTransaction();
                raiseSyncRequested();
            }
        } finally {
            transactionScope.close();
            connector.close();
        }
    }

    public void removePreferencesByPrefix(String prefix) {
        IConnector connector = m_connectorProvider.createConnector();
        Scope transactionScope = connector.beginTransaction();
        try {
            // Rows are soft-deleted and marked Modified so the deletion can be sent by sync; rows
            // that are already deleted are left alone.
            connector.executeNonQuery("update Preferences set Modified = ?, IsDeleted = 1, " +
                    "SyncState = ? where SyncId like ? and IsDeleted = 0",
                    DateUtility.toIso8601(new Date(), false),
                    SyncClientItemState.Modified.getValue(), prefix + "%");
            connector.commitTransaction();
            // A sync is requested even when no row matched the prefix.
            raiseSyncRequested();
        } finally {
            transactionScope.close();
            connector.close();
        }
    }

    /**
     * Ids are passed through createLegalIdFromText, as in setPreference; a sync is requested even
     * when no row matched.
     */
    public void removePreferences(Iterable<String> ids) {
        IConnector connector = m_connectorProvider.createConnector();
        Scope transactionScope = connector.beginTransaction();
        try {
            for (String id : ids) {
                // Unlike the prefix variant, this does not filter on IsDeleted, so a row that is
                // already deleted is stamped and marked Modified again.
                connector.executeNonQuery("update Preferences set Modified = ?, IsDeleted = 1, " +
                                "SyncState = ? where SyncId = ?",
                        DateUtility.toIso8601(new Date(), false),
                        SyncClientItemState.Modified.getValue(),
                        SyncUtility.createLegalIdFromText(id));
            }
            connector.commitTransaction();
            raiseSyncRequested();
        } finally {
            transactionScope.close();
            connector.close();
        }
    }

    @Override
    public void removePreference(String id) {
        removePreferences(Lists.newArrayList(id));
    }

    @Override
    public List<SyncClientComponents> initializeSyncClientComponents() {
        // Each call builds a new repository, and its constructor adds it as another
        // SyncRequestedListener.
        SyncClientRepository repository = new PreferencesSyncClientRepository();

        // Anonymous TypeReference subclasses keep the full generic type, so Jackson can
        // deserialize responses into PreferencesSyncItem values rather than generic maps.
        JsonSyncService.TypeReferenceFactory<PreferencesSyncItem> syncServiceTypeFactory
                = new JsonSyncService.TypeReferenceFactory<PreferencesSyncItem>() {
            @Override
            public TypeReference<SyncLatestItemsResult<PreferencesSyncItem>>
                    getLatestItemsType() {
                return new TypeReference<SyncLatestItemsResult<PreferencesSyncItem>>() {
                };
            }

            @Override
            public TypeReference<SyncSubmitResult<PreferencesSyncItem>> getSubmitItemsType() {
                return new TypeReference<SyncSubmitResult<PreferencesSyncItem>>() {};
            }
        };

        // The endpoint depends on the account settings' test flag, and the client id comes from
        // the repository just created.
        JsonSyncService latestSyncService = new JsonSyncService<>(Uri.parse(getSyncUri()),
                repository.getClientId(), syncServiceTypeFactory);

        return Lists.newArrayList(
                new SyncClientComponents(repository, latestSyncService));
    }

    public void addSyncRequestListener(SyncRequestedListener listener) {
        m_syncRequestedListeners.add(listener);
    }

    @Override
    public void addPreferencesChangedListener(PreferencesChangedListener listener) {
        m_preferencesChangedListeners.add(listener);
    }

    @Override
    public void removePreferencesChangedListener(PreferencesChangedListener listener) {
        m_preferencesChangedListeners.remove(listener);
    }

    private String getPreferenceJsonString(String id) {
        String key = SyncUtility.createLegalIdFromText(id);
        IConnector connector = m_connectorProvider.createConnector();
        try {
            // A single read without a transaction; soft-deleted rows are ignored, so a removed
            // preference reads as null.
            String prefs = connector.executeScalar("select Prefs from Preferences where " +
                            "SyncId = ? and IsDeleted = 0", CursorUtility.toStringScalar(),
                    key);
            return prefs;
        } finally {
            connector.close();
        }
    }

    private <T> Map<String, T> getPreferencesByPrefix(String pattern,
                                                      Function<String, T> jsonTransformer) {
        IConnector connector = m_connectorProvider.createConnector();
        try {
            // The pattern is used as a LIKE prefix, and only live rows are returned.
            Cursor cursor = connector.executeReader("select SyncId, Prefs from Preferences " +
                    "where SyncId like ? and IsDeleted = 0", pattern + "%");
            try {
                Map<String, T> results = Maps.newHashMap();
                while (cursor.moveToNext()) {
                    String syncId = cursor.getString(0);
                    String prefs = cursor.getString(1);
                    // Map keys are the stored, sanitized sync ids, not the caller's ids, and a
                    // HashMap gives no ordering.
                    results.put(syncId, jsonTransformer.apply(prefs));
                }
                return results;
            } finally {
                cursor.close();
            }
        } finally {
            connector.close();
        }
    }

    private void raisePreferencesChanged(String id) {
        for (PreferencesChangedListener listener : m_preferencesChangedListeners)
            listener.onPreferencesChanged(this, id);
    }

    private void raiseSyncRequested() {
        for (SyncRequestedListener listener : m_syncRequestedListeners)
            listener.onSyncRequsted(this);
    }

    private static String getLastPositionKey(String resourceId) {
        // For example, resource id X gives Resource/X/Position.
        return "Resource/" + resourceId + "/Position";
    }

    private static String getSyncUri() {
        // The test endpoint is used when the account manager settings report test mode.
        return CommonLogosServices.getAccountManagerSettings().useTest() ?
                "https://test.settings.example/v2/prefs/sync" :
                "https://settings.example/v2/prefs/sync";
    }

    //region Nested type: PreferencesManagerOpenHelper
    class PreferencesManagerOpenHelper extends OurSQLiteOpenHelper {
        public PreferencesManagerOpenHelper(Context context, String name) {
            // Version 2 matches the Version row written by the create schema, and only an upgrade
            // from 1 is handled.
            super(context, name, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            for (String line : SQL_CREATE_SCHEMA)
                sqLiteDatabase.execSQL(line);

            // The sync info table is created together with the schema so the sync repository finds
            // it in a new database.
            SqliteSyncClientRepositoryUtility.createSyncInfoTable(sqLiteDatabase, "SyncInfo");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Version 1 stored IsDeleted as the text true or false; converting it to 1 or 0 makes
            // the IsDeleted = 0 filters used by reads and writes match again.
            if (oldVersion == 1) {
                sqLiteDatabase.execSQL("update Preferences set IsDeleted = 1 where " +
                        "IsDeleted = 'true'");
                sqLiteDatabase.execSQL("update Preferences set IsDeleted = 0 where " +
                        "IsDeleted = 'false'");
                sqLiteDatabase.execSQL("update Info set Version = 2");
            }
        }
    }
    //endregion

    //region Nested type: PreferencesSyncClientRepository
    class PreferencesSyncClientRepository extends SqliteSyncClientRepository<PreferencesSyncItem>
            implements SyncRequestedListener {
        /**
         * Tells the generic SQLite repository which table, id, state, revision and deleted columns
         * to use.
         */
        private SqliteSyncClientRepositoryItemSchema m_itemSchema =
                new SqliteSyncClientRepositoryItemSchema(
                        "Preferences", "SyncId", "SyncState", "SyncRevision",
                        "IsDeleted");

        public PreferencesSyncClientRepository() {
            // Registering here means every local write that raises a sync request also raises this
            // repository's item-modified event.
            addSyncRequestListener(this);
        }

        @Override
        public String getUserReadableName() {
            return ApplicationUtility.getApplicationContext().getString(R.string.preferences);
        }

        @Override
        public String getDatabaseName() {
            return m_connectorProvider.getDatabaseName();
        }

        @Override
        protected IConnector createConnector() {
            return m_connectorProvider.createConnector();
        }

        @Override
        protected SqliteSyncClientRepositoryItemSchema getItemSchema() {
            return m_itemSchema;
        }

        @Override
        protected void createItem(String id, SyncClientItemState itemState) {
            // Creates a deleted placeholder row with empty Prefs and the given state; later
            // updates fill in the real value.
            getConnector().executeNonQuery("insert into Preferences (SyncId, Prefs, IsDeleted, " +
                    "SyncState) values (?, '', 1, ?)", id, itemState.getValue());
        }

        @Override
        protected PreferencesSyncItem readItem(String id) {
            return getConnector().executeScalar("select SyncId, IsDeleted, SyncRevision, " +
                    "Modified, Prefs from Preferences where SyncId = ?",
                    new OurFunction<Cursor, PreferencesSyncItem>() {
                        @Override
                        public PreferencesSyncItem apply(Cursor cursor) {
                            // The column order in the select must match these indexes; a nonzero
                            // IsDeleted means deleted, and Prefs is parsed as an untyped JSON
                            // value.
                            return new PreferencesSyncItem(cursor.getString(0),
                                    cursor.getInt(1) != 0, CursorUtility.getLongOrNull(
                                            cursor, 2), cursor.getString(3),
                                    JsonUtility.fromJson(cursor.getString(4), Object.class));
                        }
                    }, id);
        }

        @Override
        protected void updateItem(PreferencesSyncItem item, SyncClientItemState itemState) {
            // An item without a modified date leaves the row unchanged.
            if (item.getModifiedDate() != null) {
                getConnector().executeNonQuery("update Preferences set Prefs = ?, Modified = ?, " +
                                "IsDeleted = ?, SyncRevision = ?, SyncState = ? where SyncId = ?",
                        JsonUtility.toJson(item.getValue()), item.getModifiedDate(),
                        item.isDeleted(), item.getRevisionNumber(),
                        itemState.getValue(), item.getId());
            }
        }

        @Override
        protected void deleteItem(String id) {
            // Sync removes rows for real, unlike the soft deletes used by local removals.
            getConnector().executeNonQuery("delete from Preferences where SyncId = ?", id);
        }

        @Override
        public void onSyncRequsted(Object sender) {
            raiseItemModified();
        }

        @Override
        protected void reportChangedItems(Iterable<SyncItemChange> syncItemChanges) {
            // The ids here are stored sync ids, so listeners get the sanitized form, not the
            // original caller id.
            for (SyncItemChange change : syncItemChanges)
                raisePreferencesChanged(change.getId());
        }

        @Override
        public String getSyncItemName() {
            return PreferencesSyncItem.SERVICE_NAME;
        }
    }
    //endregion

    //region Nested type: ResourcePositionDto
    @KeepForProguard
    private static class ResourcePositionDto {
        /**
         * Maps the field to the JSON property pos used in stored position values.
         */
        @JsonProperty("pos")
        public String pos;

        public ResourcePositionDto() {
        }
    }
    //endregion

    public interface SyncRequestedListener {
        /**
         * Called when data have been modified and a synchronization is needed.
         *
         * @param sender The object raising the event.
         */
        void onSyncRequsted(Object sender);
    }
}
