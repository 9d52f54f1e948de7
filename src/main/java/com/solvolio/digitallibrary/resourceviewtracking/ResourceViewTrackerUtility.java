/*
 * Returns a new WebServiceResourceViewTrackerClientService on every call.
 */
package com.solvolio.digitallibrary.resourceviewtracking;

public final class ResourceViewTrackerUtility
{
	public static IResourceViewTrackerClientService createClientService()
	{
		return new WebServiceResourceViewTrackerClientService();
	}
}
