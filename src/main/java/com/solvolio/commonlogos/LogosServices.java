/*
 * Collects the string names of the app-wide services and seeds a provider builder that maps every
 * name except KEY_REPORT_TYPO_MANAGER to a creator that returns null. It also offers typed static
 * getters that fetch each service with Context.getSystemService using that name and then cast the
 * result. Most getters pass the result through Preconditions.checkNotNull, so a null lookup throws
 * NullPointerException. The rest (account, audio, crash report, document, analytics, in-app
 * purchasing, view media, share, startup, report typo, user) return null unchanged. A getter only
 * finds a service when the Context it uses answers getSystemService for these custom names.
 */
package com.solvolio.commonlogos;

import android.content.Context;

import androidx.annotation.Keep;

import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.commonlogos.documents.DocumentManagerBase;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoaderManager;
import com.solvolio.commonlogos.reporting.CrashReportManagerBase;
import com.solvolio.commonlogos.resourcedisplay.IHighlightingManager;
import com.solvolio.commonlogos.resourcedisplay.IReportTypoManager;
import com.solvolio.commonlogos.resourcedownload.ResourceDownloadNotificationManager;
import com.solvolio.commonlogos.resourceuse.IResourceUsesManager;
import com.solvolio.commonlogos.share.IShareManager;
import com.solvolio.commonlogos.tracking.AnalyticsTracker;
import com.solvolio.commonlogos.tracking.StartupTracker;
import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.IOpenResourceHelper;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.IReadingPlanManager;
import com.solvolio.digitallibrary.IRegistrationManager;
import com.solvolio.digitallibrary.KeyLinkManager;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.resourceviewtracking.IResourceViewTrackingManager;
import com.solvolio.documents.contracts.notes.INotesManager;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.SessionManager;

@Keep
public final class LogosServices
{
	/**
	 * Factory for one service, called with the application context; the registry in
	 * LogosServicesProviders stores one of these per service name.
	 */
	@Keep
	public interface ServiceCreator
	{
		/**
		 * May return null; LogosServicesProviders.Builder.NULL_FUNCTION always does.
		 */
		Object create(Context appContext);
	}

	/**
	 * Each key serves both as the provider map key and as the name passed to getSystemService, so
	 * renaming one side without the other breaks the lookup.
	 */
	public final static String KEY_CRASH_REPORT_MANAGER = "Logos.CrashReportManager";
	public final static String KEY_ACCOUNT_MANAGER = "Logos.AccountManager";
	public final static String KEY_AUDIO_CONTROLLER = "Logos.AudioController";
	public final static String KEY_DATA_TYPE_MANAGER = "Logos.DataTypeManager";
	public final static String KEY_KEY_LINK_MANAGER = "Logos.KeyLinkManager";
	public final static String KEY_READING_PLAN_MANAGER = "Logos.ReadingPlanManager";
	public final static String KEY_READ_ALONG_RESOURCE_AUDIO_MANAGER = "Logos.ReadAlongResourceAudioManager";
	public final static String KEY_NOTES_TOOL_MANAGER = "Logos.NotesToolManager";
	public final static String KEY_OPEN_RESOURCE_HELPER = "Logos.OpenResourceHelper";
	public final static String KEY_REGISTRATION_MANAGER = "Logos.RegistrationManager";
	public final static String KEY_LICENSE_MANAGER = "Logos.LicenseManager";
	public final static String KEY_PREFERENCES_MANAGER = "Logos.PreferencesManager";

	/**
	 * These constants are plain strings with no link to the types the getters cast to; the cast in
	 * each getter is what ties a key to its type.
	 */
	public final static String KEY_RESOURCE_DOWNLOAD_NOTIFICATION_MANAGER = "Logos.ResourceDownloadNotificationManager";
	public final static String KEY_RESOURCE_USES_MANAGER = "Logos.ResourceUsesManager";
	public final static String KEY_RESOURCE_VIEW_TRACKING_MANAGER = "Logos.ResourceViewTrackingManager";
	public final static String KEY_HISTORY_MANAGER = "Logos.HistoryManager";
	public final static String KEY_HISTORY_ITEM_LOADER= "Logos.HistoryItemLoader";
	public final static String KEY_LIBRARY_CATALOG = "Logos.LibraryCatalog";
	public final static String KEY_PRODUCT_CONFIGURATION = "Logos.ProductConfiguration";
	public final static String KEY_INITIALIZATION_MANAGER = "Logos.Initialization";
	public final static String KEY_HIGHLIGHTING_MANAGER = "Logos.HighlightingManager";
	public final static String KEY_DOCUMENT_MANAGER = "Logos.DocumentManager";
	public final static String KEY_SETTINGS_MODEL = "Logos.SettingsModel";

