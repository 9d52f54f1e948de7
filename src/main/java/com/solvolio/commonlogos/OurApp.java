/*
 * Sets up app-wide services when the process starts, and reacts to account, document sync and
 * session events. attachBaseContext creates a services builder. onCreate lets the .NET initializer
 * register into that builder, builds it, and then getSystemService serves those services lazily by
 * name, caching each one it creates and falling back to the platform for other names. onCreate
 * then initializes utilities, the account manager, tracking, receivers and lifecycle observers in
 * a fixed order. Two receivers apply account-set broadcasts and document sync change logs to crash
 * reporting, tracking, worksheet sections and favorites, while a lazily built session manager
 * drives startup telemetry and update checks.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansavio.account.AccountManagerSettings;
import com.lansavio.account.LansavioAuthenticatorActivity;
import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.app.AppStartupTrace;
import com.solvolio.commonlogos.app.LocaleManager;
import com.solvolio.commonlogos.app.Logos4AppCommandUtility;
import com.solvolio.commonlogos.app.OurAppLifecycleObserver;
import com.solvolio.commonlogos.documents.DocumentInfo;
import com.solvolio.commonlogos.documents.DocumentManagerBase;
import com.solvolio.commonlogos.documents.IDocumentInfo;
import com.solvolio.commonlogos.documents.IDocumentSyncChangeLog;
import com.solvolio.commonlogos.eventtracker.EventTrackerEvent;
import com.solvolio.commonlogos.firebase.OurFirebaseRemoteConfig;
import com.solvolio.commonlogos.reading.ReadingPaneUtility;
import com.solvolio.commonlogos.reporting.CrashReportManagerBase;
import com.solvolio.commonlogos.update.UpdateService;
import com.solvolio.commonlogos.web.StoreUrlProvider;
import com.solvolio.digitallibrary.FavoriteItem;
import com.solvolio.digitallibrary.FavoritesManager;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.dotnet.DotNetInitializer;
import com.solvolio.dotnet.DotNetInstantiator;
import com.solvolio.touchpoints.TouchPointManager;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.OnSessionListener;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.PackageManifest;
import com.solvolio.utility.android.SessionManager;
import com.solvolio.utility.net.HttpUtility;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.workspace.IWorkspaceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Common Application class.
 */
