/*
 * Builds a string-keyed registry of service creators and offers static getters that fetch those
 * services back through the application context. The static initializer copies
 * SharedLogosServices.LOGOS_SERVICES and then puts one ServiceCreator per key. Each creator either
 * constructs a new object, often from the given context, or returns what a getInstance accessor
 * hands back. Most getters pass a key string to getSystemService on ApplicationUtility's
 * application context and cast the result; the rest delegate to LogosServices.
 * newLogosServicesBuilder prepares a separate LogosServicesProviders builder with a few extra
 * providers.
 */
package com.solvolio.commonlogos;

import android.content.Context;

import androidx.annotation.Keep;

import com.lansavio.account.AccountManagerSettings;
import com.lansavio.homepageprayerlistapi.IPrayerListApi;
import com.lansavio.notesapi.v1.client.INotesApi;
import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.audio.AudioController;
import com.solvolio.commonlogos.audio.ReadAlongResourceManager;
import com.solvolio.commonlogos.documents.DocumentManager;
import com.solvolio.commonlogos.documents.DocumentManagerBase;
import com.solvolio.commonlogos.reading.CommonReadingPanelHistoryItemLoaders;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoaderManager;
import com.solvolio.commonlogos.readingprogress.ReadingProgressManager;
import com.solvolio.commonlogos.remotemessage.RemoteMessageManager;
import com.solvolio.commonlogos.resourcecollections.ResourceCollectionsManager;
import com.solvolio.commonlogos.resourceuse.ResourceUsesManager;
import com.solvolio.commonlogos.signals.PresentationsManager;
import com.solvolio.datatypes.JavaDataTypeManager;
import com.solvolio.digitallibrary.FavoritesManager;
import com.solvolio.digitallibrary.JavaOpenResourceHelper;
import com.solvolio.digitallibrary.JavaResourceHelper;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.PreferencesManager;
import com.solvolio.digitallibrary.ReadingPlanManager;
import com.solvolio.digitallibrary.ResourceSyncManager;
import com.solvolio.digitallibrary.custommetadata.CustomMetadataManager;
import com.solvolio.digitallibrary.resourceviewtracking.ResourceViewTrackingManager;
import com.solvolio.documents.contracts.highlighting.HighlightingManager;
import com.solvolio.dotnet.XamarinApi;
import com.solvolio.navigation.IScreenNavigator;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.notestool.INotesToolMilestoneCache;
import com.solvolio.notestool.INotesToolSyncService;
import com.solvolio.notestool.NotesToolManager;
import com.solvolio.sync.client.SyncManager;
import com.solvolio.sync.client.SyncManagerBase;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurLocationManager;
import com.solvolio.workspace.IWorkspaceManager;
import com.solvolio.workspace.IWorkspaceSnapshotManager;

import java.util.HashMap;
import java.util.Map;

@Keep
public final class CommonLogosServices 
{
    /**
     * Lookups match the string value, not the constant name, so changing a value stops it finding
     * anything registered under the old text. None of the ten keys down to KEY_XAMARIN_API gets a
     * creator in this class's static initializer. KEY_APP_RATING_MANAGER and
     * KEY_PRESENTATIONS_MANAGER get providers only in newLogosServicesBuilder.
     */
    public static final String KEY_NOTES_API = "Logos.NotesApi";
    public static final String KEY_NOTES_SYNC_MANAGER = "Logos.NotesToolSyncService";
    public static final String KEY_NOTES_MILESTONE_CACHE = "Logos.NotesToolMilestoneCache";
    public static final String KEY_APP_RATING_MANAGER = "Logos.AppRatingManager";
    public static final String KEY_PRAYER_LIST_API = "Logos.PrayerListApi";
    public static final String KEY_PRESENTATIONS_MANAGER = "Logos.PresentationsManager";
    /**
     * getWorkspaceSnapshotManager looks up this exact string, so whatever supplies the snapshot
     * manager must register under the same text.
     */
    public static final String KEY_WORKSPACE_SNAPSHOT_MANAGER = "Logos.WorkspaceScreenshotManager";
    public static final String KEY_WORKSPACE_MANAGER = "Logos.WorkspaceManager";
    /**
     * Nothing in this class reads or registers this key; being public, it is there for other code
     * to use.
     */
    public static final String KEY_DOCUMENT_PANEL_FRAGMENT_FACTORY = "Logos.DocumentPanelFragmentFactory";
    /**
     * Unlike the other keys this value has no Logos. prefix, and getXamarinApi matches it exactly
     * as written.
     */
    public static final String KEY_XAMARIN_API = "XamarinApi";