	public final static String KEY_SESSION_MANAGER = "Logos.SessionManager";

	public final static String KEY_ANALYTICS_TRACKER = "Logos.AnalyticsTracker";
    public final static String KEY_VIEW_MEDIA_MANAGER = "Logos.ViewMediaManager";

	public final static String KEY_STARTUP_TRACKER = "Logos.StartupTracker";

	public final static String KEY_USER_MANAGER = "Logos.UserManager";

    public final static String KEY_IN_APP_PURCHASING_MANAGER = "Logos.InAppPurchasingManager";
    public final static String KEY_SHARE_MANAGER = "Logos.ShareManager";

	/**
	 * Prevents instantiation; every member is static.
	 */
	private LogosServices() {}

	/**
	 * Starts from a fresh Builder and registers NULL_FUNCTION under each key in the chain. Callers
	 * then replace the entries they supply through putProvider or putProviders, since HashMap.put
	 * overwrites an existing key. For example, after
	 * newLogosServicesBuilder().putProvider(KEY_SHARE_MANAGER, c), the share entry is c and every
	 * other listed key still maps to NULL_FUNCTION. KEY_REPORT_TYPO_MANAGER is not in this chain,
	 * so hasProvider reports false for it unless a caller adds it.
	 */
	public static LogosServicesProviders.Builder newLogosServicesBuilder()
	{
		return new LogosServicesProviders.Builder()
			.putProvider(KEY_ACCOUNT_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_AUDIO_CONTROLLER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_DATA_TYPE_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_DOCUMENT_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_HIGHLIGHTING_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_HISTORY_ITEM_LOADER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_HISTORY_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_INITIALIZATION_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_KEY_LINK_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_CRASH_REPORT_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_LIBRARY_CATALOG, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_LICENSE_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_NOTES_TOOL_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_OPEN_RESOURCE_HELPER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_PREFERENCES_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_PRODUCT_CONFIGURATION, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_READ_ALONG_RESOURCE_AUDIO_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_READING_PLAN_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_REGISTRATION_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_RESOURCE_DOWNLOAD_NOTIFICATION_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_RESOURCE_USES_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_RESOURCE_VIEW_TRACKING_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_SESSION_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_SETTINGS_MODEL, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_STARTUP_TRACKER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_ANALYTICS_TRACKER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_USER_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
            .putProvider(KEY_IN_APP_PURCHASING_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_VIEW_MEDIA_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION)
			.putProvider(KEY_SHARE_MANAGER, LogosServicesProviders.Builder.NULL_FUNCTION);
	}

	/**
	 * Returns null when the lookup yields null, and throws ClassCastException when another type is
	 * registered under the key.
	 */
	@SuppressWarnings("unchecked")
	public static AccountManagerBase getAccountManager(Context applicationContext)
	{
		return (AccountManagerBase)applicationContext.getSystemService(KEY_ACCOUNT_MANAGER);
	}

	@SuppressWarnings("unchecked")
	public static IAudioController getAudioController(Context applicationContext)
	{
		return (IAudioController) applicationContext.getSystemService(KEY_AUDIO_CONTROLLER);
	}

	/**
	 * Takes no Context and uses ApplicationUtility's application context instead, so it can be
	 * called where no Context is at hand. There is no null check, so callers must handle null.
	 */
	@SuppressWarnings("unchecked")
	public static CrashReportManagerBase getCrashReportManager()
	{
		return (CrashReportManagerBase)ApplicationUtility.getApplicationContext().getSystemService(KEY_CRASH_REPORT_MANAGER);
	}

	/**
	 * checkNotNull turns a missing service into an immediate NullPointerException here, instead of
	 * a later failure at the call site.
	 */
	@SuppressWarnings("unchecked")
	public static IDataTypeManager getDataTypeManager(Context applicationContext)
	{
		return (IDataTypeManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_DATA_TYPE_MANAGER));
	}

