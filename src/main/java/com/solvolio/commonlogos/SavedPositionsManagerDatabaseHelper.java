/*
 * SQLite store for saved positions in a single Items table, with access dates in milliseconds
 * since the epoch. Every writable open purges rows whose access date is more than 30 days old, and
 * a schema version change drops and recreates the table. Cursors returned here are owned by the
 * caller.
 */
package com.solvolio.commonlogos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.solvolio.datatypes.IBibleReference;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;

import java.io.Closeable;
import java.util.Date;

final class SavedPositionsManagerDatabaseHelper implements Closeable
{
	private final static String TAG = SavedPositionsManagerDatabaseHelper.class.getName();

	private static final String DATABASE_NAME = DatabaseUtility.getDatabasePath("SavedPositionsManager.db");

	/**
	 * Any change to this number makes onUpgrade drop all saved rows.
	 */
	private static final int DATABASE_VERSION = 7;

	private static final String ACCESSDATE_COLUMN = "AccessDate";
	private static final String RESOURCE_ID_COLUMN = "ResourceId";
	private static final String REFERENCE_COLUMN = "Reference";
	public static final String ID_COLUMN = BaseColumns._ID;

	private static final String SAVED_POSITIONS_TABLE_NAME = "Items";
	/**
	 * AccessDate is set on insert and on updateRecord; it drives the newest-first ordering and the
	 * 30-day purge.
	 */
	private static final String SAVED_POSITIONS_TABLE_DEFN =
			"create table " + SAVED_POSITIONS_TABLE_NAME + " ("
					+ ID_COLUMN + " integer primary key autoincrement,"
					+ "IsPageTurn" + " boolean,"
					+ ACCESSDATE_COLUMN + " integer not null,"
					+ REFERENCE_COLUMN + " text not null, "
					+ RESOURCE_ID_COLUMN + " text not null" + ");";

	private static final String SAVED_POSITIONS_TABLE_ID_INDEX =
			"create index Items_" + ID_COLUMN
			+ " on " + SAVED_POSITIONS_TABLE_NAME + "(" + ID_COLUMN + ");";

	private static final String SAVED_POSITIONS_TABLE_REFERENCE_INDEX =
			"create index Items_" + REFERENCE_COLUMN
			+ " on " + SAVED_POSITIONS_TABLE_NAME + "(" + REFERENCE_COLUMN + ");";

