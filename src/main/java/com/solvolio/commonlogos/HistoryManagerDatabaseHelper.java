/*
 * Stores navigation history in a SQLite database with three tables: Items holds reading and
 * resource panel history, ReferenceItems holds reference positions per resource, and LocalItems
 * holds an ordered back stack. A nested SQLiteOpenHelper creates the schema and seeds reference
 * rows. On any version change it drops and recreates every table, and on each writable open it
 * deletes Items and ReferenceItems rows last visited more than 30 days ago. Public methods reach
 * the database through that helper and return raw cursors or items decoded by the loader fetched
 * in the constructor. Most writes run in a transaction that is committed only when the insert or
 * update took effect.
 */
package com.solvolio.commonlogos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import com.google.common.collect.Iterables;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoaderManager;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelHistoryItem;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.StackUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;

import java.io.Closeable;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Stack;

final public class HistoryManagerDatabaseHelper implements Closeable
{
    /**
     * Tag for every log line written here, including the purge and upgrade messages in the nested
     * helper.
     */
    private static final String TAG = HistoryManagerDatabaseHelper.class.getName();

    /**
     * Used both as the name handed to SQLiteOpenHelper and as a File path in the helper
     * constructor; the existing-file move only happens when this path is absolute.
     */
    private static final String DATABASE_NAME = DatabaseUtility.getDatabasePath("HistoryManager.db");
    /**
     * Each string becomes a ReferenceItems row under resource id DEFAULT_BIBLE whenever onCreate
     * runs, so a new database, and one rebuilt by onUpgrade, starts with six reference rows that
     * all share that one resource.
     */
    private static String[] preloadedStudyBiblePositions = new String[] {
        "bible.64.3.16","bible.24.29.11","bible.66.8.28","bible.71.4.13","bible.1.1.1","bible.20.3.5"
    };

    /**
     * Holds the single open helper; every query opens the database through it, and close()
     * releases it.
     */
    private final HistoryManagerOpenHelper m_openHelper;
    private final ReadingPanelHistoryItemLoaderManager m_historyItemLoader;

    HistoryManagerDatabaseHelper(Context context)
    {
        m_openHelper = new HistoryManagerOpenHelper(context);
        
        // The loader turns the serialized Data strings from Items and LocalItems back into
        // ReadingPanelHistoryItem objects.
        m_historyItemLoader = LogosServices.getHistoryItemLoader(context);
    }
    
    private static class HistoryManagerOpenHelper extends SQLiteOpenHelper
    {
        HistoryManagerOpenHelper(Context context)
        {
            // Schema version 10; an existing file with any other version goes through onUpgrade,
            // which wipes it.
            super(context, DATABASE_NAME, null, 10);

            // We've just migrated from the database having a relative path to
            // have an absolute path.  The name of the file is the same, so this
            // code will keep the history intact.
            File newHistoryFile = new File(DATABASE_NAME);
            // Same file name looked up in the context's default database folder. The move runs
            // only if that file exists and the new path is absolute, so a relative DATABASE_NAME
            // leaves files alone.
            File oldHistoryFile = context.getDatabasePath(newHistoryFile.getName());
            if (oldHistoryFile.exists() && newHistoryFile.isAbsolute())
                FileUtility.move(oldHistoryFile, newHistoryFile);
        }
        
