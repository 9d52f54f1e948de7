/*
 * Holds one process-wide coordinator that decides when AutoDownloadResourcesTask may run. A
 * successful library update and sync-item changes post requests through a main-looper Handler that
 * set two pending flags, while a switch to wifi re-evaluates directly.
 * suggestAutoDownloadResources starts a task only when work is pending, no task is running, the
 * catalog has updated successfully and is not updating, and restarting in-progress downloads has
 * finished. Download work also needs wifi, but uninstall work does not. When a task ends, its
 * callback clears the running reference and re-evaluates, so requests made during a run are picked
 * up afterwards.
 */
package com.solvolio.commonlogos;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solvolio.digitallibrary.LibraryCatalogUpdateListener;
import com.solvolio.digitallibrary.LibraryCatalogUpdateProgress;
import com.solvolio.digitallibrary.LibraryCatalogUpdateState;
import com.solvolio.digitallibrary.ResourceSyncManager;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.NetworkConnectivityMonitor;
import com.solvolio.utility.android.OurAsyncTask;

import java.util.List;

/**
 * Starts checks for automatic resource downloads and sync uninstalls when the library updates,
 * wifi connects or sync items change.
 */
public class AutoResourceDownloadManager {
    public static AutoResourceDownloadManager getInstance() {
        return s_instance;
    }
    /**
     * Created eagerly when the class initializes, so the first getInstance call registers all
     * listeners and begins restarting downloads.
     */
    private static AutoResourceDownloadManager s_instance = new AutoResourceDownloadManager();

    /**
     * Unregisters the catalog listener and stops network monitoring when the singleton is
     * collected.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Log.i("AutoResourceDownloadManager", "Finalizing ResourceDownloadManager singleton");
            CommonLogosServices.getLibraryCatalog().removeLibraryCatalogUpdateListener(m_libraryCatalogUpdateListener);
            m_networkMonitor.stopMonitoring();
        } finally {
            super.finalize();
        }
    }

    /**
     * Bound to the main looper; flag updates are posted here so they are applied on the main
     * thread.
     */
    private final Handler m_handler;
    private final LibraryCatalogUpdateListener m_libraryCatalogUpdateListener;
    private final NetworkConnectivityMonitor m_networkMonitor;
    private final ResourceSyncManager.ResourceManagerChangedListener m_resourceManagerSyncChangedListener;

    /**
     * Non-null while a task runs, which blocks a second task; the task's completion callback sets
     * it back to null.
     */
    private AutoDownloadResourcesTask m_autoDownloadResourcesTask;
    /**
     * Set only by a successful catalog update; until then no task starts.
     */
    private boolean m_hasLibraryUpdated;
    /**
     * Set when RestartDownloadingResourceTasks completes, so automatic checks wait until
     * in-progress downloads have been restarted.
     */
    private boolean m_hasFinishedStarting;
    /**
     * Pending request flags, OR-ed in by requests and reduced when a task starts.
     */
    private boolean m_checkForDownloadResources;
    private boolean m_checkForUninstallResources;

