package com.solvolio.utility.android;

import android.location.Location;

import com.google.common.base.Preconditions;

/**
 * Normalized location contains filtered, normalized and valid location and raw unfiltered, unnormalized and unvalidated location.
 */
public class NormalizedLocation {

    /**
     * Both locations are non-null, enforced by the constructor.
     */
    private final Location m_normalizedLocation;
    private final Location m_rawLocation;

    /**
     *
     * @param normalizedLocation location which is filtered, normalized and validated
     * @param rawLocation raw location without any filtering or normalization
     */
    NormalizedLocation(Location normalizedLocation, Location rawLocation) {
        // A null argument throws NullPointerException here.
        Preconditions.checkNotNull(normalizedLocation);
        Preconditions.checkNotNull(rawLocation);

        m_normalizedLocation = normalizedLocation;
        m_rawLocation = rawLocation;
    }

    public Location getLocation() {
        return m_normalizedLocation;
    }

    public Location getRawLocation() {
        return m_rawLocation;
    }

    @Override
    public String toString() {
        return "NormalizedLocation= " + OurLocationManager.locationToDebugString(m_normalizedLocation)
                + ", RawLocation= " + OurLocationManager.locationToDebugString(m_rawLocation);
    }
}
