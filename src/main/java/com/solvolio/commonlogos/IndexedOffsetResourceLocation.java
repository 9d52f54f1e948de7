/*
 * Immutable location in a resource, given by the resource id and an indexed offset.
 */
package com.solvolio.commonlogos;

public final class IndexedOffsetResourceLocation extends ResourceFeatureLocation
{
    public final String resourceId;
    public final int indexedOffset;

    public IndexedOffsetResourceLocation(String resourceId, int indexedOffset)
    {
        this.resourceId = resourceId;
        this.indexedOffset = indexedOffset;
    }
}
