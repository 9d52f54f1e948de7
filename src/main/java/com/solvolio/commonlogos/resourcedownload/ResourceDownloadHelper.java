/*
 * Creates a uniquely named temporary directory for downloaded bundles under the external cache
 * directory. On failure it logs the error and filesystem diagnostics and returns null.
 */
package com.solvolio.commonlogos.resourcedownload;

import android.util.Log;

import com.solvolio.utility.FileUtility;
import com.solvolio.utility.android.DirectoryUtility;
import com.solvolio.utility.android.EnvironmentUtility;

import java.io.File;

public final class ResourceDownloadHelper {
    public static File createTempDirectory() {
        try {
            return FileUtility.createTempDirectory("bundle", DirectoryUtility.getExternalCacheDirectory());
        }
        catch (IllegalStateException error) {
            Log.e("ResourceDownloadHelper", "Error creating bundle directory", error);
            EnvironmentUtility.logFilesystemInfo();
            // Callers must check for null before using the result.
            return null;
        }
    }

    private ResourceDownloadHelper() {
    }
}
