/*
 * Persists touch-point events as JSON text rows in one SQLite table and returns them oldest first
 * for upload. Writers call submitEvent. A sender reads a batch with getEventData and, after a
 * successful upload, passes the returned row ids to removeEventData. The events and ids come back
 * as parallel lists, so index i of one matches index i of the other. The inner open helper creates
 * the table on first open and drops and recreates it when the schema version changes.
 */
package com.solvolio.touchpoints;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.FeedbackLevel;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;

import java.io.Closeable;
import java.util.List;

final class TouchPointDatabaseHelper implements Closeable
{
	private static final String TAG = TouchPointDatabaseHelper.class.getName();
	private static final String DATABASE_NAME = DatabaseUtility.getDatabasePath("TouchPoint.db");
	private final TouchPointOpenHelper m_openHelper;
	
	TouchPointDatabaseHelper(Context appContext)
	{
		m_openHelper = new TouchPointOpenHelper(appContext);
	}

	@Override
	public void close()
	{
		m_openHelper.close();
	}

	public void submitEvent(TouchPointEventDto touchPointEvent)
	{
		// events are not stored at all when feedback is turned off
		FeedbackLevel feedbackLevel = LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext()).getFeedbackLevel();
		// The feedback level is looked up on every call here, unlike TouchPointManager, which
		// caches it once.
		if (feedbackLevel == FeedbackLevel.NONE)
			return;

		SQLiteDatabase database = m_openHelper.getWritableDatabase();

		try
		{
			// If anything throws before setTransactionSuccessful, endTransaction in the finally
			// block rolls back and no row is kept.
			database.beginTransaction();

			ContentValues values = new ContentValues();
			String json = JsonUtility.toJson(touchPointEvent);
			values.put("EventData", json);
			database.insert("TouchPointEvents", null, values);

			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
	}

	public boolean hasEvents()
	{
		Cursor cursor = null;
		try
		{
			cursor = m_openHelper.getReadableDatabase().rawQuery(
				"select count(*) from TouchPointEvents", null);

			// count(*) yields a single row, so the result is true exactly when the table holds at
			// least one event.
			return cursor.moveToNext() && cursor.getInt(0) > 0;
		}
		finally
		{
			DatabaseUtility.closeQuietly(cursor);
		}
	}

	public Pair<List<TouchPointEventDto>, List<Integer>> getEventData(int numItems)
	{
		// Ordering by the autoincrement _id returns the oldest events first; with numItems 10 and
		// 25 stored rows, only the ten earliest come back.
		String query = "select _id, EventData from TouchPointEvents order by _id LIMIT " + numItems;
		List<Integer> identifiers = Lists.newArrayListWithCapacity(numItems);
		List<TouchPointEventDto> events = Lists.newArrayListWithCapacity(numItems);
		Cursor cursor = null;
		try
		{
			cursor = m_openHelper.getReadableDatabase().rawQuery(query, null);
			while (cursor.moveToNext())
			{
				// Identifiers and events are appended in the same step so their indices stay
				// aligned for the caller.
				identifiers.add(cursor.getInt(0));
				events.add(JsonUtility.<TouchPointEventDto>fromJson(cursor.getString(1),
					new TypeReference<TouchPointEventDto>()
					{
					}));
			}
		}
		finally
		{
			DatabaseUtility.closeQuietly(cursor);
		}

		return new Pair<List<TouchPointEventDto>, List<Integer>>(events, identifiers);
	}

	public void removeEventData(List<Integer> identifiers)
	{
		SQLiteDatabase database = m_openHelper.getWritableDatabase();

		try
		{
			database.beginTransaction();

			// Each id is deleted by its own statement inside one transaction, so a failure part
			// way rolls back every delete; an empty list commits nothing.
			for (Integer identifier : identifiers)
			{
				database.delete("TouchPointEvents", "_id = " + identifier.toString(), null);
			}

			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
	}

	private static class TouchPointOpenHelper extends SQLiteOpenHelper
	{
		TouchPointOpenHelper(Context context)
		{
			// Schema version 1; raising this number makes onUpgrade discard all stored rows.
			super(context, TouchPointDatabaseHelper.DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// The autoincrement _id provides the insertion order that getEventData sorts by.
			db.execSQL("create table TouchPointEvents ("
				+ "_id integer primary key autoincrement,"
				+ "EventData text"
				+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.i(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
			// The table dropped here is TouchPointEvents, so onCreate below recreates it empty.
			db.execSQL("drop table if exists TouchPointEvents;");
			onCreate(db);
		}
	}
}
