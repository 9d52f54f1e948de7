/*
 * Keeps mobile favorites in a local SQLite database, where each entry is either a favorite item
 * (an app command plus an optional resource id) or a folder, and syncs them with a web service.
 * Every entry has a row in Favorites holding title, rank, parent and sync columns, plus a row in
 * either Items or Folders keyed by the same id; the read queries join on those child tables to
 * tell the two kinds apart. Local writes run in transactions, set SyncState to Modified and stamp
 * the current time, and the connector-less public methods then broadcast a change intent and ask
 * the sync repository to mark its data modified. Deletion is soft: the child row is removed and
 * the Favorites row stays with IsDeleted set, so sync can carry the deletion. The sync request
 * only reaches the repository after initializeSyncClientComponents has built the adapter, because
 * the adapter's constructor is what registers the callback.
 */
package com.solvolio.digitallibrary;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.core.util.Preconditions;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.R;
import com.solvolio.documents.contracts.favorites.FavoritesSyncItem;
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
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.Scope;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.OurSQLiteOpenHelper;
import com.solvolio.utility.data.CursorUtility;
import com.solvolio.utility.data.IConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

// Mobile application favorites singleton.
public final class FavoritesManager implements ISyncClientComponentsProvider
{
    // The callback interface for the FavoritesManager to notify the repository adapter that a local
    // change is made and a sync is requested.
    private interface SyncRequestedCallback
    {
        /**
         * Invoked by raiseSyncRequested after a local create, rename or delete that went through a
         * connector-less public method.
         */
        void onSyncRequested();
    }

    // Sync repository adapter for the favorites database.
    private static final class OurSyncClientRepository extends SqliteSyncClientRepository<FavoritesSyncItem> implements SyncRequestedCallback
    {
        /**
         * Owning manager, used for its shared database provider, its change broadcast and to
         * register this adapter as its sync callback.
         */
        private final FavoritesManager m_manager;
        private final String m_databaseName;
        /**
         * Tells the SQLite base class which table and which id, sync state, revision and deleted
         * columns hold the sync bookkeeping.
         */
        private final SqliteSyncClientRepositoryItemSchema m_itemSchema;

        public OurSyncClientRepository(FavoritesManager manager, String databaseName)
        {
            m_manager = manager;
            m_databaseName = databaseName;

            m_itemSchema = new SqliteSyncClientRepositoryItemSchema(
                    "Favorites",
                    "Id",
                    "SyncState",
                    "SyncRevision",
                    "IsDeleted");

            // Registering here means each new adapter replaces the previous one as the single
            // target of raiseSyncRequested.
            m_manager.m_syncRequestedCallback = this;
        }

        @Override
        public String getUserReadableName()
        {
            // Localized feature title taken from the application's string resources.
            return ApplicationUtility.getApplicationContext().getString(R.string.favorites_feature_title);
        }

        @Override
        public String getDatabaseName()
        {
            return m_databaseName;
        }

        @Override
        protected SqliteSyncClientRepositoryItemSchema getItemSchema()
        {
            return m_itemSchema;
        }

        @Override
        protected IConnector createConnector()
        {
            // Uses the manager's ConnectorProvider, so sync and the manager's own methods work
            // against the same favorites.db.
            return m_manager.m_database.createConnector();
        }

        @Override
        protected void createItem(String itemId, SyncClientItemState itemState)
        {
            // The placeholder row has an empty title, rank 1 and IsDeleted 1, and gets no Items or
            // Folders row, so every manager query skips it until updateItem fills in real content.
            getConnector().executeNonQuery(
                    "insert into Favorites(Id, Title, Rank, IsDeleted, SyncState, Modified) values (?, '', 1, 1, ?, ?)",
                    getItemDatabaseId(itemId),
                    itemState.getValue(),
                    DateUtility.toIso8601(new Date(), false));

            // changes() counts the rows hit by the last statement; anything other than one means
            // the insert did not take effect and is treated as failure.
            if (getConnector().changes() != 1)
                throw new java.lang.UnsupportedOperationException("Unable to create item.");
        }