public abstract class OurApp extends Application
{
    /**
     * Handles the account manager's account-set broadcast: it points crash reports and tracking at
     * the new user id, handles first-time registration, and queues the startup task.
     */
    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("OurAccountManager.AccountSet".equals(intent.getAction())) {

                // A newly registered user gets the product's default Bible resource id as the
                // preferred Bible. The same extra is read again below so the Register event is
                // sent after tracking has been told the user id.
                if (intent.getBooleanExtra("OurAccountManager.IsNewlyRegistered", false)) {
                    // Set Default Bible Resource Id for newly registered user.
                    LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).setPreferredBibleResourceId(LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext()).getDefaultBibleResourceId());
                }

                // The numeric user id is turned into a string for crash reports and tracking;
                // onCreate does the same for a user who is already signed in at startup.
                String userId = String.valueOf(OurAccountManager.getInstance().getUserId());

                CrashReportManagerBase crashReportManager = LogosServices.getCrashReportManager();
                // The crash report manager can be null, so the user id is set on it only when one
                // exists.
                if (crashReportManager != null)
                    crashReportManager.setUserId(userId);
                TrackerUtility.setSignedIn(true, userId);

                if (intent.getBooleanExtra("OurAccountManager.IsNewlyRegistered", false)) {
                    CommonLogosServices.getProductConfiguration().getEventTracker().trackEvent(context, EventTrackerEvent.Register);
                }

                // Kick off startup task.
                OurAsyncTask.execute(new StartupTask(true));

                CommonLogosServices.getAppModel().forceNonSyncUpdate();
            }
        }
    };

    /**
     * Applies a document sync change log to the workspace and to favorites, so that worksheet
     * sections and favorite items follow deleted documents and changed titles.
     */
    private final BroadcastReceiver m_documentReceiver = new BroadcastReceiver()
    {
        // Assigned on every broadcast before the helpers run, and both helpers read it, so they
        // must only be called from onReceive after this assignment.
        private DocumentManagerBase documentManager;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("DocumentManager.ACTION_DOCUMENTS_CHANGED".equals(intent.getAction()))
            {
                // The sender must put the change log in the extras under this key; both helpers
                // read its deleted and modified id lists separately.
                IDocumentSyncChangeLog changeLog = (IDocumentSyncChangeLog)intent.getExtras().get("DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG");
                documentManager = CommonLogosServices.getDocumentManager();

                // Workspace sections are updated before favorites, and each helper walks the
                // change log's iterables on its own.
                updateWorkspace(changeLog);
                updateFavorites(changeLog);
            }
        }

        // For each deleted id, worksheet sections holding that document are removed. For each
        // modified id, the document's current info is fetched and section settings are rewritten
        // from parameters generated from it.
        private void updateWorkspace(IDocumentSyncChangeLog changeLog) {
            IWorkspaceManager workspaceManager = CommonLogosServices.getWorkspaceManager();

            Iterable<String> removedDocuments = changeLog.getDeletedItemIds();
            for(String documentId : removedDocuments) {
                int removedSectionsCount = workspaceManager.removeWorksheetSectionsWithDocumentId( documentId);
                Log.i(LOG_TAG, String.format( "Removed %s WorksheetSections with Document ID: %s", removedSectionsCount, documentId));
            }

            Iterable<String> modifiedDocuments = changeLog.getModifiedItemIds();

            for(String documentId : modifiedDocuments) {
                IDocumentInfo documentInfo = documentManager.getDocumentInfo(documentId);
                // Only documents with a kind have their section settings rewritten; one without a
                // kind is reported as a warning with its id and title, and no sections change for
                // it.
                if(documentInfo.getDocumentKind() != null) {
                    int updatedSectionsCount = workspaceManager.updateAllWorksheetSectionSettings(
                            ReadingPaneUtility.generateDocumentParameters(documentInfo).toString());
                    Log.i(LOG_TAG, String.format( "Updated %s WorksheetSections with Document ID: %s", updatedSectionsCount, documentId));
                } else {
                    CrashUtility.reportWarning(Log.WARN, LOG_TAG, String.format("Invalid DocumentInfo id: %s title: %s", documentId, documentInfo.getTitle()));
                }
            }
        }

        // Builds a map from each document favorite's unique id portion to the favorite's UUID. It
        // then deletes favorites whose document was deleted, and renames favorites whose document
        // was modified to that document's current title.
        private void updateFavorites(IDocumentSyncChangeLog changeLog) {
            FavoritesManager favoritesManager = FavoritesManager.getInstance();

            Map<String, UUID> favoriteItemIdsByDocumentId = new HashMap<>();
            for (FavoriteItem favoriteItem : favoritesManager.getFavorites()) {
                ParametersDictionary appCommand = favoriteItem.getAppCommand();
                // The command's kind decides whether the favorite points at a document; only kinds
                // listed in LOGOS_4_DOCUMENT_KINDS are mapped, and other favorites are never
                // touched.
                String kind = appCommand.get("");

                if (Logos4AppCommandUtility.LOGOS_4_DOCUMENT_KINDS.contains(kind)) {
                    String documentId = appCommand.get("Id");
                    if (documentId != null) {
                        // Keys hold only the unique portion of the id, so favorites and change-log
                        // ids are compared by that portion alone. If two favorites share one
                        // portion, the later one in getFavorites order replaces the earlier, and
                        // only that one is deleted or renamed.
                        String uniquePortionOfDocumentId = DocumentInfo.getUniquePortionOfDocumentId(documentId);
                        favoriteItemIdsByDocumentId.put(uniquePortionOfDocumentId, favoriteItem.getId());
                    } else {
                        // A document favorite without an Id cannot be matched, so it is logged and
                        // left out of the map.
                        Log.e(LOG_TAG, "DocumentId is null for Favorite Item: " + appCommand.toString());
                    }
                }
            }

            Iterable<String> deletedItemIds = changeLog.getDeletedItemIds();
            for (String documentId : deletedItemIds) {
                // Deleted ids are reduced the same way as the favorites' ids before lookup; ids
                // with no matching favorite are skipped without logging.
                String uniquePortionOfDocumentId = DocumentInfo.getUniquePortionOfDocumentId(documentId);
                if (favoriteItemIdsByDocumentId.containsKey(uniquePortionOfDocumentId)) {
                    UUID favoriteItemId = favoriteItemIdsByDocumentId.get(uniquePortionOfDocumentId);
                    favoritesManager.deleteItem(favoriteItemId);
                    Log.i(LOG_TAG, String.format("Removed favorite with Document ID: %s", uniquePortionOfDocumentId));
                }
            }

            Iterable<String> modifiedItemIds = changeLog.getModifiedItemIds();
            for (String documentId : modifiedItemIds) {
                String uniquePortionOfDocumentId = DocumentInfo.getUniquePortionOfDocumentId(documentId);
                if (favoriteItemIdsByDocumentId.containsKey(uniquePortionOfDocumentId)) {
                    // Document info is fetched only when a favorite matches, and the new title
                    // comes from that info.
                    IDocumentInfo documentInfo = documentManager.getDocumentInfo(documentId);
                    String newTitle = documentInfo.getTitle();
                    UUID favoriteItemId = favoriteItemIdsByDocumentId.get(uniquePortionOfDocumentId);
                    favoritesManager.rename(favoriteItemId, newTitle);
                    Log.i(LOG_TAG, String.format("Updated favorite with Document ID: %s", documentId));
                }
            }
        }
    };

    /**
     * Cache of services created by getSystemService, keyed by service name. It stays null until
     * onCreate builds the provider, so lookups before that go straight to the platform.
     */
    private ConcurrentHashMap<String,Object> m_logosServices;
    /**
     * Built once in onCreate from the builder; it maps service names to creators.
     */
    private LogosServicesProviders m_logosServicesProvider;
    /**
     * Created in attachBaseContext, so it exists before onCreate hands it to the .NET initializer
     * and builds it. Being protected, subclasses can reach it as well.
     */
    protected LogosServicesProviders.Builder m_logosServiceProviderBuilder;

    private PackageManifest m_packageManifest;
    private DotNetInitializer m_dotNetInitializer;
    private SessionManager m_sessionManager;

    private boolean m_supportsInAppStore;
    /**
     * Changed only through onActivityCreated and onActivityDestroyed, which callers must invoke in
     * pairs.
     */
    private int m_aliveActivityCount;
    private boolean m_isProbablyFirstRun;
    private static final String LOG_TAG = "OurApp";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // The builder has to exist before onCreate, which registers services into it and then
        // builds it.
        m_logosServiceProviderBuilder = CommonLogosServices.newLogosServicesBuilder();
    }

    @Override
    public void onCreate() {
        AppStartupTrace startupTrace = AppStartupTrace.INSTANCE;
        // The trace starts before super.onCreate, so the platform's own application setup falls
        // inside the measured startup.
        startupTrace.starting();

        super.onCreate();

        startupTrace.startingAppInitialization();
        DotNetInstantiator instantiator = DotNetInstantiator.getInstance();
        if (instantiator != null)
        {
            // The instantiator can be null. In that case there is no .NET initializer: registering
            // services and initializeCore are skipped, and locale setup receives null.
            m_dotNetInitializer = instantiator.getSingleton(DotNetInitializer.class);
        }

        if (m_dotNetInitializer != null)
        {
            m_dotNetInitializer.registerServices(m_logosServiceProviderBuilder);
        }
        // After build the provider is fixed, and the cache below is sized to the provider's count.
        m_logosServicesProvider = m_logosServiceProviderBuilder.build();

        m_logosServices = new ConcurrentHashMap<>(m_logosServicesProvider.size());

        // Clear all notifications.
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // This is the first getSystemService call after the cache exists, so a creator registered
        // under this name would be used before the platform service.
        nm.cancelAll();

        OurAsyncTask.init();
        // ApplicationUtility must be initialized before the receivers and services below call
        // getApplicationContext on it.
        ApplicationUtility.init(this);
        HttpUtility.init();

        // Initialize length utility.
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        LengthUtility.init(display);

        AccountManagerSettings accountManagerSettings = CommonLogosServices.getAccountManagerSettings();
        // Tracking is initialized before any setSignedIn call, here or in the account receiver
        // registered later.
        TrackerUtility.init(this);
        OurFirebaseRemoteConfig.initialize();

        // Without account settings, the account manager is never initialized, the endpoint is not
        // set, and the signed-in check below is skipped.
        if (accountManagerSettings != null) {
            // The test flag that picks the endpoint also makes WebServiceConnection set its own
            // trust manager and host name verifier, which do the platform's checks.
            int endpoint = accountManagerSettings.useTest() ? LogosBaseUri.ENDPOINT_TYPE_TEST : LogosBaseUri.ENDPOINT_TYPE_PRODUCTION;
            // The endpoint type follows the settings' test flag and is set before the account
            // manager is initialized.
            LogosBaseUri.setEndpoint(endpoint);

            // Initialize the Lansavio Account Manager.
            OurAccountManager.getInstance().init(this, accountManagerSettings);
            WebServiceConnection.setTrustAllCertificates(accountManagerSettings.useTest());
        }

        // The settings check is repeated so that isAuthenticated is only asked of an account
        // manager initialized above.
        if (accountManagerSettings != null && OurAccountManager.getInstance().isAuthenticated())
        {
            String userId = String.valueOf(OurAccountManager.getInstance().getUserId());

            CrashReportManagerBase crashReportManager = LogosServices.getCrashReportManager();
            if (crashReportManager != null)
                crashReportManager.setUserId(userId);
            TrackerUtility.setSignedIn(true, userId);
        }

        // Add a listener for our own account manager that responds to account changes.
        IntentFilter filter = new IntentFilter("OurAccountManager.AccountSet");
        // This is a system-registered receiver for account changes, not exported to other apps,
        // while document changes arrive only through the in-process LocalBroadcastManager.
        ContextCompat.registerReceiver(this, m_receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Document change broadcasts arrive through the local broadcast manager, so only senders
        // in this process reach m_documentReceiver.
        IntentFilter docSyncFilter = new IntentFilter("DocumentManager.ACTION_DOCUMENTS_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(m_documentReceiver, docSyncFilter);

        // Ask the app configuration if we should support the IAP store or not.
        m_supportsInAppStore = CommonLogosServices.getProductConfiguration().supportsInAppStore();

        // Load the package manifest.
        m_packageManifest = PackageManifest.tryCreate(this);

        InitializationManager initializationManager = LogosServices.getInitializationManager(this);
        // When the manifest could not be loaded, null is passed as the version code.
        initializationManager.setVersionCode(m_packageManifest == null ? null : m_packageManifest.getVersionCode());

        // In-app purchasing is turned on when the manifest is missing or the app was not installed
        // from the one installer package named below; otherwise it is turned off.
        if (m_supportsInAppStore) {
            // Init the IAP manager.
            LogosServices.getInAppPurchasingManager(ApplicationUtility.getApplicationContext()).setInAppPurchasing(m_packageManifest == null || !m_packageManifest.isInstalledFrom("com.amazon.venezia"));
        }

        // Locale setup receives the initializer, which is null when no instantiator was available.
        LocaleManager.postAppStartInitialization(m_dotNetInitializer);

        // Only start and stop are forwarded to the session manager. The first forwarded start
        // creates it through getSessionManager, which also attaches its listener.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                // The LansavioAuthenticatorActivity is a different activity that pops up while the app is in the foreground.
                // Ignore this activity for the purposes of determining if the app is in the foreground.
                if (!(activity instanceof LansavioAuthenticatorActivity)) {
                    getSessionManager().onActivityStopped(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The LansavioAuthenticatorActivity is a different activity that pops up while the app is in the foreground.
                // Ignore this activity for the purposes of determining if the app is in the foreground.
                if (!(activity instanceof LansavioAuthenticatorActivity)) {
                    getSessionManager().onActivityStarted(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
        });

        ProcessLifecycleOwner.get().getLifecycle().addObserver(OurAppLifecycleObserver.INSTANCE);

        // Core initialization runs only after the receivers and lifecycle observers are in place.
        if(m_dotNetInitializer != null)
            m_dotNetInitializer.initializeCore(this);

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        String userId = String.valueOf(OurAccountManager.getInstance().getUserId());
        // Labels are padded to one width so the values line up in the log; a 1080x2340 display at
        // 440 dpi gives the line "Display: 1080x2340 440dpi".
        final String env = "Application launched / " + userId + System.lineSeparator() +
                "     Package: " + ApplicationUtility.getPackageName() + System.lineSeparator() +
                "     Version: " + ApplicationUtility.getProductVersion() + System.lineSeparator() +
                "Version Code: " + ApplicationUtility.getProductVersionCode() + System.lineSeparator() +
                "       Model: " + ApplicationUtility.getDeviceModel() + System.lineSeparator() +
                "Architecture: " + ApplicationUtility.getABI() + System.lineSeparator() +
                "     Display: " + dm.widthPixels + "x" + dm.heightPixels + " " + dm.densityDpi + "dpi" + System.lineSeparator() +
                "          OS: " + ApplicationUtility.getOsVersion() + System.lineSeparator() +
                "    Firmware: " + ApplicationUtility.getDeviceFirmware() + System.lineSeparator() +
                "    Language: " + java.util.Locale.getDefault().toString();
        // Initialization is marked finished before the summary is logged, so the log call falls
        // outside the trace.
        AppStartupTrace.INSTANCE.finishedAppInitialization();
        Log.i(LOG_TAG, env);
    }

    /**
     * Checks the cache first, then creates the service from the provider, and falls back to the
     * platform when neither yields an object. A creator that returns null is not cached, so it is
     * asked again on the next call while the platform's result is returned.
     */
    @Override
    public Object getSystemService(String name) {
        Object retObj = null;

        if (m_logosServices != null) {
            retObj = m_logosServices.get(name);
            if (retObj == null) {
                if (m_logosServicesProvider != null) {
                    final LogosServices.ServiceCreator serviceCreator = m_logosServicesProvider.getProvider(name);
                    if (serviceCreator != null) {
                        retObj = serviceCreator.create(this);
                        if (retObj != null) {
                            m_logosServices.put(name, retObj);
                        }
                    }
                }
            }
        }

        if (retObj == null) {
            retObj = super.getSystemService(name);
        }

        return retObj;
    }

    /** Returns the theme ID for a given color scheme. Subclasses should override. */
    public abstract int getThemeId(ResourceDisplaySettings.ColorScheme colorScheme);

    /**
     * Default implementation returns an instance of StoreUrlProvider built from R.string.store_base_url and R.string.store_path.
     * @return Configuration specific instance of StoreUrlProvider
     */
    public StoreUrlProvider getStoreProvider() {
        // A new provider is built on each call from the two string resources; subclasses can
        // override this to supply a different one.
        return new StoreUrlProvider(Uri.parse(getResources().getString(R.string.store_base_url)), getResources().getString(R.string.store_path));
    }

    /**
     * Created on first use and then reused, so the listener below is attached only once.
     */
    public SessionManager getSessionManager() {
        if (m_sessionManager != null) {
            return m_sessionManager;
        } else {
            m_sessionManager = LogosServices.getSessionManager(this);

            m_sessionManager.addListener(new OnSessionListener() {

                @Override
                public void onApplicationActivated(Activity activity, boolean isNewSession) {
                    // A new session runs startup telemetry, the session counter and the update
                    // check, clears the active Bible reference, and sends user properties. A
                    // resumed session only starts library catalog updating.
                    if (isNewSession) {
                        Context context = ApplicationUtility.getApplicationContext();
                        registerTouchPointAppStart();
                        CommonLogosServices.getProductConfiguration().getEventTracker().trackEvent(context, EventTrackerEvent.Startup);

                        CommonLogosServices.getAppRatingManager().incrementSessionCounter();

                        startUpdateService();

                        // Clear the active bible reference on application startup.
                        CommonLogosServices.getAppModel().setActiveBibleReference(null);

                        // All properties go into one map that is sent in a single
                        // setUserProperties call.
                        HashMap<String, String> props = new HashMap<>();
                        props.put("Authenticated", OurAccountManager.getInstance().isAuthenticated() ? "true" : "false");
                        SettingsModel settingsModel = LogosServices.getSettingsModel(context);
                        props.put("ScrollingView", settingsModel.getIsScrollingReadView() ? "on" : "off");
                        props.put("ReadingDisplayStyle", getReadingDisplayStyle(settingsModel));
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        // A missing preference passes null to tryLoadOrDefault; the result is
                        // still checked for null before its enabled flag is read.
                        ReadingReminder rr = ReadingReminder.tryLoadOrDefault(prefs.getString("READING_REMINDER", null));
                        props.put("ReadingPlanReminder", (rr != null && rr.getIsEnabled())  ? "on" : "off");
                        props.put("PreferredBible", LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).getPreferredBibleResourceId());
                        props.put("PrimaryFont", prefs.getString("DEFAULT_READING_FONT", "Default"));
                        props.put("GreekFont", prefs.getString("GREEK_READING_FONT", "Default"));
                        props.put("HebrewFont", prefs.getString("HEBREW_READING_FONT", "Default"));
                        props.put("DeviceLanguage", Resources.getSystem().getConfiguration().locale.getDisplayLanguage());
                        // The install referrer is added only when it holds text other than
                        // whitespace.
                        String referrer = prefs.getString("InstallReferrer", null);
                        if (!StringUtility.isNullOrWhitespace(referrer))
                            props.put("InstallReferrer", referrer);
                        TrackerUtility.setUserProperties(props);
                    } else {
                        CommonLogosServices.getLibraryCatalog().startUpdatingLibrary();
                    }
                }

                private String getReadingDisplayStyle(SettingsModel settingsModel) {
                    String readingDisplayStyle;
                    // SEPIA, LOW_LIGHT and SYSTEM each map to their own label; any other color
                    // setting is reported as Normal.
                    switch(settingsModel.getColorSetting()) {
                        case SEPIA:
                            readingDisplayStyle = "Sepia";
                            break;
                        case LOW_LIGHT:
                            readingDisplayStyle = "LowLight";
                            break;
                        case SYSTEM:
                            readingDisplayStyle = "SystemLowLight";
                            break;
                        default:
                            readingDisplayStyle = "Normal";
                            break;
                    }
                    return readingDisplayStyle;
                }

                // Deactivation and inactivity both send the collected touch point telemetry.
                @Override
                public void onApplicationDeactivated(Context context) {
                    sendTouchPointsEvents();
                }

                @Override
                public void onApplicationInactivity(Context context) {
                    sendTouchPointsEvents();
                }

                private void registerTouchPointAppStart() {
                    TouchPointManager.getInstance().logStartupEventAsync();
                }

                private void sendTouchPointsEvents() {
                    TouchPointManager.getInstance().sendTelemetryEventsAsync(ApplicationUtility.getApplicationContext());
                }
            });

            return m_sessionManager;
        }
    }

    public void startUpdateService() {
        // The update service starts only when the manifest loaded and says the app was not
        // installed from the market; with no manifest nothing starts.
        if (m_packageManifest != null && !m_packageManifest.isInstalledFromMarket()) {
            Log.i(LOG_TAG, "Starting Update service to check for updates");
            startService(new Intent(getApplicationContext(), UpdateService.class));
        }
    }

    public int getAliveActivityCount() {
        return m_aliveActivityCount;
    }

    public void onActivityCreated() {
        m_aliveActivityCount++;
    }

    /**
     * The count stops at zero, so with a count of 0 an extra destroy leaves 0 instead of -1.
     */
    public void onActivityDestroyed() {
        if (m_aliveActivityCount > 0) m_aliveActivityCount--;
    }

    /** Set to true if the application is probably running for the first time. */
    public void setIsProbablyFirstRun(boolean value) {
        // Only stored here; this class reads it back only through getIsProbablyFirstRun.
        m_isProbablyFirstRun = value;
    }

    /** Returns true if the application is probably running for the first time. */
    public boolean getIsProbablyFirstRun() {
        return m_isProbablyFirstRun;
    }
}
