/*
 * Immutable set of table and column names that the SQLite repository formats directly into its
 * SQL, without quoting. The is-deleted column name may be null, which switches deletion checks to
 * testing whether the item's row exists at all. The ID, state and revision names are required by
 * the item state, revision and reset queries.
 */
package com.solvolio.sync.client.sqlite;

public class SqliteSyncClientRepositoryItemSchema
{
	private final String m_tableName;
	private final String m_idColumnName;
	private final String m_stateColumnName;
	private final String m_revisionNumberColumnName;
	private final String m_isDeletedColumnName;

	public SqliteSyncClientRepositoryItemSchema(String tablename, String idColumnName, String stateColumnName, String revisionNumberColumnName, String isDeletedColumnName)
	{
		m_tableName = tablename;
		m_idColumnName = idColumnName;
		m_stateColumnName = stateColumnName;
		m_revisionNumberColumnName = revisionNumberColumnName;
		m_isDeletedColumnName = isDeletedColumnName;
	}

	public final String getTableName()
	{
		return m_tableName;
	}

	public final String getIdColumnName()
	{
		return m_idColumnName;
	}

	public final String getStateColumnName()
	{
		return m_stateColumnName;
	}

	public final String getRevisionNumberColumnName()
	{
		return m_revisionNumberColumnName;
	}

	public final String getIsDeletedColumnName()
	{
		return m_isDeletedColumnName;
	}
}
