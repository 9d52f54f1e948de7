/*
 * Persists presentation revisions and their ordered signals in a local SQLite database with two
 * tables. Both are keyed on presentation id and revision, and the signals table adds a position.
 * submitPresentation writes one revision and its signals in a single transaction. The readers look
 * up either the newest revision of every presentation, or the lowest stored revision at or above a
 * requested one through queryBetweenRevisions. Each reader opens its cursor from the shared
 * OpenHelper and closes it in a finally block.
 */
package com.solvolio.commonlogos.signals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solvolio.utility.android.DatabaseUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores each followed presentation revision with its signals, so a presentation can still be
 * shown after it leaves the air.
 */
final class PresentationsDatabaseHelper
{
	private static final String TAG = PresentationsDatabaseHelper.class.getName();

	private static final String DATABASE_NAME = DatabaseUtility.getDatabasePath("Presentations.db");

	/**
	 * Any version change drops both tables in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String PRESENTATIONS_TABLE = "Presentations";
	private static final String SIGNALS_TABLE = "Signals";
	private static final String PRESENTATION_ID_COLUMN = "PresentationId";
	private static final String REVISION_COLUMN = "Revision";
	private static final String ON_AIR_ID_COLUMN = "OnAirId";
	private static final String TITLE_COLUMN = "Title";
	private static final String GROUP_NAME_COLUMN = "GroupName";
	private static final String GROUP_ID_COLUMN = "GroupId";
	private static final String START_TIME_COLUMN = "StartTime";
	private static final String POSITION_COLUMN = "Position";
	private static final String SIGNAL_COLUMN = "Signal";

	/**
	 * Order matters: readPresentation reads these columns by index 0 to 5, so this list and that
	 * method must change together. OnAirId is left out and is only read on its own.
	 */
	private static final String PRESENTATION_COLUMNS = PRESENTATION_ID_COLUMN + ", " + REVISION_COLUMN + ", " + TITLE_COLUMN + ", "
			+ GROUP_NAME_COLUMN + ", " + GROUP_ID_COLUMN + ", " + START_TIME_COLUMN;

