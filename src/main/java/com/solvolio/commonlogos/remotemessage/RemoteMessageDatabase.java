/*
 * Stores messages in SQLite, in a single Messages table keyed by message id, with the date as
 * epoch milliseconds and the dismissed flag as an int. Callers get the database themselves and
 * pass it into each method; the class closes only the cursors it creates. Reads map rows to
 * messages through one cursor helper that depends on a fixed column order. Writes build a full row
 * from a message, so an update overwrites every column.
 */
package com.solvolio.commonlogos.remotemessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.common.collect.Lists;
import com.solvolio.utility.android.DatabaseUtility;

import java.util.Date;
import java.util.List;

final class RemoteMessageDatabase extends SQLiteOpenHelper
{
    RemoteMessageDatabase(Context context)
    {
        // This is version 1 of remotemessage.db. onUpgrade does nothing, so raising the version
        // number would leave the table as it is.
        super(context, "remotemessage.db", null, 1);
    }

    //
    // SQLiteOpenHelper
    //

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // _id holds the message id rather than a generated value, so inserting a message whose id
        // is already stored fails.
        db.execSQL(
                "create table Messages (_id integer primary key, " +
                        "time long default 0," +
                        "title text, " +
                        "summary text," +
                        "content text," +
                        "link text," +
                        "isDismissed int default 0" +
                        ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public List<RemoteMessage> getAllMessages(SQLiteDatabase db)
    {
        // Returns dismissed and undismissed rows alike, in no set order since the query has no
        // ORDER BY.
        Cursor cursor = db.rawQuery(
                "select _id, title, summary, content, link, time, isDismissed " +
                        "from Messages",
                null);

        List<RemoteMessage> messages = Lists.newArrayList();
        while (cursor.moveToNext())
            messages.add(getMessageFromCursor(cursor));

        DatabaseUtility.closeQuietly(cursor);

        return messages;
    }

    public List<RemoteMessage> getCurrentMessages(SQLiteDatabase db)
    {
        // Only rows with isDismissed 0 are returned. Dismissed rows stay in the table until the
        // manager's cleanup deletes them.
        Cursor cursor = db.rawQuery(
                "select _id, title, summary, content, link, time, isDismissed " +
                        "from Messages " +
                        "where isDismissed = 0",
                null);

        List<RemoteMessage> messages = Lists.newArrayList();
        while (cursor.moveToNext())
            messages.add(getMessageFromCursor(cursor));

        DatabaseUtility.closeQuietly(cursor);

        return messages;
    }

    public boolean insertMessage(SQLiteDatabase db, RemoteMessage message)
    {
        Log.d("RemoteMessageDatabase", "Adding " + message);

        long index = db.insert("Messages", null, getMessageContentValues(message));
        // insert returns -1 on failure, for example a duplicate _id, so false means the row was
        // not added.
        return index != -1;
    }

    public boolean deleteMessage(SQLiteDatabase db, RemoteMessage message)
    {
        Log.d("RemoteMessageDatabase", "Deleting " + message);

        String id = String.valueOf(message.getId());

        int rowsDeleted = db.delete("Messages", "_id = ?", new String[] { id });
        // _id is the primary key, so at most one row is expected to match. A larger count is
        // logged as an error but still reported as success.
        if (rowsDeleted > 1)
            Log.e("RemoteMessageDatabase", "Delete for _id " + id + " affected multiple rows");
        // False when no row had this id.
        return rowsDeleted >= 1;
    }

    public boolean updateMessage(SQLiteDatabase db, RemoteMessage message)
    {
        Log.d("RemoteMessageDatabase", "Updating " + message);

        ContentValues values = getMessageContentValues(message);
        String id = String.valueOf(message.getId());

        int rowsAffected = db.update("Messages", values, "_id = ?", new String[] { id });
        if (rowsAffected > 1)
            Log.e("RemoteMessageDatabase", "Update for _id " + id + " affected multiple rows");
        return rowsAffected >= 1;
    }

    // Column order matches the select statements above.
    private RemoteMessage getMessageFromCursor(Cursor cursor)
    {
        int id = cursor.getInt(0);
        String title = cursor.getString(1);
        String summary = cursor.getString(2);
        String content = cursor.getString(3);
        String link = cursor.getString(4);
        Date date = new Date();
        // time holds epoch milliseconds, as written by getMessageContentValues.
        date.setTime(cursor.getLong(5));
        // Any value other than 1 reads as not dismissed.
        boolean isDismissed = cursor.getInt(6) == 1;

        return new RemoteMessage(id, title, summary, link, date, content, isDismissed);
    }

    private ContentValues getMessageContentValues(RemoteMessage message)
    {
        ContentValues values = new ContentValues();
        values.put("_id", message.getId());
        values.put("title", message.getTitle());
        values.put("summary", message.getSummary());
        values.put("content", message.getContent());
        values.put("link", message.getLink());
        values.put("time", message.getDate().getTime());
        // The boolean is stored as 1 or 0, which matches the == 1 check on reading and the
        // isDismissed = 0 filter.
        values.put("isDismissed", message.getIsDismissed());

        return values;
    }
}
