/*
 * Static helpers for database work: resolving a database file path through the application
 * context, closing a cursor without throwing, and making an empty cursor in place of a query
 * result.
 */
package com.solvolio.utility.android;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

/**
 * Helpers for the app's SQLite databases.
 */
public final class DatabaseUtility {

    private static final String TAG = DatabaseUtility.class.getName();

    /**
     * The absolute path of the named database in the app's database directory.
     */
    public static String getDatabasePath(String databaseName) {
        // This only builds the path; it does not open or create the database.
        return ApplicationUtility.getApplicationContext().getDatabasePath(databaseName).getAbsolutePath();
    }

    /**
     * Closes the cursor if it is not null; a failure to close is logged, not thrown.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor == null)
            return;
        // Only RuntimeException is caught; an Error still propagates.
        try {
            cursor.close();
        } catch (RuntimeException e) {
            Log.w(TAG, "Error closing cursor", e);
        }
    }

    /**
     * A cursor with no columns and no rows.
     */
    public static Cursor createEmptyCursor() {
        return new MatrixCursor(new String[0], 0);
    }

    private DatabaseUtility() {
    }
}