	private static class OpenHelper extends SQLiteOpenHelper
	{
		OpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onOpen(SQLiteDatabase db)
		{
			super.onOpen(db);

			// A read-only handle cannot delete, so the purge only runs on a writable open.
			if (!db.isReadOnly())
			{

				// 30 days is 2,592,000,000 ms; any row whose access date is earlier than now minus
				// that is deleted.
				final long maxRetentionMs = TimeUtility.daysToMilliseconds(30);

				final long minAccessDateToKeep = new Date().getTime() - maxRetentionMs;

				try
				{
					db.beginTransaction();

					final int deletedCount = db.delete(
							SAVED_POSITIONS_TABLE_NAME,
							ACCESSDATE_COLUMN + " < ?",
							new String[] { String.valueOf(minAccessDateToKeep) });

					Log.i(TAG, "Deleted " + deletedCount
							+ " records older than " + new Date(minAccessDateToKeep));

					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(SAVED_POSITIONS_TABLE_DEFN);

			db.execSQL(SAVED_POSITIONS_TABLE_ID_INDEX);

			db.execSQL(SAVED_POSITIONS_TABLE_REFERENCE_INDEX);

		}

		/**
		 * No data migration takes place: the table is dropped and rebuilt empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.i(TAG,"Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			db.execSQL("drop table if exists " + SAVED_POSITIONS_TABLE_NAME + ";");
			onCreate(db);
		}
	}

	private final OpenHelper m_openHelper;

	SavedPositionsManagerDatabaseHelper(Context context)
	{
		m_openHelper = new OpenHelper(context);
	}

	@Override
	public void close()
	{
		m_openHelper.close();
	}

	/**
	 * Matches the exact saved reference string. Rows are ordered newest access first, so the first
	 * row is the most recent.
	 */
	public Cursor getSavedPositionForReference(String reference)
	{
		final SQLiteDatabase db = m_openHelper.getReadableDatabase();
		final Cursor cursor = db.rawQuery("select " + ID_COLUMN
				+ ", " + RESOURCE_ID_COLUMN
				+ ", " + REFERENCE_COLUMN
				+ ", " + ACCESSDATE_COLUMN
				+ " from " + SAVED_POSITIONS_TABLE_NAME
				+ " where "+ REFERENCE_COLUMN + " = ? order by " + ACCESSDATE_COLUMN + " desc",
				new String[] {reference});

		return cursor;
	}

	/**
	 * Commits only when insert returns a row id other than -1, which is its error value; otherwise
	 * endTransaction rolls back and false is returned.
	 */
	public boolean submitRecord(
			String resourceId,
			String dbReference,
			boolean isPageTurn)
	{
		final SQLiteDatabase db = m_openHelper.getWritableDatabase();

		boolean rowAdded = false;

		db.beginTransaction();
		try
		{
			final ContentValues values = new ContentValues();
			values.put(RESOURCE_ID_COLUMN, resourceId);
			values.put(REFERENCE_COLUMN, dbReference);
			values.put(ACCESSDATE_COLUMN, (new Date()).getTime());
			values.put("IsPageTurn", isPageTurn);

			// returns new row ID
			final long newID = db.insert(SAVED_POSITIONS_TABLE_NAME, null, values);

			if (newID != -1)
			{
				rowAdded = true;
			}

			if (rowAdded)
				db.setTransactionSuccessful();

		}
		finally
		{
			db.endTransaction();
		}
		return rowAdded;
	}

	/**
	 * Commits only if some row matched the id. The method returns true whether or not a row was
	 * updated.
	 */
	public boolean updateRecord(long id)
	{
		final SQLiteDatabase db = m_openHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			final ContentValues values = new ContentValues();

			values.put(ACCESSDATE_COLUMN, (new Date()).getTime());

			if (db.update(SAVED_POSITIONS_TABLE_NAME, values, ID_COLUMN + " = ?",
					new String[] { String.valueOf(id) }) != 0)
			{
				db.setTransactionSuccessful();
			}

		}
		finally
		{
			db.endTransaction();

		}

		return true;
	}

	/**
	 * Returns true only when exactly one row was deleted; a missing id gives false.
	 */
	public boolean deleteRecord(long id)
	{
		final SQLiteDatabase db = m_openHelper.getWritableDatabase();

		db.beginTransaction();
		try
		{
			final boolean deleted =
					db.delete(SAVED_POSITIONS_TABLE_NAME, ID_COLUMN + " = ?",
							new String[] { String.valueOf(id) }) == 1;

			db.setTransactionSuccessful();

			return deleted;

		}
		finally
		{
			db.endTransaction();

		}
	}

	public Cursor getSavedPositions()
	{
		final SQLiteDatabase db = m_openHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			final Cursor cursor = db.rawQuery("select " + ID_COLUMN
					+ ", " + RESOURCE_ID_COLUMN
					+ ", " + REFERENCE_COLUMN
					+ ", " + ACCESSDATE_COLUMN
					+ " from " + SAVED_POSITIONS_TABLE_NAME
					+ " order by " + ACCESSDATE_COLUMN + " desc",
					null);

			return cursor;

		}
		finally
		{
			db.endTransaction();

		}
	}

	/**
	 * Reads the cursor's current row, which must include the id, resource id and reference
	 * columns, as both queries here do. Returns null when the reference string cannot be loaded as
	 * a reference.
	 */
	public static SavedPosition getSavedPositionItem(Cursor cursor)
	{
		long id = cursor.getLong(cursor.getColumnIndex(ID_COLUMN));
		String resourceIdStr = cursor.getString(cursor.getColumnIndex(RESOURCE_ID_COLUMN));
		String referenceStr = cursor.getString(cursor.getColumnIndex(REFERENCE_COLUMN));

		IBibleReference reference = (IBibleReference) LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(referenceStr);

		if (reference != null)
			return new SavedPosition(id, resourceIdStr, reference);
		else
			return null;
	}
}
