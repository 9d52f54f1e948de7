/*
 * Receives each location update as a NormalizedLocation.
 */
package com.solvolio.utility.android;

public interface OurLocationListener {

    public void onLocationChanged(NormalizedLocation normalizedLocation);
}