        @Override
        protected void updateItem(FavoritesSyncItem item, SyncClientItemState itemState)
        {
            // The id is converted once and reused for the Favorites update and the child-table
            // statements below.
            Object itemDbId = getItemDatabaseId(item.getId());

            // Update sync properties
            getConnector().executeNonQuery(
                    "update Favorites " +
                            " set Title = ?, Rank = ?, ParentId = ?, SyncState = ?, IsDeleted = ?, Modified = ?, SyncRevision = ? where Id = ?",
                    item.getTitle(),
                    item.getRank(),
                    item.getParentId(),
                    itemState.getValue(),
                    item.isDeleted() ? 1 : 0,
                    item.getModifiedDate(),
                    item.getRevisionNumber(),
                    itemDbId);

            // A zero count means no Favorites row has this id, so the content could not be stored.
            if (getConnector().changes() != 1)
                throw new java.lang.UnsupportedOperationException("Unable to set item content");

            // The item's content picks its kind: deleted items lose both child rows, items with a
            // command become favorite items, and items without a command become folders.
            if (item.isDeleted())
            {
                // Remove the app command item.
                getConnector().executeNonQuery("delete from Items where FavoriteId = ?", itemDbId);
                // Remove the folder item.
                getConnector().executeNonQuery("delete from Folders where FavoriteId = ?", itemDbId);
                getConnector().commitTransaction();
            }
            else if (item.getCommand() != null)
            {
                // Create or update the app command item content.
                getConnector().executeNonQuery(
                        "insert or replace into Items (FavoriteId, AppCommand, ResourceId) values (?, ?, ?)",
                        itemDbId,
                        item.getCommand(),
                        item.getResourceId());

                if (getConnector().changes() != 1)
                    throw new java.lang.UnsupportedOperationException("Unable to set item content");
            }
            else
            {
                // Create the folder item if it does not exist.
                getConnector().executeNonQuery("insert or ignore into Folders (FavoriteId) values (?)", itemDbId);
            }
        }

        @Override
        protected FavoritesSyncItem readItem(String itemId)
        {
            // Rejects a null id before any query runs.
            if (itemId == null) throw new IllegalArgumentException("itemId cannot be null");

            // Read item state and content in one call.
            Cursor reader = getConnector().executeReader(
                    "select Title, Rank, ParentId, IsDeleted, Modified, SyncRevision, AppCommand, ResourceId " +
                            "from Favorites left outer join Items On (Favorites.Id = Items.FavoriteId) where Id = ?",
                    itemId);
            try
            {
                // No matching Favorites row gives null rather than an exception.
                if (!reader.moveToNext())
                {
                    return null;
                }

                // Column positions map as follows: 3 IsDeleted (nonzero means true), 5
                // SyncRevision (nullable), 4 Modified, 2 ParentId, 1 Rank, 0 Title, 6 AppCommand
                // and 7 ResourceId, passed in that order after the id.
                FavoritesSyncItem syncItem = new FavoritesSyncItem(
                        itemId,
                        reader.getInt(3) != 0,
                        CursorUtility.getLongOrNull(reader, 5),
                        reader.getString(4),
                        reader.getString(2),
                        reader.getLong(1),
                        reader.getString(0),
                        reader.getString(6),
                        reader.getString(7));

                return syncItem;

            }
            finally
            {
                // The cursor is closed on every path, including the early null return.
                reader.close();
            }
        }

        @Override
        protected void deleteItem(String itemId)
        {
            // Hard delete used by sync: the child rows go first, then the Favorites row itself.
            getConnector().executeNonQuery("delete from Items where FavoriteId = ?", getItemDatabaseId(itemId));
            getConnector().executeNonQuery("delete from Folders where FavoriteId = ?", getItemDatabaseId(itemId));
            getConnector().executeNonQuery("delete from Favorites where Id = ?", getItemDatabaseId(itemId));
            // changes() reflects only the last statement, so this checks that exactly one
            // Favorites row was removed; the child deletes may affect zero rows.
            if (getConnector().changes() != 1)
                throw new java.lang.UnsupportedOperationException("Unable to remove item");
        }

        @Override
        protected void reportChangedItems(Iterable<String> modifiedItemIds, String fullResyncReason)
        {
            // The changed ids and the resync reason are ignored; listeners get the same broadcast
            // that local edits send.
            m_manager.raiseFavoritesChanged();
        }

        @Override
        protected boolean isItemDeleted(String itemId)
        {
            // Reads the IsDeleted flag as an integer scalar, where any nonzero value counts as
            // deleted.
            return getConnector().executeScalar("select IsDeleted from Favorites where Id = ?", CursorUtility.toIntegerScalar(), getItemDatabaseId(itemId)) != 0;
        }

