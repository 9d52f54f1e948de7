/*
 * Creates and upgrades the SQLite schema for the Resources table and supplies the queries
 * ResourceManager runs on it. Each row links a ResourceId and Version to a ResourcePath, and an
 * IsDeleted flag, 0 by default, hides rows until they are physically removed. The query methods
 * return raw cursors that the caller must close. The write methods each run in their own
 * transaction and report success as a boolean. onUpgrade keeps the data only when it can step the
 * old version forward to the current one.
 */
package com.solvolio.digitallibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.OurSQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ResourceManagerDatabaseHelper extends OurSQLiteOpenHelper
{
    private static final String TAG = ResourceManagerDatabaseHelper.class.getName();
    private static final int DATABASE_VERSION_2 = 2;
    private static final int DATABASE_VERSION_3 = 3;
    private static final int DATABASE_VERSION_4 = 4;
    private static final int DATABASE_VERSION_5 = 5;
    private static final int DATABASE_VERSION_6 = 6;
    private static final int DATABASE_VERSION_7 = 7;
    private static final int DATABASE_VERSION_8 = 8;

    /**
     * Current schema version. onUpgrade steps older versions forward one at a time until they
     * reach this value.
     */
    private static final String DATABASE_NAME = DatabaseUtility.getDatabasePath("ResourceManager.db");
    private static final int DATABASE_VERSION = DATABASE_VERSION_8;
    /**
     * Set by onUpgrade to the version it upgraded from; it remains null when no upgrade ran.
     */
    private Integer m_upgradedVersion;

    ResourceManagerDatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        //@formatter:off
        String createTable = 
             "create table Resources ("
            + "_id integer primary key autoincrement, "
            + "ResourceId text not null, "
            + "Version text not null, "
            + "ResourcePath text not null, "
            + "IsDeleted bool not null default 0 "
            + ");";

        //@formatter:on

        db.execSQL(createTable);

        // ResourceId is indexed because every lookup and flagging query filters on it.
        String index = "create index Resources__id on Resources(_id);";
        db.execSQL(index);

        index = "create index Resources_ResourceId on Resources(ResourceId);";
        db.execSQL(index);
    }

    public Integer getUpgradedVersion()
    {
        return m_upgradedVersion;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Records the version before the stepping below changes oldVersion.
        m_upgradedVersion = oldVersion;

        // Version 2 rows have no IsDeleted column. The three kept columns are read into memory,
        // the table is dropped and recreated with the current schema, and the rows are reinserted
        // in one transaction, so each restored row gets IsDeleted 0.
        if (oldVersion == DATABASE_VERSION_2)
        {
            List<Version2ResourcesTableData> version2Data = new ArrayList<Version2ResourcesTableData>();

            Cursor cursor = db.query("Resources", new String[] { "ResourceId", "ResourcePath", "Version" }, null, null, null, null, null);

            while (cursor.moveToNext())
            {
                Version2ResourcesTableData data = new Version2ResourcesTableData();

                data.resourceId = cursor.getString(0);
                data.resourcePath = cursor.getString(1);
                data.version = cursor.getString(2);

                version2Data.add(data);
            }

            cursor.close();

            db.execSQL("drop table if exists Resources;");
            onCreate(db);

            if (version2Data.size() != 0)
            {
                db.beginTransaction();

                try
                {
                    for (Version2ResourcesTableData data : version2Data)
                    {
                        ContentValues values = new ContentValues();
                        values.put("ResourceId", data.resourceId);
                        values.put("ResourcePath", data.resourcePath);
                        values.put("Version", data.version);

                        db.insert("Resources", null, values);
                    }

                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }

            oldVersion = DATABASE_VERSION_3;
        }

        // Versions 3 through 7 need no schema change, so each step only moves the version on. For
        // example, 5 becomes 6, then 7, then 8.
        if (oldVersion == DATABASE_VERSION_3)
            oldVersion = DATABASE_VERSION_4;

        if (oldVersion == DATABASE_VERSION_4)
            oldVersion = DATABASE_VERSION_5;

        if (oldVersion == DATABASE_VERSION_5)
            oldVersion = DATABASE_VERSION_6;

        if (oldVersion == DATABASE_VERSION_6)
            oldVersion = DATABASE_VERSION_7;

        if (oldVersion == DATABASE_VERSION_7)
            oldVersion = DATABASE_VERSION_8;

        // Any version that did not reach 8, such as 1 or an unknown value, has its table dropped
        // and recreated empty.
        if (oldVersion == DATABASE_VERSION_8)
        {
            Log.i(TAG, "Successfully upgraded database from to " + DATABASE_VERSION + " without destroying old data");
        }
        else
        {
            Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + DATABASE_VERSION + ", which will destroy all old data");
            db.execSQL("drop table if exists Resources;");
            onCreate(db);
        }
    }

    /**
     * Returns a cursor with ResourceId, Version and ResourcePath for the non-deleted rows of one
     * resource, in no set order. Callers read the columns by name.
     */
    public Cursor getInstalledResource(SQLiteDatabase db, String resourceId)
    {
        //@formatter:off
        Cursor cursor = db.query("Resources",
                new String[]
                {
                    "ResourceId", "Version", "ResourcePath"
                },
                "ResourceId = ? and IsDeleted = 0",
                new String[] { resourceId }, null, null, null);
        //@formatter:on

        return cursor;
    }

    public Cursor getInstalledResources(SQLiteDatabase db)
    {
        //@formatter:off
        Cursor cursor = db.query("Resources",
                new String[]
                {
                    "ResourceId", "Version", "ResourcePath"
                },
                "IsDeleted = 0",
                null, null, null, null);
        //@formatter:on

        return cursor;
    }

    /**
     * Flags all rows of the resource, whatever their version. A Boolean true is stored as 1, which
     * matches the IsDeleted = 1 filter in getRecordsMarkedForDeletion. Returns false when no row
     * matched.
     */
    public boolean markResourceForDeletion(SQLiteDatabase db, String resourceId)
    {
        boolean success = false;

        db.beginTransaction();

        try
        {
            ContentValues values = new ContentValues();

            values.put("IsDeleted", true);
            int updated = db.update("Resources", values, "ResourceId = ?", new String[] { resourceId });

            db.setTransactionSuccessful();
            success = updated > 0;
        }
        finally
        {
            db.endTransaction();
        }

        return success;
    }

    /**
     * The selected column order matters: callers read _id at index 0.
     */
    public Cursor getRecordsMarkedForDeletion(SQLiteDatabase db)
    {
        Cursor cursor = db.query("Resources", new String[] { "_id", "ResourcePath" }, "IsDeleted = 1", null, null, null, null);

        return cursor;
    }

    /**
     * Removes one row by its primary key and returns true only if a row was removed.
     */
    public boolean deleteRecord(SQLiteDatabase db, long id)
    {
        boolean success;

        db.beginTransaction();

        try
        {
            int rowsDeleted = db.delete("Resources", "_id = ?", new String[] { String.valueOf(id) });

            db.setTransactionSuccessful();
            success = rowsDeleted > 0;
        }
        finally
        {
            db.endTransaction();
        }

        return success;
    }

    /**
     * Inserts a row whose IsDeleted takes the default 0. If markOldRecordsForDelete is set, it
     * then flags every row of the same resource with a different version; rows with the same
     * version stay unflagged. Returning false before setTransactionSuccessful makes endTransaction
     * roll back the insert.
     */
    public boolean submitRecord(SQLiteDatabase db, String resourceId, String version, String resourcePath, boolean markOldRecordsForDelete)
    {
        Log.d(TAG, String.format("submitRecord(db, %s, %s, %s, %b", resourceId, version, resourcePath, markOldRecordsForDelete));

        try
        {
            db.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("ResourceId", resourceId);
            values.put("Version", version);
            values.put("ResourcePath", resourcePath);

            long res = db.insert("Resources", null, values);

            if (res == -1)
                return false;

            if (markOldRecordsForDelete)
            {
                values = new ContentValues();

                values.put("IsDeleted", true);
                res = db.update("Resources", values, "ResourceId = ? and Version != ?", new String[] { resourceId, version });

                if (res == -1)
                {
                    return false;
                }
            }

            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Resolves DATABASE_NAME through the application context's database path lookup and returns
     * the path as a string.
     */
    public static String getDatabasePath()
    {
        Context context = ApplicationUtility.getApplicationContext();
        File databaseFile = context.getDatabasePath(DATABASE_NAME);
        return databaseFile.getPath();
    }

    /**
     * Holds one version 2 row in memory while the table is dropped and recreated.
     */
    private class Version2ResourcesTableData
    {
        String resourceId;
        String resourcePath;
        String version;
    }
}