    /**
     * Both of these public keys also get creators in the static initializer below.
     */
    public static final String KEY_ACCOUNT_MANAGER_SETTINGS = "Logos.AccountManagerSettings";
    public static final String KEY_APP_MODEL = "Logos.AppModel";

    /**
     * Private, so only this class can use it; here it appears only as a map key, and
     * getHighlightingManager goes through LogosServices instead.
     */
    private static final String KEY_HIGHLIGHTING_MANAGER = "Logos.HighlightingManager";
    /**
     * Of the public keys from here to KEY_SYNC_MANAGER, every one except KEY_JAVA_RESOURCE_HELPER
     * gets a creator below.
     */
    public static final String KEY_ACTIVITY_LIFECYCLE_LISTENER = "Logos.ActivityLifecycleListener";
    public static final String KEY_CUSTOM_METADATA_MANAGER = "Logos.CustomMetadataManager";
    public static final String KEY_ENVIRONMENT_SETUP_MANAGER = "Logos.EnvironmentSetupManager";
    public static final String KEY_FAVORITES_MANAGER = "Logos.FavoritesManager";
    public static final String KEY_JAVA_RESOURCE_HELPER = "Logos.JavaResourceHelper";
    public static final String KEY_LOCATION_MANAGER = "Logos.LocationManager";
    public static final String KEY_READING_PROGRESS_MANAGER = "Logos.ReadingProgressManager";
    public static final String KEY_REMOTE_MESSAGE_MANAGER = "Logos.RemoteMessageManager";
    public static final String KEY_RESOURCE_COLLECTIONS_MANAGER = "Logos.ResourceCollectionsManager";
    public static final String KEY_RESOURCE_SYNC_MANAGER = "Logos.ResourceSyncManager";
    public static final String KEY_SYNC_MANAGER = "Logos.SyncManager";

    /**
     * Each private key from here on appears only as a map key in the static initializer; no getter
     * in this class reads any of them directly.
     */
    private static final String KEY_ACCOUNT_MANAGER = "Logos.AccountManager";
    private static final String KEY_AUDIO_CONTROLLER = "Logos.AudioController";
    private static final String KEY_DATA_TYPE_MANAGER = "Logos.DataTypeManager";
    private static final String KEY_DOCUMENT_MANAGER = "Logos.DocumentManager";
    private static final String KEY_HISTORY_ITEM_LOADER = "Logos.HistoryItemLoader";
    private static final String KEY_LIBRARY_CATALOG = "Logos.LibraryCatalog";
    private static final String KEY_LICENSE_MANAGER = "Logos.LicenseManager";
    private static final String KEY_NOTES_TOOL_MANAGER = "Logos.NotesToolManager";
    private static final String KEY_OPEN_RESOURCE_HELPER = "Logos.OpenResourceHelper";
    private static final String KEY_PREFERENCES_MANAGER = "Logos.PreferencesManager";
    private static final String KEY_READALONG_RESOURCE_AUDIO_MANAGER = "Logos.ReadAlongResourceAudioManager";
    private static final String KEY_READING_PLAN_MANAGER = "Logos.ReadingPlanManager";
    private static final String KEY_REGISTRATION_MANAGER = "Logos.RegistrationManager";
    private static final String KEY_RESOURCE_DOWNLOAD_NOTIFICATION_MANAGER = "Logos.ResourceDownloadNotificationManager";
    private static final String KEY_RESOURCE_USES_MANAGER = "Logos.ResourceUsesManager";
    private static final String KEY_RESOURCE_VIEW_TRACKING_MANAGER = "Logos.ResourceViewTrackingManager";
    private static final String KEY_SETTINGS_MODEL = "Logos.SettingsModel";
    private static final String KEY_USER_MANAGER = "Logos.UserManager";

