/*
 * Reports whether the device is interactive, via PowerManager.isInteractive from the application
 * context's power service.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.os.PowerManager;

public final class PowerManagerUtility
{
    public static boolean isScreenOn()
    {
        PowerManager pm = (PowerManager) ApplicationUtility.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }
}
