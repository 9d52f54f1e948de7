package com.solvolio.digitallibrary.resourceviewtracking;

import java.io.IOException;

/**
 * Used by {@link ResourceViewTracker} to submit recorded data to the web tracking service.
 */
public interface IResourceViewTrackerClientService
{
	/**
	 * Submits saved records to the server tracking service.
	 */
	public void submitRecords(Iterable<TrackedRecord> records, int userId, int appId) throws IOException;
}