    /**
     * Assigned once, at the end of the static initializer after every put, so any code that reads
     * it sees the complete set of creators.
     */
    public static final Map<String, LogosServices.ServiceCreator> LOGOS_SERVICES;

    static
    {
        // Starting from a copy leaves the shared map unchanged. A put below with a key already in
        // the copy replaces the shared creator, and shared keys not repeated here keep their
        // creators.
        Map<String, LogosServices.ServiceCreator> services = new HashMap<>(SharedLogosServices.LOGOS_SERVICES);

        // Creators that call a constructor build a new object each time create runs. Some pass
        // appContext to it, and others ignore it.
        services.put(KEY_ACCOUNT_MANAGER_SETTINGS, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return new CommonAccountManagerSettings(appContext);
            }
        });

        services.put(KEY_APP_MODEL, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                // newLogosServicesBuilder registers this same key with Builder.NULL_FUNCTION
                // instead of this creator.
                return new AppModel(appContext);
            }
        });

        services.put(KEY_HIGHLIGHTING_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                // Returns the HighlightingManager singleton and ignores appContext. Every
                // getInstance creator below also ignores appContext, except
                // RemoteMessageManager's.
                return HighlightingManager.getInstance();
            }
        });

        services.put(KEY_ACTIVITY_LIFECYCLE_LISTENER, new LogosServices.ServiceCreator() 
        {
            @Override
            public Object create(Context appContext) 
            {
                return JavaActivityLifecycleListener.getInstance();
            }
        });

        services.put(KEY_CUSTOM_METADATA_MANAGER, new LogosServices.ServiceCreator() 
        {
            @Override
            public Object create(Context appContext) 
            {
                return CustomMetadataManager.getInstance();
            }
        });

        services.put(KEY_ENVIRONMENT_SETUP_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return JavaEnvironmentSetupManager.getInstance();
            }
        });

        services.put(KEY_FAVORITES_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return FavoritesManager.getInstance();
            }
        });

        services.put(KEY_LOCATION_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                // newLogosServicesBuilder maps this key to Builder.NULL_FUNCTION rather than to an
                // OurLocationManager.
                return new OurLocationManager(appContext);
            }
        });

        services.put(KEY_READING_PROGRESS_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return ReadingProgressManager.getInstance();
            }
        });

        services.put(KEY_REGISTRATION_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return new RegistrationManager(appContext);
            }
        });

        services.put(KEY_REMOTE_MESSAGE_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                // The only singleton creator here that passes appContext on to its accessor.
                return RemoteMessageManager.getInstance(appContext);
            }
        });

        services.put(KEY_RESOURCE_COLLECTIONS_MANAGER, new LogosServices.ServiceCreator() 
        {
            @Override
            public Object create(Context appContext) 
            {
                return ResourceCollectionsManager.getInstance();
            }
        });

        services.put(KEY_RESOURCE_SYNC_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return ResourceSyncManager.getInstance();
            }
        });

        services.put(KEY_SYNC_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                // Builds a new SyncManager from the context. getSyncManager hands it out typed as
                // SyncManagerBase, and newLogosServicesBuilder maps this key to NULL_FUNCTION.
                return new SyncManager(appContext);
            }
        });

        services.put(KEY_ACCOUNT_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return new CommonAccountManager(appContext);
            }
        });

        services.put(KEY_AUDIO_CONTROLLER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return AudioController.getInstance();
            }
        });

        services.put(KEY_DATA_TYPE_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return new JavaDataTypeManager();
            }
        });

        services.put(KEY_DOCUMENT_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                // getDocumentManager does not read this key directly; it goes through
                // LogosServices.getDocumentManager and returns a DocumentManagerBase.
                return new DocumentManager();
            }
        });

        services.put(KEY_HISTORY_ITEM_LOADER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                // Every create call passes the same static LOADERS value to a newly built manager.
                return new ReadingPanelHistoryItemLoaderManager(CommonReadingPanelHistoryItemLoaders.LOADERS);
            }
        });

        services.put(KEY_LIBRARY_CATALOG, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return new LibraryCatalog();
            }
        });

        services.put(KEY_LICENSE_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return LicenseManager.getInstance();
            }
        });
        
        services.put(KEY_NOTES_TOOL_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                // Reaches the Kotlin companion object's getInstance, which is how Java calls a
                // Kotlin companion member.
                return NotesToolManager.Companion.getInstance();
            }
        });

        services.put(KEY_OPEN_RESOURCE_HELPER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return new JavaOpenResourceHelper();
            }
        });

        services.put(KEY_PREFERENCES_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return new PreferencesManager(appContext);
            }
        });

        services.put(KEY_READALONG_RESOURCE_AUDIO_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return ReadAlongResourceManager.getInstance();
            }
        });

        services.put(KEY_READING_PLAN_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return new ReadingPlanManager(appContext);
            }
        });

        services.put(KEY_RESOURCE_DOWNLOAD_NOTIFICATION_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return new CommonResourceDownloadNotificationManager(appContext);
            }
        });

        services.put(KEY_RESOURCE_USES_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return new ResourceUsesManager();
            }
        });

        services.put(KEY_RESOURCE_VIEW_TRACKING_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                // Calls getAppModel while creating, so KEY_APP_MODEL must already resolve through
                // the application context. If it yields null, checkNotNull there throws
                // NullPointerException and this creator fails.
                return new ResourceViewTrackingManager(getAppModel().getResourceViewTracker());
            }
        });

        services.put(KEY_SETTINGS_MODEL, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return new ReaderSuiteSettingsModel(appContext);
            }
        });

        services.put(KEY_USER_MANAGER, new LogosServices.ServiceCreator()
        {
            @Override
            public Object create(Context appContext)
            {
                return OurUserManager.getInstance();
            }
        });

        // Publishes the finished map. Assigning it only after all puts keeps the final field from
        // ever holding a partial registry.
        LOGOS_SERVICES = services;
    }

    /**
     * Private and empty, so the class is used only through its static members.
     */
    private CommonLogosServices()
    {
    }

    /**
     * Builds on the shared builder rather than on LOGOS_SERVICES. Four keys are mapped to
     * Builder.NULL_FUNCTION, and the app rating key gets a creator that builds a new
     * AppRatingManager. LOGOS_SERVICES has no entry for the app rating key.
     */
    public static LogosServicesProviders.Builder newLogosServicesBuilder()
    {
        return SharedLogosServices.newLogosServicesBuilder()
                .putProvider(KEY_APP_MODEL, LogosServicesProviders.Builder.NULL_FUNCTION)
                .putProvider(KEY_LOCATION_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
                .putProvider(KEY_PRESENTATIONS_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
                .putProvider(KEY_SYNC_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
                .putProvider(KEY_APP_RATING_MANAGER, new LogosServices.ServiceCreator() {

                    @Override
                    public AppRatingManager create(Context appContext) {
                        return new AppRatingManager();
                    }
                })
                ;
    }

    // --------------------- Accounts --------------------- //
    public static AccountManagerSettings getAccountManagerSettings()
    {
        // This getter has no checkNotNull, so it returns null whenever getSystemService yields
        // null for the key. A wrong type still fails the cast with ClassCastException.
        return (AccountManagerSettings)ApplicationUtility.getApplicationContext().getSystemService(KEY_ACCOUNT_MANAGER_SETTINGS);
    }

    public static JavaActivityLifecycleListener getActivityLifecycleListener()
    {
        // checkNotNull makes a missing service throw NullPointerException here rather than at the
        // caller's first use. Every getter that wraps its lookup this way behaves the same.
        return (JavaActivityLifecycleListener)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_ACTIVITY_LIFECYCLE_LISTENER));
    }

    // --------------------- AppModel --------------------- //
    public static AppModel getAppModel()
    {
        // The KEY_RESOURCE_VIEW_TRACKING_MANAGER creator also calls this while it builds its
        // manager.
        return (AppModel) Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_APP_MODEL));
    }

    // --------------------- Custom Metadata --------------------- //
    public static CustomMetadataManager getCustomMetadataManager()
    {
        return (CustomMetadataManager)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_CUSTOM_METADATA_MANAGER));
    }

    // --------------------- DocumentManager --------------------- //
    public static DocumentManagerBase getDocumentManager()
    {
        // Delegates to LogosServices with the application context instead of reading a key here,
        // so no null check is applied in this method.
        return LogosServices.getDocumentManager(ApplicationUtility.getApplicationContext());
    }

    // --------------------- Environment --------------------- //
    public static EnvironmentSetupManager getEnvironmentSetupManager()
    {
        return (EnvironmentSetupManager)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_ENVIRONMENT_SETUP_MANAGER));
    }

    // --------------------- Favorites --------------------- //
    public static FavoritesManager getFavoritesManager()
    {
        return (FavoritesManager)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_FAVORITES_MANAGER));
    }

    // --------------------- Java Resource Helper --------------------- //
    public static JavaResourceHelper getJavaResourceHelper()
    {
        // This class's static initializer registers nothing under KEY_JAVA_RESOURCE_HELPER, so no
        // creator put here supplies the object this getter receives.
        return (JavaResourceHelper)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_JAVA_RESOURCE_HELPER));
    }

    // --------------------- Highlighting --------------------- //
    public static HighlightingManager getHighlightingManager()
    {
        return (HighlightingManager)LogosServices.getHighlightingManager(ApplicationUtility.getApplicationContext());
    }

    public static LibraryCatalog getLibraryCatalog()
    {
        // Unlike getDocumentManager, this passes no context. The cast narrows whatever
        // LogosServices.getLibraryCatalog returns.
        return (LibraryCatalog)LogosServices.getLibraryCatalog();
    }

    // --------------------- Location Manager --------------------- //
    public static OurLocationManager getLocationManager()
    {
        return (OurLocationManager)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_LOCATION_MANAGER));
    }

    // --------------------- NotesApi --------------------- //
    public static INotesApi getNotesApi()
    {
        // Not null-checked, so an unregistered notes API comes back as null.
        return (INotesApi) ApplicationUtility.getApplicationContext().getSystemService(KEY_NOTES_API);
    }

    public static INotesToolSyncService getNotesToolSyncService()
    {
        // Null-checked, unlike getNotesApi above, so a missing sync service throws instead of
        // returning null.
        return (INotesToolSyncService) Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_NOTES_SYNC_MANAGER));
    }

    public static INotesToolMilestoneCache getNotesToolMilestoneCache()
    {
        return (INotesToolMilestoneCache) Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_NOTES_MILESTONE_CACHE));
    }

    // --------------------- PrayerListApi --------------------- //
    public static IPrayerListApi getPrayerListApi()
    {
        // Not null-checked, so callers get null when the context has nothing for
        // KEY_PRAYER_LIST_API.
        return (IPrayerListApi) ApplicationUtility.getApplicationContext().getSystemService(KEY_PRAYER_LIST_API);
    }

    // --------------------- Open Resource Helper --------------------- //
    public static JavaOpenResourceHelper getOpenResourceHelper()
    {
        // Like getLibraryCatalog, this delegates without a context and only narrows the result
        // with a cast.
        return (JavaOpenResourceHelper)LogosServices.getOpenResourceHelper();
    }

    // --------------------- Preferences --------------------- //
    public static PreferencesManager getPreferencesManager()
    {
        return (PreferencesManager)LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext());
    }

    public static PresentationsManager getPresentationManager()
    {
        // Returns null rather than throwing when absent. newLogosServicesBuilder maps this key to
        // NULL_FUNCTION, and LOGOS_SERVICES has no creator for it.
        return (PresentationsManager)ApplicationUtility.getApplicationContext().getSystemService(KEY_PRESENTATIONS_MANAGER);
    }

    // --------------------- Product Configuration --------------------- //
    public static ProductConfiguration getProductConfiguration()
    {
        return (ProductConfiguration) LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext());
    }

    // --------------------- Reading Plan Manager --------------------- //
    public static ReadingPlanManager getReadingPlanManager()
    {
        return (ReadingPlanManager)LogosServices.getReadingPlanManager(ApplicationUtility.getApplicationContext());
    }

    // --------------------- ReadingProgressManager --------------------- //
    public static ReadingProgressManager getReadingProgressManager()
    {
        return (ReadingProgressManager)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_READING_PROGRESS_MANAGER));
    }

    // --------------------- RegistrationManager --------------------- //
    public static RegistrationManager getRegistrationManager()
    {
        // The creator under the private registration key builds a new RegistrationManager. This
        // getter, though, asks LogosServices rather than reading that key.
        return (RegistrationManager)LogosServices.getRegistrationManager(ApplicationUtility.getApplicationContext());
    }

    // --------------------- Remote Messages --------------------- //
    public static RemoteMessageManager getRemoteMessageManager()
    {
        return (RemoteMessageManager)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_REMOTE_MESSAGE_MANAGER));
    }

    // --------------------- ResourceCollections --------------------- //
    public static ResourceCollectionsManager getResourceCollectionsManager()
    {
        return (ResourceCollectionsManager)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_RESOURCE_COLLECTIONS_MANAGER));
    }

    // --------------------- Resource Sync Manager --------------------- //
    public static ResourceSyncManager getResourceSyncManager()
    {
        return (ResourceSyncManager)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_RESOURCE_SYNC_MANAGER));
    }

    // --------------------- ResourceUsesManager --------------------- //
    public static ResourceUsesManager getResourceUsesManager()
    {
        return (ResourceUsesManager)LogosServices.getResourceUsesManager(ApplicationUtility.getApplicationContext());
    }

    // --------------------- Sync Manager --------------------- //
    public static SyncManagerBase getSyncManager()
    {
        // Typed as SyncManagerBase, while the creator under KEY_SYNC_MANAGER builds a SyncManager
        // from the application context.
        return (SyncManagerBase) Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_SYNC_MANAGER));
    }

    public static AppRatingManager getAppRatingManager()
    {
        // Not null-checked. The only creator for this key in this class is the one
        // newLogosServicesBuilder adds.
        return (AppRatingManager)ApplicationUtility.getApplicationContext().getSystemService(KEY_APP_RATING_MANAGER);
    }

    // --------------------- Workspace Manager --------------------- //
    public static IWorkspaceManager getWorkspaceManager()
    {
        // Null-checked; this class registers no creator for KEY_WORKSPACE_MANAGER.
        return (IWorkspaceManager)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(CommonLogosServices.KEY_WORKSPACE_MANAGER));
    }

    public static IWorkspaceSnapshotManager getWorkspaceSnapshotManager()
    {
        return (IWorkspaceSnapshotManager)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(CommonLogosServices.KEY_WORKSPACE_SNAPSHOT_MANAGER));
    }

    // --------------------- Screen Navigation ---------------------//

    public static IScreenNavigator getScreenNavigator(Context context)
    {
        // The only getter that uses the caller's context instead of the application context,
        // handing it straight to ScreenNavigator.get.
        return ScreenNavigator.get(context);
    }

    // --------------------- XamarinApi ---------------------//

    public static XamarinApi getXamarinApi()
    {
        // Looks up the unprefixed XamarinApi key and throws NullPointerException if nothing
        // answers it.
        return (XamarinApi)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_XAMARIN_API));
    }

}
