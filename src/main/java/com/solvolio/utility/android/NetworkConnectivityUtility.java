/*
 * Looks up the connectivity system service and reports the active network and whether it is
 * connected; a missing service reads as no network.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from the {@link ConnectivityManager}.
 */
public final class NetworkConnectivityUtility {

    /**
     * The active network, or null when there is none.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // A network can be active without being connected yet, for example while it is still
        // connecting, so both checks are needed.
        return networkInfo != null && networkInfo.isConnected();
    }

    private NetworkConnectivityUtility() {
    }
}
