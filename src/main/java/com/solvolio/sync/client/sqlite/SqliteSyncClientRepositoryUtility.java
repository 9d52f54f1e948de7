/*
 * Creates, reads, writes and upgrades the SQLite tables behind sync bookkeeping: a Key/Value sync
 * info table, a companion version table named with a "Version" suffix, and a SyncItemsToPatch
 * table of compressed JSON item snapshots. The create methods build a fresh version 2 table with a
 * new random client ID. verifySyncInfoTable migrates the version 1 layout, a single row with one
 * column per key, into Key/Value rows. Snapshots are serialized to JSON and compressed on write,
 * then decompressed and parsed on read.
 */
package com.solvolio.sync.client.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Preconditions;
import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncMilestone;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.data.CursorUtility;
import com.solvolio.utility.data.IConnector;

import java.util.UUID;

public class SqliteSyncClientRepositoryUtility
{
	public static final String DefaultSyncInfoTableName = "SyncInfo";

	public static final String ClientIdKey = "ClientId";
	public static final String ServerIdKey = "ServerId";
	public static final String ServerRevisionKey = "ServerRevision";
	public static final String LastKnownPermissionMilestoneKey = "LastKnownPermissionMilestone";
	public static final String LastKnownItemMilestoneKey = "LastKnownItemMilestone";
	public static final String SyncContractVersionKey = "SyncContractVersion";

	/**
	 * New tables are stamped with this version, and verifySyncInfoTable accepts nothing else once
	 * its upgrade has run.
	 */
	static final int c_currentVersion = 2;

	public static void createSyncInfoTable(SQLiteDatabase connection)
	{
		createSyncInfoTable(connection, null, null, null);
	}

	public static void createSyncInfoTable(SQLiteDatabase connection, String syncInfoTableName)
	{
		createSyncInfoTable(connection, syncInfoTableName, null, null);
	}

	/** Creates the default sync info table for the given server, with the item milestone just past {@code maxKnownRevisionNumber}. */
	public static void createSyncInfoTableWithServerId(SQLiteDatabase connection, String serverId, long maxKnownRevisionNumber)
	{
		// The item milestone is set one past the highest revision already present, with no item
		// ID. For example, maxKnownRevisionNumber 41 stores a milestone for revision 42.
		createSyncInfoTable(connection, null, serverId, SyncMilestone.fromRevisionNumberAndItemId(maxKnownRevisionNumber + 1, null));
	}

	public static void createSyncInfoTableWithServerId(SQLiteDatabase connection, String syncInfoTableName, String serverId, long maxKnownRevisionNumber)
	{
		createSyncInfoTable(connection, syncInfoTableName, serverId, SyncMilestone.fromRevisionNumberAndItemId(maxKnownRevisionNumber + 1, null));
	}

	public static void createSyncItemsToPatchTable(SQLiteDatabase connection)
	{
		connection.execSQL("create table SyncItemsToPatch ( Id text primary key not null, Revision integer not null, Data blob not null)");
	}

	public static <TSyncItem extends SyncItem> TSyncItem readItemToPatch(IConnector connector, String itemId, Long revisionNumber, Class<TSyncItem> syncItemType)
	{
		byte[] blob;
		// With a revision given, the snapshot must match both ID and revision. Without one, any
		// snapshot for the ID matches, and since Id is the primary key there is at most one such
		// row.
		if(revisionNumber != null)
			blob = connector.<byte[]>executeScalar("select Data from SyncItemsToPatch where Id = ? and Revision = ?", CursorUtility.toBlobScalar(), itemId, revisionNumber );
		else
			blob = connector.<byte[]>executeScalar("select Data from SyncItemsToPatch where Id = ?", CursorUtility.toBlobScalar(), itemId);

		// A missing row yields null instead of an exception.
		String json = blob == null ? null : StringUtility.decompress(blob);
		return json != null ? JsonUtility.<TSyncItem>fromJson(json, syncItemType) : null;
	}

	public static <TSyncItem extends SyncItem> void updateItemToPatch(IConnector connector, TSyncItem item)
	{
		byte[] data = StringUtility.compress(JsonUtility.toJson(item));

		// Because Id is the primary key, writing a new revision of an item replaces its earlier
		// snapshot.
		connector.executeNonQuery(
			"insert or replace into SyncItemsToPatch (Id, Revision, Data) values (?, ?, ?)",
			item.getId(), item.getRevisionNumber(), data
		);
	}

	public static void resetSyncItemsToPatch(IConnector connector)
	{
		connector.executeNonQuery( "delete from SyncItemsToPatch" );
	}

	public static void setSyncInfoValue(SQLiteDatabase connection, String syncInfoTableName, String key, String value)
	{
		// Insert or replace on the Key primary key makes this an upsert. A null value is stored as
		// NULL rather than removing the key.
		connection.execSQL("insert or replace into " + syncInfoTableName + " (Key, Value) values (?, ?)", new Object[] { key, value });
	}

