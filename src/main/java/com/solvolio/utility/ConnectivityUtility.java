/*
 * Reports network state through Android's ConnectivityManager: whether a network is connected,
 * whether it is Wi-Fi, and a rough bitrate for the active network. isConnectedAndInternet adds a
 * reachability check that sends an HTTP HEAD request on a helper thread. The result of that check
 * is cached for a minute in static fields that are changed only under the class lock.
 */
package com.solvolio.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.util.Log;

import com.solvolio.utility.android.ApplicationUtility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectivityUtility {

    public static boolean isConnected(Context context) {
        // Each check asks for the active network again; a null NetworkInfo means there is no
        // active network, and each method treats that as not connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
        return isConnected;
    }

    public static boolean isConnected() {
        return isConnected(ApplicationUtility.getApplicationContext());
    }
	
	public static boolean isConnectedAndInternet() {
		// && short-circuits, so the HTTP probe runs only when a network is already connected.
		return isConnected(ApplicationUtility.getApplicationContext()) && isInternetAvailable();
	}

    public static boolean isConnectionWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Unlike isConnected, this checks only the network type, not whether the network is
        // available or connected.
        return ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI));
    }

    public static boolean isConnectedButNotWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isAvailable()
                && activeNetwork.isConnected()
                && activeNetwork.getType() != ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Mobile networks take the estimate from NetworkType for their subtype (subtype 13 maps to
     * LTE, giving 10000), Wi-Fi gives a fixed 5000, and any other type or no network gives 0.
     */
    public static int getNetworkBitrate(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NetworkType.fromAndroidSubType(activeNetwork.getSubtype()).getBitrate();
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return 5000; // fixed value for Wi-Fi
            }
        }

        return 0;
    }

    /**
     * Starting at 0 makes the first call probe, because the elapsed time is then far above the
     * TTL.
     */
    private static long lastInternetAvailabilityCheckTimeMillis = 0;
    private static final long INTERNET_TTL_MILLIS = 60000; // check every minute
    private static boolean lastInternetAvailabilityResult;

    private static synchronized boolean isInternetAvailable() {
        // A probe at time t makes a call at t+30000 return the cached result, and a call at
        // t+60000 probes again; because the method is synchronized, concurrent callers wait behind
        // a running probe.
        if (System.currentTimeMillis() - lastInternetAvailabilityCheckTimeMillis < INTERNET_TTL_MILLIS)
            return lastInternetAvailabilityResult;

        lastInternetAvailabilityResult = isHttpUrlAvailable("https://www.solvolio.com");
        lastInternetAvailabilityCheckTimeMillis = System.currentTimeMillis();
        return lastInternetAvailabilityResult;
    }

    private static boolean isHttpUrlAvailable(final String urlString) {
        final int NETWORK_TIMEOUT = 10000;
        boolean internetAvailable = false;
        try
        {
            class CheckUrlThread extends Thread {
                private boolean checkUrlSuccess = false;
                @Override
                public void run() {
                    HttpURLConnection urlc = null;
                    try
                    {
                        // Tags this thread's sockets for TrafficStats so the probe's traffic is
                        // counted under its own tag.
                        TrafficStats.setThreadStatsTag(1);
                        URL url = new URL(urlString);
                        urlc = (HttpURLConnection)url.openConnection();
                        urlc.setConnectTimeout(NETWORK_TIMEOUT);
                        urlc.setReadTimeout(NETWORK_TIMEOUT);
                        urlc.setRequestMethod("HEAD");
                        urlc.connect();
                        // Only a 200 response counts as reachable; any other code, or an
                        // IOException, gives false.
                        checkUrlSuccess = urlc.getResponseCode() == (HttpURLConnection.HTTP_OK);
                    }
                    catch (IOException e)
                    {
                        Log.i("ConnectivityUtility", "No internet connection");
                        checkUrlSuccess = false;
                    }
                    finally
                    {
                        if (urlc != null)
                        {
                            urlc.disconnect();
                        }
                    }
                }
            }

            CheckUrlThread t = new CheckUrlThread();
            t.start();
            // Waits at most NETWORK_TIMEOUT for the probe; the flag read on the next line starts
            // as false, so a probe that has not finished normally reads as unavailable.
            t.join(NETWORK_TIMEOUT);
            internetAvailable = t.checkUrlSuccess;
        } catch(InterruptedException ex) {
            // An interrupted wait is logged and reported as no internet.
            Log.e("ConnectivityUtility", "Interrupted waiting for url check to complete", ex);
        }

        return internetAvailable;
    }

    /**
     * Mobile network subtypes, each with a level equal to the subtype code that fromAndroidSubType
     * maps to it and a bitrate estimate that getNetworkBitrate returns.
     */
    public enum NetworkType {
        UNKNOWN(0, 0),
        ONE_X_RTT(7, 50),
        CDMA(4, 14),
        EDGE(2, 50),
        EVDO_0(5, 400),
        EVDO_A(6, 600),
        GPRS(1, 100),
        HSDPA(8, 2000),
        HSUPA(9, 1000),
        HSPA(10, 700),
        UMTS(3, 400),
        EVDO_B(12, 5000),
        IDEN(11, 25000),
        HSPAP(15, 10000),
        EHRPD(14, 1000),
        LTE(13, 10000);

        private int m_level;
        private int m_bitrate;

        NetworkType(int level, int bitrate) {
            this.m_level = level;
            this.m_bitrate = bitrate;
        }

        /**
         * Convert a network subtype constant to an instance of this class.
         * @param type  Network subtype.
         * @return      Instance of this class.
         */
        public static NetworkType fromAndroidSubType(int type) {
            // Each case returns the constant whose level equals the code; codes outside 1 to 15
            // give UNKNOWN, whose bitrate is 0.
            switch (type) {
                case 1:
                    return GPRS;
                case 2:
                    return EDGE;
                case 3:
                    return UMTS;
                case 4:
                    return CDMA;
                case 5:
                    return EVDO_0;
                case 6:
                    return EVDO_A;
                case 7:
                    return ONE_X_RTT;
                case 8:
                    return HSDPA;
                case 9:
                    return HSUPA;
                case 10:
                    return HSPA;
                case 11:
                    return IDEN;
                case 12:
                    return EVDO_B;
                case 13:
                    return LTE;
                case 14:
                    return EHRPD;
                case 15:
                    return HSPAP;
                default:
                    return UNKNOWN;
            }
        }

        public int getBitrate() {
            return m_bitrate;
        }

        public int getLevel() {
            return m_level;
        }
    }
}
