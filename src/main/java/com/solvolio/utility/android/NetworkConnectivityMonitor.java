/*
 * Tracks whether the device has a connected active network and whether that network is Wi-Fi, and
 * reports changes to one listener. startMonitoring registers a NetworkConnectivityReceiver, seeds
 * both flags from the network info returned at registration, and has each later broadcast post a
 * runnable to the main thread. That runnable compares the new flags with the stored ones, and it
 * stores them and calls the listener only when one differs. The receiver field doubles as the
 * "monitoring" marker: stopMonitoring unregisters it and clears it, and runnables that are already
 * posted check it before acting.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class NetworkConnectivityMonitor {

    private static final String TAG = NetworkConnectivityMonitor.class.getName();

    private final Context m_context;
    private final Handler m_handler;

    /**
     * Last known state; stopMonitoring leaves both flags at their final values rather than
     * resetting them.
     */
    private boolean m_connected;
    private boolean m_wifi;

    /**
     * Non-null only between startMonitoring and stopMonitoring.
     */
    private NetworkConnectivityReceiver m_networkReceiver;

    public boolean isConnected() { return m_connected; }

    public boolean isConnectedToWifi() { return m_wifi; }

    public NetworkConnectivityMonitor(Context context) {
        m_context = context;
        // Bound to the main looper, so every flag update made after a broadcast, and every
        // listener call, runs on the main thread.
        m_handler = new Handler(Looper.getMainLooper());
    }

    public void startMonitoring(final OnNetworkConnectivityChangedListener listener) {
        // A second start while monitoring is ignored, so the listener passed this time is dropped
        // and the first one stays in effect.
        if (isMonitoring()) {
            return;
        }

        m_networkReceiver = new NetworkConnectivityReceiver() {
            @Override
            protected void onStateUpdated(final NetworkInfo networkInfo) {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean connected = networkInfo != null && networkInfo.isConnected();
                        boolean prevConnected = m_connected;
                        // Wi-Fi also requires connected, so a disconnected Wi-Fi network yields
                        // connected=false and wifi=false.
                        boolean wifi = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                        boolean prevWifi = m_wifi;

                        // Rechecked inside the runnable because stopMonitoring may run between
                        // post and run. Repeated broadcasts with unchanged state are dropped here.
                        if (!isMonitoring() || (connected == prevConnected && wifi == prevWifi)) {
                            return;
                        }

                        m_connected = connected;
                        m_wifi = wifi;
                        Log.i(TAG, "Network changed: connected=" + m_connected + ", wifi=" + m_wifi);

                        if (listener != null) {
                            listener.onNetworkConnectivityChanged(prevConnected, connected, prevWifi, wifi);
                        }
                    }
                });
            }
        };

        // The info is read after registering, so the flags are seeded with current state; a first
        // broadcast reporting that same state then causes no listener call.
        NetworkInfo networkInfo = NetworkConnectivityReceiver.registerReciever(m_context, m_networkReceiver);

        m_connected = networkInfo != null && networkInfo.isConnected();
        m_wifi = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

        Log.i(TAG, "Started monitoring, connected=" + m_connected + ", wifi=" + m_wifi);
    }

    public void stopMonitoring() {
        if (isMonitoring()) {
            NetworkConnectivityReceiver.unregisterReceiver(m_context, m_networkReceiver);
            // Clearing the field is what makes runnables that are still queued return without
            // updating the flags or calling the listener.
            m_networkReceiver = null;
        }
    }

    private boolean isMonitoring() {
        return m_networkReceiver != null;
    }

    /**
     * Receives the old and new value of both flags, on the main thread, only when at least one of
     * them differs.
     */
    public interface OnNetworkConnectivityChangedListener {

        void onNetworkConnectivityChanged(boolean prevConnected, boolean connected, boolean prevWifi, boolean wifi);
    }
}