        /**
         * Runs every time the helper opens a connection, so each writable open starts by purging
         * stale history; a read-only connection skips the purge.
         */
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            
            if (!db.isReadOnly()) {
                // Cutoff is now minus 30 days in epoch milliseconds, the unit LastVisited is
                // stored in; a row visited 31 days ago has a smaller value and is deleted.
                final long purgeOlderThan = new Date().getTime() - TimeUtility.daysToMilliseconds(30);
                
                try {
                    // Both purges share one transaction, so either both tables are trimmed or
                    // neither is.
                    db.beginTransaction();
                    int deleted = db.delete("Items", "LastVisited < ?", new String[] { String.valueOf(purgeOlderThan) });
                    Log.i(TAG, "Deleted " + deleted + " records older than " + new Date(purgeOlderThan));

                    deleted = db.delete("ReferenceItems", "LastVisited < ?", new String[] { String.valueOf(purgeOlderThan) });
                    Log.i(TAG, "Deleted " + deleted + " records older than " + new Date(purgeOlderThan));
                    
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Resource panel rows carry a ResourceId and reading panel rows leave it null;
            // grouping, per-resource deletes and getTopLevelHistoryItems all rely on that split.
            db.execSQL("create table Items ("
                    + "_id integer primary key autoincrement, "
                    + "LastVisited integer not null, "
                    + "SectionId text, "
                    + "Data text not null, "
                    + "ResourceId text " // Null for reading panel history items. Not null for resource panel history items.
                    + ");");
            db.execSQL("create index Items__id on Items(_id);");
            db.execSQL("create index Items_ResourceId on Items(ResourceId);");

            // Used for reference panel only.
            db.execSQL("create table ReferenceItems ("
                    + "_id integer primary key autoincrement,"
                    + "IsPageTurn boolean,"
                    + "LastVisited integer not null,"
                    + "Reference text not null, "
                    + "ResourceId text not null"
                    + ");");
            db.execSQL("create index ReferenceItems__id on ReferenceItems(_id);");
            db.execSQL("create index ReferenceItems_ResourceId on ReferenceItems(ResourceId);");
            
            // SortIndex is supplied by submitReadingPanelBackHistoryItems rather than generated,
            // and it fixes the order in which the back stack is rebuilt.
            db.execSQL("create table LocalItems ("
                    + "SortIndex integer primary key, "
                    + "Data text not null"
                    + ");");
            
            {
                try 
                {
                    // All seed inserts share one transaction, which is committed even if an insert
                    // returned -1, because the result of addPrepopulatedReference is not checked.
                    db.beginTransaction();
                    for(int i=0;i<preloadedStudyBiblePositions.length;++i)
                    {
                        addPrepopulatedReference(db, "DEFAULT_BIBLE",preloadedStudyBiblePositions[i]);
                    }
                    db.setTransactionSuccessful();
                }
                finally 
                {
                    db.endTransaction();                
                }
            }            
        }
        
        /**
         * Returns false when the insert fails. LastVisited is set to the moment of creation, so a
         * seed row is deleted by a later open once 30 days pass unless updateReferenceItem
         * refreshes it first.
         */
        private boolean addPrepopulatedReference(SQLiteDatabase db, String resourceId, String reference)
        {
            boolean entered = true;
            
            ContentValues values = new ContentValues();
            values.put("ResourceId", resourceId);
            values.put("Reference", reference);
            values.put("LastVisited", new java.util.Date().getTime()); 
            values.put("IsPageTurn", false);
            if(db.insert("ReferenceItems", null, values) == -1)
                entered = false;

            return entered;
        }
    
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.i(TAG,
                    "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            // Every table is dropped, whatever the old version, and onCreate then rebuilds the
            // schema and seeds it again.
            db.execSQL("drop table if exists Items;");
            db.execSQL("drop table if exists ReferenceItems;");
            db.execSQL("drop table if exists LocalItems;");
            onCreate(db);
        }
    }
    
    public void close()
    {
        m_openHelper.close();
    }
    
    /**
     * A limit of -1 returns every group; any other value is appended as a LIMIT clause. The caller
     * owns the returned cursor and must close it.
     */
    public Cursor getReferenceResourcesHistory(int limit)
    {
        StringBuilder sb = new StringBuilder();
        // Grouping by ResourceId returns one row per resource; groups are ordered by the latest
        // LastVisited among their rows.
        sb.append("select _id, ResourceId from ReferenceItems group by ResourceId order by max(LastVisited) desc");

        if (limit != -1)
        {
            sb.append(" LIMIT ");
            sb.append(limit);
        }
        
        return m_openHelper.getReadableDatabase().rawQuery(sb.toString(), null);
    }

