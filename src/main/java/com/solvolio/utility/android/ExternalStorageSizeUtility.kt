package com.solvolio.utility.android

import android.os.StatFs

object ExternalStorageSizeUtility
{
    /**
     * Return the number of byte blocks that are available on the external storage.
     */
    @JvmStatic
    val availableBlocksLong: Long
        get()
        {
            val stat = statFs
            // Reports 0 when there are no external files directory, so callers cannot tell "full"
            // from "unavailable".
            return stat?.availableBlocksLong ?: 0
        }

    /**
     * Returns the number of bytes available on the external storage, or 0 if it is unavailable.
     */
    fun getAvailableBytesLong(): Long {
        val stat = statFs
        return stat?.availableBytes ?: 0
    }

    // A new StatFs is created on every read, so each call sees current free space.
    private val statFs: StatFs?
        get()
        {
            val applicationContext = ApplicationUtility.getApplicationContext()
            // Null when external storage is not mounted or not accessible.
            val external = applicationContext.getExternalFilesDir(null)
            if (external != null)
            {
                return StatFs(external.path)
            }
            return null
        }
}
