/*
 * Keeps a single best-known location and pushes each change to the registered OurLocationListener
 * instances. Registering the first listener starts the work: the current fix is seeded from each
 * provider's last known location, then a network listener starts. GPS serves as a fallback through
 * a DispatcherCaller, which is called at once when the network provider is missing or disabled and
 * re-armed each time the network provider reports. Every incoming fix is cleaned by
 * normalizeLocationCandidate and weighed against the current one by getMostReliableLocation before
 * listeners are told. Removing the last listener stops both providers and the permission receiver.
 * Shared state is guarded by this object's monitor, which the provider callbacks and the fallback
 * runnable also take.
 */
package com.solvolio.utility.android;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.utility.TimeUtility;

import java.util.Set;

/**
 * Class: OurLocationManager <p/>
 * Purpose: Provides and manages a global user location. <p/>
 */
public class OurLocationManager
{
    //region Constant Properties

    private static final long NETWORK_UPDATE_FREQUENCY = TimeUtility.minutesToMilliseconds(1);
    /**
     * Given to the DispatcherCaller constructor as its delay; it is the wait used when the GPS
     * fallback is scheduled through callSoon rather than started through callNow.
     */
    private static final long GPS_FALLBACK_DELAY = TimeUtility.minutesToMilliseconds(5);
    /**
     * Minimum time between GPS updates passed to requestLocationUpdates; the network request uses
     * NETWORK_UPDATE_FREQUENCY instead, and both pass a minimum distance of 0.
     */
    private static final long GPS_UPDATE_FREQUENCY = TimeUtility.minutesToMilliseconds(5);
    /**
     * Fixes closer together in time than this are compared by accuracy rather than by age
     */
    private static final long LOCATION_TIME_SIGNIFICANCE = TimeUtility.minutesToMilliseconds(2);

    //endregion

    //region Fields

    private final LocationManager m_locationManager;
    /**
     * A HashSet, so adding the same listener twice keeps one entry; whether it is empty decides
     * when location work starts and stops.
     */
    private final Set<OurLocationListener>
            m_locationListeners;
    /**
     * Runs startGpsLocationListener with this object's lock held; callNow, callSoon and cancel on
     * it are how the network path starts, defers or drops the GPS fallback.
     */
    private final DispatcherCaller m_startGpsLocationListener;
    /**
     * Already normalized; null until a valid fix is accepted. Changes are detected by comparing
     * references, so it is replaced rather than mutated.
     */
    private NormalizedLocation m_currentLocation;
    /**
     * Set only after requestLocationUpdates succeeds and cleared in stopIfRunning;
     * startIfNotRunning also uses it as a running flag.
     */
    private LocationListener m_networkLocationListener;
    /**
     * Set only after a successful GPS request and cleared by stopGpsLocationListener, which every
     * network fix calls.
     */
    private LocationListener m_gpsLocationListener;
    /**
     * Registered while at least one listener exists; a new receiver object is created on each
     * registration.
     */
    private BroadcastReceiver m_locationPermissionReceiver;

    //endregion

    //region Constructors

