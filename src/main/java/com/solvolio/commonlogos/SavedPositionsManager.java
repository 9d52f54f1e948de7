/*
 * Process-wide singleton over one SavedPositionsManagerDatabaseHelper. It stores reading positions
 * keyed by the saved string of a reference, refreshes their access time, and lists or removes
 * them. A reference range is keyed by its start reference, so a range and a plain reference at
 * that start share one row.
 */
package com.solvolio.commonlogos;

import android.database.Cursor;
import android.util.Log;

import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IBibleReferenceRange;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;

public class SavedPositionsManager
{
	private static final SavedPositionsManager s_instance = new SavedPositionsManager(); 

	public static SavedPositionsManager getInstance()
	{
		return s_instance;
	}

	private final SavedPositionsManagerDatabaseHelper m_dbHelper;
	
	private SavedPositionsManager()
	{
		Log.i("SavedPositionsManager","Creating SavedPositionsManager singleton");

		m_dbHelper = new SavedPositionsManagerDatabaseHelper(ApplicationUtility.getApplicationContext());
	}
	
	/**
	 * Returns true only when a new row was inserted; an existing row for the same reference key
	 * gives false. The resource id is not part of the key, so the same reference from another
	 * resource also counts as a duplicate.
	 */
	public boolean addItem(String resourceId, IBibleReference reference, boolean isPageTurn)
	{
		String dbReference;

		if (reference instanceof IBibleReferenceRange)
		{
			dbReference = 
				((IBibleReferenceRange)reference).getStartReference().saveToString();
		}
		else
			dbReference = reference.saveToString();

		boolean addItem = false;
		Cursor items = m_dbHelper.getSavedPositionForReference(dbReference);

		try
		{		 	
			if (items.getCount() < 1)
				addItem = true;
			else
			{
				Log.i("SavedPositionsManager"," Item already exhists for pos="+reference);
			}

		} finally
		{
			// The lookup cursor is closed before the insert, whether or not the query throws.
			DatabaseUtility.closeQuietly(items);
		}

		if (addItem)	
		{
			Log.i("SavedPositionsManager","addItem for reference="+reference);
			return m_dbHelper.submitRecord(resourceId,dbReference,isPageTurn);
		}

		return false;
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			Log.i("SavedPositionsManager","Finalizing SavedPositionsManager singleton");
	        m_dbHelper.close();
	    } finally 
	    {
	        super.finalize();
	    }
	}

	/**
	 * Rows come newest access first; the caller owns the cursor and must close it.
	 */
	public Cursor getSavedPositions()
	{
		return m_dbHelper.getSavedPositions();
	}

	/**
	 * May return null when the stored reference string cannot be loaded.
	 */
	public SavedPosition getSavedPositionItem(Cursor item)
	{
		return SavedPositionsManagerDatabaseHelper.getSavedPositionItem(item);
	}

	public void removeItem(SavedPosition item)
	{
		m_dbHelper.deleteRecord(item.getId());
	}

	/**
	 * Refreshes the access date of the first matching row, which is the most recently accessed
	 * because the query sorts descending. Does nothing if no row matches.
	 */
	public void updateItem(IBibleReference reference)
	{
		String dbReference;

		if (reference instanceof IBibleReferenceRange)
		{
			dbReference = 
				((IBibleReferenceRange)reference).getStartReference().saveToString();
		}
		else
			dbReference = reference.saveToString();

		Cursor items = m_dbHelper.getSavedPositionForReference(dbReference);

		try
		{		 	
			if (items.getCount() > 0)
			{
				items.moveToFirst();
				long id = items.getLong(items.getColumnIndex(SavedPositionsManagerDatabaseHelper.ID_COLUMN));

				m_dbHelper.updateRecord(id);
			}
			
		} finally
		{
			DatabaseUtility.closeQuietly(items);
		}
	}
}
