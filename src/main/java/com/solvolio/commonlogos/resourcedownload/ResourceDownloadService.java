/*
 * Runs resource downloads and installs as a started Android service. At most two of each run at
 * once, and the rest wait in first-in, first-out queues. Accepted start intents go through
 * handleIntent, which marks the resource in the library catalog and queues a task; runOrStopSelf
 * then moves queued tasks into the running lists and stops the service when nothing is running.
 * Tasks report back through setDownloadComplete and setInstallComplete, and a successful download
 * queues an install for the same resource. A shared set of resource IDs rejects duplicate
 * requests, and losing wifi cancels wifi-only downloads.
 */
package com.solvolio.commonlogos.resourcedownload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.google.common.base.Enums;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.DownloadReason;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.web.ResourceMetadata;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.NetworkConnectivityMonitor;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ResourceDownloadService extends Service {
    /**
     * Holds the ID of every resource with a queued or running task, so handleIntent rejects a
     * second request for the same ID; IDs leave through onCompleted, or directly when a queued
     * download is dropped.
     */
    private final Set<String> m_runningAndQueuedResourceIds = new HashSet<>();
    /**
     * Download tasks waiting for a slot; runDownloads takes them from the head, so they start in
     * the order they were queued.
     */
    private final List<DownloadResourceTask> m_downloadTaskQueue = Lists.newLinkedList();
    /**
     * Download tasks already executed that have not yet reported through setDownloadComplete; its
     * size is what caps concurrent downloads at two.
     */
    private final List<DownloadResourceTask> m_runningDownloadTasks = Lists.newLinkedList();
    /**
     * Install tasks waiting for a slot, filled both by install intents and by downloads that
     * succeed.
     */
    private final List<InstallResourceTask> m_installTaskQueue = Lists.newLinkedList();
    private final List<InstallResourceTask> m_runningInstallTasks = Lists.newLinkedList();
    /**
     * Started in the constructor with a listener that cancels wifi-only downloads when wifi is
     * lost; handleIntent also asks it whether wifi is connected when choosing the reason for user
     * downloads.
     */
    private final NetworkConnectivityMonitor m_networkMonitor = new NetworkConnectivityMonitor(
            ApplicationUtility.getApplicationContext());

    private final ResourceDownloadNotificationManager m_notificationManager =
            LogosServices.getResourceDownloadNotificationManager(ApplicationUtility.getApplicationContext());

    /**
     * Builds the action from the application's package name, so the action string differs per
     * application package.
     */
    public static String getProgressAction() {
        return ApplicationUtility.getPackageName() + ".DOWNLOAD_PROGRESS";
    }

    public static String getDownloadCompleteAction() {
        return ApplicationUtility.getPackageName() + ".DOWNLOAD_COMPLETE";
    }

    /**
     * Receivers get the resource ID under "ResourceId" and the outcome under "success". Called
     * from onCompleted and for queued wifi-only downloads dropped in cancelWifiDownloads.
     */
    public static void broadcastDownloadComplete(final Context context, final String resourceId, final boolean success) {
        Intent intent = new Intent(getDownloadCompleteAction());
        intent.putExtra("ResourceId", resourceId);
        intent.putExtra("success", success);
        context.sendBroadcast(intent);
    }

    /**
     * Monitoring begins as soon as the service object is constructed, before any start command is
     * handled.
     */
    public ResourceDownloadService() {
        m_networkMonitor.startMonitoring(createNetworkConnectivityChangedListener());
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Intent dispatch

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the download, install and cancel actions reach handleIntent; a null intent skips it
        // and just returns the start mode.
        if (intent != null && (intent.getAction().equals(ResourceDownloadIntents.getDownloadAction())
                || intent.getAction().equals(ResourceDownloadIntents.getInstallAction())
                || intent.getAction().equals(ResourceDownloadIntents.getCancelDownloadAction()))) {
            handleIntent(intent);
        }

        // With START_NOT_STICKY the system does not recreate the service after it is killed unless
        // start intents are still pending.
        return START_NOT_STICKY;
    }

    /**
     * Called when a download task ends. On success the resource is queued for install with 0.8 and
     * 0.2 as progress arguments, following the 0.0 and 0.8 given to the download task, and its ID
     * stays tracked until the install completes; on failure or cancellation the resource is
     * completed at once and its ID released.
     */
    void setDownloadComplete(DownloadResourceTask downloadTask, IResourceInfo resourceInfo, DownloadReason downloadReason, Uri notificationDestinationUri,
                             File dataDirectory, boolean success, boolean cancelled, String resourceFileName) {
        if (success) {
            // Success. Queue up an install.
            m_installTaskQueue.add(new InstallResourceTask(this, resourceInfo, downloadReason, 0.8f,
                    0.2f, dataDirectory, false, resourceFileName));
        } else {
            onCompleted(resourceInfo, notificationDestinationUri, false, false, cancelled);
        }

        // Removing the task before runOrStopSelf frees its slot, so the next queued download can
        // start and the service can stop once both running lists are empty.
        m_runningDownloadTasks.remove(downloadTask);
        Log.d("ResourceDownloadService", "Download of " + resourceInfo.getResourceId() + " complete, success = " + success
                + ", cancelled = " + cancelled + ", download task count = " + m_runningDownloadTasks.size()
                + ", queue size = " + m_downloadTaskQueue.size());
        runOrStopSelf();
    }

    @SuppressWarnings({"UnusedParameters", "UnusedDeclaration"})
    void setInstallComplete(InstallResourceTask installTask, IResourceInfo resourceInfo, Uri notificationDestinationUri,
                            ResourceMetadata resourceMetadata, boolean installEmbedded, boolean success, boolean cancelled) {
        // Releases the resource ID, broadcasts the outcome and updates the notification for this
        // install.
        onCompleted(resourceInfo, notificationDestinationUri, installEmbedded, success, false);

        // Frees the install slot before runOrStopSelf, as in setDownloadComplete.
        m_runningInstallTasks.remove(installTask);
        Log.d("ResourceDownloadService", "Install of " + resourceInfo.getResourceId() + " complete, success = " + success
                + ", cancelled = " + cancelled + ", download task count = " + m_runningInstallTasks.size()
                + ", queue size = " + m_installTaskQueue.size());
        runOrStopSelf();
    }

    /**
     * Download and install requests need both a resource ID and a parseable reason, are ignored if
     * the ID is already tracked, and queue a task only when the catalog accepts the state change.
     * After that the service may be moved to the foreground, and the queues are run.
     */
    private void handleIntent(Intent intent) {
        String resourceId = intent.getStringExtra("ResourceId");
        boolean startForegroundRequired = intent.getBooleanExtra("StartForegroundRequired", false);

        if (intent.getAction().equals(ResourceDownloadIntents.getCancelDownloadAction())) {
            // Cancel a previous download or install.
            cancelDownload(resourceId);
        } else {
            String downloadReasonString = intent.getStringExtra("DownloadReason");
            DownloadReason downloadReason = null;

            try {
                // The Guava converter matches the enum constant name; an unknown name throws
                // IllegalArgumentException, which is logged and leaves the reason null so the
                // request is rejected below.
                downloadReason = Enums.stringConverter(DownloadReason.class).convert(downloadReasonString);
            } catch (IllegalArgumentException e) {
                Log.e("ResourceDownloadService", downloadReasonString + " could not be converted to a DownloadReason", e);
            }

            if (resourceId != null && downloadReason != null) {
                if (m_runningAndQueuedResourceIds.contains(resourceId)) {
                    Log.w("ResourceDownloadService", "Already processing a request with this ResourceId: " + resourceId);
                } else {
                    // For example, a USER request made while on wifi becomes USER_WIFI_ONLY, so
                    // isWifiOnly treats it as wifi-only and it is cancelled if wifi is later lost;
                    // the DoNotDetectNetwork extra keeps it as USER.
                    boolean detectWifi = !intent.getBooleanExtra("DoNotDetectNetwork", false);
                    if (detectWifi && downloadReason == DownloadReason.USER && m_networkMonitor.isConnectedToWifi()) {
                        downloadReason = DownloadReason.USER_WIFI_ONLY;
                    }

                    // Fields requested from the catalog for the resource info handed to the task
                    // and to the notification manager.
                    ResourceFieldSet requestedFields = new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TITLE,
                            ResourceField.VERSION, ResourceField.ABBREVIATED_TITLE, ResourceField.CUSTOM_TITLE,
                            ResourceField.CUSTOM_ABBREVIATED_TITLE, ResourceField.DOWNLOAD_STATE, ResourceField.TRAITS);

                    ILibraryCatalog libraryCatalog = LogosServices.getLibraryCatalog();
                    if (intent.getAction().equals(ResourceDownloadIntents.getDownloadAction())) {
                        // A null result means the catalog did not mark the resource as
                        // downloading; nothing is queued and the ID is not tracked.
                        IResourceInfo resourceInfo = libraryCatalog.trySetDownloadingResource(resourceId, downloadReason, requestedFields);
                        if (resourceInfo != null) {
                            Log.d("ResourceDownloadService", "Submitting download resource task, running task count = "
                                    + m_runningDownloadTasks.size() + ", queue size = " + m_downloadTaskQueue.size());

                            // The ID is tracked before the task is queued, so any later intent for
                            // it is rejected until completion or cancellation releases it.
                            m_runningAndQueuedResourceIds.add(resourceId);
                            m_downloadTaskQueue.add(new DownloadResourceTask(this, resourceInfo, downloadReason,
                                    0.0f, 0.8f));
                            // Already in the foreground with the downloading notification.
                            startForegroundRequired = false;
                            // Puts the service in the foreground with this resource's downloading
                            // notification, which is why the fallback foreground step below is
                            // skipped.
                            startForeground(
                                    m_notificationManager.downloadDownloadingNotificationId(),
                                    m_notificationManager.createDownloadingNotification(resourceInfo));
                        } else {
                            Log.d("ResourceDownloadService", "Could not mark resource as downloading");
                        }
                    } else if (intent.getAction().equals(ResourceDownloadIntents.getInstallAction())) {
                        // Passed to the install task and later forwarded to the notification
                        // manager on completion.
                        boolean installEmbedded = intent.getBooleanExtra("InstallEmbedded", false);
                        IResourceInfo resourceInfo = libraryCatalog.trySetInstallingResource(resourceId, downloadReason, requestedFields);
                        if (resourceInfo != null) {
                            Log.d("ResourceDownloadService", "Submitting install resource task, running task count = "
                                    + m_runningInstallTasks.size() + ", queue size = " + m_installTaskQueue.size());

                            // Install requests carry the data directory and resource file name as
                            // extras, unlike downloads, whose install gets them from
                            // setDownloadComplete.
                            String resourceFilePath = intent.getStringExtra("InstallDataDirectory");
                            String resourceFileName = intent.getStringExtra("InstallResourceFile");
                            m_runningAndQueuedResourceIds.add(resourceId);
                            m_installTaskQueue.add(new InstallResourceTask(this, resourceInfo, downloadReason,
                                    0.8f,
                                    0.2f, new File(resourceFilePath),
                                    installEmbedded, resourceFileName));
                        } else {
                            Log.d("ResourceDownloadService", "Could not mark resource as installing");
                        }
                    }
                }
            } else {
                Log.e("ResourceDownloadService", "No ResourceId + reason specified: " + intent.toString());
            }
        }

        // For cancel and install requests, or rejected downloads, a caller asking for the
        // foreground gets the first notification the manager reports; if there is none, the
        // service stays in the background.
        if (startForegroundRequired) {
            StatusBarNotification statusBarNotification = m_notificationManager.getFirstNotification();
            if (statusBarNotification != null) {
                startForeground(statusBarNotification.getId(), statusBarNotification.getNotification());
            }
        }

        // Runs after cancels and rejected requests too, so a service left with no work stops
        // itself.
        runOrStopSelf();
    }

    /**
     * Example: with one download running and three queued, runDownloads starts one more and leaves
     * two queued, and stopSelf is skipped because tasks are running.
     */
    private void runOrStopSelf() {
        if (!m_downloadTaskQueue.isEmpty()) {
            runDownloads();
        }

        if (!m_installTaskQueue.isEmpty()) {
            runInstalls();
        }

        // Checked after the queues are run, so a service that has just queued work is never
        // stopped before starting it.
        if (m_runningDownloadTasks.size() == 0 && m_runningInstallTasks.size() == 0) {
            stopSelf();
        }
    }

    private void runDownloads() {
        // At most two downloads run at a time.
        while (m_runningDownloadTasks.size() < 2
                && !m_downloadTaskQueue.isEmpty()) {
            // Removing index 0 takes the oldest queued task.
            DownloadResourceTask task = m_downloadTaskQueue.remove(0);
            Log.d("ResourceDownloadService", "Processing next download task, running task count = "
                    + m_runningDownloadTasks.size() + ", queue size = " + m_downloadTaskQueue.size());
            // The task joins the running list before execute, so the size check counts it and
            // another completion can find and remove it.
            m_runningDownloadTasks.add(task);
            task.execute();
            if (m_downloadTaskQueue.isEmpty()) {
                Log.d("ResourceDownloadService", "Download queue is now empty.");
            }
        }
    }

    private void runInstalls() {
        // At most two installs run at a time.
        while (m_runningInstallTasks.size() < 2
                && !m_installTaskQueue.isEmpty()) {
            // Same head-first order and two-slot limit as runDownloads.
            InstallResourceTask task = m_installTaskQueue.remove(0);
            Log.d("ResourceDownloadService", "Processing next install task, running task count = "
                    + m_runningInstallTasks.size() + ", queue size = " + m_installTaskQueue.size());
            m_runningInstallTasks.add(task);
            task.execute();
            if (m_installTaskQueue.isEmpty()) {
                Log.d("ResourceDownloadService", "Install queue is now empty.");
            }
        }
    }

    // Methods for interacting with the download and install tasks

    private void cancelDownload(String resourceId) {
        // Queued downloads are dropped outright, while running downloads and both queued and
        // running installs are only signalled through their work state and left to report
        // completion. Every loop stops at the first match, since handleIntent allows one task per
        // ID.
        ILibraryCatalog libraryCatalog = LogosServices.getLibraryCatalog();
        // Attempt to remove this resource from the download task queue.
        Iterator<DownloadResourceTask> downloadTaskIt = m_downloadTaskQueue.iterator();
        while (downloadTaskIt.hasNext()) {
            DownloadResourceTask task = downloadTaskIt.next();
            if (task.getResourceId().equals(resourceId)) {
                // The catalog already set the download state to queued (it has the responsibility to set it back to whatever previous state was in case of a cancel).
                libraryCatalog.trySetDownloadedResource(task.getResourceId(), task.getDownloadReason(), false);
                // A task that never started is simply dropped; it will never reach
                // setDownloadComplete, so its ID is released from
                // m_runningAndQueuedResourceIds here.
                m_runningAndQueuedResourceIds.remove(task.getResourceId());
                downloadTaskIt.remove();
                break;
            }
        }

        // If the resource is currently being downloaded, signal cancellation.
        for (DownloadResourceTask task : m_runningDownloadTasks) {
            if (task.getResourceId().equals(resourceId)) {
                task.getWorkState().cancel();
                break;
            }
        }

        // If the resource is queued up for installation, don't remove it; signal cancellation.
        for (InstallResourceTask task : m_installTaskQueue) {
            if (task.getResourceId().equals(resourceId)) {
                task.getWorkState().cancel();
                break;
            }
        }

        // If the resource is being installed, cancel at the next valid point in the operation.
        for (InstallResourceTask task : m_runningInstallTasks) {
            if (task.getResourceId().equals(resourceId)) {
                task.getWorkState().cancel();
                break;
            }
        }

        // Removed whether or not any task matched the ID.
        m_notificationManager.removeNotification(resourceId);
    }

    /**
     * Shared completion path: releasing the ID lets the resource be requested again, the broadcast
     * reports the outcome, and the notification manager updates the notification.
     */
    private void onCompleted(IResourceInfo resourceInfo, Uri notificationDestinationUri, boolean installEmbedded,
                             boolean success, boolean cancelled) {
        String resourceId = resourceInfo.getResourceId();
        m_runningAndQueuedResourceIds.remove(resourceId);
        broadcastDownloadComplete(this, resourceId, success);

        m_notificationManager.onCompleted(resourceInfo, notificationDestinationUri, installEmbedded, success, cancelled);
    }

    private NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener createNetworkConnectivityChangedListener() {
        return new NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener() {
            @Override
            public void onNetworkConnectivityChanged(boolean prevConnected, boolean currentConnected, boolean prevConnectedToWifi,
                                                     boolean currentConnectedToWifi) {
                // Only a change away from wifi acts; gaining wifi or losing a non-wifi connection
                // does nothing.
                if (prevConnectedToWifi && !currentConnectedToWifi) { // Just disconnected from wifi, cancel any wifi-only downloads
                    Log.i("ResourceDownloadService", "Network connectivity changed off of wifi, cancelling wifi downloads");
                    cancelWifiDownloads();
                }
            }
        };
    }

    /**
     * Every queued and running wifi-only download is cancelled when the connection leaves
     * wifi.
     */
    private void cancelWifiDownloads() {
        // Unlike cancelDownload, each queued task dropped here also gets a failed completion
        // broadcast, since it never reaches setDownloadComplete.
        ILibraryCatalog libraryCatalog = LogosServices.getLibraryCatalog();

        Iterator<DownloadResourceTask> downloadTaskIt = m_downloadTaskQueue.iterator();
        while (downloadTaskIt.hasNext()) {
            DownloadResourceTask task = downloadTaskIt.next();
            if (isWifiOnly(task.getDownloadReason())) {
                m_notificationManager.removeNotification(task.getResourceId());
                // The catalog already set the download state to queued (it has the responsibility to set it back to
                // whatever previous state was in case of a cancel).
                libraryCatalog.trySetDownloadedResource(task.getResourceId(), task.getDownloadReason(), false);
                m_runningAndQueuedResourceIds.remove(task.getResourceId());
                broadcastDownloadComplete(this, task.getResourceId(), false);
                downloadTaskIt.remove();
            }
        }

        // Running tasks keep their IDs tracked until they report through setDownloadComplete.
        for (DownloadResourceTask task : m_runningDownloadTasks) {
            if (isWifiOnly(task.getDownloadReason())) {
                m_notificationManager.removeNotification(task.getResourceId());
                task.getWorkState().cancel();
            }
        }
    }

    /**
     * AUTO counts as wifi-only alongside USER_WIFI_ONLY; USER downloads made off wifi or with
     * DoNotDetectNetwork do not.
     */
    private static boolean isWifiOnly(DownloadReason reason) {
        return reason == DownloadReason.USER_WIFI_ONLY || reason == DownloadReason.AUTO;
    }
}
