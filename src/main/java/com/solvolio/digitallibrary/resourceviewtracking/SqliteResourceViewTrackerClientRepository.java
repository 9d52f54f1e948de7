/*
 * Persists tracked view records in a local SQLite table so they can be sent later in batches.
 * Callers append records with addRecordsToSubmit and read up to a limit with getRecordsToSubmit.
 * After a successful send, they call submitted on the returned batch, which deletes exactly those
 * rows by RowId. The inner helper class owns the schema and the insert statement. Each operation
 * opens a database from the shared helper and closes it before returning.
 */
package com.solvolio.digitallibrary.resourceviewtracking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.collect.Maps;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.DatabaseUtility;

import java.io.Closeable;
import java.util.Collection;
import java.util.Map;

// Implementation for IResourceViewTrackerClientRepository, that stores tracked records
// into SQLite database.
public final class SqliteResourceViewTrackerClientRepository implements IResourceViewTrackerClientRepository, Closeable {
    /**
     * Also used by OurTrackedRecordsToSubmit.submitted(), so the delete for a batch goes through
     * this same helper.
     */
    private ResourceViewTrackerClientDatabaseHelper m_db;

    public SqliteResourceViewTrackerClientRepository(Context appContext) {
        m_db = new ResourceViewTrackerClientDatabaseHelper(appContext);
    }

    @Override
    public void close() {
        if (m_db != null)
            m_db.close();
    }

    @Override
    public void addRecordsToSubmit(Iterable<TrackedRecord> records) {
        SQLiteDatabase writableDb = m_db.getWritableDatabase();
        // Each record is a separate insert on one connection and no transaction wraps the loop, so
        // if one insert throws, the rows inserted before it stay stored.
        try {
            for (TrackedRecord record : records) {
                m_db.insertIntoRecordsTable(writableDb, record.getResource(), record.getSegment());
            }
        } finally {
            writableDb.close();
        }
    }

    @Override
    public ITrackedRecordsToSubmit getRecordsToSubmit(int maxRecordCount) {
        SQLiteDatabase readableDb = m_db.getReadableDatabase();
        try {
            Map<Long, TrackedRecord> rowIdToRecords = getRecordsToSubmitWithRowId(readableDb, maxRecordCount);
            // The batch is partial when the table holds more rows than were read. With
            // maxRecordCount 50 and 120 stored rows, 50 < 120 gives true; with 30 stored rows, 30
            // < 30 gives false.
            return new OurTrackedRecordsToSubmit(rowIdToRecords, rowIdToRecords.size() < countOfValidRows(readableDb));
        } finally {
            readableDb.close();
        }
    }

    private int countOfValidRows(SQLiteDatabase readableDb) {
        int countOfRows = 0;

        Cursor cursor = readableDb.rawQuery("select count(*) from ResourceViewRecords", null);
        try {
            // An empty result leaves the count at 0.
            if (cursor.moveToFirst())
                countOfRows = cursor.getInt(0);
        } finally {
            DatabaseUtility.closeQuietly(cursor);
        }

        return countOfRows;
    }

    private Map<Long, TrackedRecord> getRecordsToSubmitWithRowId(SQLiteDatabase readableDb, int maxRecordCount) {
        // No order by clause is given, so the limit keeps whichever rows SQLite returns first.
        Cursor cursor = readableDb.rawQuery("select RowId, ResId, ResVersion, Offset, Length, Date from ResourceViewRecords limit ?",
                new String[] { Integer.toString(maxRecordCount) });

        // Keyed by RowId so that submitted() can later delete exactly these rows.
        Map<Long, TrackedRecord> rowIdToRecords = Maps.newHashMap();
        try {
            while (cursor.moveToNext()) {
                // The table stores no content range, so the rebuilt resource info carries null for
                // it.
                rowIdToRecords.put(cursor.getLong(0), new TrackedRecord(
                        new TrackedResourceInfo(cursor.getString(1), cursor.getString(2), null),
                        new TrackedSegmentInfo(cursor.getInt(3), cursor.getInt(4), cursor.getLong(5))
                ));
            }
        } finally {
            DatabaseUtility.closeQuietly(cursor);
        }

        return rowIdToRecords;
    }

    /**
     * Holds one batch as read. Its records stay in memory and its rows stay in the table until
     * submitted() is called.
     */
    private class OurTrackedRecordsToSubmit implements ITrackedRecordsToSubmit {
        private Map<Long, TrackedRecord> m_rowIdToRecords;
        private boolean m_isPartial;

        public OurTrackedRecordsToSubmit(Map<Long, TrackedRecord> rowIdToRecords, boolean isPartial) {
            m_isPartial = isPartial;
            m_rowIdToRecords = rowIdToRecords;
        }

        @Override
        public Collection<TrackedRecord> getRecords() {
            return m_rowIdToRecords.values();
        }

        @Override
        public boolean isPartial() {
            return m_isPartial;
        }

        @Override
        public void submitted() {
            // An empty batch skips the delete, which would otherwise be built with an empty in
            // list.
            if (m_rowIdToRecords.keySet().size() > 0) {
                SQLiteDatabase writableDb = m_db.getWritableDatabase();
                try {
                    writableDb.execSQL("delete from ResourceViewRecords where RowId in ("
                            + StringUtility.join(m_rowIdToRecords.keySet(), ", ") + ")");
                } finally {
                    writableDb.close();
                }
            }
        }
    }

    private final class ResourceViewTrackerClientDatabaseHelper extends SQLiteOpenHelper {
        public ResourceViewTrackerClientDatabaseHelper(Context context) {
            // Schema version 2. Opening a database created at an older version triggers onUpgrade.
            super(context, "resourceviewrecords.db", null, 2);
        }

        public void insertIntoRecordsTable(SQLiteDatabase writableDb, TrackedResourceInfo resourceInfo, TrackedSegmentInfo segment) {
            writableDb.execSQL(
                    "insert into ResourceViewRecords (ResId, ResVersion, Offset, Length, Date) values (?, ?, ?, ?, ?)",
                    new Object[] {
                            resourceInfo.id, resourceInfo.version,
                            segment.offset, segment.length,
                            segment.date
                    });
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.beginTransaction();
            try {
                // RowId with autoincrement gives each record a unique key, which the batch map and
                // the delete rely on.
                db.execSQL("create table ResourceViewRecords ( RowId integer primary key autoincrement, ResId text not null, ResVersion text not null, Offset integer not null, Length integer not null, Date integer not null)");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 databases are rebuilt, and their stored records are dropped, not
            // migrated.
            if (oldVersion == 1) {
                dropTables(db);
                onCreate(db);
            }
        }

        private void dropTables(SQLiteDatabase db) {
            db.execSQL("drop table if exists ResourceViewRecords");
        }
    }
}