        @Override
        public void onSyncRequested()
        {
            // Hands the manager's local-change signal to the base class as an item-modified event.
            raiseItemModified();
        }

        @Override
        public String getSyncItemName()
        {
            return "Favorites";
        }
    }

    /**
     * Created eagerly when the class loads, so the application context must already be available
     * at that point.
     */
    private static final FavoritesManager s_instance = new FavoritesManager();
    /**
     * Source of every connector this class and the sync adapter use; it wraps the open helper for
     * favorites.db.
     */
    private final ConnectorProvider m_database;
    /**
     * Null until initializeSyncClientComponents constructs the sync adapter, which stores itself
     * here.
     */
    private FavoritesManager.SyncRequestedCallback m_syncRequestedCallback;
    /**
     * Localized title that getDefaultFolder uses to find or create the root folder; a folder
     * created under a different string will not be matched.
     */
    private final String m_mobileFavoritesTitle;

    public static FavoritesManager getInstance()
    {
        return s_instance;
    }

    // Creates a new instance of the manager. Intentionally private.
    private FavoritesManager()
    {
        Log.i("FavoritesManager", "Creating FavoritesManager singleton");
        // Opens favorites.db through the helper defined below, at schema version 1.
        m_database = new ConnectorProvider(new FavoritesManagerOpenHelper(ApplicationUtility.getApplicationContext(), "favorites.db"));
        m_mobileFavoritesTitle = ApplicationUtility.getApplicationContext().getString(R.string.mobile_favorites);
    }

