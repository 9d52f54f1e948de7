/*
 * Starts, installs and cancels resource downloads by sending intents to ResourceDownloadService
 * through one eagerly created instance. Each request carries the resource id under "ResourceId",
 * and the download reason is sent as its enum name string so it fits in an intent extra. Downloads
 * start the service as a foreground service, while installs and cancellations use a plain service
 * start.
 */
package com.solvolio.commonlogos.resourcedownload;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.solvolio.digitallibrary.DownloadReason;
import com.solvolio.utility.android.ApplicationUtility;

public final class ResourceDownloadManager {
    /**
     * Created when the class loads, so every getInstance call returns the same object and the
     * constructor's log line appears only once.
     */
    private static final ResourceDownloadManager s_instance = new ResourceDownloadManager();

    // Private constructor to prevent instantiation.
    private ResourceDownloadManager() {
        Log.i("ResourceDownloadManager", "Creating ResourceDownloadManager singleton");
    }

    public static ResourceDownloadManager getInstance() {
        return s_instance;
    }

    public void startDownloadingResource(String resourceId, DownloadReason downloadReason) {
        // Passes false, so network detection is not skipped.
        startDownloadingResource(resourceId, downloadReason, false);
    }

    public void startDownloadingResource(String resourceId, DownloadReason downloadReason, boolean doNotDetectNetwork) {
        Context context = ApplicationUtility.getApplicationContext();

        Intent intent = new Intent(ResourceDownloadIntents.getDownloadAction())
            .setClass(context, ResourceDownloadService.class)
            .putExtra("ResourceId", resourceId)
            .putExtra("DownloadReason", downloadReason.name())
            .putExtra("DoNotDetectNetwork", doNotDetectNetwork)
            .putExtra("StartForegroundRequired", true);
        // On newer Android versions a service started this way must call startForeground promptly,
        // and the StartForegroundRequired extra set above marks that case.
        ContextCompat.startForegroundService(context, intent);
    }

    public void startInstallingResource(String resourceId, DownloadReason downloadReason, String installDataDirectory, String installResourceFile, boolean installEmbedded) {
        Context context = ApplicationUtility.getApplicationContext();

        Intent intent = new Intent(ResourceDownloadIntents.getInstallAction())
            .setClass(context, ResourceDownloadService.class)
            .putExtra("InstallDataDirectory", installDataDirectory)
            .putExtra("InstallEmbedded", installEmbedded)
            .putExtra("InstallResourceFile", installResourceFile)
            .putExtra("ResourceId", resourceId)
            .putExtra("DownloadReason", downloadReason.name());
        context.startService(intent);
    }

    public void startCancelDownloadingResource(String resourceId) {
        Context context = ApplicationUtility.getApplicationContext();

        Intent intent = new Intent(ResourceDownloadIntents.getCancelDownloadAction())
            .setClass(context, ResourceDownloadService.class)
            .putExtra("ResourceId", resourceId);
        context.startService(intent);
    }
}