	/**
	 * Unlike most getters, this one skips the null check, so a caller may receive null.
	 */
	@SuppressWarnings("unchecked")
	public static DocumentManagerBase getDocumentManager(Context applicationContext)
	{
		return (DocumentManagerBase)applicationContext.getSystemService(KEY_DOCUMENT_MANAGER);
	}

	@SuppressWarnings("unchecked")
	public static IHighlightingManager getHighlightingManager(Context applicationContext)
	{
		return (IHighlightingManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_HIGHLIGHTING_MANAGER));
	}

	@SuppressWarnings("unchecked")
	public static ReadingPanelHistoryItemLoaderManager getHistoryItemLoader(Context applicationContext)
	{
		return (ReadingPanelHistoryItemLoaderManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_HISTORY_ITEM_LOADER));
	}

	@SuppressWarnings("unchecked")
	public static HistoryManager getHistoryManager(Context applicationContext)
	{
		return (HistoryManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_HISTORY_MANAGER));
	}

	/**
	 * Behaves like the other checked getters: it throws NullPointerException on a null lookup and
	 * casts to InitializationManager.
	 */
	public static InitializationManager getInitializationManager(Context applicationContext)
	{
		return (InitializationManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_INITIALIZATION_MANAGER));
	}

	@SuppressWarnings("unchecked")
	public static KeyLinkManager getKeyLinkManager(Context applicationContext)
	{
		return (KeyLinkManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_KEY_LINK_MANAGER));
	}

	/**
	 * Convenience overload that delegates to getLibraryCatalog(Context) with ApplicationUtility's
	 * application context, so the same null check applies.
	 */
	@SuppressWarnings("unchecked")
	public static ILibraryCatalog getLibraryCatalog()
	{
		return getLibraryCatalog(ApplicationUtility.getApplicationContext());
	}

	/**
	 * Uses the global application context and is checked, so it never returns null; it throws
	 * instead.
	 */
	@SuppressWarnings("unchecked")
	public static LicenseManager getLicenseManager()
	{
		return (LicenseManager)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_LICENSE_MANAGER));
	}

	@SuppressWarnings("unchecked")
	public static ILibraryCatalog getLibraryCatalog(Context applicationContext)
	{
		return (ILibraryCatalog)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_LIBRARY_CATALOG));
	}

	/**
	 * No-argument and checked, like getLicenseManager; it reads the service through
	 * ApplicationUtility's application context.
	 */
	@SuppressWarnings("unchecked")
	public static INotesManager getNotesToolManager()
	{
		return (INotesManager)Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getSystemService(KEY_NOTES_TOOL_MANAGER));
	}

	/**
	 * Delegates to the Context overload below with the global application context.
	 */
	public static IOpenResourceHelper getOpenResourceHelper()
	{
		return getOpenResourceHelper(ApplicationUtility.getApplicationContext());
	}

	@SuppressWarnings("unchecked")
	public static IOpenResourceHelper getOpenResourceHelper(Context applicationContext)
	{
		return (IOpenResourceHelper)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_OPEN_RESOURCE_HELPER));
	}

	@SuppressWarnings("unchecked")
	public static IPreferencesManager getPreferencesManager(Context applicationContext)
	{
		return (IPreferencesManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_PREFERENCES_MANAGER));
	}

	/**
	 * The result is cast to ISharedProductConfiguration, so whatever is registered under
	 * KEY_PRODUCT_CONFIGURATION must implement that interface.
	 */
	@SuppressWarnings("unchecked")
	public static ISharedProductConfiguration getProductConfiguration(Context applicationContext)
	{
		return (ISharedProductConfiguration)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_PRODUCT_CONFIGURATION));
	}

	/**
	 * The key is KEY_READ_ALONG_RESOURCE_AUDIO_MANAGER, while the returned type is
	 * IReadAlongResourceManager.
	 */
	@SuppressWarnings("unchecked")
	public static IReadAlongResourceManager getReadAlongResourceManager(Context applicationContext)
	{
		return (IReadAlongResourceManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_READ_ALONG_RESOURCE_AUDIO_MANAGER));
	}

	@SuppressWarnings("unchecked")
	public static IReadingPlanManager getReadingPlanManager(Context applicationContext)
	{
		return (IReadingPlanManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_READING_PLAN_MANAGER));
	}

	@SuppressWarnings("unchecked")
	public static IRegistrationManager getRegistrationManager(Context applicationContext)
	{
		return (IRegistrationManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_REGISTRATION_MANAGER));
	}

	@SuppressWarnings("unchecked")
	public static ResourceDownloadNotificationManager getResourceDownloadNotificationManager(Context applicationContext)
	{
		return (ResourceDownloadNotificationManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_RESOURCE_DOWNLOAD_NOTIFICATION_MANAGER));
	}

	@SuppressWarnings("unchecked")
	public static IResourceUsesManager getResourceUsesManager(Context applicationContext)
	{
		return (IResourceUsesManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_RESOURCE_USES_MANAGER));
	}

	@SuppressWarnings("unchecked")
	public static IResourceViewTrackingManager getResourceViewTrackingManager(Context applicationContext)
	{
		return (IResourceViewTrackingManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_RESOURCE_VIEW_TRACKING_MANAGER));
	}

	/**
	 * Checked: throws NullPointerException when no session manager is found under
	 * KEY_SESSION_MANAGER.
	 */
	@SuppressWarnings("unchecked")
	public static SessionManager getSessionManager(Context applicationContext)
	{
		return (SessionManager)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_SESSION_MANAGER));
	}

	@SuppressWarnings("unchecked")
	public static SettingsModel getSettingsModel(Context applicationContext)
	{
		return (SettingsModel)Preconditions.checkNotNull(applicationContext.getSystemService(KEY_SETTINGS_MODEL));
	}

	/**
	 * Unchecked from here on: the analytics, in-app purchasing, view media, share, startup, report
	 * typo and user getters all return null when the lookup finds nothing.
	 */
	@SuppressWarnings("unchecked")
	public static AnalyticsTracker getAnalyticsTracker(Context applicationContext)
	{
		return (AnalyticsTracker)applicationContext.getSystemService(KEY_ANALYTICS_TRACKER);
	}

    /**
     * The result is cast to InAppPurchasing even though the key name says manager; any registered
     * object must implement InAppPurchasing.
     */
    @SuppressWarnings("unchecked")
    public static InAppPurchasing getInAppPurchasingManager(Context applicationContext)
    {
        return (InAppPurchasing)applicationContext.getSystemService(KEY_IN_APP_PURCHASING_MANAGER);
    }

	@SuppressWarnings("unchecked")
	public static IViewMediaManager getViewMediaManager(Context applicationContext)
	{
		return (IViewMediaManager)applicationContext.getSystemService(KEY_VIEW_MEDIA_MANAGER);
	}

	/**
	 * No null check and no unchecked-warning suppression; it returns null when the lookup finds
	 * nothing.
	 */
	public static IShareManager getShareManager(Context applicationContext) {
		return (IShareManager) applicationContext.getSystemService(KEY_SHARE_MANAGER);
	}

	@SuppressWarnings("unchecked")
	public static StartupTracker getStartupTracker(Context applicationContext)
	{
		return (StartupTracker)applicationContext.getSystemService(KEY_STARTUP_TRACKER);
	}
	/**
	 * Reads KEY_REPORT_TYPO_MANAGER, which is declared just below. That order compiles because the
	 * key is a compile-time String constant. This key has no default entry in
	 * newLogosServicesBuilder.
	 */
	public static IReportTypoManager getReportTypoManager(Context applicationContext)
    {
        return (IReportTypoManager)applicationContext.getSystemService(KEY_REPORT_TYPO_MANAGER);
    }
    /**
     * Declared apart from the other keys; newLogosServicesBuilder does not register it.
     */
    public final static String KEY_REPORT_TYPO_MANAGER = "Logos.ReportTypoManager";

	/**
	 * Unchecked: returns null when no user manager is found, and throws ClassCastException for a
	 * non-IUserManager object.
	 */
	@SuppressWarnings("unchecked")
	public static IUserManager getUserManager(Context applicationContext)
	{
		return (IUserManager)applicationContext.getSystemService(KEY_USER_MANAGER);
	}

}
