package com.solvolio.utility.android;

import android.os.Environment;
import android.util.Log;

public final class EnvironmentUtility
{
    /**
     * Log tag is the fully qualified class name.
     */
    private static final String TAG = EnvironmentUtility.class.getName();

    public static boolean hasWritableExternalStorage()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Logs currently accessible filesystem info to the debug log. An external storage media mounted state other
     * than {@link Environment}{@code .MEDIA_MOUNTED} causes all external storage operations to be denied.
     */
    public static void logFilesystemInfo()
    {
        Log.i(TAG, "External storage state: " + Environment.getExternalStorageState());
        // Called even when the state is not mounted, so the block count may not describe usable
        // storage.
        Log.i(TAG, "External storage available blocks: " + ExternalStorageSizeUtility.getAvailableBlocksLong());
    }
}
