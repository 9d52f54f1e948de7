/*
 * Pairs one presentation revision with the id it is on air under and a latitude and longitude, as
 * an immutable value. equals and hashCode cover all four fields, and the presentation is compared
 * through its own equals. Two entries for the same revision with different ids or coordinates
 * therefore stay distinct, for example in a set.
 */
package com.solvolio.commonlogos.signals;

import com.google.common.base.Objects;
import com.solvolio.utility.HashCodeUtility;

/**
 * A presentation revision that is on air now, with its on-air id and where it is shown.
 */
public final class OnAirPresentationInfo
{
    private final PresentationInfo m_presentation;
    private final String m_onAirId;
    private final double m_latitude;
    private final double m_longitude;

    public OnAirPresentationInfo(PresentationInfo presentation, String onAirId, double latitude, double longitude)
    {
        m_presentation = presentation;
        m_onAirId = onAirId;
        m_latitude = latitude;
        m_longitude = longitude;
    }

    public PresentationInfo getPresentation()
    {
        return m_presentation;
    }

    public String getOnAirId()
    {
        return m_onAirId;
    }

    public double getLatitude()
    {
        return m_latitude;
    }

    public double getLongitude()
    {
        return m_longitude;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof OnAirPresentationInfo))
            return false;
        OnAirPresentationInfo other = (OnAirPresentationInfo) obj;
        // Coordinates are compared with ==, so they must match exactly, and a NaN coordinate never
        // equals anything, not even itself.
        return Objects.equal(m_presentation, other.m_presentation)
                && Objects.equal(m_onAirId, other.m_onAirId)
                && m_latitude == other.m_latitude
                && m_longitude == other.m_longitude;
    }

    @Override
    public int hashCode()
    {
        return HashCodeUtility.combineHashCodes(HashCodeUtility.getHashCode(m_presentation), HashCodeUtility.getHashCode(m_onAirId),
                HashCodeUtility.getHashCode(m_latitude), HashCodeUtility.getHashCode(m_longitude));
    }

    @Override
    public String toString()
    {
        // The coordinates are left out of the text, so two entries that differ only in position
        // print the same.
        return m_presentation + ", onAirId=" + m_onAirId;
    }
}
