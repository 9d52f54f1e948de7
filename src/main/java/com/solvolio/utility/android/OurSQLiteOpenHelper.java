/*
 * Base SQLite helper that always passes a null cursor factory, so subclasses supply only name and
 * version.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

abstract public class OurSQLiteOpenHelper extends SQLiteOpenHelper {
    public OurSQLiteOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }
}
