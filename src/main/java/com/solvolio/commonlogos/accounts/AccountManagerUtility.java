/*
 * Sends the in-process "Reauthenticate" broadcast through the application context, so any code can
 * trigger it without holding an activity; the class has only static members and cannot be
 * instantiated.
 */
package com.solvolio.commonlogos.accounts;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvolio.utility.android.ApplicationUtility;

public final class AccountManagerUtility
{
    /**
     * Asks the running activities to re-authenticate the user. The broadcast is local; the
     * activities listen for "Reauthenticate" with LocalBroadcastManager.
     */
    public static void sendReauthenticateBroadcast()
    {
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
                .sendBroadcast(new Intent("Reauthenticate"));
    }

    private AccountManagerUtility()
    {
    }
}