    private void reCheckForAutoDownloadResources(final boolean recheckDownloads, final boolean recheckUninstalls) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                // OR keeps earlier requests: a sync change (true, true) followed by a library
                // update (true, false) leaves both flags set.
                m_checkForDownloadResources |= recheckDownloads;
                m_checkForUninstallResources |= recheckUninstalls;
                suggestAutoDownloadResources();
            }
        });
    }

    private void suggestAutoDownloadResources() {
        boolean isUpdating = CommonLogosServices.getLibraryCatalog().isUpdating();
        // Example: downloads are pending but there is no wifi and no uninstalls are pending, so
        // nothing starts and the download flag stays set until a wifi transition calls back in.
        if (((m_checkForDownloadResources && m_networkMonitor.isConnectedToWifi()) || m_checkForUninstallResources)
            && m_autoDownloadResourcesTask == null && m_hasLibraryUpdated && !isUpdating && m_hasFinishedStarting)
        {
            Log.i("AutoResourceDownloadManager", "Starting task to check for auto-download resources.");
            // The download argument repeats the wifi test, so a run started only for pending
            // uninstalls gets no download work while off wifi.
            m_autoDownloadResourcesTask = OurAsyncTask.execute(new AutoDownloadResourcesTask(m_checkForDownloadResources && m_networkMonitor.isConnectedToWifi(), m_checkForUninstallResources, new Runnable() {
                @Override
                public void run() {
                    m_autoDownloadResourcesTask = null;
                    suggestAutoDownloadResources();
                }
            }));

            // Setting m_checkForDownloadResources when it starts, so further toggle to wifi will trigger a new task.
            m_checkForDownloadResources = m_checkForDownloadResources && !m_networkMonitor.isConnectedToWifi();

            // Setting m_checkForUninstallResources when it starts, so further cancel sync item takes priority.
            m_checkForUninstallResources = false;
        } else {
            Log.d("AutoResourceDownloadManager",
                "Ignoring request to auto-download resources, m_checkDownloads=" +
                m_checkForDownloadResources +
                ", m_checkUninstalls=" +
                m_checkForUninstallResources +
                ", m_task=" +
                m_autoDownloadResourcesTask +
                ", connectedToWifi=" +
                m_networkMonitor.isConnectedToWifi() +
                ", m_hasLibraryUpdated=" +
                m_hasLibraryUpdated +
                ", isLibraryCatalogUpdating=" +
                isUpdating +
                ", m_hasFinishedStarting=" +
                m_hasFinishedStarting);
        }
    }

    /**
     * Runs RestartDownloadingResourceTasks right away if initialization is done, otherwise once
     * initialization completes; its callback then allows checks and re-evaluates.
     */
    private void RestartInProgressDownloads() {
        final Runnable onPostExecute = new Runnable() {
            @Override
            public void run() {
                m_hasFinishedStarting = true;
                suggestAutoDownloadResources();
            }
        };
        final InitializationManager initState = LogosServices.getInitializationManager(ApplicationUtility.getApplicationContext());
        if (initState.hasInitialized()) {
            RestartDownloadingResourceTasks task = new RestartDownloadingResourceTasks(onPostExecute);
            task.execute();
        } else {
            initState.addInitializationListener(new Runnable() {
                @Override
                public void run() {
                    // Removing itself first makes this listener fire only once.
                    initState.removeInitializationListener(this);
                    new RestartDownloadingResourceTasks(onPostExecute).execute();
                }
            });
        }
    }

    private LibraryCatalogUpdateListener createLibraryCatalogUpdateListener() {
        return new LibraryCatalogUpdateListener() {
            @Override
            public void onResourceInfoUpdated(List<String> updatedResourcesIds) {
            }

            @Override
            public void onLibraryCatalogUpdated(final LibraryCatalogUpdateState updateKind,
                                                LibraryCatalogUpdateProgress progress) {
                // Only UPDATE_SUCCEEDED counts; other states neither set the flag nor request a
                // check.
                if (updateKind == LibraryCatalogUpdateState.UPDATE_SUCCEEDED) {
                    m_hasLibraryUpdated = true;
                    reCheckForAutoDownloadResources(true, false);
                }
            }
        };
    }

    private NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener createNetworkConnectivityChangedListener() {
        return new NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener() {
            @Override
            public void onNetworkConnectivityChanged(boolean wasConnected,
                                                     boolean isConnected,
                                                     boolean wasConnectedToWifi,
                                                     boolean isConnectedToWifi) {
                // Only an off-to-on wifi transition re-evaluates; flags are left as they are, so
                // only download work already pending can start.
                if (!wasConnectedToWifi && isConnectedToWifi) {
                    Log.i("AutoResourceDownloadManager", "Network connectivity changed to wifi, suggesting a check for auto-download resources");
                    suggestAutoDownloadResources();
                }
            }
        };
    }

    private ResourceSyncManager.ResourceManagerChangedListener createResourceManagerSyncChangedListener() {
        return new ResourceSyncManager.ResourceManagerChangedListener() {
            @Override
            public void onDownloadStateChanged(Iterable<ResourceSyncManager.ResourceChangedInfo> resourceChangedInfos) {
                // Any sync change requests both checks, since items may have been added to or
                // removed from the download list.
                reCheckForAutoDownloadResources(true, true);
            }
        };
    }

    private AutoResourceDownloadManager() {
        Log.i("AutoResourceDownloadManager", "Creating AutoResourceDownloadManager singleton");
        m_handler = new Handler(Looper.getMainLooper());

        // Watch for library to update, so we can check auto-download resources.
        m_libraryCatalogUpdateListener = createLibraryCatalogUpdateListener();
        CommonLogosServices.getLibraryCatalog().addLibraryCatalogUpdateListener(m_libraryCatalogUpdateListener);

        // Watch network connectivity so we can check auto-download resources when on wifi.
        m_networkMonitor = new NetworkConnectivityMonitor(ApplicationUtility.getApplicationContext());
        NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener networkChangedListener = createNetworkConnectivityChangedListener();
        m_networkMonitor.startMonitoring(networkChangedListener);

        // Watch resourceManager sync download changes, so we can check auto-download resources.
        m_resourceManagerSyncChangedListener = createResourceManagerSyncChangedListener();
        ResourceSyncManager.getInstance().addResourceManagerChangedListener(m_resourceManagerSyncChangedListener);

        // Runs after all listeners are registered, so events that arrive during the restart still
        // set pending flags.
        RestartInProgressDownloads();
    }
}
