/*
 * The app's main screen: it hosts the toolbar and a navigation drawer that lists app features,
 * filtered by licence, account, device and product configuration. It also turns launch intents,
 * later intents and in-app URIs into feature navigation through the workspace manager and
 * ScreenNavigator. The drawer adapter is rebuilt from scratch whenever purchasing state, certain
 * app notifications or the courseware check change. That check shares the cached flags
 * m_hasCourseWare and m_devToolsAvailable with isFeatureAvailable. Listeners added in onCreate are
 * removed in onDestroy, and those added in onResumeFragments are removed in onPause, so each
 * registration is paired within one lifecycle span.
 */
package com.solvolio.commonlogos.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentResultListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansavio.account.OurAccountManager;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.solvolio.architecture.Subscription;
import com.solvolio.architecture.SubscriptionOfT;
import com.solvolio.commonlogos.AppNotification;
import com.solvolio.commonlogos.AppNotificationKind;
import com.solvolio.commonlogos.AppNotificationManager;
import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.DevelopmentToolsUtility;
import com.solvolio.commonlogos.InAppPurchasing;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.audio.AudioController;
import com.solvolio.commonlogos.audio.cast.CastManager;
import com.solvolio.commonlogos.documents.DocumentManagerBase;
import com.solvolio.commonlogos.documents.IDocumentInfo;
import com.solvolio.commonlogos.licensing.LogosBasicUnlockedActivity;
import com.solvolio.commonlogos.reading.DocumentPanelArguments;
import com.solvolio.commonlogos.reading.GuidePanelArguments;
import com.solvolio.commonlogos.reading.ReadingFragmentInterface;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType;
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment;
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanResult;
import com.solvolio.commonlogos.remotemessage.RemoteMessage;
import com.solvolio.commonlogos.remotemessage.RemoteMessageDialogFragment;
import com.solvolio.commonlogos.remotemessage.RemoteMessageManager;
import com.solvolio.commonlogos.reporting.OnCrashingListener;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.commonlogos.resourcedisplay.ResourceNoteEditHelper;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility;
import com.solvolio.commonlogos.search.SearchFeatureArguments;
import com.solvolio.commonlogos.visualcopy.VisualCopyFeatureArguments;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.digitallibrary.LibraryCatalogUpdateListener;
import com.solvolio.digitallibrary.LibraryCatalogUpdateProgress;
import com.solvolio.digitallibrary.LibraryCatalogUpdateState;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.search.SearchType;
import com.solvolio.navigation.FactbookAppCommand;
import com.solvolio.navigation.MediaToolAppCommand;
import com.solvolio.navigation.ReadingPlanAppCommand;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.navigation.SearchAppCommand;
import com.solvolio.sync.client.StateChangedListener;
import com.solvolio.sync.client.SyncManagerBase;
import com.solvolio.sync.client.SyncManagerState;
import com.solvolio.utility.LogosUri;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ContextUtility;
import com.solvolio.utility.android.NetworkConnectivityUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.view.SectionedListAdapter;
import com.solvolio.workspace.HomepageScreen;
import com.solvolio.workspace.LibraryScreen;

import java.io.Closeable;
import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subclasses must implement handleFirstRun. showLibrary, showVisualCopy and selectDrawerFeature
 * have no behaviour at this level and are overridable, so drawer clicks, shortcut launches and the
 * search key reach a feature only through a subclass's selectDrawerFeature.
 */
