package com.solvolio.utility.android;

import androidx.core.content.ContextCompat;

public class PermissionsUtility
{
    /***
     * Checks whether application has permission and can be safely executed
     * @param permission permission for which we are checking
     * @return true if permission exists
     */
    public static boolean hasPermission(String permission)
    {
        // This checks against the application context, so the answer does not depend on any
        // activity.
        return ContextCompat.checkSelfPermission(ApplicationUtility.getApplicationContext(),
                permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }
}
