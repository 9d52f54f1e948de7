/*
 * Hands out segment filters that route marks through a per-resource tracker bound to the given id,
 * version and content range.
 */
package com.solvolio.digitallibrary.resourceviewtracking;

import android.os.Handler;

import com.google.common.collect.Range;

public final class ResourceViewTrackingManager implements IResourceViewTrackingManager
{
	public ResourceViewTrackingManager(ResourceViewTrackerForSource trackerSource)
	{
		m_trackerSource = trackerSource;
	}

	@Override
	public ITrackedSegmentFilter getFilterForResource(String resourceId, String version, Range<Integer> contentRange, Handler uiHandler)
	{
		// A new resource tracker and filter are built on each call; nothing is cached between
		// calls.
		ResourceViewTrackerForResource trackerForResource = new ResourceViewTrackerForResource(m_trackerSource, new TrackedResourceInfo(resourceId, version, contentRange));
		return new TrackedSegmentFilter(trackerForResource, uiHandler);
	}

	private final ResourceViewTrackerForSource m_trackerSource;
}
