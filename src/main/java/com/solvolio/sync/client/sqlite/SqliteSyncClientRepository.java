/*
 * Implements the database sync client repository over SQLite through a connector the subclass
 * creates. Sync bookkeeping lives in a Key/Value sync info table, and per-item state, revision and
 * deletion live in the item table the subclass's schema names. openConnection builds a fresh
 * connector and opens it; on the first call per instance it also verifies or upgrades the sync
 * info table inside a transaction, and the scope it returns closes both. All other queries use the
 * connector field and need an open connection; getServerId alone opens its own. IDs pass between
 * string and database form through two overridable hooks.
 */
package com.solvolio.sync.client.sqlite;

import android.database.Cursor;
import android.util.Log;

import com.google.common.base.Function;
import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncMilestone;
import com.solvolio.sync.client.SyncClientItemState;
import com.solvolio.sync.client.database.DatabaseSyncClientRepository;
import com.solvolio.utility.Scope;
import com.solvolio.utility.data.CursorUtility;
import com.solvolio.utility.data.IConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class SqliteSyncClientRepository<TSyncItem extends SyncItem>
	extends DatabaseSyncClientRepository<TSyncItem>
{
	private static final String TAG = SqliteSyncClientRepository.class.getName();

	/**
	 * Both fields are replaced on each openConnection call and released together by
	 * closeConnection, so they always hold the most recent open.
	 */
	private Scope m_connection;
	private IConnector m_connector;
	/**
	 * Set only after verification succeeds, so later opens on this instance skip the check. If
	 * verification throws, the flag stays false and the next open retries.
	 */
	private boolean m_syncInfoVerified;

	protected final IConnector getConnector()
	{
		return m_connector;
	}

	@Override
	protected final Scope openConnection()
	{
		m_connector = createConnector();
		m_connection = m_connector.openConnection();

		if(!m_syncInfoVerified)
		{
			Scope scope = null;
			try
			{
				// Verification runs in its own transaction; if verifySyncInfoTable throws, the
				// commit is skipped and the scope is closed without it.
				scope = m_connector.beginTransaction();

				SqliteSyncClientRepositoryUtility.verifySyncInfoTable(m_connector, getDefaultSyncInfoTableName());

				m_connector.commitTransaction();
			}
			finally
			{
				if(scope != null)
					scope.close();
			}

			m_syncInfoVerified = true;
		}

		// Closing the returned scope releases the connection scope first, then the connector.
		return new Scope(new Runnable() {
			@Override
			public void run()
			{
				closeConnection();
			}
		});
	}

	@Override
	protected final Scope beginTransaction()
	{
		return m_connector.beginTransaction();
	}

	@Override
	protected final void commitTransaction()
	{
		m_connector.commitTransaction();
	}

	private void closeConnection()
	{
		m_connection.close();
		m_connector.close();
	}

	protected abstract IConnector createConnector();

	@Override
	protected final String getDatabaseId()
	{
		// Reads the ClientId entry, which createSyncInfoTable fills with a random UUID and the
		// version 1 upgrade carries over.
		return SqliteSyncClientRepositoryUtility.getSyncInfoValue(m_connector, getDefaultSyncInfoTableName(), SqliteSyncClientRepositoryUtility.ClientIdKey);
	}

	@Override
	public final String getServerId()
	{
		// This accessor opens and closes its own connection around getServerIdCore, so callers
		// need nothing open beforehand.
		Scope scope = openConnection();
		try
		{
			return getServerIdCore();
		}
		finally
		{
			scope.close();
		}
	}

	@Override
	protected String getServerIdCore()
	{
		return SqliteSyncClientRepositoryUtility.getSyncInfoValue(m_connector, getDefaultSyncInfoTableName(), SqliteSyncClientRepositoryUtility.ServerIdKey);
	}

	@Override
	protected final String readServerRevision()
	{
		return SqliteSyncClientRepositoryUtility.getSyncInfoValue(m_connector, getDefaultSyncInfoTableName(), SqliteSyncClientRepositoryUtility.ServerRevisionKey);
	}

	@Override
	protected final void writeServerRevision(String value)
	{
		// Reads go through the connector, but writes go through its raw SQLite database; both
		// address the same sync info table.
		SqliteSyncClientRepositoryUtility.setSyncInfoValue(m_connector.getConnection(), getDefaultSyncInfoTableName(), SqliteSyncClientRepositoryUtility.ServerRevisionKey, value);
	}

	@Override
	protected final void setServerIdCore(String value)
	{
		SqliteSyncClientRepositoryUtility.setSyncInfoValue(m_connector.getConnection(), getDefaultSyncInfoTableName(), SqliteSyncClientRepositoryUtility.ServerIdKey, value);
	}

	@Override
	protected final SyncMilestone getLastKnownPermissionMilestone()
	{
		return SyncMilestone.fromString(SqliteSyncClientRepositoryUtility.getSyncInfoValue(m_connector, getDefaultSyncInfoTableName(), SqliteSyncClientRepositoryUtility.LastKnownPermissionMilestoneKey));
	}

	@Override
	protected final void setLastKnownPermissionMilestone(SyncMilestone value)
	{
		// A null milestone is stored as a NULL Value. What reading it back yields is then up to
		// SyncMilestone.fromString.
		String valueString = value != null ? value.toString() : null;
		SqliteSyncClientRepositoryUtility.setSyncInfoValue(m_connector.getConnection(), getDefaultSyncInfoTableName(), SqliteSyncClientRepositoryUtility.LastKnownPermissionMilestoneKey, valueString);
	}

	@Override
	protected final SyncMilestone getLastKnownItemMilestone()
	{
		return SyncMilestone.fromString(SqliteSyncClientRepositoryUtility.getSyncInfoValue(m_connector, getDefaultSyncInfoTableName(), SqliteSyncClientRepositoryUtility.LastKnownItemMilestoneKey));
	}

	@Override
	protected final void setLastKnownItemMilestone(SyncMilestone value)
	{
		String valueString = value != null ? value.toString() : null;
		SqliteSyncClientRepositoryUtility.setSyncInfoValue(m_connector.getConnection(), getDefaultSyncInfoTableName(), SqliteSyncClientRepositoryUtility.LastKnownItemMilestoneKey, valueString);
	}

	@Override
	public final Collection<String> getItemIdsWithState(SyncClientItemState itemState)
	{
		List<String> values = new ArrayList<>();

		// Table and column names come from the schema and are formatted into the SQL, while the
		// state is bound as a parameter, giving for example "select Id from Items where State =
		// ?".
		String selectSql = String.format("select %s from %s where %s = ?", getItemSchema().getIdColumnName(), getItemSchema().getTableName(), getItemSchema().getStateColumnName());

		Cursor cursor = m_connector.executeReader(selectSql, itemState.getValue());
		try
		{
			while(cursor.moveToNext())
			{
				// The ID is read as text and then converted through getItemStringId, which
				// subclasses may override.
				Object itemId = cursor.getString(0);
				String itemStringId = getItemStringId(itemId);
				Log.d(TAG, "Found item with state(" + itemState + "): " + itemStringId);
				values.add(itemStringId);
			}
		}
		finally
		{
			cursor.close();
		}

		// Returns a read-only view, which is empty when no row has the state.
		return Collections.unmodifiableCollection(values);
	}

	@Override
	public final SyncClientItemState getItemState(String itemId)
	{
		String selectSql = String.format("select %s from %s where %s = ? limit 1", getItemSchema().getStateColumnName(), getItemSchema().getTableName(), getItemSchema().getIdColumnName());

		// The item's row must exist, because the scalar is unboxed to int and a null result throws
		// NullPointerException.
		int state = m_connector.executeScalar(selectSql, CursorUtility.toIntegerScalar(), getItemDatabaseId(itemId));
		return SyncClientItemState.forValue(state);
	}

	@Override
	protected final void setItemState(String itemId, SyncClientItemState itemState)
	{
		String updateSql = String.format("update %s set %s = ? where %s = ?", getItemSchema().getTableName(), getItemSchema().getStateColumnName(), getItemSchema().getIdColumnName());
		Object databaseId = getItemDatabaseId(itemId);
		m_connector.executeNonQuery(updateSql, itemState.getValue(), databaseId);
		// changes() counts the rows touched by the last statement, and exactly one is required. An
		// unknown ID gives 0 and a non-unique ID column gives 2 or more; both throw.
		int affectedRows = m_connector.changes();
		if(affectedRows == 1)
			return;

		throw new UnsupportedOperationException(String.format("Unable to set item state (%d rows affected). SQL=%s, ItemId=%s, SyncState=%s",
			affectedRows, updateSql, databaseId, itemState));
	}

	@Override
	protected final Long getItemRevisionNumber(String itemId)
	{
		String selectSql = String.format("select %s from %s where %s = ? limit 1", getItemSchema().getRevisionNumberColumnName(), getItemSchema().getTableName(), getItemSchema().getIdColumnName());
		// The scalar is returned boxed, so a null result passes straight through to the caller.
		return m_connector.executeScalar(selectSql, CursorUtility.toLongScalar(), getItemDatabaseId(itemId));
	}

	@Override
	protected final void setItemRevisionNumber(String itemId, Long revisionNumber)
	{
		String updateSql = String.format("update %s set %s = ? where %s = ?", getItemSchema().getTableName(), getItemSchema().getRevisionNumberColumnName(), getItemSchema().getIdColumnName());
		Object databaseId = getItemDatabaseId(itemId);
		m_connector.executeNonQuery(updateSql, revisionNumber, databaseId);
		int affectedRows = m_connector.changes();
		if(affectedRows == 1)
			return;

		throw new UnsupportedOperationException(String.format("Unable to set item revision number (%d rows affected). SQL=%s, ItemId=%s, SyncRevision=%d",
			affectedRows, updateSql, databaseId, revisionNumber));
	}

	@Override
	protected boolean isItemDeleted(String itemId)
	{
		Object databaseId = getItemDatabaseId(itemId);
		// Schemas with an is-deleted column rely on its flag, and a missing row or a null flag
		// counts as not deleted.
		if(getItemSchema().getIsDeletedColumnName() != null)
		{
			SqliteSyncClientRepositoryItemSchema schema = getItemSchema();
			String selectSql = String.format("select %s from %s where %s = ? limit 1", schema.getIsDeletedColumnName(), schema.getTableName(), schema.getIdColumnName());
			Function<Cursor, Boolean> mapper = CursorUtility.toBooleanScalar();
			Boolean isDeleted = m_connector.executeScalar(selectSql, mapper, databaseId);
			return isDeleted != null ? isDeleted : false;
		}

		// without a deleted column, an item counts as deleted when its row is missing
		String selectSql = String.format("select 1 from %s where %s = ? limit 1", getItemSchema().getTableName(), getItemSchema().getIdColumnName());
		Long hasItem = m_connector.executeScalar(selectSql, CursorUtility.toLongScalar(), databaseId);
		// The query yields 1 for an existing row, so in practice the item counts as deleted only
		// when the result is null.
		return hasItem == null || hasItem != 1;
	}

	@Override
	protected void resetAllItemsForNewServer()
	{
		// %2$s is used for both the assignment and the filter, for example "update Items set State
		// = ?, Rev = null where State <> ?". Every item not in state None becomes Modified with
		// its revision cleared, and items in state None are left as they are.
		String updateSql = String.format("update %1$s set %2$s = ?, %3$s = null where %2$s <> ?", getItemSchema().getTableName(), getItemSchema().getStateColumnName(), getItemSchema().getRevisionNumberColumnName());
		getConnector().executeNonQuery(updateSql, SyncClientItemState.Modified.getValue(), SyncClientItemState.None.getValue());
	}

	protected abstract SqliteSyncClientRepositoryItemSchema getItemSchema();

	/**
	 * Every sync info read and write uses this name, so overriding it moves all bookkeeping to
	 * another table. Its version table is that name plus "Version".
	 */
	protected String getDefaultSyncInfoTableName()
	{
		return SqliteSyncClientRepositoryUtility.DefaultSyncInfoTableName;
	}

	/** Returns the string ID for a given {@code Object} item ID or {@code null} if {@code id} is {@code null} */
	protected String getItemStringId(Object id)
	{
		return (String) id;
	}

	/** Returns the object ID for a given string ID or {@code null} if {@code id} is {@code null} */
	protected Object getItemDatabaseId(String id)
	{
		return id;
	}

	protected Integer getExistingSyncContractVersion()
	{
		String value = SqliteSyncClientRepositoryUtility.getSyncInfoValue(getConnector(), getDefaultSyncInfoTableName(), SqliteSyncClientRepositoryUtility.SyncContractVersionKey);
		// A missing entry gives null. A stored value that is not a decimal integer makes
		// Integer.valueOf throw NumberFormatException.
		Integer version = value == null ? null : Integer.valueOf(value);

		return version;
	}

	protected void setExistingSyncContractVersion(int version)
	{
		SqliteSyncClientRepositoryUtility.setSyncInfoValue(getConnector().getConnection(), getDefaultSyncInfoTableName(), SqliteSyncClientRepositoryUtility.SyncContractVersionKey, String.valueOf(version));
	}
}