    public Cursor getMultipleResourcesHistory(Iterable<String> resourceIds, int limit)
    {
        // Each id is quoted and escaped with sqlEscapeString before it is joined, for example ids
        // a and b'c become 'a', 'b''c', so ids are never bound as parameters.
        String where = String.format("ResourceId in (%s)",
                StringUtility.join(Iterables.transform(resourceIds, new OurFunction<String, String>() {
                    @Override
                    public String apply(String input) {
                        return DatabaseUtils.sqlEscapeString(input);
                    }                
                }), ", "));
        
        StringBuilder sb = new StringBuilder();
        // Unlike getReferenceResourcesHistory, this returns every matching row rather than one per
        // resource, newest first.
        sb.append("select _id, ResourceId, Reference, LastVisited from ReferenceItems where ");
        sb.append(where);
        sb.append("order by LastVisited desc");

        if (limit != -1)
        {
            sb.append(" LIMIT ");
            sb.append(limit);
        }

        return m_openHelper.getWritableDatabase().rawQuery(sb.toString(), null);
    }

    public Cursor getTopLevelHistoryItems()
    {
        // Resource panel items collapse to one row per ResourceId, while reading panel items
        // (ResourceId null) group by their own _id and so each stays a separate row. Groups are
        // ordered by their latest LastVisited, whose row also supplies _id and Data.
        return m_openHelper.getWritableDatabase().rawQuery("select _id, ResourceId, Data from Items group by (case when ResourceId is not NULL then ResourceId else _id end) order by max(LastVisited) desc", null);
    }

    public Cursor getResourceHistory(String resourceId)
    {
        // Only rows whose ResourceId equals the argument match, so reading panel rows (null
        // ResourceId) never appear here.
        return m_openHelper.getReadableDatabase().rawQuery("select _id, ResourceId, Data from Items where ResourceId = ? order by LastVisited desc", new String[] { resourceId });
    }

    /**
     * Picks the newest Items row for the worksheet section and returns its id with the decoded
     * item, or null when the section has no history.
     */
    public Pair<Long, ReadingPanelHistoryItem> getLastHistoryItemForSection(String worksheedSectionId)
    {
        Cursor c = m_openHelper.getWritableDatabase().rawQuery("select _id, Data from Items where SectionId = ? order by LastVisited desc limit 1", new String[] { worksheedSectionId });
        try
        {
            if (c.moveToFirst())
            {
                long id = c.getLong(0);
                ReadingPanelHistoryItem item = m_historyItemLoader.loadFromString(c.getString(1));
                return Pair.create(id, item);
            }
            else
            {
                return null;
            }
        }
        finally
        {
            // Runs even when decoding the Data string throws, so the cursor is never left open.
            DatabaseUtility.closeQuietly(c);
        }
    }

    public Cursor getResourceLastReferenceItem(String resourceId)
    {
        // At most one row: the newest reference for the resource. The caller reads _id, Reference
        // and IsPageTurn and must close the cursor.
        return m_openHelper.getWritableDatabase().rawQuery("select _id, Reference, IsPageTurn from ReferenceItems where ResourceId = ? order by LastVisited desc limit 1", new String[] { resourceId });
    }

    /**
     * Pushing rows in ascending SortIndex order leaves the highest index on top; with stored
     * indexes 0 to 99, item 99 is the first popped.
     */
    public Stack<ReadingPanelHistoryItem> getReadingPanelBackHistoryItems()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("select Data from LocalItems order by SortIndex");

        Cursor c = m_openHelper.getReadableDatabase().rawQuery(sb.toString(), null);

        Stack<ReadingPanelHistoryItem> stack = StackUtility.newStack();

