/*
 * Resource feature location given by a float relative position, held in a public final field.
 */
package com.solvolio.commonlogos;

public final class RelativePositionResourceLocation extends ResourceFeatureLocation
{
    public final float relativePosition;

    public RelativePositionResourceLocation(float relativePosition)
    {
        this.relativePosition = relativePosition;
    }
}
