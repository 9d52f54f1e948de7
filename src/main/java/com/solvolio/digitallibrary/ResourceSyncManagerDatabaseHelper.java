/*
 * Opens the SQLite file that holds per-resource sync rows and the ResourceSyncInfo table, creating
 * or upgrading it when needed. ResourceSyncManager and its repository use the column constants so
 * their queries match this schema. Schema version 1 is current; any other old version seen by
 * onUpgrade drops and recreates SyncResources, and getUpgradedVersion reports that old version.
 */
package com.solvolio.digitallibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.OurSQLiteOpenHelper;

/*package*/ final class ResourceSyncManagerDatabaseHelper extends OurSQLiteOpenHelper
{
	public static final String TN_SyncResources = "SyncResources";

	public static final String IN_SyncResources_ResourceId = "ResourceId";
	public static final String IN_SyncResources_IsDeleted = "IsDeleted";
	public static final String IN_SyncResources_SyncState = "SyncState";
	public static final String IN_SyncResources_Modified = "Modified";
	public static final String IN_SyncResources_SyncRevision = "SyncRevision";

	/**
	 * Instantiates the helper for the resource sync database.
	 * @param context application context
	 */
	ResourceSyncManagerDatabaseHelper(Context context)
	{
		// Schema version 1 is requested for the file at DATABASE_NAME.
		super(context, DATABASE_NAME, 1);
	}

	@Override public void onCreate(SQLiteDatabase db)
	{
		// These column names should match those defined by IN_SyncResources_ ColumnName constants.
		db.execSQL("create table " + TN_SyncResources +
			" (" + IN_SyncResources_ResourceId + " text primary key" +
			", " + IN_SyncResources_IsDeleted + " int not null" +
			", " + IN_SyncResources_SyncState + " int not null" +
			", " + IN_SyncResources_Modified + " text" +
			", " + IN_SyncResources_SyncRevision + " int)");

		db.execSQL("create index " + TN_SyncResources + "_" + IN_SyncResources_ResourceId +
			" on " + TN_SyncResources + "(" + IN_SyncResources_ResourceId + ");");

		// The table name must match the one returned by the repository's
		// getDefaultSyncInfoTableName.
		SqliteSyncClientRepositoryUtility.createSyncInfoTable(db, "ResourceSyncInfo");
	}

	public Integer getUpgradedVersion()
	{
		return m_upgradedVersion;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

		// Saves the version found before the upgrade so getUpgradedVersion can report it.
		m_upgradedVersion = oldVersion;

		if (oldVersion == 1)
		{
			// The DB data from old version 1 is compatible with this database.
			Log.i(TAG, "Successfully upgraded database from to 1 without destroying old data");
		}
		else
		{
			// Any other version is treated as incompatible, so the table is recreated.
			Log.i(TAG, "Upgrading database from version " + oldVersion + " to 1, which will destroy all old data");
			// Only SyncResources is dropped here; onCreate then recreates it with its index and
			// calls createSyncInfoTable again.
			db.execSQL("drop table if exists " + TN_SyncResources + ";");
			onCreate(db);
		}
	}

	public Cursor getSyncedResourcesForDownload(SQLiteDatabase db)
	{
		// Returns the ids of rows with IsDeleted 0, and the caller must close the cursor. The
		// column has integer affinity, so the text argument "0" compares as the number 0.
		return db.query(ResourceSyncManagerDatabaseHelper.TN_SyncResources,
			new String[] { ResourceSyncManagerDatabaseHelper.IN_SyncResources_ResourceId },
			ResourceSyncManagerDatabaseHelper.IN_SyncResources_IsDeleted + "=?",
			new String[] { "0" },
			null,
			null,
			null);
	}

	private static final String DATABASE_NAME = DatabaseUtility.getDatabasePath("ResourceSyncManager.db");

	private static final String TAG = ResourceSyncManagerDatabaseHelper.class.getName();
	/**
	 * Null until onUpgrade runs.
	 */
	private Integer m_upgradedVersion;
}
