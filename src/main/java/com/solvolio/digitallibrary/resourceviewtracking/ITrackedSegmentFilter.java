package com.solvolio.digitallibrary.resourceviewtracking;

import java.io.Closeable;

/**
 * Used to mark segments of view as read for a given resource
 */
public interface ITrackedSegmentFilter extends Closeable
{
	/**
	 * Adds a segment as read to the tracking service
	 */
	public void markSegmentAsRead(TrackedSegmentInfo toMark);
}