    // Closes the database.
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            Log.i("FavoritesManager", "Finalizing FavoritesManager singleton");
            // Closes the provider and so the underlying database, then lets the base finalizer run
            // whatever happens.
            m_database.close();
        }
        finally
        {
            super.finalize();
        }
    }

    // Creates connector to the underlying database.
    public IConnector createConnector()
    {
        // Returns a new connector that the caller must close.
        return m_database.createConnector();
    }

    // Returns all folders in the database.
    public Iterable<FavoriteFolder> getFolders()
    {
        // Resources are opened in order (connector, then connection scope, then cursor) and closed
        // in reverse through the nested finally blocks.
        IConnector connector = createConnector();
        try
        {
            Scope scope = connector.openConnection();
            try
            {
                // The inner join with Folders limits the result to folders, and rows flagged as
                // deleted are left out.
                Cursor reader = connector.executeReader("select Favorites.Id, Title, ParentId, Rank from Favorites join Folders on Favorites.Id = Folders.FavoriteId where IsDeleted <> 1");
                try
                {
                    List<FavoriteFolder> result = Lists.newArrayList();
                    if (reader != null)
                    {
                        // getFolder advances the cursor by one row per call and returns null once
                        // the rows run out, which ends the loop.
                        while (true)
                        {
                            FavoriteFolder folder = getFolder(reader);
                            if (folder == null)
                            {
                                break;
                            }
                            result.add(folder);
                        }
                    }

                    return result;
                }
                finally
                {
                    if (reader != null)
                        reader.close();
                }
            }
            finally
            {
                scope.close();
            }
        }
        finally
        {
            connector.close();
        }
    }

    // Returns all favorites in the database.
    public Iterable<FavoriteItem> getFavorites()
    {
        IConnector connector = m_database.createConnector();
        try
        {
            Scope scope = connector.openConnection();
            try
            {
                // The inner join with Items limits the result to favorite items, not folders;
                // deleted rows are excluded.
                Cursor reader = connector.executeReader("select Favorites.Id, Title, ParentId, Rank, AppCommand, ResourceId from Favorites join Items on Favorites.Id == Items.FavoriteId where IsDeleted <> 1");
                try
                {
                    List<FavoriteItem> result = Lists.newArrayList();
                    if (reader != null)
                    {
                        while (true)
                        {
                            FavoriteItem favorite = getFavorite(reader);
                            if (favorite == null)
                            {
                                break;
                            }
                            result.add(favorite);
                        }
                    }

                    return result;
                }
                finally
                {
                    if (reader != null)
                        reader.close();
                }
            }
            finally
            {
                scope.close();
            }
        }
        finally
        {
            connector.close();
        }
    }

    // Returns all favorites in the database like the given appCommand and title.
    public Iterable<FavoriteItem> getFavoritesLike(List<String> appCommandPatterns, List<String> titlePatterns)
    {

        // An empty command list returns an empty result without opening the database, because the
        // SQL below always starts its OR group with one AppCommand clause.
        if (appCommandPatterns.isEmpty())
        {
            return Collections.emptyList();
        }

        IConnector connector = m_database.createConnector();
        try
        {
            Scope scope = connector.openConnection();
            try
            {

                Preconditions.checkArgument(!appCommandPatterns.isEmpty(), "The getFavoritesLike sql assumes at least one appCommand like pattern");

                // Builds one OR group from LIKE clauses. With two command patterns and one title
                // pattern the tail becomes "and (AppCommand like ? or AppCommand like ? or Title
                // like ?)". The patterns go to SQL LIKE as given, so any % or _ in them act as
                // wildcards.
                String sql = "select Favorites.Id, Title, ParentId, Rank, AppCommand, ResourceId from Favorites join Items on Favorites.Id == Items.FavoriteId where IsDeleted <> 1"
                        + " and (AppCommand like ?";
                for (int i = 1; i < appCommandPatterns.size(); ++i)
                {
                    sql += " or AppCommand like ?";
                }
                for (int i = 0; i < titlePatterns.size(); ++i)
                {
                    sql += " or Title like ?";
                }
                sql += ")";
                // Parameters must follow the placeholder order, command patterns first and then
                // title patterns.
                List<Object> pars = new ArrayList<>();
                pars.addAll(appCommandPatterns);
                pars.addAll(titlePatterns);

                Cursor reader = connector.executeReader(sql, pars.toArray(new Object[0]));
                try
                {
                    List<FavoriteItem> result = Lists.newArrayList();
                    while (true)
                    {
                        FavoriteItem favorite = getFavorite(reader);
                        if (favorite == null)
                        {
                            break;
                        }
                        result.add(favorite);
                    }

                    return result;
                }
                finally
                {
                    reader.close();
                }
            }
            finally
            {
                scope.close();
            }
        }
        finally
        {
            connector.close();
        }
    }

    // Returns all favorites from the given folder.
    public Iterable<FavoriteItem> getFavoriteChildren(UUID guidFolderId)
    {
        IConnector connector = m_database.createConnector();
        try
        {
            Scope scope = connector.openConnection();
            try
            {
                Cursor reader;
                // A null folder id selects root-level favorites with "is null", since comparing
                // with "== null" in SQL matches no row.
                if (guidFolderId == null)
                {
                    reader = connector.executeReader("select Favorites.Id, Title, ParentId, Rank, AppCommand, ResourceId from Favorites join Items on Favorites.Id == Items.FavoriteId  where ParentId is null and IsDeleted <> 1");
                }
                else
                {
                    reader = connector.executeReader("select Favorites.Id, Title, ParentId, Rank, AppCommand, ResourceId from Favorites join Items on Favorites.Id == Items.FavoriteId  where ParentId == ? and IsDeleted <> 1", guidFolderId);
                }

                try
                {
                    List<FavoriteItem> result = Lists.newArrayList();
                    while (true)
                    {
                        FavoriteItem favorite = getFavorite(reader);
                        if (favorite == null)
                        {
                            break;
                        }
                        result.add(favorite);
                    }

                    return result;
                }
                finally
                {
                    reader.close();
                }
            }
            finally
            {
                scope.close();
            }
        }
        finally
        {
            connector.close();
        }

    }

    // Returns all elements from the given folder.
    public Iterable<FavoriteElement> getChildren(UUID guidFolderId)
    {
        // Both queries run right away, because the arguments are evaluated before the call. The
        // concatenated view lists folders first and then favorite items.
        return Iterables.concat(getFolderChildren(guidFolderId), getFavoriteChildren(guidFolderId));
    }

    // Returns all folders in the given folder.
    public Iterable<FavoriteFolder> getFolderChildren(UUID guidFolderId)
    {
        IConnector connector = m_database.createConnector();
        try
        {
            Scope scope = connector.openConnection();
            try
            {
                Cursor reader;
                if (guidFolderId == null)
                {
                    // There is no IsDeleted filter here; soft-deleted folders lose their Folders
                    // row in delete() and in a synced deletion, so the join drops them.
                    reader = connector.executeReader("select Favorites.Id, Title, ParentId, Rank from Favorites join Folders on Favorites.Id = Folders.FavoriteId where Favorites.ParentId is null");
                }
                else
                {
                    reader = connector.executeReader("select Favorites.Id, Title, ParentId, Rank from Favorites join Folders on Favorites.Id = Folders.FavoriteId where Favorites.ParentId = ?", guidFolderId);
                }

                try
                {
                    List<FavoriteFolder> result = Lists.newArrayList();
                    while (true)
                    {
                        FavoriteFolder folder = getFolder(reader);
                        if (folder == null)
                        {
                            break;
                        }
                        result.add(folder);
                    }

                    return result;
                }
                finally
                {
                    reader.close();
                }
            }
            finally
            {
                scope.close();
            }
        }
        finally
        {
            connector.close();
        }
    }

    // Returns the folder with the given title if it exists.
    public FavoriteFolder getFolderByTitle(IConnector conn, String title)
    {
        // Runs on the caller's connector and leaves opening and closing it to the caller; when
        // several folders share the title, only the first row the cursor returns is used.
        Cursor cursor = conn.executeReader("select Favorites.Id, Title, ParentId, Rank from Favorites join Folders on Favorites.Id = Folders.FavoriteId where Favorites.Title = ?", title);
        try
        {
            return getFolder(cursor);
        }
        finally
        {
            cursor.close();
        }
    }

    // Returns a favorite element with the given Id.
    public FavoriteElement getElementFromId(UUID guidId)
    {
        IConnector connector = m_database.createConnector();
        try
        {
            Scope scope = connector.openConnection();
            try
            {
                Cursor cursor = null;
                FavoriteElement result;
                try
                {
                    // Looks first among favorite items; the folder lookup below runs only if no
                    // item matched.
                    if (guidId == null)
                    {
                        cursor = connector.executeReader("select Favorites.Id, Title, ParentId, Rank, AppCommand, ResourceId from Favorites join Items on Favorites.Id == Items.FavoriteId where Favorites.Id is null");
                    }
                    else
                    {
                        cursor = connector.executeReader("select Favorites.Id, Title, ParentId, Rank, AppCommand, ResourceId from Favorites join Items on Favorites.Id == Items.FavoriteId where Favorites.Id == ?", guidId);
                    }
                    result = getFavorite(cursor);
                }
                finally
                {
                    // The shared cursor variable is closed after each lookup, so the second query
                    // can reuse it.
                    DatabaseUtility.closeQuietly(cursor);
                }

                if (result == null)
                {
                    try
                    {
                        if (guidId == null)
                        {
                            cursor = connector.executeReader("select Favorites.Id, Title, ParentId, Rank from Favorites join Folders on Favorites.Id = Folders.FavoriteId where Favorites.Id is null");
                        }
                        else
                        {
                            cursor = connector.executeReader("select Favorites.Id, Title, ParentId, Rank from Favorites join Folders on Favorites.Id = Folders.FavoriteId where Favorites.Id = ?", guidId);
                        }
                        result = getFolder(cursor);
                    }
                    finally
                    {
                        DatabaseUtility.closeQuietly(cursor);
                    }
                }

                return result;
            }
            finally
            {
                scope.close();
            }
        }
        finally
        {
            connector.close();
        }
    }

    // Creates a favorite folder with a given name, rank and parent.
    public FavoriteFolder createFolder(IConnector connector, long rank, String strUniqueTitle, UUID guidParent)
    {
        // Blank titles are refused before any id is generated or any transaction starts.
        if (StringUtility.isNullOrEmpty(strUniqueTitle)) throw new IllegalArgumentException("strUniqueTitle must not be null or empty.");

        UUID folderId = UUID.randomUUID();
        // The Favorites row and its Folders row are written in one transaction, so a folder never
        // ends up without its marker row.
        Scope scope = connector.beginTransaction();
        try
        {
            // New rows start as Modified and not deleted, which makes them candidates for the next
            // sync upload.
            connector.executeNonQuery("insert into Favorites (Id, ParentId, Title, Rank, Modified, SyncState, IsDeleted) values (?, ?, ?, ?, ?, ?, 0)",
                    folderId,
                    guidParent,
                    strUniqueTitle,
                    rank,
                    DateUtility.toIso8601(new Date(), false),
                    SyncClientItemState.Modified.getValue());

            connector.executeNonQuery("insert into Folders (FavoriteId) values (?)", folderId);
            connector.commitTransaction();

            // No broadcast or sync request is sent here; callers that use this directly must do so
            // themselves.
            return new FavoriteFolder(folderId, guidParent, -1, strUniqueTitle, rank);
        }
        finally
        {
            scope.close();
        }
    }

    // Creates a favorite with a given command, resource ID, rank, title and parent.
    private FavoriteItem createFavorite(IConnector connector,
                                        ParametersDictionary paramsCommand,
                                        String strResourceId,
                                        long rank,
                                        String strUniqueTitle,
                                        UUID guidParent)
    {
        if (StringUtility.isNullOrEmpty(strUniqueTitle)) throw new IllegalArgumentException("strUniqueTitle must not be null or empty.");
        UUID favoriteId = UUID.randomUUID();
        Scope scope = connector.beginTransaction();
        try
        {
            connector.executeNonQuery("insert into Favorites (Id, ParentId, Title, Rank, Modified, SyncState, IsDeleted) values (?, ?, ?, ?, ?, ?, 0)",
                    favoriteId,
                    guidParent,
                    strUniqueTitle,
                    rank,
                    DateUtility.toIso8601(new Date(), false),
                    SyncClientItemState.Modified.getValue()
            );

            // The command is stored as its toString() text; getFavorite rebuilds it by passing
            // that text to the ParametersDictionary constructor. IsImported starts at 0.
            connector.executeNonQuery("insert into Items (FavoriteId, AppCommand, ResourceId, IsImported) values (?, ?, ?, 0)",
                    favoriteId,
                    paramsCommand.toString(),
                    strResourceId
            );

            connector.commitTransaction();
        }
        finally
        {
            scope.close();
        }
        // The returned object is built from the inputs, not read back from the database.
        return new FavoriteItem(favoriteId, guidParent, -1, strUniqueTitle, paramsCommand, strResourceId, rank);
    }

    // Wrapper over createFavorite that handles creation of the default root folder, if needed.
    public FavoriteItem createFavorite(ParametersDictionary paramsCommand,
                                       String strResourceId,
                                       String strUniqueTitle)
    {
        FavoriteItem favorite = null;
        IConnector connector = createConnector();
        try
        {
            // Creating the default folder, computing the rank and inserting the favorite all
            // happen inside this outer transaction.
            Scope scope = connector.beginTransaction();
            try
            {
                // With creation enabled the default folder is created on demand, so every favorite
                // added this way goes under the localized mobile favorites folder.
                UUID folderId = getDefaultFolder(connector, true).getId();

                long rank = getNextRank(connector, folderId);
                favorite = createFavorite(connector, paramsCommand, strResourceId, rank, strUniqueTitle, folderId);

                connector.commitTransaction();
            }
            finally
            {
                scope.close();
            }
        }
        finally
        {
            connector.close();
        }
        // Listeners and sync are told only after the connector is closed; if anything above
        // throws, no notification is sent.
        if (favorite != null)
        {
            raiseFavoritesChanged();
            raiseSyncRequested();
        }
        return favorite;
    }

    // Returns the default mobile favorites folder on the root level. If needed, the method can create the folder.
    public FavoriteFolder getDefaultFolder(IConnector conn, boolean fCreateNew)
    {
        FavoriteFolder folder;
        // Looks the folder up by its localized title on the caller's connector.
        folder = getFolderByTitle(conn, this.m_mobileFavoritesTitle);
        // Without fCreateNew a missing folder gives a null result.
        if (fCreateNew && folder == null)
        {
            // The default folder is placed among root-level entries, whose parent is null.
            long rank = getNextRank(conn, null);
            folder = createFolder(conn, rank, this.m_mobileFavoritesTitle, null);
        }

        return folder;
    }

    // Renames the favorite or the folder with the given GUID to strNormalizedTitle.
    public void rename(UUID guidId, String strNormalizedTitle)
    {
        IConnector conn = m_database.createConnector();
        try
        {
            rename(conn, guidId, strNormalizedTitle);
        }
        finally
        {
            conn.close();
        }

        // Notifications are sent even if no row matched the id, since the update count is not
        // checked.
        raiseFavoritesChanged();
        raiseSyncRequested();
    }

    // Renames the favorite or the folder with the given GUID to strNormalizedTitle.
    public void rename(IConnector connector, UUID guidId, String strNormalizedTitle)
    {

        if (StringUtility.isNullOrEmpty(strNormalizedTitle)) throw new IllegalArgumentException("strNormalizedTitle must not be null or empty.");

        Scope scope = connector.beginTransaction();
        try
        {
            connector.executeNonQuery("update Favorites set Title = ?, SyncState = ?, Modified = ? where Id = ?",
                    strNormalizedTitle,
                    SyncClientItemState.Modified.getValue(),
                    DateUtility.toIso8601(new Date(), false),
                    guidId);

            // Also clears IsImported on the matching Items row; for a folder no Items row exists
            // and this update changes nothing.
            connector.executeNonQuery("update Items set IsImported = 0 where FavoriteId = ?", guidId);
            connector.commitTransaction();
        }
        finally
        {
            scope.close();
        }
    }

    // Updates the parent of the item with the given GUID to a new GUID.
    public void updateParent(IConnector connector, UUID guidId, UUID guidNewParentId)
    {
        // Runs without its own transaction and sends no notifications, and the rank is left as it
        // was; callers handle both.
        connector.executeNonQuery("update Favorites set ParentId = ?, Modified = ?, SyncState = ? where Id = ?",
                guidNewParentId,
                DateUtility.toIso8601(new Date(), false),
                SyncClientItemState.Modified.getValue(),
                guidId);
    }

    // Deletes the favorite or the folder with the given GUID.
    public void deleteItem(UUID guidId)
    {
        IConnector conn = m_database.createConnector();

        try
        {
            // Soft-deletes through delete(), then notifies listeners and sync after the connector
            // closes.
            delete(conn, guidId);
        }
        finally
        {
            conn.close();
        }

        raiseFavoritesChanged();
        raiseSyncRequested();
    }

    // Deletes the favorite or the folder with the given GUID.
    public void delete(IConnector connector, UUID guidId)
    {
        // Only the given id is affected; rows whose ParentId points at it are left unchanged.
        Scope scope = connector.beginTransaction();
        try
        {
            // Remove the app command item.
            connector.executeNonQuery("delete from Items where FavoriteId = ?", guidId);

            // Remove the folder item.
            connector.executeNonQuery("delete from Folders where FavoriteId = ?", guidId);

            // Mark the item as deleted.
            connector.executeNonQuery("update Favorites set IsDeleted = 1, SyncState = ?, Modified = ? where Id = ?",
                    SyncClientItemState.Modified.getValue(),
                    DateUtility.toIso8601(new Date(), false),
                    guidId);

            connector.commitTransaction();
        }
        finally
        {
            scope.close();
        }
    }

    @Override
    public List<SyncClientComponents> initializeSyncClientComponents()
    {
        // Each call builds a new adapter, which also becomes the manager's sync callback.
        SyncClientRepository repository = new OurSyncClientRepository(this, m_database.getDatabaseName());

        // The endpoint is the configured favorites sync base with "favorites/sync" appended.
        Uri uri = Uri.parse(LogosBaseUri.getBaseUri().favoritesSyncBase + "favorites/sync");
        JsonSyncService.TypeReferenceFactory<FavoritesSyncItem> typeReferences = new JsonSyncService.TypeReferenceFactory<FavoritesSyncItem>()
        {
            @Override
            public TypeReference<SyncLatestItemsResult<FavoritesSyncItem>> getLatestItemsType()
            {
                // Anonymous TypeReference subclasses keep the full generic type, which Jackson
                // needs to deserialize the sync result lists of FavoritesSyncItem.
                return new TypeReference<SyncLatestItemsResult<FavoritesSyncItem>>()
                {
                };
            }

            @Override
            public TypeReference<SyncSubmitResult<FavoritesSyncItem>> getSubmitItemsType()
            {
                return new TypeReference<SyncSubmitResult<FavoritesSyncItem>>()
                {
                };
            }
        };

        // The service is tied to the repository's client id, and the pair is returned as the
        // single component of this provider.
        JsonSyncService service = new JsonSyncService<>(uri, repository.getClientId(), typeReferences);
        return Lists.newArrayList(new SyncClientComponents(repository, service));
    }

    private void raiseSyncRequested()
    {
        // Copying the field to a local first means the null check and the call use the same
        // reference, even if the field is reassigned in between.
        final SyncRequestedCallback syncRequestedCallback = m_syncRequestedCallback;
        if (syncRequestedCallback != null)
            syncRequestedCallback.onSyncRequested();
    }

    private void raiseFavoritesChanged()
    {
        // Sent through LocalBroadcastManager, so it stays inside the app; receivers must register
        // for this exact action string.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(
                new Intent("FavoritesManager.ACTION_FAVORITES_CHANGED"));
    }

    // Constructs a favorite folder object from the given cursor reader.
    private static FavoriteFolder getFolder(Cursor reader)
    {
        // Expects the columns Id, Title, ParentId and Rank in that order, as every folder query in
        // this class selects them.
        FavoriteFolder folder = null;

        if (reader == null)
            throw new IllegalArgumentException("reader");

        // Consumes one row per call; null signals that the cursor is exhausted.
        if (reader.moveToNext())
        {
            // Ids are stored as text and parsed with UUID.fromString, which throws if a stored
            // value is not in UUID form.
            UUID id = UUID.fromString(reader.getString(0));
            String title = reader.getString(1);
            UUID parentId = reader.isNull(2) ? null : UUID.fromString(reader.getString(2));
            long rank = reader.getLong(3);
            folder = new FavoriteFolder(id, parentId, -1, title, rank);
        }

        return folder;
    }

    // Constructs a favorite object from the given cursor reader.
    private static FavoriteItem getFavorite(Cursor reader)
    {
        // Expects Id, Title, ParentId, Rank, AppCommand and ResourceId in that order, matching the
        // item queries above.
        FavoriteItem favorite = null;
        if (reader == null)
            throw new IllegalArgumentException("reader");

        if (reader.moveToNext())
        {
            UUID id = UUID.fromString(reader.getString(0));
            String title = reader.getString(1);
            // getString returns null for a SQL NULL, which marks a root-level item whose parent
            // stays null.
            String parentIdString = reader.getString(2);

            UUID parentId = parentIdString != null ? UUID.fromString(parentIdString) : null;
            long rank = reader.getLong(3);
            String command = reader.getString(4);
            String resourceId = reader.getString(5);
            favorite = new FavoriteItem(id, parentId, -1, title, new ParametersDictionary(command), resourceId, rank);
        }

        return favorite;
    }

    // Returns the highest rank in the folder, but at least 1000000000.
    private long getNextRank(IConnector conn, UUID guidParent)
    {
        // Computes the largest rank among non-deleted siblings under the given parent, or among
        // root entries when the parent is null.
        Long maxRank;
        if (guidParent != null)
        {
            maxRank = conn.executeScalar("select max(Rank) from Favorites where IsDeleted <> 1 and ParentId = ?", CursorUtility.toLongScalar(), guidParent);
        }
        else
        {
            maxRank = conn.executeScalar("select max(Rank) from Favorites where IsDeleted <> 1 and ParentId is null", CursorUtility.toLongScalar());
        }

        // A null result (no siblings) gives 1000000000. A maximum of 5 is raised to 1000000000,
        // and a maximum of 1000000005 is returned unchanged, so the new entry gets the same rank
        // as that sibling.
        return maxRank != null ? Math.max(maxRank, 1000000000L) : 1000000000L;
    }

    private class FavoritesManagerOpenHelper extends OurSQLiteOpenHelper
    {
        public FavoritesManagerOpenHelper(Context context, String databaseName)
        {
            // Schema version 1; a different stored version triggers onUpgrade.
            super(context, databaseName, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("create table Info (Version integer not null);");
            db.execSQL("create table Folders (FavoriteId guid primary key);");
            db.execSQL("create table Items (FavoriteId guid primary key, AppCommand text not null, ResourceId text, IsImported bool not null default 0);");
            // SQLite accepts type names such as guid and bool, so these columns simply hold the
            // bound values. Favorites holds the shared and sync columns for both items and
            // folders.
            db.execSQL("create table Favorites (Id guid primary key,Title text not null,Rank integer not null,ParentId guid,IsDeleted int not null,SyncState int not null,Modified text,SyncRevision integer);");

            // common sync info table
            SqliteSyncClientRepositoryUtility.createSyncInfoTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // drop all tables
            db.execSQL(dropTableSql("Info"));
            // Any version change throws away all favorites data and rebuilds the schema; only the
            // four tables listed here are dropped.
            db.execSQL(dropTableSql("Folders"));
            db.execSQL(dropTableSql("Items"));
            db.execSQL(dropTableSql("Favorites"));

            // create all tables
            onCreate(db);

        }

        private final String dropTableSql(String tableName)
        {
            // "if exists" keeps the upgrade from failing when one of the tables is missing.
            return "drop table if exists " + tableName + ";";
        }
    }
}
