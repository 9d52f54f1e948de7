package com.solvolio.commonlogos;

import com.solvolio.digitallibrary.ResourcePosition;

/**
 * A resource location when the resource has been loaded. The specific position in the resource
 * is given by {@code position}.
 */
public final class LoadedPositionResourceLocation extends ResourceFeatureLocation
{

	/**
	 * Where in the loaded resource this location points.
	 */
	public final ResourcePosition position;

	public LoadedPositionResourceLocation(ResourcePosition position)
	{
		this.position = position;
	}
}
