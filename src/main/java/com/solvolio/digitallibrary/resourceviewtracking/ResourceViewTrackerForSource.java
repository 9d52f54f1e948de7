/*
 * Forwards marks to the ResourceViewTracker it was created from; the package-private constructor
 * leaves creation to getTrackerForSource.
 */
package com.solvolio.digitallibrary.resourceviewtracking;

public final class ResourceViewTrackerForSource
{
	public void markSegmentAsRead(TrackedResourceInfo resourceInfo, TrackedSegmentInfo segmentInfo)
	{
		m_tracker.markSegmentAsRead(resourceInfo, segmentInfo);
	}

	ResourceViewTrackerForSource(ResourceViewTracker tracker)
	{
		m_tracker = tracker;
	}

	private final ResourceViewTracker m_tracker;
}
