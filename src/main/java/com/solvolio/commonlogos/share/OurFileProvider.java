/*
 * Wraps FileProvider's query results so that each returned cursor also has a "_data" column,
 * always null, and a "mime_type" column when the URI ends in a known file extension. All parent
 * values are copied into a new in-memory cursor.
 */
package com.solvolio.commonlogos.share;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.google.common.collect.Lists;

import java.util.ArrayList;

/**
 * An extension to the FileProvider which fills in the columns that are otherwise blank.
 */
public class OurFileProvider extends FileProvider
{
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // A null result from the parent is passed straight through.
        Cursor parentCursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        if (parentCursor == null)
            return null;

        String[] parentColumnNames = parentCursor.getColumnNames();
        // Added columns are appended after the parent's, so index i in columnNames matches the
        // parent column i for every copied column. The getString(i) call below relies on this.
        ArrayList<String> columnNames = Lists.newArrayList(parentColumnNames);
        boolean haveDataColumn = false;
        boolean haveMimeTypeColumn = false;
        for (String name : parentColumnNames)
        {
            if ("_data".equals(name))
            {
                haveDataColumn = true;
            }

            if ("mime_type".equals(name))
            {
                haveMimeTypeColumn = true;
            }
        }

        if (!haveDataColumn)
        {
            columnNames.add("_data");
        }

        String mimeType = null;
        if (!haveMimeTypeColumn)
        {
            // The MIME type is worked out once from the URI and used for every row. If the type is
            // unknown, the column is not added.
            mimeType = getMimeType(uri);
            if (mimeType != null)
            {
                columnNames.add("mime_type");
            }
        }

        MatrixCursor cursor = new MatrixCursor(columnNames.toArray(new String[0]), parentCursor.getCount());
        // Rewinding to before the first row ensures the loop visits every row, wherever the parent
        // cursor was left.
        parentCursor.moveToPosition(-1);
        while (parentCursor.moveToNext())
        {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (int i = 0; i < columnNames.size(); ++i)
            {
                String columnName = columnNames.get(i);
                if (!haveDataColumn && columnName.equals("_data"))
                {
                    row.add(null);
                }
                else if (!haveMimeTypeColumn && columnName.equals("mime_type"))
                {
                    row.add(mimeType);
                }
                else
                {
                    // Parent values are copied as strings whatever their stored type.
                    row.add(parentCursor.getString(i));
                }
            }
        }

        // The parent can be closed because every row has already been copied.
        parentCursor.close();
        return cursor;
    }

    /**
     * There's no reliable way to map a URI to a MIME type, but since we will know the file
     * extension it should be fairly robust to use it.
     */
    private String getMimeType(Uri u)
    {
        String path = u.toString();
        int extensionIndex = path.lastIndexOf('.');
        if (extensionIndex == -1 || extensionIndex == path.length() - 1)
        {
            return null;
        }

        String extension = path.substring(extensionIndex + 1);
        MimeTypeMap instance = MimeTypeMap.getSingleton();
        if (instance.hasExtension(extension))
        {
            return instance.getMimeTypeFromExtension(extension);
        }

        return null;
    }
}
