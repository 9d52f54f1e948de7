/*
 * Walks a database cursor row by row, turning each row into a ResourceInfo with the requested
 * fields through LibraryCatalog.createResourceInfoFromRecord. The constructor moves to the first
 * row, next converts the current row and then advances, and close releases the cursor, which the
 * caller must call once finished.
 */
package com.solvolio.digitallibrary;

import android.database.Cursor;

import com.solvolio.utility.android.DatabaseUtility;

import java.io.Closeable;
import java.util.Iterator;

public class ResourceInfoIterator implements Closeable, Iterator<ResourceInfo>
{
    public ResourceInfoIterator(Cursor cursor, ResourceFieldSet fields)
    {
        m_cursor = cursor;
        m_fields = fields;
        // For an empty cursor moveToFirst returns false, so hasNext is false from the start.
        m_hasNext = cursor.moveToFirst();
    }

    @Override
    public boolean hasNext()
    {
        return m_hasNext;
    }

    @Override
    public ResourceInfo next()
    {
        if (!m_hasNext)
            throw new IllegalStateException("ResourceInfoIterator contains no more entries.");

        try
        {
            return LibraryCatalog.createResourceInfoFromRecord(m_cursor, m_fields);
        }
        finally
        {
            // Advancing in finally means a row whose conversion throws is still passed over, and
            // the next call reads the following row.
            moveNext();
        }
    }

    @Override
    public void close()
    {
        if (m_cursor == null || m_cursor.isClosed())
            return;

        DatabaseUtility.closeQuietly (m_cursor);
    }

    private void moveNext()
    {
        m_hasNext = m_cursor.moveToNext();
    }

    private Cursor m_cursor;
    private ResourceFieldSet m_fields;
    private boolean m_hasNext = false;

    /**
     * Does nothing; rows cannot be removed through this iterator.
     */
    @Override
    public void remove()
    {
    }
}
