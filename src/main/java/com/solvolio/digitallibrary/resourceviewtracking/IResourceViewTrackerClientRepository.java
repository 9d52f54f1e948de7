package com.solvolio.digitallibrary.resourceviewtracking;

/**
 * Used by {@link ResourceViewTracker} to persist recorded data.
 */
public interface IResourceViewTrackerClientRepository
{
	/**
	 * Saves recorded segments to a non-volatile cache.
	 */
	public void addRecordsToSubmit(Iterable<TrackedRecord> records);

	/**
	 * Retrieves segments to be submitted, up to a maximum of {@code maxRecordCount} items.
	 */
	public ITrackedRecordsToSubmit getRecordsToSubmit(int maxRecordCount);
}
