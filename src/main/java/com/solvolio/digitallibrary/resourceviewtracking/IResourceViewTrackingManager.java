package com.solvolio.digitallibrary.resourceviewtracking;

import android.os.Handler;

import com.google.common.collect.Range;

/**
 * Hands out per-resource filters that feed read segments into the shared tracker.
 */
public interface IResourceViewTrackingManager
{
	/**
	 * Returns an object which marks individual segments of view read within a specific resource.
	 * The {@link ITrackedSegmentFilter#close()} method should be called once a view is no longer in scope.
	 */
	public ITrackedSegmentFilter getFilterForResource(String resourceId, String version, Range<Integer> contentRange, Handler uiHandler);
}