	private static class OpenHelper extends SQLiteOpenHelper
	{
		OpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// StartTime holds milliseconds since the epoch or null. The key allows one row per
			// presentation id and revision, which submitPresentation relies on to replace a row.
			db.execSQL("create table " + PRESENTATIONS_TABLE + " ("
					+ PRESENTATION_ID_COLUMN + " text not null, "
					+ REVISION_COLUMN + " integer not null, "
					+ ON_AIR_ID_COLUMN + " text, "
					+ TITLE_COLUMN + " text, "
					+ GROUP_NAME_COLUMN + " text, "
					+ GROUP_ID_COLUMN + " integer not null, "
					+ START_TIME_COLUMN + " integer, "
					+ "primary key (" + PRESENTATION_ID_COLUMN + ", " + REVISION_COLUMN + "));");
			// Position is part of the key and keeps a revision's signals in submitted order.
			db.execSQL("create table " + SIGNALS_TABLE + " ("
					+ PRESENTATION_ID_COLUMN + " text not null, "
					+ REVISION_COLUMN + " integer not null, "
					+ POSITION_COLUMN + " integer not null, "
					+ SIGNAL_COLUMN + " text not null, "
					+ "primary key (" + PRESENTATION_ID_COLUMN + ", " + REVISION_COLUMN + ", " + POSITION_COLUMN + "));");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("drop table if exists " + PRESENTATIONS_TABLE + ";");
			db.execSQL("drop table if exists " + SIGNALS_TABLE + ";");
			onCreate(db);
		}
	}

	private final OpenHelper m_openHelper;

	PresentationsDatabaseHelper(Context context)
	{
		m_openHelper = new OpenHelper(context);
	}

	/**
	 * One entry per presentation, its highest stored revision, newest start time first.
	 */
	public List<PresentationInfo> getPresentationsHistory()
	{
		// The correlated subquery keeps, for each presentation id, only the row with that id's
		// highest revision. SQLite sorts null start times below every value, so with desc they
		// come last. For example, rows (A,1), (A,3) and (B,2) give A at revision 3 and B at
		// revision 2.
		Cursor cursor = m_openHelper.getReadableDatabase().rawQuery("select " + PRESENTATION_COLUMNS
				+ " from " + PRESENTATIONS_TABLE + " p where " + REVISION_COLUMN + " = (select max(" + REVISION_COLUMN + ") from "
				+ PRESENTATIONS_TABLE + " where " + PRESENTATION_ID_COLUMN + " = p." + PRESENTATION_ID_COLUMN + ")"
				+ " order by " + START_TIME_COLUMN + " desc", null);
		try
		{
			List<PresentationInfo> presentations = new ArrayList<>();
			while (cursor.moveToNext())
				presentations.add(readPresentation(cursor));
			return presentations;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Returns null when no stored revision lies between the two; a null maximum means no upper
	 * bound.
	 */
	public PresentationInfo getPresentationBetweenRevisions(String id, int minimumRevision, Integer maximumRevision)
	{
		// queryBetweenRevisions sorts ascending and takes one row, so this gives the lowest match.
		// With revisions 2, 5 and 7 stored, minimum 3 and maximum 6 give 5, and minimum 3 with
		// maximum 4 give null.
		Cursor cursor = queryBetweenRevisions(PRESENTATION_COLUMNS, id, minimumRevision, maximumRevision);
		try
		{
			return cursor.moveToFirst() ? readPresentation(cursor) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	public String getOnAirIdForPresentationBetweenRevisions(String id, int minimumRevision, Integer maximumRevision)
	{
		Cursor cursor = queryBetweenRevisions(ON_AIR_ID_COLUMN, id, minimumRevision, maximumRevision);
		try
		{
			// The result is null both when no revision matches and when the matching row has no
			// on-air id.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * The signals, in presentation order, of the lowest stored revision not below the minimum, or
	 * null when there is none. Signals that no longer parse are left out.
	 */
	public List<Signal> getPresentationSignalsAtClosestRevision(String id, int minimumRevision)
	{
		Integer revision;
		// The revision is found first so the second query can match signals on one exact revision.
		// With revisions 4 and 6 stored and minimum 5, the signals of revision 6 are read.
		Cursor cursor = queryBetweenRevisions(REVISION_COLUMN, id, minimumRevision, null);
		try
		{
			revision = cursor.moveToFirst() ? cursor.getInt(0) : null;
		}
		finally
		{
			cursor.close();
		}
		if (revision == null)
			return null;

		cursor = m_openHelper.getReadableDatabase().rawQuery("select " + SIGNAL_COLUMN + " from " + SIGNALS_TABLE
				+ " where " + PRESENTATION_ID_COLUMN + " = ? and " + REVISION_COLUMN + " = ? order by " + POSITION_COLUMN,
				new String[] { id, String.valueOf(revision) });
		try
		{
			List<Signal> signals = new ArrayList<>();
			while (cursor.moveToNext())
			{
				Signal signal = SignalsUtility.createSignal(cursor.getString(0));
				if (signal != null)
					signals.add(signal);
			}
			// A matching revision with no stored signals gives an empty list, not null.
			return signals;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Stores the presentation revision and replaces the signals stored for it.
	 */
	public void submitPresentation(OnAirPresentationInfo onAirPresentation, List<Signal> signals)
	{
		if (onAirPresentation == null)
			return;

		PresentationInfo presentation = onAirPresentation.getPresentation();
		String[] key = { presentation.getId(), String.valueOf(presentation.getRevision()) };

		SQLiteDatabase db = m_openHelper.getWritableDatabase();
		// The row replace, the signal delete and the inserts form one transaction. If any step
		// throws, endTransaction runs without setTransactionSuccessful and every change is rolled
		// back.
		db.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();
			values.put(PRESENTATION_ID_COLUMN, presentation.getId());
			values.put(REVISION_COLUMN, presentation.getRevision());
			values.put(ON_AIR_ID_COLUMN, onAirPresentation.getOnAirId());
			values.put(TITLE_COLUMN, presentation.getTitle());
			values.put(GROUP_NAME_COLUMN, presentation.getGroupName());
			values.put(GROUP_ID_COLUMN, presentation.getGroupId());
			Date startTime = presentation.getStartTime();
			if (startTime != null)
				values.put(START_TIME_COLUMN, startTime.getTime());
			else
				values.putNull(START_TIME_COLUMN);
			// CONFLICT_REPLACE overwrites the row with the same id and revision, so resubmitting a
			// revision updates its on-air id, title and other fields.
			db.insertWithOnConflict(PRESENTATIONS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

			// Old signals of this revision go first, so a shorter list leaves no rows at higher
			// positions. Other revisions' signals are untouched.
			db.delete(SIGNALS_TABLE, PRESENTATION_ID_COLUMN + " = ? and " + REVISION_COLUMN + " = ?", key);
			int position = 0;
			// signals must not be null, since it is iterated here.
			for (Signal signal : signals)
			{
				ContentValues signalValues = new ContentValues();
				signalValues.put(PRESENTATION_ID_COLUMN, presentation.getId());
				signalValues.put(REVISION_COLUMN, presentation.getRevision());
				// Positions run 0 to n - 1 in list order, which the signals reader restores with
				// order by Position.
				signalValues.put(POSITION_COLUMN, position++);
				signalValues.put(SIGNAL_COLUMN, signal.saveToString());
				db.insert(SIGNALS_TABLE, null, signalValues);
			}

			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Selects the lowest stored revision of the presentation that is not below the minimum and, when
	 * a maximum is given, not above it.
	 */
	private Cursor queryBetweenRevisions(String columns, String id, int minimumRevision, Integer maximumRevision)
	{
		String where = PRESENTATION_ID_COLUMN + " = ? and " + REVISION_COLUMN + " >= ?";
		String[] args = { id, String.valueOf(minimumRevision) };
		// The argument array is rebuilt with three entries because the number of ? placeholders
		// must equal the number of arguments.
		if (maximumRevision != null)
		{
			where += " and " + REVISION_COLUMN + " <= ?";
			args = new String[] { id, String.valueOf(minimumRevision), String.valueOf(maximumRevision) };
		}
		return m_openHelper.getReadableDatabase().rawQuery("select " + columns + " from " + PRESENTATIONS_TABLE
				+ " where " + where + " order by " + REVISION_COLUMN + " asc limit 1", args);
	}

	private static PresentationInfo readPresentation(Cursor cursor)
	{
		// Column 5 is StartTime, and a null stays null rather than being read as 0 by getLong.
		Date startTime = cursor.isNull(5) ? null : new Date(cursor.getLong(5));
		return new PresentationInfo(cursor.getString(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
				cursor.getLong(4), startTime);
	}
}
