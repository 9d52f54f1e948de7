/*
 * Binds one TrackedResourceInfo to a ResourceViewTrackerForSource, so each mark is forwarded with
 * that bound resource and callers need not repeat it.
 */
package com.solvolio.digitallibrary.resourceviewtracking;

public final class ResourceViewTrackerForResource
{
	public ResourceViewTrackerForResource(ResourceViewTrackerForSource trackerForSource, TrackedResourceInfo resourceInfo)
	{
		m_trackerForSource = trackerForSource;
		m_resourceInfo = resourceInfo;
	}

	public TrackedResourceInfo getResourceInfo()
	{
		return m_resourceInfo;
	}

	public void markSegmentAsRead(TrackedSegmentInfo segmentInfo)
	{
		m_trackerForSource.markSegmentAsRead(m_resourceInfo, segmentInfo);
	}

	private final ResourceViewTrackerForSource m_trackerForSource;
	private final TrackedResourceInfo m_resourceInfo;
}
