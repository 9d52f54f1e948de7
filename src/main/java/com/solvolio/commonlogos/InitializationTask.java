/*
 * Runs app initialization through a single shared task. A background pass installs bundled system
 * data files, prepares the library catalog and sync manager, and moves one resource's audio into
 * baggage storage. It then reconciles which resources are flagged embedded and launches an
 * InstallEmbeddedResourceTask on the main thread for each configured embedded resource not yet
 * local. Overall completion waits for two things: the background result recorded in onPostExecute,
 * and a download-complete broadcast for every resource the task started installing, tracked in a
 * concurrent ID set. Once both are in, the receiver is unregistered, the combined outcome is
 * stored statically and passed to listeners, and the shared instance is cleared.
 */
package com.solvolio.commonlogos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.Files;
import com.solvolio.commonlogos.resourcedownload.ResourceDownloadService;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceBaggageInfo;
import com.solvolio.digitallibrary.ResourceBaggageManager;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.digitallibrary.ResourceSyncManager;
import com.solvolio.utility.ArrayUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DirectoryUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Asynchronous task that installs embedded files during auto-initialization.
 */
// package access for InitializationFragment because it is only used by InitializationFragment
class InitializationTask extends OurAsyncTask<Void, Void, Boolean> {
    final private ProductConfiguration m_productConfiguration;
    final private Handler m_uiHandler;
    final private AppModel m_appModel;
    /**
     * Fragment listeners to notify on completion. The fragment adds to this list in onResume and
     * removes from it in onPause.
     */
    private List<InitializationFragment.InitializationListener> m_listeners;
    /**
     * Non-null only while an initialization run is in progress.
     */
    private static InitializationTask s_instance;
    /**
     * Null until completion, then holds the combined outcome that fragments check on resume.
     */
    private static Boolean s_initializationCompletedSuccessfully;
    final private Set<String> m_installingResourceIds;
    private BroadcastReceiver m_resourceDownloadedReceiver;
    /**
     * Null until onPostExecute records the background result. While it is null, completion stays
     * pending.
     */
    private Boolean m_backgroundInitializationSucceeded;
    /**
     * Stays true only while every completion broadcast for a tracked resource reports success.
     */
    private boolean m_allInstallsSuccessful;

    public static InitializationTask getInstance() {
        // Starts a new task only when none is running and no result is stored, so repeated calls
        // during a run share one task. Once a result is stored, this returns null.
        if ((s_instance == null) && (s_initializationCompletedSuccessfully == null))
            s_instance = OurAsyncTask.execute(new InitializationTask());
        return s_instance;
    }

    public static Boolean getInitializationCompletedSuccessfully() {
        return s_initializationCompletedSuccessfully;
    }

    public void addInitializationListener(InitializationFragment.InitializationListener listener) {
        m_listeners.add(listener);
    }

    public void removeInitializationListener(InitializationFragment.InitializationListener listener) {
        m_listeners.remove(listener);
    }

    private InitializationTask() {
        m_productConfiguration = CommonLogosServices.getProductConfiguration();
        m_uiHandler = new Handler(Looper.getMainLooper());
        m_appModel = CommonLogosServices.getAppModel();

        m_listeners = Lists.newArrayListWithCapacity(2);

        // Concurrent set because it is accessed from both the background thread and the receiver
        m_installingResourceIds = Collections.newSetFromMap(Maps.<String, Boolean>newConcurrentMap());
        m_allInstallsSuccessful = true;

        // Registered before the task starts any install, so no completion broadcast can be missed;
        // completion is still reported only after onPostExecute has recorded the background result.
        registerReciever();
    }

    private void registerReciever() {
        if (!recieverRegistered()) {
            // Runs on the main thread. Only broadcasts for IDs still in m_installingResourceIds
            // count, so the remove check ignores repeated or unrelated completions.
            m_resourceDownloadedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Ignores a broadcast delivered after unregisterReciever has cleared the
                    // field.
                    if (recieverRegistered()) {
                        if (Objects.equal(intent.getAction(), ResourceDownloadService.getDownloadCompleteAction())) {
                            String resourceId = StringUtility.emptyIfNull(intent.getStringExtra("ResourceId"));
                            if (m_installingResourceIds.remove(resourceId)) {
                                // A missing success extra counts as failure, and a single failure
                                // keeps the flag false for the rest of the run.
                                m_allInstallsSuccessful &= intent.getBooleanExtra("success", false);
                                updateInitializationCompletion();
                            }
                        }
                    }
                }
            };

