/*
 * Base broadcast receiver for connectivity changes. On each CONNECTIVITY_ACTION broadcast it reads
 * the active network info through NetworkConnectivityUtility and hands it, possibly null, to the
 * subclass's onStateUpdated. The static registerReciever checks its arguments, registers the
 * receiver for that single action and returns the active network info read just after registering,
 * so callers get an initial state. unregisterReceiver undoes the registration.
 */
package com.solvolio.utility.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public abstract class NetworkConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkConnectivityReceiver.class.getName();
    
    public NetworkConnectivityReceiver() {
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // registerReciever's filter admits only this action; the check also skips other actions if
        // the receiver is registered elsewhere.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The state is re-read from the system rather than taken from the intent. Null means
            // no active network and is passed through.
            NetworkInfo networkInfo = NetworkConnectivityUtility.getActiveNetworkInfo(context);

            Log.i(TAG, "registerReciever isConnected=" + (networkInfo != null && networkInfo.isConnected()) + ", type=" + (networkInfo != null ? networkInfo.getType() : null));

            onStateUpdated(networkInfo);
        }
    }
    
    /**
     * Called from onReceive with the freshly read info; implementations must accept null.
     */
    protected abstract void onStateUpdated(NetworkInfo networkInfo);

    /**
     * Throws IllegalArgumentException for a null context or receiver before registering anything.
     */
    public static NetworkInfo registerReciever(Context context, NetworkConnectivityReceiver networkReceiver) {
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
        if (networkReceiver == null) {
            throw new IllegalArgumentException("receiver");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, filter);

        NetworkInfo networkInfo = NetworkConnectivityUtility.getActiveNetworkInfo(context);

        Log.i(TAG, "registerReciever isConnected=" + (networkInfo != null && networkInfo.isConnected()) + ", type=" + (networkInfo != null ? networkInfo.getType() : null));

        return networkInfo;
    }

    /**
     * Pass the same context and receiver instance used in registerReciever.
     */
    public static void unregisterReceiver(Context context, NetworkConnectivityReceiver networkReceiver) {
        context.unregisterReceiver(networkReceiver);
    }
}
