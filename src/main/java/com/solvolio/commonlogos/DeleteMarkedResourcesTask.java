package com.solvolio.commonlogos;

import com.solvolio.digitallibrary.ResourceManager;
import com.solvolio.utility.android.OurAsyncTask;

/**
 * AsyncTask used to delete resource records and files marked for deletion.
 */
public class DeleteMarkedResourcesTask extends OurAsyncTask<Void, Void, Void>
{
	/**
	 * Runs the deletion off the UI thread and returns no result.
	 */
	@Override
	protected Void doInBackground(Void... params)
	{	
		ResourceManager.getInstance().deleteRecordsAndFilesMarkedForDeletion();		
		
		return null;
	}
}