            ApplicationUtility.getApplicationContext().registerReceiver(m_resourceDownloadedReceiver, new IntentFilter(ResourceDownloadService.getDownloadCompleteAction()));
        } else {
            Log.w("InitializationTask", "Reciever already registered");
        }
    }

    private boolean recieverRegistered() {
        return m_resourceDownloadedReceiver != null;
    }

    private void unregisterReciever() {
        if (recieverRegistered()) {
            ApplicationUtility.getApplicationContext().unregisterReceiver(m_resourceDownloadedReceiver);
            m_resourceDownloadedReceiver = null;
        } else {
            Log.w("InitializationTask", "Reciever not registered");
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // install embedded lrsystemdatafiles
        Log.i("InitializationTask", "Installing embedded lrsystemdatafiles.");

        // A failure here ends the run before the catalog is touched.
        boolean lrSystemDatafilesInstalled = InitializationUtility.copyLrSystemDataFiles();
        if (!lrSystemDatafilesInstalled)
            return false;

        ILibraryCatalog libraryCatalog = LogosServices.getLibraryCatalog();

        libraryCatalog.initialize();

        ResourceSyncManager.getInstance().initialize();

        // Move audio files of LLS:AUDLEB from its local audio directory into resource baggage.
        Resource resource = LogosServices.getOpenResourceHelper().openResource("LLS:AUDLEB");

        if (resource != null) {
            try {
                File localAudioDirectory = resource.getLocalAudioDirectory();

                if (localAudioDirectory.exists()) {
                    File baggageDirectory;
                    String[] fileList = localAudioDirectory.list();

                    // list() returns null when the path cannot be listed as a directory, which
                    // skips the move.
                    if (fileList != null) {
                        ResourceInfo resourceInfo = (ResourceInfo) libraryCatalog.getResourceInfo("LLS:AUDLEB", ResourceFieldSet.ALL_FIELDS);

                        if (resourceInfo != null) {
                            baggageDirectory = DirectoryUtility.getResourceBaggageDirectory();

                            for (ResourceBaggageInfo baggageInfo : ResourceBaggageManager.getInstance().getResourceBaggageInfos(resourceInfo, true)) {
                                Uri baggageUri = Uri.parse(baggageInfo.name);
                                String baggageFileName = baggageUri.getLastPathSegment();
                                // The target name joins every path segment of the baggage name
                                // with dashes. Segments a and b.mp3 give a-b.mp3, while the match
                                // against the local listing uses only the last segment, b.mp3.
                                String baggageFilePath = Joiner.on('-').join(baggageUri.getPathSegments());

                                if (ArrayUtility.isContainedIn(baggageFileName, fileList)) {
                                    File file = new File(localAudioDirectory, baggageFileName);
                                    File targetFile = new File(baggageDirectory, baggageFilePath);
                                    Files.move(file, targetFile);
                                    // The record is rebuilt to point at the moved file, with its
                                    // new size and a LOCAL state, then merged into the baggage
                                    // manager.
                                    ResourceBaggageInfo newBaggageInfo = new ResourceBaggageInfo(
                                            baggageInfo.name,
                                            baggageInfo.name,
                                            baggageInfo.title,
                                            targetFile.getPath(),
                                            targetFile.length(),
                                            ResourceBaggageManager.FileDownloadState.LOCAL);
                                    ResourceBaggageManager.getInstance().incorporateBaggageInfo(newBaggageInfo);
                                }
                            }
                        }
                    }
                }

                // File.delete removes a directory only if it is empty, so any unmatched files keep
                // it in place.
                localAudioDirectory.delete();
            } catch (IOException e) {
                Log.e("InitializationTask", e.getMessage(), e);
                // A failed move fails the whole background pass. The finally block still closes
                // the resource.
                return false;
            } finally {
                resource.close();
            }
        }

        // For embedded resources that we no longer embed, mark them as such
        for (String embeddedResourceId : libraryCatalog.getEmbeddedResourceIds()) {
            // Cancellation becomes a false background result, which makes the overall outcome a
            // failure.
            if (this.getWorkState().isCancelled()) {
                return false;
            }

            boolean bIsCurrentEmbeddedResource = false;
            // Loop to search for embeddedResourceId match
            for (ProductConfiguration.EmbeddedResourceInfo embeddedResourceInfo : m_productConfiguration.getEmbeddedResources())
            {
                if (embeddedResourceInfo.getResourceId().equals(embeddedResourceId))
                {
                    bIsCurrentEmbeddedResource = true;
                    break;
                }
            }

            if (!bIsCurrentEmbeddedResource)
            {
                Log.i("InitializationTask", "Marking resource " + embeddedResourceId + " as no longer embedded.");
                libraryCatalog.setEmbeddedResource(embeddedResourceId, false);
            }
        }

        for (final ProductConfiguration.EmbeddedResourceInfo info : m_productConfiguration.getEmbeddedResources())
        {
            if (this.getWorkState().isCancelled()) {
                return false;
            }

            ResourceFieldSet fieldSet = new ResourceFieldSet(ResourceField.DOWNLOAD_STATE, ResourceField.DOWNLOAD_REASON);
            IResourceInfo resourceInfo = libraryCatalog.getResourceInfo(info.getResourceId(), fieldSet);

            if (resourceInfo == null) {
                // Resource not found in library catalog; perform default submission
                libraryCatalog.submitDefaultRecord(info.getResourceId(), info.getTitle());

                // Then query again
                resourceInfo = libraryCatalog.getResourceInfo(info.getResourceId(), fieldSet);
            }

            if (!libraryCatalog.isEmbeddedResource(info.getResourceId()))
            {
                Log.i("InitializationTask", "Marking resource " + info.getResourceId() + " as embedded.");
                libraryCatalog.setEmbeddedResource(info.getResourceId(), true);
            }

            // A resourceInfo that is still null after the default submission is skipped, just like
            // an already-local resource.
            if (resourceInfo != null && !resourceInfo.getDownloadState().isLocal()) {
                Log.i("InitializationTask", "Starting task to install embedded resource " + info.getResourceId());

                // A sync record is created only when no download is already in progress for this
                // resource.
                if (!resourceInfo.getDownloadState().isDownloading()) {
                    ResourceSyncManager.getInstance().createForManuallyDownloadedResource(info.getResourceId());
                }
                // The ID is added on the background thread before the install is posted. The set
                // is therefore already non-empty when onPostExecute checks it, so completion
                // cannot be reported early.
                m_installingResourceIds.add(info.getResourceId());

                // Each InstallEmbeddedResourceTask is created and executed on the main thread.
                m_uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        InstallEmbeddedResourceTask task = new InstallEmbeddedResourceTask(info);
                        task.execute();
                    }
                });
            } else {
                Log.i("InitializationTask", "Not copying embedded resource " + info.getResourceId());
            }
        }


        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A null result is treated as failure.
        setBackgroundInitializationSucceeded(success != null ? success : false);
    }

    private void setBackgroundInitializationSucceeded(boolean succeeded) {
        // Throws if called a second time, so the background result is recorded only once.
        Preconditions.checkState(m_backgroundInitializationSucceeded == null);
        m_backgroundInitializationSucceeded = succeeded;
        updateInitializationCompletion();
    }

    /**
     * Called from onPostExecute and from the receiver, both on the main thread, and whichever call
     * finds both conditions met finishes the run. For example, with two installs started,
     * onPostExecute and the first broadcast each return early, and the second broadcast completes
     * the run.
     */
    private void updateInitializationCompletion() {
        if (m_backgroundInitializationSucceeded == null) {
            Log.i("InitializationTask",
                    "updateInitializationCompletion still initializing in background");
            return;
        }
        if (!m_installingResourceIds.isEmpty()) {
            Log.i("InitializationTask",
                    "updateInitializationCompletion resources still installing - " +
                            Iterables.toString(m_installingResourceIds));
            return;
        }

        // Success requires both the background pass and every tracked install to succeed.
        boolean successfullyCompleted = m_backgroundInitializationSucceeded && m_allInstallsSuccessful;
        Log.i("InitializationTask",
                "updateInitializationCompletion updating initializationCompletion status with " +
                        successfullyCompleted);

        unregisterReciever();

        setInitializationCompletedSuccessfully(successfullyCompleted, m_listeners);
        // Cleared only after the result is stored, so getInstance does not start another task.
        s_instance = null;
    }

    static void setInitializationCompletedSuccessfully(boolean succeeded,
                                                       List<InitializationFragment.InitializationListener> listeners) {
        s_initializationCompletedSuccessfully = succeeded;

        // Iterates a copy, so listeners may be added or removed while being notified.
        for (InitializationFragment.InitializationListener listener : Lists.newArrayList(listeners)) {
            if (succeeded) {
                listener.onInitializationSucceeded();
            }
            else {
                listener.onInitializationFailed();
            }
        }
    }
}