	public static String getSyncInfoValue(IConnector connector, String syncInfoTableName, String key)
	{
		Preconditions.checkNotNull(syncInfoTableName);

		// The table name is concatenated into the SQL, so checkNotNull must run first; otherwise
		// null would become the literal text "null".
		String sql = "select Value from " + syncInfoTableName + " where Key = ? limit 1";
		return connector.executeScalar(sql, CursorUtility.toStringScalar(), key);
	}

	public static void verifySyncInfoTable(IConnector connector, String syncInfoTableName)
	{
		SQLiteDatabase db = connector.getConnection();
		// A freshly created version table has no row, and a null version is migrated in the same
		// way as version 1.
		createSyncInfoVersionTable(db, syncInfoTableName, true); // Add if not exists
		Integer version = getSyncInfoVersion(connector, syncInfoTableName);
		if(version == null || version == 1)
		{
			String clientId, serverId, permissionMilestone, itemMilestone;
			Cursor c = null;
			try
			{
				// The old layout is one row with one column per key, so an empty table cannot be
				// migrated and throws.
				c = connector.executeReader("select ClientId, ServerId, LastKnownPermissionMilestone, LastKnownItemMilestone" + " from " + syncInfoTableName );
				if(c.moveToFirst())
				{
					clientId = c.getString(0);
					serverId = c.getString(1);
					permissionMilestone = c.getString(2);
					itemMilestone = c.getString(3);
				}
				else
					throw new IllegalStateException("Attempted to upgrade empty " + syncInfoTableName + " table.");
			}
			finally
			{
				DatabaseUtility.closeQuietly(c);
			}

			// The values are read out before the drop, and the table is recreated under the same
			// name in Key/Value form.
			db.execSQL("drop table " + syncInfoTableName);
			createEmptySyncInfoTable(db, syncInfoTableName);

			setSyncInfoValue(db, syncInfoTableName, ClientIdKey, clientId);
			setSyncInfoValue(db, syncInfoTableName, ServerIdKey, serverId);
			setSyncInfoValue(db, syncInfoTableName, LastKnownPermissionMilestoneKey, permissionMilestone);
			setSyncInfoValue(db, syncInfoTableName, LastKnownItemMilestoneKey, itemMilestone);

			version = 2; // Special handling for upgrade
			// Clearing the version table before the insert leaves a single row, so the next
			// version read sees only the new version.
			db.execSQL("delete from " + getSyncInfoVersionTableName(syncInfoTableName));
			insertSyncInfoVersion(db, syncInfoTableName, version);
		}

		// Any other version, such as 3, throws here without changing anything.
		if(version != c_currentVersion)
			throw new IllegalStateException("Could not upgrade " + syncInfoTableName + " from " + version + " to " + c_currentVersion + ".");
	}

	private static void insertSyncInfoVersion(SQLiteDatabase connection, String syncInfoTableName, int version)
	{
		connection.execSQL("insert into " + getSyncInfoVersionTableName(syncInfoTableName) + " (Version) values ( ? )", new Object[] { version });
	}

	private static void createEmptySyncInfoTable(SQLiteDatabase connection, String syncInfoTableName)
	{
		connection.execSQL("create table " + syncInfoTableName + " (Key text primary key not null, Value text)");
	}

	private static Integer getSyncInfoVersion(IConnector connector, String syncInfoTableName)
	{
		return connector.executeScalar("select Version from " + getSyncInfoVersionTableName(syncInfoTableName), CursorUtility.toIntegerScalar());
	}

	private static void createSyncInfoVersionTable(SQLiteDatabase connection, String syncInfoTableName, boolean ifNotExists)
	{
		// A null name falls back to the default, just as in createSyncInfoTable.
		syncInfoTableName = syncInfoTableName == null ? DefaultSyncInfoTableName : syncInfoTableName;
		connection.execSQL("create table " + ( ifNotExists ? "if not exists " : "" ) + getSyncInfoVersionTableName(syncInfoTableName) + " (Version int not null)");
	}

	private static void createSyncInfoTable(SQLiteDatabase connection, String syncInfoTableName, String serverId, SyncMilestone milestone)
	{
		syncInfoTableName = syncInfoTableName == null ? DefaultSyncInfoTableName : syncInfoTableName;

		createEmptySyncInfoTable(connection, syncInfoTableName);
		// ifNotExists is false here, so creating over an existing version table fails.
		createSyncInfoVersionTable(connection, syncInfoTableName, false);

		insertSyncInfoVersion(connection, syncInfoTableName, c_currentVersion);
		// Only the client ID, server ID and item milestone are written; the permission milestone
		// and server revision keys start absent.
		setSyncInfoValue(connection, syncInfoTableName, ClientIdKey, UUID.randomUUID().toString());
		setSyncInfoValue(connection, syncInfoTableName, ServerIdKey, serverId);
		setSyncInfoValue(connection, syncInfoTableName, LastKnownItemMilestoneKey, milestone != null ? milestone.toString() : null);
	}

	private static String getSyncInfoVersionTableName(String syncInfoTableName)
	{
		// For example, "SyncInfo" becomes "SyncInfoVersion".
		return syncInfoTableName + "Version";
	}
}