    public OurLocationManager(Context applicationContext)
    {
        // Throws IllegalStateException unless the product configuration supports signals, so no
        // instance can exist otherwise.
        Preconditions.checkState(CommonLogosServices.getProductConfiguration().supportsSignals());
        m_locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
        m_locationListeners = Sets.newHashSet();
        m_startGpsLocationListener = new DispatcherCaller(GPS_FALLBACK_DELAY, new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (OurLocationManager.this)
                {
                    if (m_startGpsLocationListener != null)
                    {
                        // Runs with the outer lock held, which startGpsLocationListener and the
                        // listener fields it changes rely on.
                        startGpsLocationListener();
                    }
                }
            }
        });
    }

    //endregion

    //region Methods

    public synchronized NormalizedLocation getCurrentLocation()
    {
        return m_currentLocation;
    }

    public synchronized void addLocationListener(OurLocationListener listener)
    {
        // The check comes before the add, so start-up runs only for the first listener. Any
        // notification fired by startIfNotRunning therefore does not reach the listener being
        // added; that listener can read getCurrentLocation instead.
        if (m_locationListeners.isEmpty())
        {
            startListeningForPermissionBroadcast();
            startIfNotRunning();
        }

        m_locationListeners.add(listener);
    }

    public synchronized void removeLocationListener(OurLocationListener listener)
    {
        boolean removed = m_locationListeners.remove(listener);

        // removed stops a listener that was never registered from tearing down again on an already
        // empty set; only the last real removal stops work.
        if (removed && m_locationListeners.isEmpty())
        {
            stopListeningForPermissionBroadcast();
            stopIfRunning();
        }
    }

    private synchronized void startIfNotRunning()
    {
        // A non-null listener in either field means work is already running, so repeated calls
        // from the permission broadcast do nothing.
        if (m_networkLocationListener == null && m_gpsLocationListener == null)
        {
            // Without fine-location permission nothing starts; the receiver calls back here when
            // the permission broadcast arrives.
            if (PermissionsUtility.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            {
                Log.i("OurLocationManager", "Starting");

                // Kept so that a reference comparison can show whether seeding replaced the
                // current fix.
                NormalizedLocation previous = m_currentLocation;
                NormalizedLocation gpsLoc = normalizeLocationCandidate(
                        getLastKnownLocation(LocationManager.GPS_PROVIDER));
                // GPS is merged first and network second, each against the result so far. For
                // example, a network fix 3 minutes newer than the GPS fix wins outright, because
                // the gap exceeds LOCATION_TIME_SIGNIFICANCE.
                m_currentLocation = getMostReliableLocation(gpsLoc, m_currentLocation);
                NormalizedLocation networkLoc = normalizeLocationCandidate(
                        getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                m_currentLocation = getMostReliableLocation(networkLoc, m_currentLocation);
                Log.i("OurLocationManager", "Starting location services, last known location: " + m_currentLocation);

                if (previous != m_currentLocation)
                {
                    notifyLocationUpdated();
                }

                // GPS is not requested here; it starts only through the fallback paths in
                // startNetworkLocationListener.
                startNetworkLocationListener();
            }
            else
            {
                Log.i("OurLocationManager", "No location permission, not starting");
            }
        }
    }

    private synchronized void stopIfRunning()
    {
        // The pending GPS fallback is cancelled together with the network listener, so the
        // runnable cannot start GPS after shutdown.
        if (m_networkLocationListener != null)
        {
            Log.i("OurLocationManager", "Stopping network listener");
            m_locationManager.removeUpdates(m_networkLocationListener);
            m_networkLocationListener = null;
            m_startGpsLocationListener.cancel();
        }

        if (m_gpsLocationListener != null)
        {
            Log.i("OurLocationManager", "Stopping gps listener");
            stopGpsLocationListener();
        }
    }

    private void startListeningForPermissionBroadcast()
    {
        m_locationPermissionReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction() == "PermissionsUtility.LOCATION_PERMISSION_BROADCAST_ACTION")
                {
                    Log.i("OurLocationManager", "Got LOCATION_PERMISSION_BROADCAST_ACTION: Starting if not already started");
                    startIfNotRunning();
                }
            }
        };

        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
                .registerReceiver(
                        m_locationPermissionReceiver, new IntentFilter("PermissionsUtility.LOCATION_PERMISSION_BROADCAST_ACTION"));
    }

    private void stopListeningForPermissionBroadcast()
    {
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
                .unregisterReceiver(m_locationPermissionReceiver);
    }

    public static String locationToDebugString(Location location)
    {
        // Returns null for a null location, so the result can go straight into string
        // concatenation for logs.
        if (location == null)
        {
            return null;
        }
        else
        {
            return "Location[Provider=" + location.getProvider() + ",Time=" + location.getTime() + ",Latitude="
                    + location.getLatitude() + ",Longitude=" + location.getLongitude() + ",HasAccuracy="
                    + location.hasAccuracy() + ",Accuracy=" + location.getAccuracy() + "]";
        }
    }

    private void startNetworkLocationListener()
    {
        final String LOG_TAG = "OurLocationManager";

        // If the provider is absent, or the request below fails, providerExists ends false and GPS
        // is started at once rather than deferred. If a network listener already exists, nothing
        // happens.
        boolean providerExists = hasLocationProvider(LocationManager.NETWORK_PROVIDER);
        if (providerExists && m_networkLocationListener == null)
        {
            Log.i(LOG_TAG, "Starting network listener");
            LocationListener listener = new LocationListener()
            {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras)
                {
                    Log.d(LOG_TAG, "Status of " + provider + " changed to " + status + ", extras: " + extras);
                }

                @Override
                public void onProviderEnabled(String provider)
                {
                    Log.d(LOG_TAG, "Provider is now enabled: " + provider);
                    // Re-enabling the network provider removes any GPS listener and re-arms the
                    // deferred fallback.
                    scheduleGpsAsNetworkFallback();
                }

                @Override
                public void onProviderDisabled(String provider)
                {
                    Log.d(LOG_TAG, "Provider is now disabled: " + provider);
                    // With the network provider disabled, GPS is requested through callNow instead
                    // of waiting for the delay.
                    startGpsAsNetworkFallback();
                }

                @Override
                public void onLocationChanged(Location location)
                {
                    synchronized (OurLocationManager.this)
                    {
                        // Fixes delivered after stopIfRunning has cleared the field are dropped.
                        if (m_networkLocationListener != null)
                        {
                            Log.i(LOG_TAG, "Location changed to " + locationToDebugString(location));
                            // Each network fix removes any running GPS listener and re-arms the
                            // fallback through callSoon before the fix is weighed.
                            scheduleGpsAsNetworkFallback();
                            didUpdateToLocation(location);
                        }
                    }
                }
            };

            // providerExists now reflects whether the request succeeded. Only then is the listener
            // stored, so a failed request leaves the field null and falls through to GPS.
            providerExists = requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, NETWORK_UPDATE_FREQUENCY, listener);

            if (providerExists)
            {
                m_networkLocationListener = listener;
                scheduleGpsAsNetworkFallback();
            }
        }

        if (!providerExists)
        {
            Log.i(LOG_TAG, "Network location provider does not exist");
            startGpsAsNetworkFallback();
        }
    }

    private void startGpsAsNetworkFallback()
    {
        m_startGpsLocationListener.callNow();
    }

    private void scheduleGpsAsNetworkFallback()
    {
        stopGpsLocationListener();
        m_startGpsLocationListener.callSoon();
    }

    private void startGpsLocationListener()
    {
        final String LOG_TAG = "OurLocationManager";

        // Drops any pending fallback call, since GPS is being started now.
        m_startGpsLocationListener.cancel();

        boolean providerExists = hasLocationProvider(LocationManager.GPS_PROVIDER);
        // Skips registering again when a GPS listener is already running; unlike the network path,
        // a missing GPS provider only logs.
        if (providerExists && m_gpsLocationListener == null)
        {
            Log.i(LOG_TAG, "Starting gps listener");
            LocationListener listener = new LocationListener()
            {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras)
                {
                    Log.d(LOG_TAG, "Status of " + provider + " changed to " + status + ", extras: " + extras);
                }

                @Override
                public void onProviderEnabled(String provider)
                {
                    // GPS provider status changes are only logged and do not touch the fallback.
                    Log.d(LOG_TAG, "Provider is now enabled: " + provider);
                }

                @Override
                public void onProviderDisabled(String provider)
                {
                    Log.d(LOG_TAG, "Provider is now disabled: " + provider);
                }

                @Override
                public void onLocationChanged(Location location)
                {
                    synchronized (OurLocationManager.this)
                    {
                        if (m_gpsLocationListener != null)
                        {
                            Log.i(LOG_TAG, "Location changed to " + locationToDebugString(location));
                            didUpdateToLocation(location);
                        }
                    }
                }
            };

            providerExists = requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, GPS_UPDATE_FREQUENCY, listener);

            if (providerExists)
            {
                m_gpsLocationListener = listener;
            }
        }

        if (!providerExists)
        {
            Log.i(LOG_TAG, "Gps location provider does not exist");
        }
    }

    /**
     * Does nothing when GPS is not running, which scheduleGpsAsNetworkFallback relies on because
     * it calls this on every network fix.
     */
    private void stopGpsLocationListener()
    {
        if (m_gpsLocationListener != null)
        {
            Log.i("OurLocationManager", "Stopping gps listener");
            m_locationManager.removeUpdates(m_gpsLocationListener);
            m_gpsLocationListener = null;
        }
    }

    private void didUpdateToLocation(Location newLocationRaw)
    {
        // Both provider listeners call this inside synchronized (OurLocationManager.this), which
        // guards m_currentLocation here.
        NormalizedLocation prevLoc = m_currentLocation;
        // This may replace m_currentLocation with a time-clamped copy. prevLoc then differs, so
        // the clamped fix is stored and announced even when the new candidate loses or is null.
        normalizeCurrentLocationTime();
        NormalizedLocation newLocationNormalized = normalizeLocationCandidate(newLocationRaw);
        NormalizedLocation curLoc = getMostReliableLocation(newLocationNormalized, m_currentLocation);

        if (prevLoc != curLoc)
        {
            m_currentLocation = curLoc;
            notifyLocationUpdated();
        }
    }

    /**
     * Listener callbacks run on the caller's thread with the lock held; they must not add or
     * remove listeners, since the HashSet is being iterated.
     */
    private synchronized void notifyLocationUpdated()
    {
        for (OurLocationListener listener : m_locationListeners)
        {
            listener.onLocationChanged(m_currentLocation);
        }
    }

    /**
     * Always returns one of its two arguments unchanged and never a new object, which lets callers
     * detect a change by reference.
     */
    private static NormalizedLocation getMostReliableLocation(NormalizedLocation newLocation, NormalizedLocation currentLocation)
    {
        if (newLocation == null)
        {
            return currentLocation;
        }
        else if (currentLocation == null)
        {
            return newLocation;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = newLocation.getLocation().getTime() - currentLocation.getLocation().getTime();
        // With LOCATION_TIME_SIGNIFICANCE at 120000 ms, a fix 150000 ms newer wins and one 150000
        // ms older loses, whatever its accuracy.
        boolean isSignificantlyNewer = timeDelta > LOCATION_TIME_SIGNIFICANCE;
        boolean isSignificantlyOlder = timeDelta < -LOCATION_TIME_SIGNIFICANCE;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        if (isSignificantlyNewer)
        {
            return newLocation;
            // If the new location is more than two minutes older, it must be worse
        }
        else if (isSignificantlyOlder)
        {
            return currentLocation;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getLocation().getAccuracy()
                - currentLocation.getLocation().getAccuracy());
        // Accuracy is a radius, so smaller is better. The int cast truncates: 20.7 minus 20.2
        // gives 0, so fixes within one unit of each other count as equally accurate.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // 200 is the largest accuracy loss tolerated, and only for a newer fix from the same
        // provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check whether both fixes come from the same provider
        boolean isFromSameProvider = Objects.equal(
                newLocation.getLocation().getProvider(), currentLocation.getLocation().getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate)
        {
            return newLocation;
        }
        else if (isNewer && !isLessAccurate)
        {
            return newLocation;
        }
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
        {
            // Example: a fix 30 s newer with accuracy 50 against a current 20 gives a delta of 30,
            // so it wins only here when both fixes share a provider; otherwise the current fix is
            // kept.
            return newLocation;
        }

        // Ties in both time and accuracy keep the current fix, so a repeated identical fix
        // triggers no notification.
        return currentLocation;
    }

    private void normalizeCurrentLocationTime()
    {
        long currentTime = System.currentTimeMillis();

        // The time change goes onto a copy wrapped in a new NormalizedLocation that keeps the
        // original raw location, so the object already handed to listeners is not altered.
        if (m_currentLocation != null && m_currentLocation.getLocation().getTime() > currentTime)
        {
            Location locCopy = new Location(m_currentLocation.getLocation());
            locCopy.setTime(currentTime);
            m_currentLocation = new NormalizedLocation(locCopy, m_currentLocation.getRawLocation());
        }
    }

    private NormalizedLocation normalizeLocationCandidate(Location locationRaw)
    {
        // We create a copy of the raw location before modifying any fields.  This is so consumers of
        // the raw location do not get spooked about a location changing under their feet.
        Location location = locationRaw != null ? new Location(locationRaw) : null;

        // If location is an invalid point on the map, consider it null location
        if (location != null)
        {
            // A candidate at exactly 0,0 is rejected, as is one with out-of-range coordinates; the
            // null result is treated by getMostReliableLocation as no new information.
            if (location.getLatitude() == 0 && location.getLongitude() == 0)
            {
                Log.w("OurLocationManager", "Location is 0,0, presuming bad data and considering null, rawloc= " +
                        locationToDebugString(locationRaw));
                location = null;
            }
            else if ((location.getLatitude() < -90 || location.getLatitude() > 90)
                    || (location.getLongitude() < -180 || location.getLongitude() > 180))
            {
                Log.w("OurLocationManager", "Location has invalid coordinates, considering null, rawloc= " +
                        locationToDebugString(locationRaw));
                location = null;
            }
        }

        if (location != null)
        {
            // If location has a timestamp in the future, replace it with the current location timestamp
            // or present day
            long timeNow = System.currentTimeMillis();

            if (location.getTime() > timeNow)
            {
                // Example: a fix stamped an hour ahead, while the current fix is at T, gets time
                // T. It then ties on time and replaces the current fix only if it is more
                // accurate.
                if (m_currentLocation != null)
                {
                    long timeNew = m_currentLocation.getLocation().getTime();
                    Log.w("OurLocationManager", "Location is newer than the current time, resetting " +
                            "to the last time of " + timeNew + ", rawloc= " + locationToDebugString(locationRaw));
                    location.setTime(timeNew);
                }
                else
                {
                    Log.w("OurLocationManager", "Location is newer than the current time and no previous " +
                            "fix, so setting to now " + timeNow + ", rawloc= " + locationToDebugString(locationRaw));
                    location.setTime(timeNow);
                }
            }
            // If the location has a time older than the year 2000, replace it with the current
            // location timestamp or present day.
            else if (location.getTime() < 946684800000L)
            {
                // The same replacement applies to stamps before the cutoff. With no current fix
                // the candidate gets the present time and, with nothing to compete against, is
                // accepted.
                if (m_currentLocation != null)
                {
                    long timeNew = m_currentLocation.getLocation().getTime();
                    Log.w("OurLocationManager", "Location is older than cutoff date, resetting to " +
                            "the last time of " + timeNew + ", rawloc= " + locationToDebugString(locationRaw));
                    location.setTime(timeNew);
                }
                else
                {
                    Log.w("OurLocationManager", "Location is older than the cutoff date and no " +
                            "previous fix, so setting to now " + timeNow + ", rawloc= " + locationToDebugString(locationRaw));
                    location.setTime(timeNow);
                }
            }
        }

        // The normalized copy and the untouched raw location are kept together, so listeners can
        // still see the original values.
        return location != null ? new NormalizedLocation(location, locationRaw) : null;
    }

    private Location getLastKnownLocation(String provider)
    {
        Location location = null;

        try
        {
            // Null when the provider is absent, when no fix is cached, or when the call throws
            // SecurityException, which is swallowed without logging.
            if (hasLocationProvider(provider))
            {
                location = m_locationManager.getLastKnownLocation(provider);
            }
        }
        catch (SecurityException e)
        {
        }

        return location;
    }

    private boolean hasLocationProvider(String provider)
    {
        boolean providerExists = false;

        try
        {
            // SecurityException and IllegalArgumentException are logged and reported as a missing
            // provider.
            providerExists = m_locationManager.getProvider(provider) != null;
        }
        catch (SecurityException e)
        {
            Log.i("OurLocationManager", "Failed to get location provider " + provider, e);
        }
        catch (IllegalArgumentException e)
        {
            Log.i("OurLocationManager", "Failed to get location provider " + provider, e);
        }

        return providerExists;
    }

    private boolean requestLocationUpdates(String provider, long updateFrequency, LocationListener locationListener)
    {
        boolean providerExists = false;

        try
        {
            // A minimum distance of 0 limits updates by time only; the method returns true only
            // when this call did not throw.
            m_locationManager.requestLocationUpdates(provider, updateFrequency, 0, locationListener);
            providerExists = true;
        }
        catch (IllegalArgumentException e)
        {
            Log.i("OurLocationManager", "Failed to request location updates from " + provider + " provider", e);
        }
        catch (SecurityException e)
        {
            // Something is wrong with security permissions.  This should not happen, but let's
            // catch it here rather than crash.
            Log.i("OurLocationManager", "Failed to request location updates from " + provider + " provider", e);
        }

        return providerExists;
    }

    //endregion
}
