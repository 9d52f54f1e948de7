/*
 * Gives access to the private "autoUpdate" preferences, which hold the update channel and the last
 * check time, and reads the channel, defaulting to "stable".
 */
package com.solvolio.commonlogos.update;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpdateUtility {
    private UpdateUtility() {
    }

    public static SharedPreferences getUpdateChannelPreferences(Context context) {
        return context.getSharedPreferences("autoUpdate", Context.MODE_PRIVATE);
    }

    public static String getUpdateChannelPreference(Context context) {
        SharedPreferences preferences = getUpdateChannelPreferences(context);
        return preferences.getString("updateChannel", "stable");
    }
}