public abstract class MainActivity extends ApplicationActivity implements
        IMainActivity, IToggleNavigationDrawer, ReadingFragmentInterface, IBackButtonHandler, IAnimationControl
{
    /**
     * Handle returned by the rating manager when a rating prompt is shown, either from onStart or
     * from the broadcast receiver; onStop closes it and sets it back to null.
     */
    private Closeable m_rateAppDialog;
    private DrawerLayout m_drawerLayout;
    private View m_drawerView;
    private ListView m_drawerListView;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private NavigationDrawerListener m_navigationDrawerListener;
    private InAppPurchasing m_inAppPurchasing;
    /**
     * Three-state cache: null means the courseware check has not finished yet, and hasCourseware
     * treats null as false until CheckForCourseWareTask stores a real answer.
     */
    private Boolean m_hasCourseWare;
    /**
     * Non-null while a courseware check is running, which stops a second task from starting; the
     * task clears it on completion and onDestroy cancels it.
     */
    private CheckForCourseWareTask m_checkForCourseWareTask;
    /**
     * Newest listener sits at index 0 and is asked first. Because the list is copy-on-write, a
     * listener may unsubscribe while didFragmentInterceptBackButtonPressed is iterating without
     * disturbing that loop.
     */
    private List<IBackButtonListener> m_backButtonListeners = new CopyOnWriteArrayList<>();
    private AnimationState m_animationState;
    private OnCrashingListener m_crashingListener;

    /**
     * Registered with LocalBroadcastManager in onResumeFragments and unregistered in onPause, so
     * it only hears in-process broadcasts while the activity is in the foreground.
     */
    private final BroadcastReceiver m_broadcastReceiver = new MainActivityBroadcastReceiver(this);

    /**
     * Kinds whose notification count appears as the badge on the HOME drawer row in
     * DrawerFeatureGroupAdapter.getView.
     */
    private final static EnumSet<AppNotificationKind> m_homeHandledAppNotificationKinds =
            EnumSet.of(AppNotificationKind.ResourceDownloaded, AppNotificationKind.UnreadNewsItem);

    /**
     * Kinds that cause m_featureNotificationListener to rebuild the drawer.
     * DevelopmentToolsActivationChanged is included so that the cached developer-tools flag is
     * refreshed.
     */
    private final static EnumSet<AppNotificationKind> m_drawerUpdateAppNotificationKinds =
            EnumSet.of(AppNotificationKind.ResourceDownloaded, AppNotificationKind.UnreadNewsItem,
                    AppNotificationKind.DevelopmentToolsActivationChanged);

    /**
     * Read once when the class is initialised, so the product configuration must be available
     * before MainActivity is first loaded. Each group becomes one section of the drawer adapter.
     */
    private final static List<DrawerFeatureGroup> DRAWER_FEATURE_GROUPS =
            CommonLogosServices.getProductConfiguration().getDrawerFeatures();

    /**
     * Keys of the product's feature info map; handleLogos4Uri only navigates to a MobileAppFeature
     * name that is in this set.
     */
    private final static Set<AppFeature> CONTENT_FEATURES =
            CommonLogosServices.getProductConfiguration().getAppFeatureInfoMap().keySet();

    /**
     * Lazily computed by isDevToolsAvailable; the notification listener resets it to null so the
     * next drawer build asks DevelopmentToolsUtility again.
     */
    private Boolean m_devToolsAvailable;

    private final LibraryCatalogUpdateListener m_libraryCatalogUpdateListener = new LibraryCatalogUpdateListener()
    {
        @Override
        public void onLibraryCatalogUpdated(LibraryCatalogUpdateState updateState, LibraryCatalogUpdateProgress updateProgress)
        {
            // Only a finished update (any state other than starting or progressing) re-runs the
            // courseware check, so the Courses entry follows the new catalog without a check on
            // every progress tick.
            if (updateState != LibraryCatalogUpdateState.UPDATE_STARTING &&
                    updateState != LibraryCatalogUpdateState.UPDATE_PROGRESSING)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the UI thread, where hasCourseware also reads and writes this
                        // field, so the null test and the assignment cannot race with it.
                        if (m_checkForCourseWareTask == null)
                        {
                            m_checkForCourseWareTask = new CheckForCourseWareTask();
                            m_checkForCourseWareTask.execute();
                        }
                    }
                });
            }
        }

        @Override
        public void onResourceInfoUpdated(List<String> resourceIds)
        {

        }
    };

    private final RunnableOfT<Boolean> m_inAppPurchasingListener = new RunnableOfT<Boolean>()
    {
        @Override
        public void run(Boolean allowInAppPurchasing)
        {
            // The purchasing callback may arrive off the UI thread, so the rebuild is posted. The
            // null test covers a callback that lands after onDestroy has cleared m_drawerListView.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_drawerListView != null)
                        m_drawerListView.setAdapter(createDrawerListAdapter());
                }
            });
        }
    };

    private final AppNotificationManager.AppNotificationListener m_featureNotificationListener = new AppNotificationManager.AppNotificationListener()
    {
        @Override
        public void onNotificationAdded(AppNotification notification)
        {
            onNotificationChange(notification);
        }

        // Rebuilds the drawer only for kinds in m_drawerUpdateAppNotificationKinds. Clearing
        // m_devToolsAvailable first forces isFeatureAvailable(DEVELOPER) to re-read the setting
        // during this rebuild.
        private void onNotificationChange(AppNotification notification)
        {
            if (m_drawerListView != null)
            {
                AppNotificationKind kind = notification.getKind();
                if (m_drawerUpdateAppNotificationKinds.contains(kind))
                {
                    m_devToolsAvailable = null;
                    m_drawerListView.setAdapter(createDrawerListAdapter());
                }
            }
        }
    };

    private final RemoteMessageManager.RemoteMessageListener m_remoteMessageListener = new RemoteMessageManager.RemoteMessageListener()
    {

        @Override
        public void onMessagesUpdated(List<RemoteMessage> messages)
        {
            // Messages are shown as a chain; only the first dialog is shown directly, and each
            // later one is passed to the dialog before it through setNextDialogFragment. An empty
            // list shows nothing.
            RemoteMessageDialogFragment first = null;
            // Tail of the chain built so far; each new fragment is attached to it and then becomes
            // the new tail, so the dialogs keep the list's order.
            RemoteMessageDialogFragment last = null;
            for (RemoteMessage info : messages)
            {
                Bundle args = new Bundle();
                // Each dialog gets its message through its arguments bundle under the
                // "RemoteMessage" key.
                args.putParcelable("RemoteMessage", info);
                if (first == null)
                {
                    first = new RemoteMessageDialogFragment();
                    first.setArguments(args);
                    last = first;
                }
                else
                {
                    RemoteMessageDialogFragment current = new RemoteMessageDialogFragment();
                    current.setArguments(args);
                    last.setNextDialogFragment(current);
                    last = current;
                }
            }

            if (first != null)
            {
                first.show(getSupportFragmentManager(), null);
            }
        }
    };

    /**
     * Registered only while the drawer is open (see NavigationDrawerListener) and removed on close
     * and in onDestroy.
     */
    private final StateChangedListener m_syncStateChangeListener = new StateChangedListener()
    {
        @Override
        public void stateChanged(final SyncManagerState newState)
        {
            // updateSyncDrawerMenuIcon posts to the UI thread itself, so this callback may arrive
            // on any thread.
            updateSyncDrawerMenuIcon(newState);
        }
    };

    private final SyncManagerBase m_syncManager = CommonLogosServices.getSyncManager();

    private class MainActivityBroadcastReceiver extends BroadcastReceiver
    {
        /**
         * Activity passed to the rating manager, which shows its dialog or store UI from it.
         */
        private final MainActivity m_activity;

        public MainActivityBroadcastReceiver(MainActivity activity)
        {
            m_activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The returned handle replaces any earlier one in m_rateAppDialog, so onStop closes
            // the most recent prompt.
            if ("AppRatingManager.ACTION_SHOW_RATING_PROMPT".equals(intent.getAction()))
            {
                Log.i("MainActivity", "Receiving broadcast to show the rating prompt");
                m_rateAppDialog = CommonLogosServices.getAppRatingManager().showAppRatingDialogFromActivity(m_activity);
            }
            else if ("AppRatingManager.ACTION_SHOW_APPSTORE_RATING_UI".equals(intent.getAction()))
            {
                Log.i("MainActivity", "Receiving broadcast to show the rating UI");
                CommonLogosServices.getAppRatingManager().showAppStoreRatingUIFromActivity(m_activity);
            }
            else if ("LogosBasicUnlocked".equals(intent.getAction()))
            {
                Log.i("MainActivity", "Receiving broadcast that Logos Basic is known to be unlocked");

                // Same test as in onResumeFragments, so the unlocked screen is opened either when
                // the broadcast arrives or on the next resume, whichever condition holds.
                if (LogosBasicUnlockedActivity.shouldShow())
                {
                    startActivity(LogosBasicUnlockedActivity.newIntent(MainActivity.this, false));
                }
            }
        }
    }

    /**
     * Asks the library catalog in the background whether courseware is present, then applies the
     * answer on completion.
     */
    private class CheckForCourseWareTask extends OurAsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... voids)
        {
            return CommonLogosServices.getLibraryCatalog().hasCourseWare();
        }

        @Override
        protected void onPostExecute(Boolean hasCourseWare)
        {
            // A task cancelled by onDestroy stops here, so it neither touches the field nor the
            // cleared drawer list.
            if (isCancelled())
                return;

            // Cleared before the comparison so that the adapter rebuild below, which calls
            // hasCourseware, sees no running task and a known value.
            m_checkForCourseWareTask = null;
            // Objects.equal treats null safely. For example, the first result false against the
            // initial null counts as a change, so the flag is stored and the drawer is rebuilt; a
            // repeat false against false does nothing.
            if (!Objects.equal(m_hasCourseWare, hasCourseWare))
            {
                m_hasCourseWare = hasCourseWare;
                if (m_drawerListView != null)
                    m_drawerListView.setAdapter(createDrawerListAdapter());
            }
        }
    }

    /**
     * Targets the product's configured main activity class. CLEAR_TOP together with SINGLE_TOP
     * makes an existing instance receive onNewIntent instead of a second instance being stacked.
     */
    public static Intent newIntent(Context context)
    {
        Class<?> mainActivityClass = CommonLogosServices.getProductConfiguration().getMainActivityClass();
        Log.d("MainActivity", "newIntent() with class '" + mainActivityClass.getSimpleName() + "'");
        return new Intent(context, mainActivityClass).setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Copies the other intent's action, data and extras, then replaces its component and its whole
     * flag set. Any flags the other intent carried are lost, leaving only CLEAR_TOP and
     * SINGLE_TOP.
     */
    public static Intent newIntent(Context context, Intent other)
    {
        Class<?> mainActivityClass = CommonLogosServices.getProductConfiguration().getMainActivityClass();
        Log.d("MainActivity", "newIntent() with class '" + mainActivityClass.getSimpleName() + "'");
        return new Intent(other).setClass(context, mainActivityClass).setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * True once the "FeatureBackStack" key exists. The crash listener writes a null string under
     * that key, which SharedPreferences treats as removal, so after a crash this returns false
     * again.
     */
    public static boolean hasProbablyRanAppBefore()
    {
        Context context = ApplicationUtility.getApplicationContext();
        SharedPreferences mainPrefsRead = context.getSharedPreferences("MainPreferences", Context.MODE_PRIVATE);
        return mainPrefsRead.contains("FeatureBackStack");
    }

    public void openLibrary()
    {
        openLibrary(LibraryScreen.Tab.LIBRARY);
    }

    /**
     * handleFirstRun runs before the library is shown, so first-run handling comes ahead of the
     * library screen.
     */
    public void openLibrary(LibraryScreen.Tab targetTab)
    {
        handleFirstRun();
        showLibrary(targetTab, new ILibrarySelectionHandler()
        {
            @Override
            public void handleSelection(ParametersDictionary favoritesDictionary)
            {
                // A library selection is turned into a reading URI and routed to the workspace
                // manager, the same path showRead uses, but without the goBack step that showRead
                // adds.
                final Uri uri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(favoritesDictionary);
                final ReadingFeatureArguments readingFeatureArguments = new ReadingFeatureArguments(uri);

                CommonLogosServices.getWorkspaceManager().route(readingFeatureArguments);
            }
        });
    }

    public void showLibrary(ILibrarySelectionHandler handler)
    {
    }

    public void showLibrary(LibraryScreen.Tab tab, ILibrarySelectionHandler handler)
    {
    }

    public abstract void handleFirstRun();

    // region IToggleNavigationDrawer implementation

    @Override
    public void toggleNavigationDrawer()
    {
        // isDrawerVisible is also true while the drawer is partly dragged out, so a toggle during
        // a drag closes it.
        if (m_drawerLayout.isDrawerVisible(m_drawerView))
            m_drawerLayout.closeDrawer(m_drawerView);
        else
            m_drawerLayout.openDrawer(m_drawerView);
    }

    // endregion

    // region Button Handler Overrides

    @Override
    public void onBackPressed()
    {
        // Order of handling: an open drawer closes first, then registered back listeners may
        // consume the press, then the screen navigator steps back, and the activity finishes only
        // when there is nothing left to go back to.
        Log.i("MainActivity", "onBackPressed()");
        if (m_drawerLayout.isDrawerVisible(m_drawerView)) {
            m_drawerLayout.closeDrawer(m_drawerView);
        } else if (didFragmentInterceptBackButtonPressed(BackPressType.SHORT))
            ; // Fragment handled it
        else
        {
            if (!ScreenNavigator.get(this).goBack())
            {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        // A long back press goes only to the back listeners; when none handles it this returns
        // false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return didFragmentInterceptBackButtonPressed(BackPressType.LONG);
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onSearchRequested()
    {
        Log.d("MainActivity", "onSearchRequested()");
        // The search key is mapped to the SEARCH drawer feature and always reported as consumed.
        selectDrawerFeature(AppFeature.SEARCH);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d("MainActivity", "onOptionsItemSelected()");
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mActionBarDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d("MainActivity", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        SettingsModel settingsModel = LogosServices.getSettingsModel(getApplicationContext());
        // Recreation happens only when the system dark setting actually changed and the user
        // follows the system colour scheme; either condition alone keeps the current activity.
        if (settingsModel.updateSystemDark(getApplicationContext()) && settingsModel.isSystemColorScheme()) {
            Log.i("MainActivity", "System Dark Mode changed - recreating activity");
            recreateActivity();
        }

        // Pass any configuration change to the drawer toggle
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    // endregion

    // region Activity Life Cycle

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d("MainActivity", "onCreate()");
        // Runs while the process is crashing. It records the current workspace in the crash
        // report, then writes with commit, which is synchronous, so the preference changes reach
        // storage before the process dies.
        m_crashingListener = new OnCrashingListener()
        {
            @Override
            public void onCrashing()
            {
                // Any failure while serialising the workspace is logged instead of thrown, so the
                // preference writes below still run.
                try
                {
                    String workspaceAsJson = CommonLogosServices.getWorkspaceManager().getCurrentWorkspaceAsJson();
                    LogosServices.getCrashReportManager().logMessage(Log.ERROR, "MainActivity", workspaceAsJson);
                }
                catch (Exception ex)
                {
                    LogosServices.getCrashReportManager().logMessage(Log.ERROR, "MainActivity", "Unable to log current workspace: " + ex.getMessage());
                }

                // Clear state that could cause another crash after restart
                // and remember that this run crashed.
                getSharedPreferences("MainPreferences", MODE_PRIVATE).edit()
                        .putString("FeatureBackStack", null)
                        .putBoolean("LastRunCrashed", true)
                        .commit();
            }
        };
        // Registered before any other setup so that a crash during the rest of onCreate is also
        // covered; onDestroy removes it.
        LogosServices.getCrashReportManager().addOnCrashingListener(m_crashingListener);

        // Clear the crash flag left by the previous run
        SharedPreferences mainPrefs = getSharedPreferences(
                "MainPreferences", MODE_PRIVATE);
        // The crash flag from the previous run is removed once, at the next creation, so it
        // describes only the run immediately before this one.
        if (mainPrefs.getBoolean("LastRunCrashed", false)) {
            mainPrefs.edit()
                    .remove("LastRunCrashed")
                    .apply();
        }

        boolean wasNavigationSet = false;
        // Theme ids for the three colour schemes are handed to the base class, which selects among
        // them. This happens before setContentView so the layout is inflated with the chosen
        // theme.
        int normalModeTheme = getOurApplication().getThemeId(ResourceDisplaySettings.ColorScheme.NORMAL);
        int lowLightModeTheme = getOurApplication().getThemeId(ResourceDisplaySettings.ColorScheme.LOW_LIGHT);
        int sepiaModeTheme = getOurApplication().getThemeId(ResourceDisplaySettings.ColorScheme.SEPIA);

        super.onCreateCustomTheme(savedInstanceState, normalModeTheme, lowLightModeTheme, sepiaModeTheme);

        setContentView(R.layout.main_activity);

        m_toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(m_toolbar);

        // Kept for the activity's lifetime because its callback is added below and removed in
        // onDestroy, and STORE availability reads allowInAppPurchasing from it.
        m_inAppPurchasing = LogosServices.getInAppPurchasingManager(ApplicationUtility.getApplicationContext());

        m_drawerView = findViewById(R.id.drawer);

        m_drawerLayout = findViewById(R.id.drawer_layout);
        m_navigationDrawerListener = new NavigationDrawerListener();
        // The custom listener forwards every drawer event to mActionBarDrawerToggle, which is
        // created just after it; drawer events only start once the user interacts, after onCreate
        // has finished.
        m_drawerLayout.setDrawerListener(m_navigationDrawerListener);
        m_drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, m_drawerLayout,
                R.string.drawer_open_hint, R.string.drawer_close_hint);

        m_drawerListView = findViewById(R.id.list);
        // First build of the drawer. Courseware is still unknown here, so COURSES is hidden and
        // hasCourseware starts the background check that later rebuilds the list.
        m_drawerListView.setAdapter(createDrawerListAdapter());
        m_drawerListView.setOnItemClickListener(new DrawerItemClickListener());
        boolean isDrawerOpen = m_drawerLayout.isDrawerOpen(m_drawerView);
        // Seeds the listener's slide offset (1 when open, 0 when closed) so that its open/closed
        // calculation is correct before any slide event arrives.
        m_navigationDrawerListener.setDrawerInitiallyOpen(isDrawerOpen);

        // If activity is created for the first time, perform startup and logic
        // to determine what needs to be shown, otherwise it's expected that a
        // configuration change occurred and a 'real' onCreate Bundle was
        // supplied and the activity should be restored to its former state.
        if (savedInstanceState == null)
        {
            Log.i("MainActivity", "Creating from intent");

            // Determine an initial feature to navigate to or show.
            Intent intent = getIntent();
            // Launch intents are checked in a fixed order: a shared text (ACTION_SEND) wins over
            // data, data over the app shortcut action, and that over a NavigateToFeature extra.
            // Only the first match is acted on.
            if (intent != null)
            {
                if (Intent.ACTION_SEND.equals(intent.getAction()))
                {
                    showNoteDialog(intent);
                    wasNavigationSet = true;
                }
                else if (intent.getData() != null)
                {
                    showRead(new ReadingFeatureArguments(intent.getData()));
                    wasNavigationSet = true;
                }
                else if ("ApplicationShortcut".equals(intent.getAction()))
                {
                    handleFirstRun();
                    // The extra holds an enum ordinal written by createDynamicShortcuts. Launchers
                    // keep published shortcut intents, so reordering AppFeature would make an old
                    // shortcut open a different feature.
                    final int featureOrdinal = intent.getExtras().getInt("NavigateToFeature");
                    selectDrawerFeature(AppFeature.values()[featureOrdinal]);
                    wasNavigationSet = true;
                }
                else if (intent.getExtras() != null && intent.getExtras().containsKey("NavigateToFeature"))
                {
                    int featureOrdinal = intent.getExtras().getInt("NavigateToFeature");
                    AppFeature feature = AppFeature.values()[featureOrdinal];
                    // At launch, only LIBRARY is honoured from this extra; any other feature falls
                    // through to handleFirstRun below.
                    if (feature == AppFeature.LIBRARY)
                    {
                        openLibrary();
                        wasNavigationSet = true;
                    }
                }
            }

            // Neither a notification nor a valid resource or feature intent was processed.
            // Check for a first-run and handle appropriately.
            if (!wasNavigationSet)
            {
                handleFirstRun();
            }
        }

        // An initially open drawer shows the app title instead of whatever title the current
        // screen set.
        if (isDrawerOpen)
            setTitleToDrawerTitle();

        // Registrations paired with removals in onDestroy. The audio binding and cast
        // initialisation run on every creation, including recreation after a configuration change.
        m_inAppPurchasing.addInAppPurchasingChangedCallback(m_inAppPurchasingListener);
        AudioController.getInstance().bindToAudioService(this);
        CastManager.INSTANCE.initialise();
        AppNotificationManager.getInstance().addNotificationListener(m_featureNotificationListener);

        createDynamicShortcuts();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        Log.d("MainActivity", "onPostCreate()");
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mActionBarDrawerToggle.syncState();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Catalysts that may show rating prompt
        if (CommonLogosServices.getAppRatingManager().canShowInvoluntaryPrompt())
        {
            m_rateAppDialog = CommonLogosServices.getAppRatingManager().showAppRatingDialogFromActivity(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.d("MainActivity", "onNewIntent()");
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return this intent rather than the one the activity
        // was first created with.
        setIntent(intent);

        if (intent == null)
            return;

        // A download notification named by resource id is removed before dispatch, so tapping it
        // both clears it and navigates.
        if (intent.getExtras() != null && intent.getExtras().containsKey("RemoveNotificationForResourceId"))
            LogosServices.getResourceDownloadNotificationManager(ApplicationUtility.getApplicationContext())
                    .removeNotification(intent.getStringExtra("RemoveNotificationForResourceId"));

        handleIntent(intent);
    }

    private void handleIntent(Intent intent)
    {
        if (intent == null)
            return;

        // Unlike the launch path in onCreate, a NavigateToFeature extra is checked before the
        // intent's data, and every feature is honoured: HOME builds the home screen, LIBRARY opens
        // the library, and anything else goes to selectDrawerFeature.
        if (Intent.ACTION_SEND.equals(intent.getAction()))
        {
            showNoteDialog(intent);
        }
        else if (intent.getExtras() != null && intent.getExtras().containsKey("NavigateToFeature"))
        {
            final int featureOrdinal = intent.getExtras().getInt("NavigateToFeature");
            AppFeature feature = AppFeature.values()[featureOrdinal];
            if (feature == AppFeature.HOME)
                ScreenNavigator.get(this).buildNavigation(new HomepageScreen()).go();
            else if (feature == AppFeature.LIBRARY)
                openLibrary();
            else
                selectDrawerFeature(feature);
        }
        else if (intent.getData() != null)
        {
            Uri uri = intent.getData();
            boolean handled;
            // URIs with the scheme handleLogos4Uri accepts go through its path table; any other
            // URI is opened as a reading request and counts as handled.
            if ("logos4".equals(uri.getScheme()))
            {
                handled = handleLogos4Uri(uri);
            }
            else
            {
                showRead(new ReadingFeatureArguments(intent.getData()));
                handled = true;
            }

            if (!handled)
                Log.w("MainActivity", "unhandled MainActivity url: " + uri);
        }
    }

    @Override
    protected void onResumeFragments()
    {
        Log.d("MainActivity", "onResumeFragments()");
        super.onResumeFragments();

        // The catalog listener is active only between resume and pause; a catalog update completed
        // while paused does not re-run the courseware check.
        CommonLogosServices.getLibraryCatalog().addLibraryCatalogUpdateListener(m_libraryCatalogUpdateListener);

        // Remote messages are fetched only when the product defines a message feed and the device
        // is online; the listener gets the result through onMessagesUpdated and builds the dialog
        // chain there.
        if (getProductConfiguration().getRemoteMessagesFeedId() != null &&
                NetworkConnectivityUtility.isConnected(MainActivity.this))
        {
            RemoteMessageManager remoteMessageManager = CommonLogosServices.getRemoteMessageManager();
            remoteMessageManager.addRemoteMessageListener(m_remoteMessageListener);
            remoteMessageManager.checkMessages();
        }

        if(LogosBasicUnlockedActivity.shouldShow())
        {
            Log.i("MainActivity", "onResumeFragments detected we should show LogosBasicUnlockedActivity");
            startActivity(LogosBasicUnlockedActivity.newIntent(this, false));
        }

        // The filter lists the rating prompt action and the "LogosBasicUnlocked" action; the
        // receiver reacts only to actions in this filter.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AppRatingManager.ACTION_SHOW_RATING_PROMPT");
        intentFilter.addAction("LogosBasicUnlocked");
        broadcastManager.registerReceiver(m_broadcastReceiver, intentFilter);
        // Low-profile mode is applied to the content root on resume and turned off in onPause.
        setLowProfileMode(findViewById(android.R.id.content));
    }

    @Override
    protected void onPause()
    {
        Log.d("MainActivity", "onPause()");
        super.onPause();
        // Removes the registrations made in onResumeFragments, in the same groups.
        CommonLogosServices.getLibraryCatalog().removeLibraryCatalogUpdateListener(m_libraryCatalogUpdateListener);

        if (getProductConfiguration().getRemoteMessagesFeedId() != null)
            CommonLogosServices.getRemoteMessageManager().removeRemoteMessageListener(m_remoteMessageListener);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_broadcastReceiver);
        setLowProfileModeOff(findViewById(android.R.id.content));
    }

    @Override
    protected void onStop()
    {
        Log.d("MainActivity", "onStop");

        super.onStop();

        try
        {
            // Closing can throw IOException, which is ignored; the field is cleared either way, so
            // a stopped activity holds no prompt handle.
            if (m_rateAppDialog != null)
            {
                Log.d("MainActivity", "removing/canceling m_rateAppDialog");
                m_rateAppDialog.close();
            }
        }
        catch (IOException ex) {}

        m_rateAppDialog = null;
    }

    /**
     * Special handling of MainActivity-specific start calls.
     */
    @Override
    protected void handleStartActivityForResult(Intent intent, int requestCode)
    {
        // Only logs. An intent for this same class passes when both CLEAR_TOP and SINGLE_TOP are
        // set; for example, flags with only CLEAR_TOP give (CLEAR_TOP & both) != both and log the
        // warning, which is what recreateActivity's plain intent produces.
        ComponentName componentName = intent.getComponent();
        final int expectedModeFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        if (componentName != null && componentName.getClassName().equals(getClass().getName()))
        {
            if ((intent.getFlags() & expectedModeFlags) == expectedModeFlags)
            {
                Log.i("MainActivity", "Started a new MainActivity from the MainActivity with ClearTop|SingleTop");
            }
            else
            {
                Log.w("MainActivity", "Started a new MainActivity from the MainActivity without ClearTop|SingleTop...only valid if recreating...");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Copies the result intent, or uses an empty one when there is none, so listeners always
        // get an intent carrying the two codes below.
        Intent intent;
        if(resultIntent != null)
            intent = new Intent(resultIntent);
        else
            intent = new Intent();

        intent.setAction("MainActivity.ACTION_ACTIVITY_RESULT");
        // Keeps only the low 16 bits of the request code; for example 65541 (0x10005) becomes 5,
        // so receivers can match the plain code they used.
        intent.putExtra("RequestCode", requestCode & 65535);
        intent.putExtra("ResultCode", resultCode);

        // The result is rebroadcast in-process under "MainActivity.ACTION_ACTIVITY_RESULT" instead
        // of being handled here.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LogosServices.getCrashReportManager().removeOnCrashingListener(m_crashingListener);
        AudioController.getInstance().unbindFromAudioService(this);

        // cancel(false) lets a running check finish in the background, but onPostExecute returns
        // early for a cancelled task, so it does not touch this activity.
        if (m_checkForCourseWareTask != null)
        {
            m_checkForCourseWareTask.cancel(false);
            m_checkForCourseWareTask = null;
        }

        m_inAppPurchasing.removeInAppPurchasingChangedCallback(m_inAppPurchasingListener);
        AppNotificationManager.getInstance().removeNotificationListener(m_featureNotificationListener);
        m_syncManager.removeOnStateChangedListener(m_syncStateChangeListener);
        // Cleared last so that purchasing, notification or courseware callbacks arriving after
        // destruction find null and skip the drawer rebuild.
        m_drawerListView = null;
    }

    @Override
    public void recreateActivity()
    {
        Log.d("MainActivity", "recreateActivity()");
        // Finishes and starts a fresh instance of the concrete class with a plain intent, which is
        // the case handleStartActivityForResult logs as a recreation.
        finish();
        startActivity(new Intent(this, getClass()));
    }

    // endregion

    @Override
    public Subscription addBackButtonListener(@NonNull IBackButtonListener backButtonListener)
    {
        // Inserted at the front, so the most recently added listener gets the first chance to
        // consume a back press. The returned subscription is built over this list and this
        // listener.
        m_backButtonListeners.add(0, backButtonListener);
        return new SubscriptionOfT<>(m_backButtonListeners, backButtonListener);
    }
    
    @Override
    public void setAnimationState(AnimationState animationState) {
        m_animationState = animationState;
    }

    @Override
    public AnimationState getAnimationState() {
        return m_animationState;
    }

    private enum BackPressType {
        SHORT, LONG
    }

    @Override
    public void showRead(ReadingFeatureArguments request)
    {
        // Routes the reading request to the workspace manager, then asks the screen navigator to
        // step back one screen.
        Log.d("MainActivity", "Showing read with requestUri=" + request.getRequestUri());
        CommonLogosServices.getWorkspaceManager().route(request);
        ScreenNavigator.get(this).goBack();
    }

    @Override
    public void showSearch(SearchFeatureArguments request)
    {
        Log.d("MainActivity", "Showing search with query=" + request.getQuery() + ", reference=" + request.getReference() + ", resource=" + request.getResourceId() + ", type=" + request.getSearchType());
        SearchAppCommand appCommand = new SearchAppCommand(request);

        // The search is saved as an app command string and added to the workspace as a new
        // worksheet.
        CommonLogosServices.getWorkspaceManager().addWorksheet(appCommand.save().toString(), true);
    }

    @Override
    public void showVisualCopy(VisualCopyFeatureArguments request)
    {
    }

    public void showSinaiTestWindow()
    {
        throw new UnsupportedOperationException("SinaiTestWindow is not supported currently");
    }

    public void showNewReadingPlan(String resourceId)
    {
        // Result key "NewPlanRequest" is shared by the fragment's creation and the listener below;
        // the two must match for the result to arrive.
        NewReadingPlanFragment newReadingPlanFragment =
                NewReadingPlanFragment.newInstance("NewPlanRequest", "Reading Action", resourceId);

        // The result listener is registered only when the fragment was actually shown. It is tied
        // to this activity's lifecycle, so it is dropped when the activity is destroyed.
        if (newReadingPlanFragment.showOrWarn(getSupportFragmentManager(), "NewReadingPlanCreator"))
        {
            getSupportFragmentManager().setFragmentResultListener("NewPlanRequest", this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                    NewReadingPlanResult res = NewReadingPlanFragment.Companion.getResult(result);

                    // The new plan opens through a reading plan command for the plan document
                    // screen, using the id from the fragment's result.
                    new ReadingPlanAppCommand(ReadingPlanScreenType.READING_PLAN_DOCUMENT.name(), res.getReadingPlanId()).execute();
                }
            });
        }
    }

    @Override
    public boolean handleLogos4Uri(Uri uri)
    {
        // Returns true only when a path below was acted on; a wrong scheme, an unknown path or
        // unusable parameters give false.
        if (!"logos4".equals(uri.getScheme()))
            return false;

        LogosUri logosUri = new LogosUri(uri);
        String requestPath = logosUri.getSegment();
        Map<String, String> query = logosUri.getParameters();

        if ("MobileAppFeature".equals(requestPath))
        {
            String featureName = query.get("name");
            if (featureName != null)
            {
                // Converts a camel-case name to enum form by inserting an underscore before each
                // capital that follows another character; for example "ReadingPlans" becomes
                // "Reading_Plans", then "READING_PLANS".
                String modifiedFeatureName = featureName.replaceAll("(.)([A-Z])", "$1_$2").toUpperCase(Locale.ROOT);
                try
                {
                    AppFeature feature = AppFeature.valueOf(modifiedFeatureName);
                    // A known name that the product does not configure is rejected, so the URI
                    // cannot reach features absent from this product. Accepted names are
                    // dispatched through handleIntent with the feature's ordinal.
                    if (CONTENT_FEATURES.contains(feature))
                    {
                        handleIntent(newIntent(this).putExtra("NavigateToFeature", feature.ordinal()));
                        return true;
                    }
                }
                catch (IllegalArgumentException ex)
                {
                    Log.w("MainActivity", "Unable to recognize " + featureName + " as a feature name (" + modifiedFeatureName + ")");
                }
            }

            return false;
        }

        // The path must be both a listed document kind and one of the five mapped below; a listed
        // kind without a mapping returns false.
        if (Logos4AppCommandUtility.LOGOS_4_DOCUMENT_KINDS.contains(requestPath))
        {
            ReadingPanelKind kind = null;
            if ("Clippings".equals(requestPath))
                kind = ReadingPanelKind.CLIPPINGS_DOCUMENT;
            else if ("PassageList".equals(requestPath))
                kind = ReadingPanelKind.PASSAGE_LIST_DOCUMENT;
            else if ("ReadingPlan".equals(requestPath))
                kind = ReadingPanelKind.READING_PLAN_DOCUMENT;
            else if ("Sermon".equals(requestPath))
                kind = ReadingPanelKind.SERMON_DOCUMENT;
            else if ("PrayerList".equals(requestPath))
                kind = ReadingPanelKind.PRAYERS;

            if (kind != null)
            {
                String documentId = query.get("Id");
                String documentTitle = query.get("title");
                // When only a title is given, it is resolved to an id through the document
                // manager, using a kind name with spaces removed (for example "Passage List"
                // becomes "PassageList").
                if (documentId == null && documentTitle != null)
                {
                    DocumentManagerBase documentManager = CommonLogosServices.getDocumentManager();
                    if (documentManager != null)
                    {
                        IDocumentInfo documentInfo = documentManager.findDocumentInfo(documentTitle, null,
                                documentManager.getDocumentKind(requestPath.replace(" ", "")));
                        if (documentInfo != null)
                            documentId = documentInfo.getDocumentId();
                    }
                }

                // An id, given or resolved, takes priority. Otherwise the panel is built from the
                // title, which may itself be null when neither parameter was present.
                DocumentPanelArguments documentPanelArguments = documentId != null ?
                        DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(documentId) :
                        DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentTitle(documentTitle);

                showRead(new ReadingFeatureArguments(kind, documentPanelArguments));
                return true;
            }
            else return false;
        }

        if ("Guide".equals(requestPath))
        {
            String guideTypeName = query.get("t");
            if (guideTypeName != null)
            {
                // Spaces are removed from the guide type, so "t=Passage Guide" is passed as
                // "PassageGuide"; a null pair from the factory means the type was not recognised
                // and the method returns false.
                String guideType = guideTypeName.replaceAll(" ", "");
                Pair<ReadingPanelKind, GuidePanelArguments> argumentsToPair =
                        GuidePanelArguments.createFromLogos4AppCommandDictionary(guideType, query, true);
                if (argumentsToPair != null)
                {
                    showRead(new ReadingFeatureArguments(argumentsToPair.first, argumentsToPair.second));
                    return true;
                }
            }

            return false;
        }

        if ("TextComparison".equals(requestPath))
        {
            Pair<ReadingPanelKind, GuidePanelArguments> argumentsToPair =
                    GuidePanelArguments.createFromLogos4AppCommandDictionary("TextComparison", query, true);
            if (argumentsToPair != null)
            {
                showRead(new ReadingFeatureArguments(argumentsToPair.first, argumentsToPair.second));
                return true;
            }

            return false;
        }

        if ("Search".equals(requestPath))
        {
            String queryText = query.get("q");
            String kindName = query.get("kind");
            // Defaults to a Bible search; only "Basic" or "BasicSearch" switch to a basic search.
            // The query text may be null, and this path always reports success.
            SearchType kind = SearchType.BIBLE;

            if (kindName != null)
            {
                if (kindName.equals("Basic") || kindName.equals("BasicSearch"))
                {
                    kind = SearchType.BASIC;
                }
            }

            showSearch(new SearchFeatureArguments(null, queryText, kind, true));
            return true;
        }

        if ("Library".equals(requestPath))
        {
            openLibrary();
            return true;
        }

        if ("Factbook".equals(requestPath))
        {
            String reference = query.get("ref");
            String worksheetSectionId = query.get("WorksheetSectionId");

            FactbookAppCommand command = new FactbookAppCommand();
            command.setReference(reference);
            command.setWorksheetSectionId(worksheetSectionId);
            // Factbook and MediaTool return whether their command could execute, so parameters
            // that leave the command unable to run report the URI as unhandled.
            boolean canExecute = command.canExecute();
            if(canExecute)
            {
                command.execute();
            }

            return canExecute;
        }

        if ("MediaTool".equals(requestPath))
        {
            String mediaItemId = query.get("mediaItemId");
            String reference = query.get("reference");

            MediaToolAppCommand command = new MediaToolAppCommand();
            command.setMediaItemId(mediaItemId);
            command.setReference(reference);
            boolean canExecute = command.canExecute();
            if(canExecute)
            {
                command.execute();
            }

            return canExecute;
        }

        return false;
    }

    private void createDynamicShortcuts()
    {
        // ShortcutManager exists from API 25, which is the first level above N (24).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
        {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcutList = Lists.newArrayList();

            if (isFeatureAvailable(AppFeature.REFERENCE_SCANNER))
            {
                // The shortcut reuses newIntent's flags and carries the "ApplicationShortcut"
                // action and the feature ordinal, which the onCreate launch path reads back.
                Intent intent = MainActivity.newIntent(getApplicationContext());
                intent.putExtra("NavigateToFeature", AppFeature.REFERENCE_SCANNER.ordinal());
                intent.setPackage(ApplicationUtility.getPackageName());
                intent.setAction("ApplicationShortcut");
                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this, "referenceScannerShortcut")
                        .setShortLabel(getResources().getString(R.string.reference_scanner_shortcut_title_short))
                        .setLongLabel(getResources().getString(R.string.reference_scanner_shortcut_title_long))
                        .setIcon(Icon.createWithResource(getApplicationContext(),
                                R.drawable.ic_menu_camera_tint))
                        .setIntent(intent)
                        .build();

                shortcutList.add(shortcutInfo);
            }

            // With an empty list nothing is published, so dynamic shortcuts set by an earlier run
            // stay as they were.
            if (shortcutList.size() != 0)
            {
                shortcutManager.setDynamicShortcuts(shortcutList);
            }
        }
    }

    protected boolean selectDrawerFeature(final AppFeature appFeature)
    {
        return false;
    }

    private boolean didFragmentInterceptBackButtonPressed(BackPressType type)
    {
        // Every listener is visited, but once one returns true the rest are skipped, so at most
        // one listener handles a press. The newest-first order from addBackButtonListener decides
        // which one.
        boolean handled = false;
        for (IBackButtonListener listener : m_backButtonListeners)
        {
            if (handled)    // Skip the remaining listeners once one has handled it.
                continue;

            switch (type)
            {
                case LONG:
                    handled = listener.onBackLongPressed();
                    break;
                case SHORT:
                    handled = listener.onBackPressed();
                    break;
            }
        }

        return handled;
    }

    private boolean isFeatureAvailable(AppFeature feature)
    {
        // Gate for each drawer entry; any feature without a case here is always shown. COURSES may
        // start a background check as a side effect, and DEVELOPER uses a cached value.
        switch (feature)
        {
            case PREACHING_MODE:
            case PREACHING_MODE_OPTIONAL:
                return isPreachingModeAvailable(feature);

            case COURSES:
                return hasCourseware();

            case READING_PLANS:
                return OurAccountManager.getInstance().isAuthenticated();

            case STORE:
                return m_inAppPurchasing.allowInAppPurchasing();
            case SERMONS:
                return LicenseManager.getInstance().isSermonFeatureUnlocked();
            case FACTBOOK:
                return LicenseManager.getInstance().isFactbookFeatureUnlocked();
            case SYNC_DATA:
                return OurAccountManager.getInstance().isAuthenticated();
            case NOTES:
                return getProductConfiguration().getAppFeatureInfoMap().containsKey(AppFeature.NOTES);
            case DOCUMENTS:
                return getProductConfiguration().getAppFeatureInfoMap().containsKey(AppFeature.DOCUMENTS);
            case REFERENCE_SCANNER:
                // Requires both product support and a camera on the device; createDynamicShortcuts
                // uses the same test before publishing the scanner shortcut.
                return getProductConfiguration().getAppFeatureInfoMap().containsKey(AppFeature.REFERENCE_SCANNER) &&
                        getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
            case PASSAGE_LIST:
                return getProductConfiguration().getAppFeatureInfoMap().containsKey(AppFeature.PASSAGE_LIST);
            case CANVAS:
                return getResources().getBoolean(R.bool.canvas_enabled);
            case DEVELOPER:
                return isDevToolsAvailable();

            default:
                return true;
        }
    }

    @Override
    public void setActiveBibleReference(Object activeBibleReference)
    {
        // The cast assumes the caller passes an IBibleReference; any other object throws
        // ClassCastException.
        m_appModel.setActiveBibleReference((IBibleReference)activeBibleReference);
    }

    @Override
    public Object getActiveBibleReference()
    {
        return m_appModel.getActiveBibleReference();
    }

    private String m_appTitle;
    private void setTitleToDrawerTitle()
    {
        // The title string is read once and cached for later calls.
        if (m_appTitle == null)
            m_appTitle = getString(R.string.app_title);

        setTitle(m_appTitle);
    }

    private void showNoteDialog(Intent intent)
    {
        // Throws IllegalArgumentException unless the intent is a shared-text intent; both callers
        // check the action before calling.
        Preconditions.checkArgument(intent != null && Intent.ACTION_SEND.equals(intent.getAction()));
        if (!OurAccountManager.getInstance().isAuthenticated())
        {
            // Notes need a signed-in account, so a share without one shows the sign-in dialog and
            // the shared text is not kept.
            showSignInDialog(R.string.notes);
        }
        else
        {
            // The shared plain text is converted into rich-text paragraphs before a note is
            // created from it.
            String contents = RichText.fromPlainTextToRichTextParagraphs(intent.getStringExtra(Intent.EXTRA_TEXT));
            ResourceNoteEditHelper.INSTANCE.createNoteWithText(contents);
        }
    }

    private ListAdapter createDrawerListAdapter()
    {
        // Builds the whole drawer from scratch; every change to availability goes through a full
        // rebuild rather than an update of single rows.
        SectionedListAdapter adapter = new SectionedListAdapter(
                this, R.layout.drawer_list_header, R.id.feature_title, R.id.header_divider);

        for (DrawerFeatureGroup groupInfo : DRAWER_FEATURE_GROUPS)
        {
            // A copy is filtered so the group's own feature list is left intact for the next
            // rebuild.
            List<AppFeature> filteredAppFeatures = Lists.newArrayList(groupInfo.getAppFeatures());
            ListIterator<AppFeature> iter = filteredAppFeatures.listIterator();
            while (iter.hasNext())
            {
                if (!isFeatureAvailable(iter.next()))
                    iter.remove();
            }

            DrawerFeatureGroupAdapter groupAdapter = new DrawerFeatureGroupAdapter(this,
                    filteredAppFeatures);

            // A section is added even when filtering removed every feature of the group.
            adapter.addSection(groupInfo.getGroupTitleRes(), groupInfo.getGroupTitle(), groupAdapter);
        }

        return adapter;
    }

    private class DrawerFeatureGroupAdapter extends ArrayAdapter<AppFeature>
    {
        /**
         * Every feature shown must have an entry in this map, because getView reads its icon and
         * title from it without a null check.
         */
        private final Map<AppFeature, AppFeatureInfo> m_featureInfoMap;

        public DrawerFeatureGroupAdapter(Context ctx, List<AppFeature> filteredAppFeatures)
        {
            super(ctx, R.layout.drawer_list_item, filteredAppFeatures);

            m_featureInfoMap = getProductConfiguration().getAppFeatureInfoMap();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused as is; every field that differs per feature is set below,
            // apart from the notification badge, which is set only for HOME.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.drawer_list_item, null);

            AppFeature feature = getItem(position);
            AppFeatureInfo featureInfo = m_featureInfoMap.get(feature);

            ImageView iconView = convertView.findViewById(R.id.feature_icon);
            int tintColor = ContextUtility.obtainStyledColorAttribute(getContext(), R.attr.menuItemIconTintColor);
            iconView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            iconView.setImageResource(featureInfo.getIconId());
            // The icon is tagged with its feature so that updateSyncDrawerMenuIcon can find the
            // sync icon through findViewWithTag.
            iconView.setTag(feature);

            TextView titleView = convertView.findViewById(R.id.feature_title);
            titleView.setText(featureInfo.getTitle());
            titleView.setTextColor(ContextUtility.obtainStyledColorAttribute(getContext(), R.attr.menuItemTextColor));

            if (feature == AppFeature.HOME)
            {
                TextView notificationView = convertView.findViewById(R.id.feature_notifications);
                // Badge count covers only the kinds in m_homeHandledAppNotificationKinds and is
                // hidden when it is zero, for example a count of 0 gives GONE and 3 gives VISIBLE
                // with the text "3".
                int notificationCount = AppNotificationManager.getInstance().getNotificationCount(m_homeHandledAppNotificationKinds);

                notificationView.setText(String.valueOf(notificationCount));
                notificationView.setVisibility(notificationCount == 0 ? View.GONE : View.VISIBLE);
            }
            else if (feature == AppFeature.SYNC_DATA)
            {
                updateSyncDrawerMenuIcon(m_syncManager.getState());
            }
            else if (feature == AppFeature.GROUPS)
            {
                PackageManager packageManager = getApplicationContext().getPackageManager();
                // The GROUPS title depends on whether a specific companion package is installed:
                // getPackageInfo succeeds when it is, and NameNotFoundException selects the other
                // title.
                if (packageManager != null)
                {
                    try
                    {
                        packageManager.getPackageInfo("com.lansavio.mobile", 0);
                        titleView.setText(R.string.lansavio_groups_app_open);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        titleView.setText(R.string.lansavio_groups_app);
                    }
                }
            }

            return convertView;
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Rows that are not AppFeature values, such as section headers, are ignored.
            Object tag = parent.getItemAtPosition(position);

            if (!(tag instanceof AppFeature))
                return;

            final AppFeature feature = (AppFeature) tag;

            // Sends one tracking event per drawer feature. LIBRARY and any feature not listed send
            // none, but every feature still reaches selectDrawerFeature below.
            switch (feature)
            {
                case ATLAS:
                    TrackerUtility.sendEvent("Drawer", "Atlas");
                    break;
                case AUDIO:
                    TrackerUtility.sendEvent("Drawer", "Audio");
                    break;
                case CLIPPINGS:
                    TrackerUtility.sendEvent("Drawer", "Clippings");
                    break;
                case COMMUNITY_NOTES:
                    TrackerUtility.sendEvent("Drawer", "Community Notes");
                    break;
                case COURSES:
                    TrackerUtility.sendEvent("Drawer", "Courses");
                    break;
                case EXEGETICAL_GUIDE:
                    TrackerUtility.sendEvent("Drawer", "Exegetical Guide");
                    break;
                case FAVORITES:
                    TrackerUtility.sendEvent("Drawer", "Favorites");
                    break;
                case HELP:
                    TrackerUtility.sendEvent("Drawer", "Help");
                    break;
                case HISTORY:
                    TrackerUtility.sendEvent("Drawer", "History");
                    break;
                case LIBRARY:
                    break;
                case GROUPS:
                    TrackerUtility.sendEvent("Drawer", "Groups");
                    break;
                case NOTES:
                    TrackerUtility.sendEvent("Drawer", "Notes");
                    break;
                case PASSAGE_GUIDE:
                    TrackerUtility.sendEvent("Drawer", "Passage Guide");
                    break;
                case PASSAGE_LIST:
                    TrackerUtility.sendEvent("Drawer", "Passage Lists");
                    break;
                case PREACHING_MODE:
                case PREACHING_MODE_OPTIONAL:
                    TrackerUtility.sendEvent("Drawer", "Preaching Mode");
                    break;
                case PRESENTATION:
                    TrackerUtility.sendEvent("Drawer", "Presentations");
                    break;
                case PRAYERS:
                    TrackerUtility.sendEvent("Drawer", "Prayers");
                    break;
                case READING_PLANS:
                    TrackerUtility.sendEvent("Drawer", "Reading Plans");
                    break;
                case REFERENCE_SCANNER:
                    TrackerUtility.sendEvent("Drawer", "Reference Scanner");
                    break;
                case SEARCH:
                    TrackerUtility.sendEvent("Drawer", "Search");
                    break;
                case SERMONS:
                    TrackerUtility.sendEvent("Drawer", "Sermons");
                    break;
                case SETTINGS:
                    TrackerUtility.sendEvent("Drawer", "Settings");
                    break;
                case STORE:
                    TrackerUtility.sendEvent("Drawer", "Store");
                    break;
                case SYNC_DATA:
                    TrackerUtility.sendEvent("Drawer", "Sync");
                    break;
                case TEXT_COMPARISON:
                    TrackerUtility.sendEvent("Drawer", "Text Compare");
                    break;
                case TOPIC_GUIDE:
                    TrackerUtility.sendEvent("Drawer", "Topic Guide");
                    break;
                case WORD_STUDY:
                    TrackerUtility.sendEvent("Drawer", "Word Study");
                    break;
                case MEDIA:
                    TrackerUtility.sendEvent("Drawer", "Media");
                    break;
                case SET_PREFERRED_BIBLE:
                    TrackerUtility.sendEvent("Drawer", "Set Preferred Bible");
                    break;
            }

            selectDrawerFeature(feature);

            // Leave the drawer open for sync
            if (feature != AppFeature.SYNC_DATA)
                m_drawerLayout.closeDrawer(m_drawerView);
        }
    }

    private class NavigationDrawerListener implements DrawerLayout.DrawerListener
    {
        /**
         * Drag and idle bookkeeping: m_slideOffset tracks the last offset reported, and on each
         * idle state m_lastIdleOpen records whether the drawer settled more than halfway open.
         */
        private boolean m_userDragged;
        private boolean m_lastIdleOpen;
        private float m_slideOffset;

        public void setDrawerInitiallyOpen(boolean drawerInitiallyOpen)
        {
            m_slideOffset = drawerInitiallyOpen ? 1 : 0;
        }

        @Override
        public void onDrawerOpened(View drawerView)
        {
            mActionBarDrawerToggle.onDrawerOpened(drawerView);

            // Opening the drawer records "ShowNavigationDrawerAtStartup" as true in the main
            // preferences.
            SharedPreferences.Editor editor = getSharedPreferences("MainPreferences", MODE_PRIVATE).edit();
            editor.putBoolean("ShowNavigationDrawerAtStartup", true);
            editor.apply();
            // Sync state is followed only while the drawer is open; the icon is refreshed at once
            // because the listener reports only later changes.
            m_syncManager.addOnStateChangedListener(m_syncStateChangeListener);
            updateSyncDrawerMenuIcon(m_syncManager.getState());
        }

        @Override
        public void onDrawerClosed(View drawerView)
        {
            mActionBarDrawerToggle.onDrawerClosed(drawerView);
            // Removes the sync listener added on open; onDestroy removes it again in case the
            // activity ends with the drawer open.
            m_syncManager.removeOnStateChangedListener(m_syncStateChangeListener);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset)
        {
            mActionBarDrawerToggle.onDrawerSlide(drawerView, slideOffset);
            m_slideOffset = slideOffset;
        }

        @Override
        public void onDrawerStateChanged(int newState)
        {
            if (newState == DrawerLayout.STATE_DRAGGING)
            {
                m_userDragged = true;
            }
            else if (newState == DrawerLayout.STATE_IDLE)
            {
                // For example an idle state after an offset of 0.7 records open, and one after 0.3
                // records closed.
                m_lastIdleOpen = m_slideOffset > .5;
                m_userDragged = false;
            }

            mActionBarDrawerToggle.onDrawerStateChanged(newState);
        }
    }

    @Override
    public boolean supportsSignals()
    {
        return getProductConfiguration().supportsSignals();
    }

    private boolean isPreachingModeAvailable(AppFeature feature) {
        // PREACHING_MODE needs the speaking-mode licence and SERMONS in the product.
        // PREACHING_MODE_OPTIONAL additionally needs at least one sermon document; any other
        // feature returns false.
        boolean licensed = LicenseManager.getInstance().isSermonSpeakingModeFeatureUnlocked();
        boolean available = licensed && getProductConfiguration().getAppFeatureInfoMap().containsKey(AppFeature.SERMONS);
        switch (feature)
        {
            case PREACHING_MODE:
                return available;

            case PREACHING_MODE_OPTIONAL:
                DocumentManagerBase documentManager = CommonLogosServices.getDocumentManager();
                return available && documentManager != null && !documentManager.getDocumentInfos(
                        documentManager.getDocumentKind("Sermon")).isEmpty();
        }

        return false;
    }

    private boolean hasCourseware()
    {
        // Start a background check if the courseware state isn't known yet.
        if (m_hasCourseWare == null && m_checkForCourseWareTask == null)
        {
            m_checkForCourseWareTask = new CheckForCourseWareTask();
            m_checkForCourseWareTask.execute();
        }

        // Returns false while the answer is unknown; once the task stores a value, the rebuild it
        // triggers reads that value here.
        return m_hasCourseWare != null && m_hasCourseWare;
    }

    private boolean isDevToolsAvailable()
    {
        // Computed on first use and kept until m_featureNotificationListener resets it to null.
        if (m_devToolsAvailable == null)
            m_devToolsAvailable = DevelopmentToolsUtility.isEnabled(this);

        return m_devToolsAvailable;
    }

    private void updateSyncDrawerMenuIcon(final SyncManagerState syncManagerState)
    {
        // Posted to the UI thread because sync state callbacks may arrive from another thread and
        // the icon is a view.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Finds the icon through the feature tag set in getView; when the sync row is not
                // currently built, nothing changes.
                ImageView imageView = m_drawerView.findViewWithTag(AppFeature.SYNC_DATA);
                if (imageView != null)
                {
                    // Defaults apply to any state other than the three handled: the sync icon with
                    // the normal tint, and the current animation left as it is.
                    int iconId = R.drawable.ic_menu_sync;
                    int tintColor = ContextUtility.obtainStyledColorAttribute(imageView.getContext(),
                            R.attr.menuItemIconTintColor);
                    imageView.clearColorFilter();

                    if (syncManagerState == SyncManagerState.Syncing)
                    {
                        // Syncing spins the icon one full turn per 1000 ms about its own centre,
                        // repeating until Idle or Error clears the animation.
                        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnim.setDuration(1000);
                        rotateAnim.setRepeatCount(Animation.INFINITE);
                        rotateAnim.setInterpolator(new LinearInterpolator());
                        imageView.startAnimation(rotateAnim);
                    }
                    else if (syncManagerState == SyncManagerState.Idle)
                    {
                        imageView.clearAnimation();
                    }
                    else if (syncManagerState == SyncManagerState.Error)
                    {
                        iconId = R.drawable.ic_menu_note_exclamation_white;
                        tintColor = ContextCompat.getColor(imageView.getContext(), R.color.home_page_red);
                        imageView.clearAnimation();
                    }

                    // The icon and tint are applied last, so the red error tint or the default
                    // tint replaces the filter cleared above.
                    imageView.setImageResource(iconId);
                    imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                }
            }
        });
    }
}
