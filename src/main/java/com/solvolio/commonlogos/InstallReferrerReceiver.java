/*
 * Receives the install-referrer broadcast, saves a non-blank referrer string under
 * "InstallReferrer" in the default shared preferences, and forwards the broadcast to the analytics
 * campaign receiver.
 */
package com.solvolio.commonlogos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.solvolio.utility.StringUtility;

/**
 * Broadcast receiver for the INSTALL_REFERRER broadcast.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    private final String TAG = "InstallReferrerReceiver";
    private final String EXTRA_REFERRER = "referrer";
    private final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, or a broadcast without the referrer extra, are ignored entirely.
        if (INSTALL_ACTION.equals(intent.getAction()) && intent.hasExtra(EXTRA_REFERRER)) {
            String referrer = intent.getStringExtra(EXTRA_REFERRER);
            // A blank or null referrer is not saved, but the broadcast is still forwarded below.
            if (!StringUtility.isNullOrWhitespace(referrer)) {
                Log.i(TAG, String.format("Received install referrer: %s", referrer));

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putString("InstallReferrer", referrer).apply();
            }
            // Pass the broadcast on to GA for campaign tracking.
            new CampaignTrackingReceiver().onReceive(context, intent);
        }
    }
}
