package com.solvolio.digitallibrary.resourceviewtracking;

import java.util.Collection;

/**
 * Represents a list of {@link TrackedRecord} to be submitted to the web service
 */
public interface ITrackedRecordsToSubmit
{
	/**
	 * Gets the records to be submitted
	 */
	public Collection<TrackedRecord> getRecords();

	/**
	 * Returns whether the number of records returned could be a partial set of records or not
	 */
	public boolean isPartial();

	/**
	 * Called when the view tracker knows those records were successfully submitted
	 */
	public void submitted();
}
