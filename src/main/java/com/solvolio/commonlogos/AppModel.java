/*
 * Builds and holds the app's model state. The constructor sets up the native library,
 * resource-view tracking and many service singletons, adds optional reading-plan and signals
 * services, and, when the sync manager is the Java SyncManager, registers its sync clients and may
 * start syncing. A main-looper handler sends a repeating "NonSyncUpdate" local broadcast every
 * five minutes. The model also keeps the active Bible reference and one pending navigation
 * request, either a URI or an intent, which performRequestedNavigation consumes. close stops the
 * broadcast chain, the Java sync manager and the tracker; after that, calls that check closure
 * throw IllegalStateException.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.app.AppStartupTrace;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.communitynotes.CommunityNotesManager;
import com.solvolio.commonlogos.devotions.DevotionItemManager;
import com.solvolio.commonlogos.readingprogress.ReadingProgressManager;
import com.solvolio.commonlogos.resourcecollections.ResourceCollectionsManager;
import com.solvolio.commonlogos.resourcedownload.ResourceDownloadManager;
import com.solvolio.commonlogos.search.SavedSearches;
import com.solvolio.commonlogos.signals.PresentationsManager;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.digitallibrary.FavoritesManager;
import com.solvolio.digitallibrary.LibraryUpdateKind;
import com.solvolio.digitallibrary.LogosCoreJniLibrary;
import com.solvolio.digitallibrary.ResourceBaggageManager;
import com.solvolio.digitallibrary.ResourceSyncManager;
import com.solvolio.digitallibrary.custommetadata.CustomMetadataManager;
import com.solvolio.digitallibrary.resourceviewtracking.ResourceViewTracker;
import com.solvolio.digitallibrary.resourceviewtracking.ResourceViewTrackerForSource;
import com.solvolio.digitallibrary.resourceviewtracking.ResourceViewTrackerUtility;
import com.solvolio.digitallibrary.resourceviewtracking.SqliteResourceViewTrackerClientRepository;
import com.solvolio.digitallibrary.web.ResourceServicesSoapClient;
import com.solvolio.documents.contracts.highlighting.HighlightingManager;
import com.solvolio.notestool.NotesToolAnchorUpdateTrigger;
import com.solvolio.sync.client.ISyncClientRepository;
import com.solvolio.sync.client.ISyncService;
import com.solvolio.sync.client.StateChangedListener;
import com.solvolio.sync.client.SyncClient;
import com.solvolio.sync.client.SyncClientComponents;
import com.solvolio.sync.client.SyncClientSettings;
import com.solvolio.sync.client.SyncManager;
import com.solvolio.sync.client.SyncManagerBase;
import com.solvolio.sync.client.SyncManagerState;
import com.solvolio.sync.client.UserEventManager;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DirectoryUtility;

import java.io.Closeable;
import java.util.List;

public final class AppModel implements Closeable {
    /**
     * Five minutes in milliseconds, used both for the first delay after construction and for each
     * gap between later broadcasts.
     */
    private static final long NON_SYNC_UPDATE_INTERVAL = TimeUtility.minutesToMilliseconds(5L);
    private IBibleReference m_activeReference;
    /**
     * Set only by close and read only by verifyNotClosed.
     */
    private boolean m_closed;
    private final ProductConfiguration m_productConfiguration;
    /**
     * At most one of this and m_requestedNavigationIntent is non-null, because each
     * requestNavigation overload clears the other.
     */
    private Uri m_requestedNavigation;
    private Intent m_requestedNavigationIntent;
    /**
     * Bound to the main looper, so the update runnable and the posted follow-up library update run
     * on the main thread.
     */
    private final Handler m_handler;
    /**
     * Each run sends the broadcast and then reposts itself, forming one repeating chain that
     * removeCallbacks in close or forceNonSyncUpdate cuts.
     */
    private final Runnable m_nonSyncUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("AppModel", "Starting non-sync update");
            LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(new Intent("NonSyncUpdate"));
            AppModel.this.m_handler.postDelayed(AppModel.this.m_nonSyncUpdateRunnable, AppModel.NON_SYNC_UPDATE_INTERVAL);
        }
    };
    private final RegistrationManager m_registrationManager;
    private final SyncManagerBase m_syncManager;
    /**
     * The same object as m_syncManager when that is a SyncManager, otherwise null; Java-side
     * client setup and the close of the sync manager both depend on it.
     */
    private final SyncManager m_javaAppSyncManager;
    private final ResourceViewTracker m_resourceViewTracker;
    /**
     * Per-source view of the tracker, handed out by getResourceViewTracker.
     */
    private ResourceViewTrackerForSource m_resourceViewTrackerSource;

    public AppModel(Context applicationContext) {
        AppStartupTrace.INSTANCE.startingModelInitialization();
        this.m_handler = new Handler(Looper.getMainLooper());
        // Only the first broadcast is scheduled here; every later one is posted by the runnable
        // itself.
        this.m_handler.postDelayed(this.m_nonSyncUpdateRunnable, NON_SYNC_UPDATE_INTERVAL);
        this.m_productConfiguration = CommonLogosServices.getProductConfiguration();
        this.m_registrationManager = CommonLogosServices.getRegistrationManager();
        LogosCoreJniLibrary instance = LogosCoreJniLibrary.getInstance();
        instance.setLrsystemDataDirectory(DirectoryUtility.getLrSystemDataFilesDirectory());
        instance.initializeIcuData(applicationContext);
        this.m_syncManager = CommonLogosServices.getSyncManager();
        // Cast only when the runtime type is SyncManager; any other SyncManagerBase leaves the
        // Java-side sync path off.
        this.m_javaAppSyncManager = !(this.m_syncManager instanceof SyncManager) ? null : (SyncManager) this.m_syncManager;
        this.m_resourceViewTracker = new ResourceViewTracker(applicationContext, new SqliteResourceViewTrackerClientRepository(applicationContext), ResourceViewTrackerUtility.createClientService(), ResourceViewTracker.Opts.DEFAULT_OPTS);
        this.m_resourceViewTrackerSource = this.m_resourceViewTracker.getTrackerForSource();
        this.m_resourceViewTracker.start();
        new DeleteMarkedResourcesTask().execute(new Void[0]);
        ResourceServicesSoapClient.trySendSavedTypoReportsAsync();
        // The results of these getInstance and getter calls are unused, so the calls only create
        // or load each instance during startup.
        ResourceBaggageManager.getInstance();
        CommunityNotesManager.getInstance();
        LogosServices.getHistoryManager(applicationContext);
        FavoritesManager.getInstance();
        CommonLogosServices.getResourceUsesManager();
        ReadingProgressManager.getInstance();
        LogosServices.getPreferencesManager(applicationContext);
        LogosServices.getSettingsModel(applicationContext);
        HighlightingManager.getInstance();
        LogosServices.getLibraryCatalog(applicationContext);
        LogosServices.getKeyLinkManager(applicationContext);
        SavedPositionsManager.getInstance();
        CustomMetadataManager.getInstance();
        LogosServices.getResourceDownloadNotificationManager(applicationContext);
        VisualFilterManager.getInstance();
        ResourceDownloadManager.getInstance();
        AutoResourceDownloadManager.getInstance();
        NotesToolAnchorUpdateTrigger.INSTANCE.start();
        SavedSearches.getInstance().ensureLoaded();
        // The same flag later decides whether the reading-plan sync client is registered.
        if (this.m_productConfiguration.supportsReadingPlans()) {
            CommonLogosServices.getReadingPlanManager();
            DevotionItemManager.getInstance();
        }
        if (this.m_productConfiguration.supportsSignals()) {
            PresentationsManager presentationsManager = CommonLogosServices.getPresentationManager();
            // getPresentationManager may return null, in which case nothing is started even though
            // signals are supported.
            if (presentationsManager != null) {
                presentationsManager.start();
            }
        }
        ResourceCollectionsManager resourceCollectionsManager = ResourceCollectionsManager.getInstance();
        resourceCollectionsManager.setSystemCollections(this.m_productConfiguration.getSystemResourceCollectionPairs());
        // Sync clients are registered only for a Java SyncManager, after the managers that supply
        // their components have been created above.
        if (this.m_javaAppSyncManager != null) {
            setupJavaAppSync();
        }
        // The native library is loaded as the last setup step, just before the startup trace is
        // marked finished.
        System.loadLibrary("digitallibrary");
        AppStartupTrace.INSTANCE.finishedModelInitialization();
    }

    public ResourceViewTrackerForSource getResourceViewTracker() {
        verifyNotClosed();
        return this.m_resourceViewTrackerSource;
    }

    /**
     * Replaces any pending request of either kind, so only the latest request survives.
     */
    public void requestNavigation(Uri uri) {
        this.m_requestedNavigation = uri;
        this.m_requestedNavigationIntent = null;
    }

    public void requestNavigation(Intent intent) {
        this.m_requestedNavigationIntent = intent;
        this.m_requestedNavigation = null;
    }

    /**
     * Starts MainActivity for the pending URI or intent, clears that request, and returns true;
     * returns false when nothing is pending. Neither navigation method checks whether the model is
     * closed.
     */
    public boolean performRequestedNavigation(Activity activity) {
        Uri uri = this.m_requestedNavigation;
        if (uri != null) {
            this.m_requestedNavigation = null;
            // The URI becomes the data of a new MainActivity intent, so the activity receives only
            // the URI and not the original intent.
            activity.startActivity(MainActivity.newIntent(activity).setData(uri));
            return true;
        }
        Intent intent = this.m_requestedNavigationIntent;
        if (intent != null) {
            // The stored intent is passed to MainActivity.newIntent before the field is cleared
            // and the activity is started.
            Intent mainActivityIntent = MainActivity.newIntent(activity, intent);
            this.m_requestedNavigationIntent = null;
            activity.startActivity(mainActivityIntent);
            return true;
        }
        return false;
    }

    public IBibleReference getActiveBibleReference() {
        verifyNotClosed();
        return this.m_activeReference;
    }

    public void setActiveBibleReference(IBibleReference activeReference) {
        verifyNotClosed();
        this.m_activeReference = activeReference;
    }

    /**
     * Starts a LIGHT library update at once, then runs the no-argument update after the sync next
     * reports Idle or Error. syncNow is skipped while a sync is already running, but the listener
     * is still added, so the follow-up waits for that sync to end. Each call adds its own
     * listener, so repeated calls queue repeated follow-up updates.
     */
    public void requestSyncAndLibraryUpdate() {
        CommonLogosServices.getLibraryCatalog().startUpdatingLibrary(LibraryUpdateKind.LIGHT);
        if (this.m_syncManager.getState() != SyncManagerState.Syncing) {
            this.m_syncManager.syncNow();
        }
        this.m_syncManager.addOnStateChangedListener(new StateChangedListener() {
            @Override
            public void stateChanged(SyncManagerState newState) {
                // The listener removes itself at the first Idle or Error state, so it fires once,
                // and it posts the update to the main-thread handler instead of running it in the
                // callback.
                if (newState == SyncManagerState.Idle || newState == SyncManagerState.Error) {
                    AppModel.this.m_syncManager.removeOnStateChangedListener(this);
                    AppModel.this.m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonLogosServices.getLibraryCatalog().startUpdatingLibrary();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void close() {
        // A second close throws IllegalStateException.
        verifyNotClosed();
        this.m_handler.removeCallbacks(this.m_nonSyncUpdateRunnable);
        if (this.m_javaAppSyncManager != null) {
            this.m_javaAppSyncManager.close();
        }
        this.m_resourceViewTracker.close();
        this.m_closed = true;
    }

    public void forceNonSyncUpdate() {
        // Runs the update at once; the pending delayed run is dropped first, so the runnable's own
        // rescheduling keeps a single repeating chain.
        this.m_handler.removeCallbacks(this.m_nonSyncUpdateRunnable);
        this.m_handler.postAtFrontOfQueue(this.m_nonSyncUpdateRunnable);
    }

    /**
     * Used by the reference and tracker accessors and by close; the navigation, sync-request and
     * forced-update methods do not call it.
     */
    private void verifyNotClosed() {
        if (this.m_closed) {
            throw new IllegalStateException();
        }
    }

    /**
     * Registers sync clients from each data manager in this order, then starts the sync manager
     * and syncs at once only when the account is authenticated; otherwise the manager is left
     * unstarted.
     */
    private void setupJavaAppSync() {
        UserEventManager userEventManager = UserEventManager.getInstance();
        addJavaAppSyncClients(userEventManager, FavoritesManager.getInstance().initializeSyncClientComponents());
        addJavaAppSyncClients(userEventManager, CommonLogosServices.getPreferencesManager().initializeSyncClientComponents());
        addJavaAppSyncClients(userEventManager, ReadingProgressManager.getInstance().initializeSyncClientComponents());
        addJavaAppSyncClients(userEventManager, CommonLogosServices.getResourceUsesManager().initializeSyncClientComponents());
        addJavaAppSyncClients(userEventManager, ResourceCollectionsManager.getInstance().initializeSyncClientComponents());
        addJavaAppSyncClients(userEventManager, CustomMetadataManager.getInstance().initializeSyncClientComponents());
        // Resource sync is added only when the app registration id is not -1.
        if (this.m_registrationManager.getAppRegistrationId() != -1) {
            addJavaAppSyncClients(userEventManager, ResourceSyncManager.getInstance().initializeSyncClientComponents());
        }
        if (this.m_productConfiguration.supportsReadingPlans()) {
            addJavaAppSyncClients(userEventManager, CommonLogosServices.getReadingPlanManager().initializeSyncClientComponents());
        }
        addJavaAppSyncClients(userEventManager, HighlightingManager.getInstance().initializeSyncClientComponents());
        if (OurAccountManager.getInstance().isAuthenticated()) {
            this.m_javaAppSyncManager.start();
            this.m_javaAppSyncManager.syncNow();
        }
    }

    /**
     * Wraps each pair of sync service and repository in a SyncClient, whose settings take the user
     * event manager and the repository's sync item name; an empty list adds nothing.
     */
    private void addJavaAppSyncClients(UserEventManager userEventManager, List<SyncClientComponents> components) {
        for (SyncClientComponents syncClientComponents : components) {
            ISyncService syncService = syncClientComponents.getSyncService();
            ISyncClientRepository syncClientRepository = syncClientComponents.getSyncClientRepository();
            this.m_javaAppSyncManager.addClient(new SyncClient(syncClientRepository, syncService, new SyncClientSettings(userEventManager, syncClientRepository.getSyncItemName())));
        }
    }
}