        while (c.moveToNext())
        {
            String data = c.getString(0);

            // Notes Document history items are no longer supported

            if (data.contains("PanelKind=NOTES_DOCUMENT"))
            {
                Log.i(TAG, "Ignoring old Notes Document back history item");
                continue;
            }

            ReadingPanelHistoryItem i = m_historyItemLoader.loadFromString(data);
            stack.push(i);
        }
        
        c.close();
        
        return stack;
    }

    /** changes the last visited time for the record with the given id to now **/
    public void touchItem(long id)
    {
        // The transaction is committed only if a row with this id existed; an unknown id changes
        // nothing.
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            ContentValues values = new ContentValues();
            values.put("LastVisited", (new java.util.Date()).getTime());

            long updatedCount = db.update("Items", values, "_id = ?", new String[] { String.valueOf(id) });
            if (updatedCount != 0)
                db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    public long getItemWithSimilarData(ReadingPanelHistoryItem item)
    {
        // Replaces the first NavigationId digits and the first WorksheetSectionId value with % and
        // wraps the whole string in %. For example ...NavigationId=42;WorksheetSectionId=ab-1...
        // matches any row that differs only in those two fields. Returns the first matching _id,
        // or -1 when none matches.
        String substring = "%" + item.saveToString().replaceFirst("NavigationId=\\d*", "NavigationId=%").replaceFirst("WorksheetSectionId=[0-9a-f-]*", "WorksheetSectionId=%") + "%";
        Cursor c = m_openHelper.getReadableDatabase().rawQuery("select _id from Items where Data like ? limit 1", new String[] { substring });
        try
        {
            if (c.moveToFirst())
            {
                return c.getLong(0);
            }
            else
            {
                return -1;
            }
        }
        finally
        {
            DatabaseUtility.closeQuietly(c);
        }
    }

    /** Updates the record with the given id to have this item's data and last visited time **/
    public void updateHistoryItem(long id, ResourcePanelHistoryItem item)
    {
        // Only Data and LastVisited change; ResourceId and SectionId keep the values set when the
        // row was inserted.
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            ContentValues values = new ContentValues();
            values.put("Data", item.saveToString());
            values.put("LastVisited", (new java.util.Date()).getTime());

            long updatedCount = db.update("Items", values, "_id = ?", new String[] { String.valueOf(id) });
            if (updatedCount != 0)
                db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Always inserts a new row and never merges with an existing one; callers can use
     * getItemWithSimilarData and touchItem to reuse a row instead.
     */
    public void submitHistoryItem(ReadingPanelHistoryItem item)
    {
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            ContentValues values = new ContentValues();
            values.put("Data", item.saveToString());
            values.put("SectionId", item.getWorksheetSectionId());
            values.put("LastVisited", (new java.util.Date()).getTime());

            // Only resource panel items set ResourceId, leaving it null for reading panel items,
            // which getTopLevelHistoryItems then lists one row each.
            if (item instanceof ResourcePanelHistoryItem)
            {
                ResourcePanelHistoryItem resourceItem = (ResourcePanelHistoryItem) item;
                values.put("ResourceId", resourceItem.getResourceId());
            }

            long insertedId = db.insert("Items", null, values);
            if (insertedId != -1)
                db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /** changes the last visited time and page-turn flag for the record with the given id **/
    public boolean updateReferenceItem(long id, boolean isPageTurn)
    {
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            ContentValues values = new ContentValues();
            values.put("LastVisited", (new java.util.Date()).getTime());
            // The boolean goes into the IsPageTurn column, which getResourceLastReferenceItem
            // returns with the newest reference.
            values.put("IsPageTurn", isPageTurn);

            long updatedCount = db.update("ReferenceItems", values, "_id = ?", new String[] { String.valueOf(id) });
            if (updatedCount != 0)
                db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        return false;
    }

    /**
     * Always adds a new row, so a resource builds up several reference rows; readers choose the
     * newest by LastVisited. Returns false when the insert fails.
     */
    public boolean submitReferenceItem(String resourceId, String reference, boolean isPageTurn)
    {
        boolean entered = true;
        
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            ContentValues values = new ContentValues();
            values.put("ResourceId", resourceId);
            values.put("Reference", reference);
            values.put("LastVisited", (new java.util.Date()).getTime());
            values.put("IsPageTurn", isPageTurn);

            long insertedId = db.insert("ReferenceItems", null, values);
            if (insertedId != -1)
            {
                db.setTransactionSuccessful();
            }
            else
                entered = false;
        }
        finally
        {
            db.endTransaction();
        }
        return entered;
    }

    public void submitReadingPanelBackHistoryItems(List<ReadingPanelHistoryItem> history)
    {
        // Keep just the most recent 100 items.

        final int MAX_ITEMS_TO_STORE = 100;

        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            // The whole back stack is replaced on each call; an empty list just clears the table.
            db.delete("LocalItems", null, null);

            int historyToStore = Math.min(history.size(), MAX_ITEMS_TO_STORE);
            Log.d(TAG, "Saving " + historyToStore + " of " + history.size() + " back history items");

            // Keeps only the tail of the list, renumbered from zero: with 130 items startOffset is
            // 30, and items 30 to 129 are stored with SortIndex 0 to 99.
            int startOffset = history.size() - historyToStore;

            for (int i = startOffset; i < history.size(); ++i)
            {
                ContentValues values = new ContentValues();
                values.put("Data", history.get(i).saveToString());
                values.put("SortIndex", i - startOffset);
                db.insert("LocalItems", null, values);
            }

            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    public void deleteHistoryItem(long id)
    {
        // Runs outside a transaction; an unknown id deletes nothing and gives no signal.
        m_openHelper.getWritableDatabase().delete("Items", "_id = ?", new String[] { String.valueOf(id)});
    }

    public boolean deleteReferenceItem(long id)
    {
        boolean success;
        SQLiteDatabase db = m_openHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            // Returns true only when exactly one row was removed; the transaction is committed
            // whether or not the id existed.
            int deletedItemsCount = db.delete("ReferenceItems", "_id = ?", new String[] { String.valueOf(id)});
            success = deletedItemsCount == 1;
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        return success;
    }

    public void deleteAllHistoryItemsForResource(String resourceId)
    {
        // Clears every resource panel row for one resource; reading panel rows have a null
        // ResourceId and are never matched.
        m_openHelper.getWritableDatabase().delete("Items", "ResourceId = ?", new String[] { resourceId });
    }

    public void deleteAllHistoryItemsWithDataSubstring(String substring)
    {
        // The argument is wrapped in % so it matches anywhere in Data, and SQLite LIKE compares
        // ASCII letters without regard to case.
        m_openHelper.getWritableDatabase().delete("Items", "Data like ?", new String[] { "%" + substring + "%" });
    }

    public HistoryItem getHistoryItem(Cursor c)
    {
        // Expects the cursor on a row with _id and Data columns, such as rows from
        // getTopLevelHistoryItems or getResourceHistory.
        long id = c.getLong(c.getColumnIndex("_id"));
        ReadingPanelHistoryItem item = m_historyItemLoader.loadFromString(c.getString(c.getColumnIndex("Data")));
        return new HistoryItem(id, item);
    }

    public static HistoryReferenceItem getHistoryReferenceItem(Cursor c)
    {
        long id = c.getLong(c.getColumnIndex("_id"));
        String resourceId = c.getString(c.getColumnIndex("ResourceId"));
        // Needs _id, ResourceId and Reference columns, which getMultipleResourcesHistory supplies.
        // When the stored string cannot be loaded as a reference, the method returns null instead
        // of an item.
        IBibleReference reference = (IBibleReference) LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(c.getString(c.getColumnIndex("Reference")));
        if (reference != null)
        	return new HistoryReferenceItem(id, resourceId, reference);
        else 
        	return null;        	
    }
}
