/*
 * Presents the wrapped cursor as if one row were absent. Positions before the ignored one map
 * straight through, and later ones shift up by one on the wrapped cursor. The count is one less,
 * and every column read goes to the wrapped cursor at wherever the last move left it.
 */
package com.solvolio.utility.android;

import android.database.AbstractCursor;
import android.database.Cursor;

/**
 * A cursor wrapper which skips a specific position.
 */
public class IgnoredPositionCursor extends AbstractCursor
{
	public IgnoredPositionCursor(Cursor cursor, int ignoredPosition)
	{
		m_cursor = cursor;
		m_ignoredPosition = ignoredPosition;
	}

	public Cursor getCursor()
	{
		return m_cursor;
	}

	@Override
	public boolean onMove(int oldPosition, int newPosition)
	{
		// Example with ignored position 2: positions 0 and 1 map to wrapped rows 0 and 1, and
		// position 2 maps to wrapped row 3, so wrapped row 2 is never reached.
		if (newPosition < m_ignoredPosition)
			return m_cursor.moveToPosition(newPosition);
		else
			return m_cursor.moveToPosition(newPosition + 1);
	}

	@Override
	public int getCount()
	{
		return m_cursor.getCount() - 1;
	}

	@Override
	public String[] getColumnNames()
	{
		return m_cursor.getColumnNames();
	}

	@Override
	public String getString(int column)
	{
		return m_cursor.getString(column);
	}

	@Override
	public short getShort(int column)
	{
		return m_cursor.getShort(column);
	}

	@Override
	public int getInt(int column)
	{
		return m_cursor.getInt(column);
	}

	@Override
	public long getLong(int column)
	{
		return m_cursor.getLong(column);
	}

	@Override
	public float getFloat(int column)
	{
		return m_cursor.getFloat(column);
	}

	@Override
	public double getDouble(int column)
	{
		return m_cursor.getDouble(column);
	}

	@Override
	public boolean isNull(int column)
	{
		return m_cursor.isNull(column);
	}

	private Cursor m_cursor;
	private int m_ignoredPosition;
}
