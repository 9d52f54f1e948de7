/*
 * Hosts one reading pane inside a worksheet section. It owns a single child panel fragment in
 * R.id.reading_panel, a ReadingActionBar, an optional signals view and a side panel that can hold
 * a community notes fragment. Requests arrive either as ReadingFeatureArguments through
 * makePendingRequest or as a ResourcePanelNavigationRequest through
 * handleResourceNavigationRequest. A pending request waits until onViewStateRestored sets
 * m_viewsInteractive, and is then turned into a work unit on a queued runner. A URI work unit
 * resolves the URI in the background into a navigation request, which is routed to another
 * section, sent to the store, key-linked, or turned into a panel-kind request that swaps in the
 * matching child panel and hands it its arguments. Most callbacks check m_viewsInteractive first,
 * because it is only true between onViewStateRestored and onDestroyView.
 */
package com.solvolio.commonlogos.reading;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannedString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.solvolio.architecture.Subscription;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.HistoryManager;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.OpenLocation;
import com.solvolio.commonlogos.OurApp;
import com.solvolio.commonlogos.PaneLinkOptions;
import com.solvolio.commonlogos.ProductConfiguration;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ReadingPaneLocation;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ReferenceFeatureLocation;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.ResourcePositionResourceLocation;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.SidePanelStateChangeListener;
import com.solvolio.commonlogos.SidePanelView;
import com.solvolio.commonlogos.SignalsModel;
import com.solvolio.commonlogos.SignalsView;
import com.solvolio.commonlogos.StoreActivity;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.app.IBackButtonListener;
import com.solvolio.commonlogos.app.Logos4AppCommandUtility;
import com.solvolio.commonlogos.app.SectionBackNavigation;
import com.solvolio.commonlogos.clippings.ClippingsDocumentPanelFragment;
import com.solvolio.commonlogos.communitynotes.CommunityNotesFragment;
import com.solvolio.commonlogos.guides.ExegeticalGuidePanelFragment;
import com.solvolio.commonlogos.guides.PassageGuidePanelFragment;
import com.solvolio.commonlogos.guides.TopicGuidePanelFragment;
import com.solvolio.commonlogos.guides.WordStudyPanelFragment;
import com.solvolio.commonlogos.guides.textcomparison3.view.TextComparison3Fragment;
import com.solvolio.commonlogos.onboarding.IOnboardingDialogButtonPressed;
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility;
import com.solvolio.commonlogos.onboarding.SpanFormatter;
import com.solvolio.commonlogos.passagelists.view.PassageListFragment;
import com.solvolio.commonlogos.reading.actionbar.ActionBarPanelKind;
import com.solvolio.commonlogos.reading.actionbar.IActionBarView;
import com.solvolio.commonlogos.reading.actionbar.ReadingActionBar;
import com.solvolio.commonlogos.reports.ReportsFragment;
import com.solvolio.commonlogos.reports.ReportsPanelArguments;
import com.solvolio.commonlogos.resourcedisplay.CommunityNotesRequest;
import com.solvolio.commonlogos.resourcedisplay.IReadingFragment;
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelFragment;
import com.solvolio.commonlogos.resourcedisplay.IResourcePanelDisplayParent;
import com.solvolio.commonlogos.resourcedisplay.IResourcePanelFragment;
import com.solvolio.commonlogos.resourcedisplay.IWordLookupFragment;
import com.solvolio.commonlogos.resourcedisplay.NavigateResourcePanelArguments;
import com.solvolio.commonlogos.resourcedisplay.PaneMenu;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelArguments;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplay;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelFragment;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelHistoryItem;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility;
import com.solvolio.commonlogos.sermons.view.SermonDocumentPanelFragment;
import com.solvolio.commonlogos.versepicker.VersePickerScreen;
import com.solvolio.commonlogos.wordlookup.view.WordLookupFragment;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.KeyLinkRequest;
import com.solvolio.digitallibrary.LogosRefUri;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.utility.ConnectivityUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.DelayedWorkingIndicator;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;
import com.solvolio.utility.android.SynchronousWorkUnit;
import com.solvolio.utility.android.WorkUnit;
import com.solvolio.utility.android.view.ISpyInterceptedTouchEventCallback;
import com.solvolio.utility.android.view.ISpyInterceptedTouchEventView;
import com.solvolio.workspace.HistoryScreen;
import com.solvolio.workspace.WorkspaceControlService;
import com.solvolio.workspace.model.WorkspaceManager;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Serves as the parent of its panel displays and as the view behind the reading action bar, and
 * takes part in the host's back-button chain through onBackPressed and onBackLongPressed.
 */
public class ReadingFragment extends Fragment implements IBackButtonListener, IReadingFragment, IResourcePanelDisplayParent, IActionBarView, IOnboardingDialogButtonPressed {
    private static final String TAG = "ReadingFragment";
    /**
     * Argument key for the section id written by newInstance; onCreate throws if it is absent.
     */
    private static final String KEY_WORKSHEET_SECTION_ID = "WorksheetSectionId";
    /**
     * Saved-state key for the side panel's visible index, where 0 is the center panel and 2 is the
     * community notes panel.
     */
    private static final String KEY_SIDEPANEL_STATE = "SidePanelState";
    /**
     * Saved-state key for m_hasInitialNavigation; it is read back in onViewStateRestored, not in
     * restoreState.
     */
    private static final String KEY_HAS_INITIAL_NAVIGATION = "HasInitialNavigation";
    /**
     * Static, so once one instance shows the onboarding dialog it stays true for every later
     * instance while the class stays loaded; nothing shown here resets it.
     */
    private static boolean m_onboardingAlreadyShown;
    /**
     * The activity cast in onCreate; set to null in onDestroy, which is why the account receiver
     * checks it before use.
     */
    private ReadingFragmentInterface m_readingFragmentHost;
    private String m_worksheetSectionId;
    /**
     * True only from onViewStateRestored until onDestroyView. verifyViewsInteractive throws while
     * it is false, and async callbacks use it to drop results that arrive after the view is gone.
     */
    private boolean m_viewsInteractive;
    /**
     * Set once a navigation has been handled. onBackPressed cancels queued navigation work only
     * when this is true.
     */
    private boolean m_hasInitialNavigation;
    /**
     * The single child panel at R.id.reading_panel. It is looked up in onViewStateRestored,
     * swapped by replacePanel and cleared in onDestroyView, so it is null before the first
     * panel-kind request.
     */
    private IReadingPanelFragment m_panelFragment;
    private ReadingActionBar m_readingActionBar;
    /**
     * When non-null in onCreate, its values restore state once and the field is then cleared;
     * saveState copies it into the outgoing bundle first.
     */
    private Bundle m_recreateArgs;
    /**
     * Created in onCreate with a listener that turns key-link results into navigation; closed and
     * cleared in onDestroy.
     */
    private ReadingKeyLinkModel m_keyLinker;
    /**
     * True while a LogosUriRequestAsyncWorkUnit runs, from onPreExecute to onPostExecute.
     * isGloballyWorking combines it with the key linker's state.
     */
    private boolean m_isNavigationWorking;
    /**
     * Holds at most one request. A second makePendingRequest before processing overwrites the
     * first, and processPendingRequest clears it once it has been handled.
     */
    private ReadingFeatureArguments m_pendingRequest;
    /**
     * Created during onCreate, so the settings callbacks reposted through it run on that thread's
     * looper.
     */
    private Handler m_handler;
    /**
     * Rebuilt by updateHeaderFooterOptions; stays null until onCreateView first calls it.
     */
    private HeaderFooterOptions m_headerFooterOptions;
    private SidePanelView m_sidePanelView;
    /**
     * Side panel index to restore; 2 makes onCreateView load the community notes panel before the
     * listener is attached. Defaults to 0, the center panel.
     */
    private Integer m_savedSidePanelState = 0;
    private CommunityNotesFragment m_communityNoteFragment;
    /**
     * Last location reported by onPanelLocationChanged; getDefaultLocationsForNavigation reads its
     * saved position and reference.
     */
    private ReadingPaneLocation m_readingPaneLocation;
    /**
     * Registered in onStart and unregistered in onStop, so account changes are only seen while the
     * fragment is started.
     */
    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //
            // Re-create the entire activity when the account is set.
            //
            if ("OurAccountManager.AccountSet".equals(intent.getAction()) && m_readingFragmentHost != null) {
                m_readingFragmentHost.recreateActivity();
            }
        }
    };
    private SettingsModel m_settingsModel;
    private SettingsModel.OnAppSettingsChangedListener m_appSettingsChangedListener;
    private SignalsModel m_signalsModel;
    /**
     * Filled in onCreateView (the top-control attachment) and unsubscribed in onDestroyView.
     */
    private final List<Subscription> m_subscriptions = Lists.newArrayList();
    private ViewGroup m_view;
    private ViewGroup m_actionBarContainer;
    private ViewGroup m_panelViewRoot;
    /**
     * Global progress bar wrapper, used only when the active panel does not implement
     * IShowGlobalPaneWork.
     */
    private DelayedWorkingIndicator m_globalWorkingIndicator;
    /**
     * Left-edge width in pixels, from 20 dip. A touch-down at or left of it does not reset the
     * omni box.
     */
    private float m_drawerLayoutEdgeSize;
    /**
     * Runs navigation work units in submission order. onBackPressed cancels it, and so does
     * onDestroyView.
     */
    private QueuedAsyncTaskRunner<WorkUnit> m_navigationTaskRunner;
    /**
     * Built in onCreate from the section id and the back history manager fetched in onAttach; it
     * performs the final step of onBackPressed.
     */
    private SectionBackNavigation m_sectionBackNavigation;
    private HistoryManager m_historyManager;
    private ReadingPanelBackHistoryManager m_backHistoryManager;
    private ProductConfiguration m_productConfig;

    /**
     * Creates a new instance.
     *
     * @param worksheetSectionId ID used to identify the worksheet section associated with this fragment.
     */
    public static ReadingFragment newInstance(String worksheetSectionId) {
        ReadingFragment instance = new ReadingFragment();

        Bundle args = new Bundle();
        // onCreate reads this argument and throws when it is missing, so instances should come
        // from this factory.
        args.putString(KEY_WORKSHEET_SECTION_ID, worksheetSectionId);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public String getWorksheetSectionId() {
        return m_worksheetSectionId;
    }

    /**
     * Set up {@link ReadingFeatureArguments} to be navigated to.
     */
    @Override
    public void makePendingRequest(ReadingFeatureArguments request) {
        Log.i(TAG, "Got pending request for uri " + request.getRequestUri());
        m_pendingRequest = request;
        // If the views are not yet interactive, processPendingRequest returns at once and the
        // request stays held until onViewStateRestored processes it.
        processPendingRequest();
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, String.format("onAttach (%d %s)", hashCode(), m_worksheetSectionId));
        super.onAttach(context);

        // The services below receive the application context rather than the activity.
        context = context.getApplicationContext();
        m_productConfig = CommonLogosServices.getProductConfiguration();

        m_historyManager = LogosServices.getHistoryManager(context);
        // Supplies navigation ids for every ReadingPanelNavigationArguments built here, the last
        // history item per section, and the section back navigation.
        m_backHistoryManager = m_historyManager.getPanelBackHistoryManager();
        m_settingsModel = LogosServices.getSettingsModel(context);
    }

    @Override
    public void onDetach() {
        Log.d(TAG, String.format("onDetach (%d %s)", hashCode(), m_worksheetSectionId));
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, String.format("onCreate (%d %s)", hashCode(), m_worksheetSectionId));
        super.onCreate(savedInstanceState);

        // A null default makes a missing argument detectable, which the next check turns into an
        // IllegalStateException.
        m_worksheetSectionId = getArguments().getString(KEY_WORKSHEET_SECTION_ID, null);
        if (m_worksheetSectionId == null) {
            throw new IllegalStateException("worksheet section id argument not set");
        }

        getChildFragmentManager();

        // The host activity must implement ReadingFragmentInterface, or this cast throws
        // ClassCastException.
        m_readingFragmentHost = (ReadingFragmentInterface)getActivity();
        m_handler = new Handler();
        // The key linker must exist before startKeyLink or onBackPressed can run; its listener
        // calls back into handleResourceNavigationRequest.
        m_keyLinker = new ReadingKeyLinkModel(createKeyLinkListener());
        m_navigationTaskRunner = QueuedAsyncTaskRunner.create("ReadingFragmentRunner");

        Log.i(TAG, "onCreate");

        //
        // If the Activity was destroyed and re-created for a configuration change, restore state.
        //
        if (savedInstanceState != null) {
            Log.i(TAG, "onCreate from savedInstanceState");
            // restoreState only restores the side panel index. The initial-navigation flag is read
            // later, in onViewStateRestored.
            restoreState(savedInstanceState);
        } else if (m_recreateArgs != null) {
            //
            // If this is a re-creation of an activity, restore state.
            //
            Log.i(TAG, "onCreate from recreateArgs");
            restoreState(m_recreateArgs);
            // Cleared so these arguments restore state only once.
            m_recreateArgs = null;
        } else {
            //
            // Normal empty start.
            //
            Log.i(TAG, "onCreate with no args");
        }

        //
        // Show onboarding if appropriate.
        //
        OurApp app = (OurApp) getActivity().getApplication();
        // All three checks must pass. The static flag is set before the dialog is shown, so
        // another instance created in the meantime skips it.
        if (app.getIsProbablyFirstRun() && OnboardingDialogUtility.canShowOnboardingForFeature("ReadV6", m_productConfig) && !m_onboardingAlreadyShown) {
            String title = getResources().getString(R.string.onboarding_read_title);
            // The body string's placeholders are filled with the bold "read" and "library"
            // strings.
            SpannedString body = SpanFormatter.format(getResources().getString(R.string.onboarding_read_body), OnboardingDialogUtility.boldText(getResources().getString(R.string.read)),
                    OnboardingDialogUtility.boldText(getResources().getString(R.string.library)));
            m_onboardingAlreadyShown = true;
            OnboardingDialogUtility.showOnboardingDialog(getChildFragmentManager(),
                                                         "ReadV6",
                                                         R.drawable.ic_onboarding_read,
                                                         title,
                                                         body);
        }

        // Depends on m_backHistoryManager, which onAttach set before onCreate runs.
        m_sectionBackNavigation = new SectionBackNavigation(m_worksheetSectionId, m_backHistoryManager);
        Log.d(TAG, "onCreate m_pendingRequest=" + m_pendingRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, String.format("onCreateView (%d %s)", hashCode(), m_worksheetSectionId));

        // Not attached to the container here; the fragment framework adds the returned view
        // itself.
        m_view = (ViewGroup)inflater.inflate(R.layout.reading_fragment, container, false);

        //
        // Set up the side panel.
        //
        m_sidePanelView = (SidePanelView)m_view.findViewById(R.id.side_panel_view);
        // Index 2 is the community notes panel, matching showCommunityNotesSidePanel, so a saved
        // state of 2 recreates that fragment before the panel is shown again.
        if (m_savedSidePanelState == 2) {
            ensureCommunityNotesSidePanelLoaded();
        }

        // The listener calls verifyViewsInteractive. onDestroyView removes it before
        // m_viewsInteractive goes false, so no stray call throws.
        m_sidePanelView.setStateChangeListener(createSidePanelStateChangedListener());

        //
        // Set up Signals.
        //
        if (m_readingFragmentHost.supportsSignals()) {
            m_signalsModel = new SignalsModel(this, (SignalsView)m_view.findViewById(R.id.read_signals_view));
        }

        //
        // Initialize the header/footer options.
        //
        updateHeaderFooterOptions();

        // Removed again in onDestroyView, so settings changes cannot reach a destroyed view.
        m_appSettingsChangedListener = createAppSettingsChangedListener();
        m_settingsModel.addOnAppSettingsChangedListener(m_appSettingsChangedListener);

        //
        // Construct the Logos ActionBar portion of the view.
        //
        m_readingActionBar = new ReadingActionBar();
        m_actionBarContainer = m_view.findViewById(R.id.reading_pane_action_bar_container);
        // The action bar gets the saved bundle so it can restore the state it wrote in
        // onSaveInstanceState.
        m_readingActionBar.onCreateView(this, inflater, m_actionBarContainer, savedInstanceState);

        // Take control of the master action bar, if it exists.
        WorkspaceControlService service = WorkspaceControlService.get(getContext());
        // isPopupDisplay always returns false here, so the top control is attached whenever the
        // service exists; the subscription is released in onDestroyView.
        if (service != null && !isPopupDisplay()) {
            service.attachTopControl(m_actionBarContainer)
                    .addTo(m_subscriptions);
        }

        return m_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //
        // Intercept touch events that are sent to the panel below so that we
        // can reset the action bar omni box when the user taps elsewhere.
        //
        m_panelViewRoot = (ViewGroup)view.findViewById(R.id.reading_panel);
        m_globalWorkingIndicator = new DelayedWorkingIndicator(((ProgressBar)view.findViewById(R.id.reading_pane_progress)));

        ((ISpyInterceptedTouchEventView)m_panelViewRoot).setOnSpyInterceptedTouchEventCallback(new ISpyInterceptedTouchEventCallback() {
            @Override
            public void onSpyInterceptedTouchEvent(MotionEvent ev) {
                onIncomingTouchEvent(ev);
            }
        });

        // With a 20 dip edge, swipes that start near the left edge do not reset the omni box in
        // onIncomingTouchEvent.
        m_drawerLayoutEdgeSize = LengthUtility.scaleDipToPx(20);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.d(TAG, String.format("onViewStateRestored (%d %s)", hashCode(), m_worksheetSectionId));
        super.onViewStateRestored(savedInstanceState);

        //
        // Allow fragment operations to proceed.
        //
        m_viewsInteractive = true;

        //
        // Force pending fragment transactions to be committed, so that we
        // may find the fragments by id.
        //
        FragmentManager childFragmentManager = getChildFragmentManager();
        // Runs the framework's restored transactions now, so findFragmentById can see a panel that
        // existed before a configuration change.
        childFragmentManager.executePendingTransactions();

        // Null on a fresh start; a panel only appears after a panel-kind request calls
        // replacePanel.
        m_panelFragment = (IReadingPanelFragment)childFragmentManager.findFragmentById(R.id.reading_panel);

        //
        // Unpack the state.
        //
        if (savedInstanceState != null) {
            m_hasInitialNavigation = savedInstanceState.getBoolean(KEY_HAS_INITIAL_NAVIGATION);
        }

        // Called again now that a restored panel may exist, so its display receives the current
        // header/footer options.
        updateHeaderFooterOptions();

        //
        // Process any pending request.
        //
        if (m_pendingRequest != null) {
            // Submits the request that was held while the views were not interactive.
            processPendingRequest();
        } else {
            // A start with no pending request still counts as the initial navigation, so later
            // back presses may cancel navigation work.
            if (!m_hasInitialNavigation) {
                m_hasInitialNavigation = true;
            }
        }

        // Key linking or URI work that outlived the previous view gets its indicator back, without
        // delay.
        if (isGloballyWorking()) {
            onGlobalWorkStarted(false);
        }

        // processPendingRequest clears m_pendingRequest after handling it, so this returns at once
        // when the earlier call has already run.
        processPendingRequest();
    }

    /**
     * Called by top-level event interceptor.
     */
    public void onIncomingTouchEvent(MotionEvent event) {
        // Only a touch-down is checked. If the edge is 40 px, a down at rawX 30 leaves the omni
        // box alone while one at rawX 100 resets it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getRawX() > m_drawerLayoutEdgeSize) {
            getReadingActionBar().resetOmniBox();
        }
    }

    /**
     * Launch the bible verse picker
     */
    public void launchVersePicker(String defaultBibleLogosResUri) {
        // The picker is given this section's id, and the true flag is passed through as is.
        VersePickerScreen screen = new VersePickerScreen(true, defaultBibleLogosResUri, m_worksheetSectionId);
        // The picker is kept out of history. The callback pops it with goBack before applying the
        // result, so navigation happens on this screen.
        ScreenNavigator.get(getContext()).buildNavigation(screen).excludeFromHistory()
                .forResult(new Function1<Object, Unit>() {
                    @Override
                    public Unit invoke(Object result) {
                        CrashUtility.logMessage(Log.DEBUG, TAG, "launchversepicker_gotresult");
                        ScreenNavigator.get(getContext()).goBack();
                        versePickerResult(result);
                        return null;
                    }
                }).go();
    }

    private void versePickerResult(Object result) {
        IReadingPanelFragment fragment = getActivePanelFragment();

        // Only a resource panel can take the picked location; any other panel kind ignores the
        // result.
        if (fragment instanceof ResourcePanelFragment) {
            // The picker result must be a String, or this cast throws.
            String resUriString = (String)result;
            LogosResUri uri = LogosResUri.tryCreate(resUriString);

            ResourcePanelFragment resourcePanelFragment = fragment instanceof ResourcePanelFragment ? (ResourcePanelFragment)fragment : null;
            // A failed navigation is only logged, and the user sees no message.
            if (resourcePanelFragment == null || !resourcePanelFragment.navigateToLogosResUri(uri)) {
                Log.e(TAG, "Could not load result from LogosResUri: " + resUriString);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        IReadingPanelFragment fragment = getActivePanelFragment();

        // Handles only a successful result for request code 101 while a resource panel is active;
        // the returned data URI is parsed as a resource URI.
        if (resultCode == Activity.RESULT_OK && requestCode == 101
                && fragment instanceof com.solvolio.commonlogos.resourcedisplay.ResourcePanelFragment) {
            LogosResUri uri = LogosResUri.tryCreate(data.getData());
            // The returned id is normalized before comparing, so two spellings of one resource id
            // still match the panel's current resource.
            String resourceId = uri != null ? LogosServices.getLibraryCatalog().normalizeResourceId(uri.getResourceId()) : null;
            // Navigation only happens within the resource already shown. A URI that names another
            // resource is ignored.
            if (uri != null && Objects.equal(resourceId, getResourceId())) {
                com.solvolio.commonlogos.resourcedisplay.ResourcePanelFragment resourcePanelFragment = (com.solvolio.commonlogos.resourcedisplay.ResourcePanelFragment)fragment;

                ResourcePanelNavigationRequest request = new ResourcePanelNavigationRequest();
                request.resource = getResource();
                request.reference = uri.getReference();
                request.sourceWorksheetSectionId = m_worksheetSectionId;
                request.position = LogosUriUtility.getLogosResResourcePosition(uri);

                // A URI with neither a reference nor a position gives nothing to jump to, so no
                // request is sent.
                if (request.reference != null || request.position != null) {
                    // LINK_ON_NAVIGATED and INCLUDE make this jump update the section's link set
                    // and enter history.
                    ReadingPanelNavigationArguments arguments =
                            new ReadingPanelNavigationArguments(m_backHistoryManager.getNextNavigationId(), NavigationSource.OTHER, PaneLinkOptions.LINK_ON_NAVIGATED,
                                    HistoryOptions.INCLUDE);
                    NavigateResourcePanelArguments resourcePanelArguments = ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(arguments, request,
                            ResourceLocationRequirement.REQUIRED, null, getResourceHeaderFooterOptionsForPane());

                    // The panel gets the request as pending and handles it on its own schedule.
                    resourcePanelFragment.makePendingRequest(resourcePanelArguments);
                }
            }
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, String.format("onStart (%d %s)", hashCode(), m_worksheetSectionId));
        super.onStart();

        TrackerUtility.sendView("/read");

        //
        // Watch for account changes.
        //
        IntentFilter intentFilter = new IntentFilter("OurAccountManager.AccountSet");
        // Registered as not exported, so only broadcasts from inside the app reach the receiver;
        // onStop unregisters it.
        ContextCompat.registerReceiver(getActivity(), m_receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onResume() {
        Log.d(TAG, String.format("onResume (%d %s)", hashCode(), m_worksheetSectionId));
        super.onResume();

        if (m_signalsModel != null) {
            m_signalsModel.onResume();
        }

        // Undone in onPause by setAllowScreenOff, so the screen-on request lasts only while
        // resumed.
        if (m_settingsModel.getKeepScreenOn()) {
            m_readingFragmentHost.setKeepScreenActive();
        }

        m_readingActionBar.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, String.format("onPause (%d %s)", hashCode(), m_worksheetSectionId));
        super.onPause();

        if (m_signalsModel != null) {
            m_signalsModel.onPause();
        }

        m_readingFragmentHost.setAllowScreenOff();
        m_readingActionBar.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, String.format("onStop (%d %s)", hashCode(), m_worksheetSectionId));
        super.onStop();

        // Pairs with the registration in onStart.
        getActivity().unregisterReceiver(m_receiver);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, String.format("onDestroyView (%d %s)", hashCode(), m_worksheetSectionId));

        // Releases the top-control attachment made in onCreateView before the view is torn down.
        for (Subscription subscription : m_subscriptions) {
            subscription.unsubscribe();
        }

        super.onDestroyView();
        // From here on, late key-link and URI results are dropped, and verifyViewsInteractive
        // throws.
        m_viewsInteractive = false;
        m_settingsModel.removeOnAppSettingsChangedListener(m_appSettingsChangedListener);
        m_appSettingsChangedListener = null;
        // Pending URI or panel work would otherwise run against a destroyed view.
        m_navigationTaskRunner.cancelAll();
        if (m_signalsModel != null) {
            m_signalsModel.close();
            m_signalsModel = null;
        }
        // The listener is removed before the view reference is dropped, so side panel callbacks
        // cannot reach verifyViewsInteractive.
        m_sidePanelView.setStateChangeListener(null);
        m_sidePanelView = null;

        if (m_communityNoteFragment != null) {
            // Removed so the next onCreateView can build a new one into a fresh frame;
            // commitAllowingStateLoss lets this commit even after the state has been saved.
            getChildFragmentManager().beginTransaction().remove(m_communityNoteFragment).commitAllowingStateLoss();
            m_communityNoteFragment = null;
        }

        m_readingActionBar.onDestroyView();
        m_readingActionBar = null;
        m_panelViewRoot = null;
        m_panelFragment = null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, String.format("onDestroy (%d %s)", hashCode(), m_worksheetSectionId));

        super.onDestroy();
        // After this the account receiver's null check skips recreation.
        m_readingFragmentHost = null;
        m_keyLinker.close();
        m_keyLinker = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, String.format("onSaveInstanceState (%d %s)", hashCode(), m_worksheetSectionId));
        super.onSaveInstanceState(outState);
        // saveState writes first, so keys the action bar adds afterwards win on a name clash.
        saveState(outState);
        if (m_readingActionBar != null) {
            m_readingActionBar.onSaveInstanceState(outState);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Only the section currently shown handles back; false lets the caller pass the press on.
        if (!WorkspaceManager.INSTANCE.isWorksheetSectionShown(m_worksheetSectionId)) {
            return false;
        }

        //
        // Return to the center panel if a side panel is visible.
        //
        if (m_sidePanelView != null && m_sidePanelView.getVisiblePanel() != 0) {
            m_sidePanelView.showPanel(0);
            return true;
        }
        //
        // Close any opened overflow menu.
        //
        if (closeOverflowMenu()) {
            return true;
        }
        //
        // Close the omniBox.
        //
        if (closeEditField()) {
            return true;
        }
        //
        // Close the popup, if open.
        //
        if (closePopup()) {
            return true;
        }
        //
        // Close the selection popup, if open.
        //
        if (closeSelectionPopup()) {
            return true;
        }

        //
        // Cancel any keylinking or navigating.
        //
        boolean cancelled = m_keyLinker.cancel();

        // Before the initial navigation, queued work is left running and the press falls through
        // to the later checks.
        if (m_hasInitialNavigation && hasUncancelledNavigationWork()) {
            m_navigationTaskRunner.cancelAll();
            cancelled = true;
        }

        //
        //  Cancel user work.
        //
        cancelled |= cancelUserWork();
        if (cancelled) {
            return true;
        }

        // Consumes the press while the resource display has not begun initializing, so back cannot
        // leave a half-built pane.
        if (!isResourceDisplayReady()) {
            Log.d(TAG, "Ignoring back nav because display not initialized:");
            return true;
        }

        // The final step: go back in this section's own history.
        return m_sectionBackNavigation.goBack();
    }

    @Override
    public boolean onBackLongPressed() {
        if (!CommonLogosServices.getWorkspaceManager().isWorksheetSectionShown(m_worksheetSectionId)) {
            return false;
        }
        // An empty id stands for "no current resource" in the history screen.
        String resourceId = getResourceId() != null ? getResourceId() : "";
        ScreenNavigator.get(getContext()).buildNavigation(new HistoryScreen(resourceId)).go();

        return true;
    }

    @Override
    public void showCommunityNotesSidePanel(CommunityNotesRequest request) {
        // Guarantees the fragment exists, and is attached through executePendingTransactions,
        // before the request is passed to it.
        ensureCommunityNotesSidePanelLoaded();
        // Index 2 is the right-hand community notes panel set up by
        // ensureCommunityNotesSidePanelLoaded.
        m_sidePanelView.showPanel(2);
        m_communityNoteFragment.makePendingRequest(request);
    }

    // <editor-fold desc="IReadingFragment implementation">

    @Override
    public void onCreatePaneOptionsMenu(PaneMenu menu) {
        // The action bar is null after onDestroyView, so menu creation is skipped then.
        if (m_readingActionBar != null) {
            m_readingActionBar.onCreatePaneOptionsMenu(menu);
        }
    }

    @Override
    public void handleResourceNavigationRequest(ResourcePanelNavigationRequest request) {
        // Set even for an empty request, so any attempt counts as the initial navigation.
        m_hasInitialNavigation = true;

        // A null or empty request only produces the navigation-failed toast.
        if (request == null || request.isEmptyNavigation()) {
            Log.w(TAG, "Navigation request is empty");
            Toast.makeText(getActivity(), R.string.navigation_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Three cases: a primary resource navigates; otherwise a store id opens the store;
        // otherwise a reference starts a key link.
        if (request.getPrimaryResource() != null) {
            // Replacing the current pane expects a ResourcePanelFragment as the active panel; the
            // cast below fails for any other kind.
            if (request.openLocation == OpenLocation.REPLACE_CURRENT) {
                //
                // Navigate the active panel without linking.
                //
                IReadingPanelFragment activePanel = getActivePanelFragment();
                ReadingPanelNavigationArguments arguments =
                        new ReadingPanelNavigationArguments(m_backHistoryManager.getNextNavigationId(), NavigationSource.OTHER, PaneLinkOptions.DO_NOT_LINK,
                                HistoryOptions.INCLUDE);
                NavigateResourcePanelArguments resourcePanelArguments =
                        ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(arguments, request, ResourceLocationRequirement.REQUIRED, null,
                                getResourceHeaderFooterOptionsForPane());

                ((ResourcePanelFragment)activePanel).makePendingRequest(resourcePanelArguments);
            } else {
                //
                //  A navigation request was specified for showing the navigation in a new pane.
                //
                ReadingPanelKind panelKind = ReadingPanelKind.RESOURCE;
                // Computed before routing so the current saved position, reference and host Bible
                // reference serve as fallbacks.
                List<FeatureLocation> defaultLocations = getDefaultLocationsForNavigation(panelKind, request.getPrimaryResource().getResourceId());

                //
                // Requests from this section that target another section have no side effects
                // on this section's links and history.
                //
                boolean hasSideEffects = true;

                // Side effects are dropped only when this section sent the request to a different
                // target. Source A, target B on section A gives false; source B, or source A with
                // target A, gives true; a null target also gives false.
                if (m_worksheetSectionId.equals(request.sourceWorksheetSectionId)) {
                    if (!m_worksheetSectionId.equals(request.targetWorksheetSectionId)) {
                        hasSideEffects = false;
                    }
                }

                //
                // Apply side effects to linking.
                //
                boolean shouldLinkOnNavigated = hasSideEffects && request.hasLocation();

                // A section with no history yet counts as a new tab, so its first navigation is
                // recorded even without side effects.
                boolean shouldIncludeInHistory = hasSideEffects || isNewTab();
                // Example: hasSideEffects false in a section that already has history gives
                // DO_NOT_LINK and EXCLUDE.
                PaneLinkOptions newPaneLink = shouldLinkOnNavigated ? PaneLinkOptions.LINK_ON_NAVIGATED : PaneLinkOptions.DO_NOT_LINK;
                HistoryOptions newHistory = shouldIncludeInHistory ? HistoryOptions.INCLUDE : HistoryOptions.EXCLUDE;
                ReadingPanelNavigationArguments readingPanelArguments = new ReadingPanelNavigationArguments(m_backHistoryManager.getNextNavigationId(), NavigationSource.OTHER, newPaneLink, newHistory);

                //
                // Navigate here only if the workspace did not route the request elsewhere.
                //
                if (!CommonLogosServices.getWorkspaceManager().route(m_worksheetSectionId, request, request.openLocation)) {
                    // Content flagged for list display goes to the media overview panel instead of
                    // the resource panel.
                    if (request.isContentDisplayedAsList) {
                        panelKind = ReadingPanelKind.MEDIA_OVERVIEW;
                    }

                    NavigateResourcePanelArguments resourcePanelArguments =
                            ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(readingPanelArguments, request, ResourceLocationRequirement.REQUIRED, defaultLocations,
                                    getResourceHeaderFooterOptionsForPane());

                    // Goes through makePendingRequest, so it waits for interactive views and runs
                    // as a PanelKindRequestWorkUnit.
                    makePendingRequest(new ReadingFeatureArguments(panelKind, resourcePanelArguments, m_worksheetSectionId));
                }
            }
        } else if (request.storeResourceId != null) {
            StoreActivity.startStoreActivityForResource(getActivity(), "navigation", request.storeResourceId);
            Log.i(TAG, "Searching store for resourceId " + request.storeResourceId);
        } else {
            // With no resource and no store id, a reference is required; checkNotNull throws
            // NullPointerException otherwise.
            Preconditions.checkNotNull(request.reference);
            Log.i(TAG, "Starting keylink for reference=" + request.reference.saveToString());
            // locationOptional is passed through to the key linker, and the indicator for the link
            // starts with a delay.
            startKeyLink(new KeyLinkRequest(request.reference, null, true, true), request.locationOptional);
        }
    }

    @Override
    public void onboardingButtonPressed() {
        // The press is forwarded only when the parent fragment implements the same callback;
        // otherwise it is ignored.
        if (this.getParentFragment() instanceof IOnboardingDialogButtonPressed) {
            ((IOnboardingDialogButtonPressed)this.getParentFragment()).onboardingButtonPressed();
        }
    }

    public void startKeyLink(final KeyLinkRequest keyLinkRequest, final boolean requestLocationOptional) {
        // Throws IllegalStateException if called outside the interactive window.
        verifyViewsInteractive();
        m_keyLinker.startKeyLink(keyLinkRequest, requestLocationOptional);
        onWorkStarted(true);
    }

    @Override
    public IWordLookupFragment showWordLookupOverlay(String referenceText, ResourceTextRange range, String selectedText) {
        verifyViewsInteractive();
        // The range must be non-null. Its resource id and serialized form travel in the new
        // fragment's arguments.
        WordLookupFragment fragment = WordLookupFragment.newInstance(referenceText, range.getResource().getResourceId(), range.saveToString(), selectedText);
        fragment.show(getChildFragmentManager(), "WordLookupFragment");
        return fragment;
    }

    @Override
    public boolean isGloballyWorking() {
        // Either an active key link or URI resolution keeps the global indicator up.
        return m_keyLinker.isWorking() || m_isNavigationWorking;
    }

    @Override
    public void onPanelLocationChanged(ReadingPanelNavigationArguments panelNavigationArguments, ReadingPaneLocation readingPaneLocation) {
        // Throws IllegalStateException if a location change is reported outside the interactive
        // window.
        verifyViewsInteractive();

        //
        // Sync up the link set if the navigation wants us to.
        //
        if (readingPaneLocation.savedReference != null && panelNavigationArguments.getPaneLinkOptions() == PaneLinkOptions.LINK_ON_NAVIGATED) {
            // A saved reference that fails to load is skipped silently.
            IDataTypeReference reference = DataTypeUtility.getDataTypeManagerInstance().tryLoadReference(readingPaneLocation.savedReference);
            if (reference != null) {
                CommonLogosServices.getWorkspaceManager().updateLinkSet(getWorksheetSectionId(), reference);
            }
        }

        //
        // Update the workspace pane navigation status.
        //
        if (panelNavigationArguments.getHistoryOptions() != HistoryOptions.EXCLUDE) {
            ReadingPanelHistoryItem lastHistoryItem = m_backHistoryManager.findLastBackHistoryItemForWorksheetSection(getWorksheetSectionId());
            if (lastHistoryItem != null && lastHistoryItem.canNavigate()) {
                Uri uri = lastHistoryItem.getReadingFeatureArguments().getRequestUri();
                if (uri != null) {
                    LogosResUri resUri = new LogosResUri(uri);

                    String inlineSearchString = null;
                    String inlineSearchTitle = null;
                    // Only resource history items carry an inline search; for other items both
                    // values stay null.
                    if (lastHistoryItem instanceof ResourcePanelHistoryItem) {
                        ResourcePanelHistoryItem item = (ResourcePanelHistoryItem)lastHistoryItem;
                        inlineSearchString = item.getInlineSearchQuery();
                        inlineSearchTitle = item.getInlineSearchreferenceRangeTitle();
                    }

                    // The section settings are stored as the JSON text of this parameter
                    // dictionary.
                    String json = Logos4AppCommandUtility.parametersDictionaryFromLogosResUriInlineSearch(resUri, inlineSearchString, inlineSearchTitle).toString();
                    CommonLogosServices.getWorkspaceManager().updateWorksheetSectionSettings(m_worksheetSectionId, json);
                }
            }
        }

        // Stored before updateActiveBibleReference, and later read by
        // getDefaultLocationsForNavigation.
        m_readingPaneLocation = readingPaneLocation;
        updateActiveBibleReference();
    }

    @Override
    public HeaderFooterOptions getResourceHeaderFooterOptionsForPane() {
        return m_headerFooterOptions;
    }

    @Override
    public boolean isPopupDisplay() {
        // Always false here, so onCreateView attaches the top control whenever the workspace
        // service exists.
        return false;
    }

    @Override
    public ReadingActionBar getReadingActionBar() {
        return m_readingActionBar;
    }

    /**
     * Called when the visibility of the signals has changed.
     */
    public void onSignalsVisibilityChanged() {
        //
        // Update the header/footer options.
        //
        updateHeaderFooterOptions();
    }

    /**
     * Ensures the community notes side panel is loaded.
     */
    public void ensureCommunityNotesSidePanelLoaded() {
        // Created at most once per view. onDestroyView removes the fragment and clears the field.
        if (m_communityNoteFragment == null) {
            // The frame gets a fixed id so the fragment transaction below can find its container.
            FrameLayout root = new FrameLayout(getActivity());
            root.setId(R.id.community_notes_side_panel_frame);
            m_sidePanelView.setRightPanel(root);

            m_communityNoteFragment = CommunityNotesFragment.newInstance();

            FragmentManager childFragmentManager = getChildFragmentManager();
            childFragmentManager.beginTransaction().replace(R.id.community_notes_side_panel_frame, m_communityNoteFragment).commitAllowingStateLoss();
            // Runs the transaction now, so a caller such as showCommunityNotesSidePanel can use
            // the fragment right away.
            childFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public IReadingPanelFragment getActivePanelFragment() {
        return m_panelFragment;
    }

    // </editor-fold>

    // <editor-fold desc="IResourcePanelDisplayParent implementation">

    /**
     * When a resource panel is opened, notify any interested parties of the resource in this section.
     */
    public void onResourcePanelDisplayOpened(ResourcePanelFragment panel) {
        // Rebuilt here because the newly opened panel may be the display that receives the
        // options.
        updateHeaderFooterOptions();
        panel.setWorksheetSectionId(m_worksheetSectionId);

        // The broadcast carries the resource the workspace records for this section, not one read
        // from the panel.
        String resource = CommonLogosServices.getWorkspaceManager().getResourceInSection(m_worksheetSectionId);

        Intent intent = new Intent("com.solvolio.action.RESOURCE_PANEL_OPENED");
        intent.putExtra("com.solvolio.extra.RESOURCE_PANEL_RESOURCE_ID", resource);
        intent.putExtra("com.solvolio.extra.EXTRA_RESOURCE_PANEL_SECTION_ID", m_worksheetSectionId);
        // Limits the intent to this app's package; LocalBroadcastManager also delivers it only
        // within this process.
        intent.setPackage(ApplicationUtility.getPackageName());

        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(intent);

    }

    // </editor-fold>

    private void restoreState(Bundle args) {
        // Missing key gives 0, the center panel.
        m_savedSidePanelState = args.getInt(KEY_SIDEPANEL_STATE, 0);
    }

    private void saveState(Bundle args) {
        // Recreate arguments are copied first, so the values put below override any with the same
        // key.
        if (m_recreateArgs != null) {
            args.putAll(m_recreateArgs);
        }

        // Save the state of the side panel.
        args.putInt(KEY_SIDEPANEL_STATE, m_sidePanelView == null ? m_savedSidePanelState : m_sidePanelView.getVisiblePanel());

        args.putBoolean(KEY_HAS_INITIAL_NAVIGATION, m_hasInitialNavigation);
    }

    private void updateActiveBibleReference() {
        IReadingPanelFragment activePanelFragment = getActivePanelFragment();
        // Only a ReadingPanelFragment supplies a reference, and a null reference leaves the host's
        // active Bible reference unchanged.
        if (activePanelFragment instanceof ReadingPanelFragment) {
            IBibleReference bibleReference = ((ReadingPanelFragment)activePanelFragment).getReferenceForNavigation();
            if (bibleReference != null) {
                m_readingFragmentHost.setActiveBibleReference(bibleReference);
            }
        }
    }

    /**
     * Update the header footer options and display if necessary.
     */
    private void updateHeaderFooterOptions() {
        HeaderFooterOptions.Builder options = new HeaderFooterOptions.Builder();
        // Signals count only when the model exists and reports itself visible.
        boolean isSignalsViewVisible = m_signalsModel != null && m_signalsModel.isVisible();
        if (isSignalsViewVisible) {
            //
            // The signals view is going to be _displayed_.
            //
            options.mustOpenFooter = true;
        }

        m_headerFooterOptions = options.build();

        // Panels other than a resource panel have no display, so the options are only stored for
        // later.
        if (getActiveResourcePanelDisplay() != null) {
            getActiveResourcePanelDisplay().setHeaderFooterOptions(m_headerFooterOptions);
        }
    }

    private void onWorkStarted(boolean delay) {
        //
        // Show a resource-specific work indicator if we can.  Otherwise, use the global progress bar.
        //
        onGlobalWorkStarted(delay);
    }

    private void onWorkFinished() {
        // The indicator stays up while other work runs: a finished key link with URI work still
        // running leaves it shown.
        if (!isGloballyWorking()) {
            //
            // Hide a resource-specific work indicator if we're using one.  Otherwise, use the global progress bar.
            //
            onGlobalWorkFinished();
        }
    }

    /**
     * @throws IllegalStateException if the views which interact closely with this are not interactive
     */
    private void verifyViewsInteractive() {
        // Guards calls that need live child views, such as key linking and panel requests.
        if (!m_viewsInteractive) {
            throw new IllegalStateException();
        }
    }

    @Override
    public boolean createsResourceHistoryItems() {
        // Always true for this pane.
        return true;
    }

    private boolean isNewTab() {
        // A section with no recorded history counts as a new tab.
        if (m_historyManager.isHistoryForSection(m_worksheetSectionId)) {
            return false;
        } else {
            return true;
        }
    }

    //<editor-fold desc="KeyLink handling">

    private ReadingKeyLinkModel.OnKeyLinkListener createKeyLinkListener() {
        return new ReadingKeyLinkModel.OnKeyLinkListener() {
            @Override
            public void onResult(final ResourcePanelNavigationRequest result) {
                //
                // Don't do anything if the views have since been destroyed.
                //
                if (!m_viewsInteractive) {
                    return;
                }

                // Stopped before handling the result, since handling may start further work.
                onWorkFinished();

                if (result != null) {
                    // A non-null key-link result must carry a resource, or checkState throws
                    // IllegalStateException.
                    Preconditions.checkState(result.hasResource());
                    handleResourceNavigationRequest(result);
                }
            }
        };
    }

    /**
     * Callback for when app settings have changed.
     */
    private SettingsModel.OnAppSettingsChangedListener createAppSettingsChangedListener() {
        return new SettingsModel.OnAppSettingsChangedListener() {
            @Override
            public void onAppSettingsChanged(final String key) {
                // Reposted to the handler; the interactive check below runs when the post
                // executes, not when the setting changed.
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!m_viewsInteractive) {
                            return;
                        }

                        // Only a change to PREFERRED_STUDY_BIBLE rebuilds the header/footer
                        // options.
                        if (key.equals("PREFERRED_STUDY_BIBLE")) {
                            updateHeaderFooterOptions();
                        }
                    }
                });
            }
        };
    }

    /**
     * Callback for when the side panel state changes.
     */
    private SidePanelStateChangeListener createSidePanelStateChangedListener() {
        return new SidePanelStateChangeListener() {
            @Override
            public void onStateChanging(int oldState, boolean isLayoutInProgress) {
                // Throws if the side panel moves while the fragment is not interactive.
                verifyViewsInteractive();

                //
                // Get rid of popup windows when a transition occurs outside of layout.
                //
                if (!isLayoutInProgress) {
                    // Popups are closed only when the change does not happen during layout.
                    closePopup();
                    closeSelectionPopup();
                }
            }

            @Override
            public void onStateChanged(int newState) {
                verifyViewsInteractive();

                //
                // Make sure the keyboard is hidden when returning to the center panel.
                //
                if (newState == 0) {
                    // State 0 is the center panel.
                    m_readingFragmentHost.hideSoftKeyboard();
                }
            }

            @Override
            public boolean onTap(MotionEvent e) {
                // Never consumes taps.
                return false;
            }
        };
    }

    private List<FeatureLocation> getDefaultLocationsForNavigation(final ReadingPanelKind panelKind, String requrestedResourceId) {
        // Built in priority order: saved position, saved reference, then the host's active Bible
        // reference.
        List<FeatureLocation> defaultLocations = Lists.newArrayList();

        // Pane-location defaults apply only to RESOURCE requests; other kinds can still get the
        // host's Bible reference.
        if (panelKind == ReadingPanelKind.RESOURCE && m_readingPaneLocation != null) {
            //
            // If the requested resource is the one currently shown and we have a saved position for it, use it
            // as a default location.
            //
            if (requrestedResourceId != null && m_readingPaneLocation.savedPosition != null && requrestedResourceId.equals(m_readingPaneLocation.resourceId)) {
                defaultLocations.add(new ResourcePositionResourceLocation(requrestedResourceId, m_readingPaneLocation.savedPosition));
            }

            if (m_readingPaneLocation.savedReference != null) {
                // A saved reference that cannot be loaded adds no location.
                IDataTypeReference reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(m_readingPaneLocation.savedReference);
                if (reference != null) {
                    defaultLocations.add(new ReferenceFeatureLocation(reference));
                }
            }
        }
        if (m_readingFragmentHost.getActiveBibleReference() != null) {
            // The host's Bible reference is cast to IDataTypeReference and added last.
            defaultLocations.add(new ReferenceFeatureLocation((IDataTypeReference)m_readingFragmentHost.getActiveBibleReference()));
        }
        return defaultLocations;
    }

    private boolean isResourceDisplayReady() {
        IReadingPanelFragment headerPaneFragment = getActivePanelFragment();
        if (headerPaneFragment instanceof IResourcePanelFragment) {
            ResourcePanelDisplay resourcePanelDisplay = ((IResourcePanelFragment)headerPaneFragment).getPanelDisplay();
            // Not ready only when a display exists but has not started initializing; non-resource
            // panels and a missing display count as ready.
            if (resourcePanelDisplay != null && !resourcePanelDisplay.hasStartedResourceDisplayInitialization()) {
                return false;
            }
        }
        return true;
    }

    private boolean hasUncancelledNavigationWork() {
        // Any current or queued unit that is not cancelled counts, so a runner holding only
        // cancelled units returns false.
        for (WorkUnit unit : m_navigationTaskRunner.getCurrentAndQueuedWork()) {
            if (!unit.getWorkState().isCancelled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a request URI into a ResourcePanelNavigationRequest off the main thread, then hands it
     * to handleResourceNavigationRequest. The target section is attached only after a successful
     * run.
     */
    private class LogosUriRequestAsyncWorkUnit extends AsyncWorkUnit<ResourcePanelNavigationRequest> {
        private final Uri m_uri;
        private final String m_targetWorksheetSectionId;

        public LogosUriRequestAsyncWorkUnit(Uri uri, String targetWorksheetSectionId) {
            m_uri = uri;
            m_targetWorksheetSectionId = targetWorksheetSectionId;
        }

        @Override
        protected void onPreExecute() {
            // Set before the indicator starts, so isGloballyWorking already reports true.
            m_isNavigationWorking = true;
            onWorkStarted(true);
        }

        @Override
        protected ResourcePanelNavigationRequest doInBackground() {
            ResourcePanelNavigationRequest request = null;
            //
            // Try to create a LogosRefUri from the URI.
            //
            LogosRefUri refUri = LogosRefUri.tryCreate(m_uri);
            if (refUri != null) {
                request = new ResourcePanelNavigationRequest();
                request.reference = refUri.getReference();
                request.sourceWorksheetSectionId = m_worksheetSectionId;
            } else {
                //
                // If not successful, try creating a LogosResUri.
                //
                LogosResUri resUri = LogosResUri.tryCreate(m_uri);
                if (resUri != null) {
                    request = new ResourcePanelNavigationRequest();
                    request.sourceWorksheetSectionId = m_worksheetSectionId;
                    String resourceId = resUri.getResourceId();
                    // Checked between steps, so a cancelled unit skips the catalog lookup and the
                    // resource opening.
                    if (getWorkState().isCancelled()) {
                        return null;
                    }

                    request.reference = resUri.getReference();
                    request.position = LogosUriUtility.getLogosResResourcePosition(resUri);
                    // The position is also kept in saved string form when one exists.
                    request.savedPosition = request.position != null ? request.position.saveToString() : null;
                    request.articleId = resUri.getArticle();
                    request.resourceOffset = resUri.getOffset();
                    request.headword = resUri.getHeadword();

                    if (getWorkState().isCancelled()) {
                        return null;
                    }

                    IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, ResourceFieldSet.ALL_FIELDS);
                    if (resourceInfo != null) {
                        // Without catalog info the flag keeps its default, and the content is not
                        // shown as a list.
                        request.isContentDisplayedAsList = IResourceInfoUtility.isMediaResourceType(resourceInfo);
                    }

                    // The resource is opened only when there is no position and the id is
                    // non-empty; with a position, resource stays null here.
                    boolean tryToOpenResource = request.position == null && !StringUtility.isNullOrEmpty(resourceId);
                    if (tryToOpenResource) {
                        request.resource = LogosServices.getOpenResourceHelper().openResource(resourceId, true);

                        if (request.resource == null) {
                            Log.w(TAG, "Resource could not be opened: " + resourceId);
                        }
                    }

                    // Example: an id with no position whose resource fails to open, while in-app
                    // purchasing is allowed, gets a storeResourceId equal to that id.
                    if (request.position == null && request.resource == null && LogosServices.getInAppPurchasingManager(ApplicationUtility.getApplicationContext()).allowInAppPurchasing()) {
                        //
                        // The resource couldn't be opened.  Go to the store in this case.
                        //
                        request.storeResourceId = resourceId;
                    }
                }
            }
            // Null when the URI parses as neither type, and handleResourceNavigationRequest then
            // shows the navigation-failed toast.
            return request;
        }

        @Override
        protected void onPostExecute(ResourcePanelNavigationRequest request) {
            //
            // Don't do anything if the views have since been destroyed
            //
            if (!m_viewsInteractive) {
                return;
            }

            // Cleared before onWorkFinished, so the indicator can hide if nothing else is working.
            m_isNavigationWorking = false;
            onWorkFinished();

            //
            // Don't do anything for cancelled user work.
            //
            if (getWorkState().isCancelled()) {
                return;
            }

            if (request != null) {
                // The target section is set here on the main thread, not during the background
                // step.
                request.targetWorksheetSectionId = m_targetWorksheetSectionId;
            }

            handleResourceNavigationRequest(request);
        }
    }

    //</editor-fold>

    @Override
    public ActionBarPanelKind getActionBarPanelKind() {
        // Derived from the active panel's kind, which is null when there is no panel.
        return ActionBarPanelKind.from(getReadingPanelKind());
    }

    @Override
    public Resource getResource() {
        return getActiveResourcePanelDisplay() != null ? getActiveResourcePanelDisplay().getResource() : null;
    }

    public String getResourceId() {
        return getActiveResourcePanelDisplay() != null ? getActiveResourcePanelDisplay().getResource().getResourceId() : null;
    }

    public ResourcePanelDisplay getActiveResourcePanelDisplay() {
        // Only a ResourcePanelFragment has a display; for any other panel kind this returns null.
        return m_panelFragment instanceof ResourcePanelFragment ? ((ResourcePanelFragment)m_panelFragment).getPanelDisplay() : null;
    }

    public ReadingPanelKind getReadingPanelKind() {
        return m_panelFragment != null ? m_panelFragment.getReadingPanelKind() : null;
    }

    public boolean cancelUserWork() {
        // Short-circuits to false when there is no display.
        return getActiveResourcePanelDisplay() != null && getActiveResourcePanelDisplay().cancelUserWork();
    }

    public void onGlobalWorkStarted(boolean delay) {
        // Before onViewStateRestored, or after onDestroyView, indicator changes are skipped.
        if (!m_viewsInteractive) {
            return;
        }

        // A panel implementing IShowGlobalPaneWork shows the work itself; otherwise the global
        // progress bar does.
        if (m_panelFragment instanceof IShowGlobalPaneWork) {
            ((IShowGlobalPaneWork)m_panelFragment).onGlobalWorkStarted(delay);
        } else {
            m_globalWorkingIndicator.show(delay);
        }
    }

    public void onGlobalWorkFinished() {
        if (!m_viewsInteractive) {
            return;
        }

        // The panel is told the work finished, and the global bar is hidden either way, in case it
        // was shown before the panel changed.
        if (m_panelFragment instanceof IShowGlobalPaneWork) {
            ((IShowGlobalPaneWork)m_panelFragment).onGlobalWorkFinished();
        }

        m_globalWorkingIndicator.hide();
    }

    public boolean isPopupShowing() {
        return getActiveResourcePanelDisplay() != null && getActiveResourcePanelDisplay().isPopupShowing();
    }

    @Override
    public boolean closePopup() {
        // Returns whether a popup was closed, which the back chain uses to decide whether the
        // press was consumed.
        if (isPopupShowing()) {
            getActiveResourcePanelDisplay().closePopup();
            return true;
        } else {
            return false;
        }
    }

    public boolean closeOverflowMenu() {
        // Returns whether the menu was open and has now been closed.
        if (m_readingActionBar.isOverflowMenuShowing()) {
            m_readingActionBar.closeOverflowMenu();
            return true;
        } else {
            return false;
        }
    }

    public boolean closeEditField() {
        // A showing omni box is reset rather than hidden; returns whether it was showing.
        if (m_readingActionBar.isOmniBoxShowing()) {
            m_readingActionBar.resetOmniBox();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean closeSelectionPopup() {
        // Short-circuits to false when there is no display.
        return getActiveResourcePanelDisplay() != null && getActiveResourcePanelDisplay().closeSelectionPopup();
    }

    /**
     * Unpack the pending request, and create worker task to handle it.
     */
    private void processPendingRequest() {
        // Does nothing until the views are interactive, leaving the request held for
        // onViewStateRestored.
        if (!m_viewsInteractive || m_pendingRequest == null) {
            return;
        }

        Log.d(TAG, "processPendingRequest starting navigation, m_pendingRequest=" + m_pendingRequest);

        // A panel kind takes priority over a request URI when both are set.
        if (m_pendingRequest.getPanelKind() != null) {
            //
            // Show the panel for the requested panel kind.
            //
            PanelKindRequestWorkUnit workUnit = new PanelKindRequestWorkUnit(m_pendingRequest);
            // Panel-kind work runs on the same queue as URI work, so the two keep their submission
            // order.
            m_navigationTaskRunner.submit(workUnit);
        } else if (m_pendingRequest.getRequestUri() != null) {
            //
            // Interpret the uri.
            //
            m_navigationTaskRunner.submit(new LogosUriRequestAsyncWorkUnit(m_pendingRequest.getRequestUri(), m_pendingRequest.getTargetWorksheetSectionId()));
        } else {
            Log.w(TAG, "No supported parameters " + m_pendingRequest);
        }

        // Cleared in every branch, including the unsupported one, so one request is never
        // submitted twice.
        m_pendingRequest = null;
    }

    private void replacePanel(IReadingPanelFragment newPanel) {
        Log.i(TAG, "Replacing existing fragment=" + m_panelFragment + " with " + newPanel);
        // commitAllowingStateLoss lets the swap commit even after state has been saved. The
        // transaction runs later, but the field below points at the new panel at once so callers
        // can queue requests on it.
        getChildFragmentManager().beginTransaction().replace(R.id.reading_panel, newPanel.getFragment()).commitAllowingStateLoss();

        // The action bar is blanked so the new panel starts with no title, subtitle, menu or edit
        // listener of the old one.
        m_readingActionBar.setActionBarEditTextListener(null);
        m_readingActionBar.setTitle(null, null);
        m_readingActionBar.setSubtitle(null);
        m_readingActionBar.onCreatePaneOptionsMenu(null);
        m_readingActionBar.setActionVisibility(true);
        m_readingActionBar.setVisibility(View.VISIBLE);

        m_panelFragment = newPanel;

        // Moves ongoing work to the right indicator: a new panel implementing IShowGlobalPaneWork
        // hides the global bar; any other panel shows it at once without delay.
        if (m_viewsInteractive && isGloballyWorking()) {
            if (m_panelFragment instanceof IShowGlobalPaneWork) {
                m_globalWorkingIndicator.hide();
            } else {
                m_globalWorkingIndicator.show(false);
            }
        }
    }

    /**
     * Swaps in the child panel that matches the requested kind and passes it the request's
     * arguments, running synchronously on the navigation queue.
     */
    private final class PanelKindRequestWorkUnit extends SynchronousWorkUnit {
        private final ReadingFeatureArguments m_panelKindRequest;

        /**
         * Constructor.
         */
        public PanelKindRequestWorkUnit(ReadingFeatureArguments panelKindRequest) {
            m_panelKindRequest = panelKindRequest;
        }

        @Override
        public void execute() {
            // Throws if the views were destroyed after the unit was queued.
            verifyViewsInteractive();

            String requestedResourceId = null;
            // Only resource arguments carry a requested id; for other kinds it stays null, so no
            // saved position is reused.
            if (m_panelKindRequest.getPanelArguments() instanceof ResourcePanelArguments) {
                requestedResourceId = ((ResourcePanelArguments)m_panelKindRequest.getPanelArguments()).getRequestedResourceId();
            }

            if (!m_hasInitialNavigation) {
                m_hasInitialNavigation = true;
            }

            //
            // Attach the default locations to the panel arguments.
            //
            ReadingPanelArguments args;
            args = m_panelKindRequest.getPanelArguments();
            // Overwrites the request arguments' defaultLocations with locations computed now, at
            // run time.
            args.defaultLocations = getDefaultLocationsForNavigation(m_panelKindRequest.getPanelKind(), requestedResourceId);

            ReadingPanelKind panelKind = m_panelKindRequest.getPanelKind();

            Log.i(TAG, "Processing pending request for panel kind " + panelKind);

            // A kind that needs connectivity, requested while offline, gets the offline message
            // panel and no navigation; its arguments must be GuidePanelArguments.
            if (OfflineGuideMessage.showMessageFor(panelKind) && !ConnectivityUtility.isConnectedAndInternet()) {
                // An offline message already shown is kept rather than replaced.
                if (!(m_panelFragment instanceof OfflineGuideMessage)) {
                    OfflineGuideMessage offlineGuideFragment = OfflineGuideMessage.Companion.newInstance(panelKind,
                            (GuidePanelArguments)args);
                    replacePanel(offlineGuideFragment);
                }
                return;
            }

            // Each case reuses the current panel when it is already the right class, otherwise it
            // replaces it. It then passes the arguments cast to the type that kind expects; a
            // mismatch throws ClassCastException.
            switch (panelKind) {
                case RESOURCE:
                    if (!(m_panelFragment instanceof ResourcePanelFragment)) {
                        // After replacePanel, m_panelFragment is the new panel, so the cast below
                        // always succeeds.
                        replacePanel(ResourcePanelFragment.newInstance());
                    }
                    ((ResourcePanelFragment)m_panelFragment).makePendingRequest((ResourcePanelArguments)args);
                    break;
                case MEDIA_OVERVIEW:
                    if (!(m_panelFragment instanceof MediaResourceOverviewPanelFragment)) {
                        // Media overview takes the same ResourcePanelArguments as a resource
                        // panel.
                        replacePanel(new MediaResourceOverviewPanelFragment());
                    }
                    ((MediaResourceOverviewPanelFragment)m_panelFragment).makePendingRequest((ResourcePanelArguments)args);
                    break;
                case EXEGETICAL_GUIDE:
                    if (!(m_panelFragment instanceof ExegeticalGuidePanelFragment)) {
                        replacePanel(ExegeticalGuidePanelFragment.newInstance());
                    }
                    ((ExegeticalGuidePanelFragment)m_panelFragment).makePendingRequest((GuidePanelArguments)args);
                    break;
                case PASSAGE_GUIDE:
                    if (!(m_panelFragment instanceof PassageGuidePanelFragment)) {
                        replacePanel(PassageGuidePanelFragment.newInstance());
                    }
                    ((PassageGuidePanelFragment)m_panelFragment).makePendingRequest((GuidePanelArguments)args);
                    break;
                case TEXT_COMPARISON_GUIDE:
                    if (!(m_panelFragment instanceof TextComparison3Fragment)) {
                        replacePanel(TextComparison3Fragment.Companion.newInstance());
                    }
                    ((TextComparison3Fragment)m_panelFragment).makePendingRequest((GuidePanelArguments)args);
                    break;
                case TOPIC_GUIDE:
                    if (!(m_panelFragment instanceof TopicGuidePanelFragment)) {
                        replacePanel(TopicGuidePanelFragment.newInstance());
                    }
                    ((TopicGuidePanelFragment)m_panelFragment).makePendingRequest((GuidePanelArguments)args);
                    break;
                case WORD_STUDY_GUIDE:
                    if (!(m_panelFragment instanceof WordStudyPanelFragment)) {
                        replacePanel(WordStudyPanelFragment.newInstance());
                    }
                    ((WordStudyPanelFragment)m_panelFragment).makePendingRequest((GuidePanelArguments)args);
                    break;
                case CLIPPINGS_DOCUMENT:
                    if (!(m_panelFragment instanceof ClippingsDocumentPanelFragment)) {
                        replacePanel(ClippingsDocumentPanelFragment.Companion.newInstance());
                    }
                    ((ClippingsDocumentPanelFragment)m_panelFragment).makePendingRequest((DocumentPanelArguments)args);
                    break;
                case SERMON_DOCUMENT:
                    if (!(m_panelFragment instanceof SermonDocumentPanelFragment)) {
                        replacePanel(SermonDocumentPanelFragment.newInstance());
                    }
                    ((SermonDocumentPanelFragment)m_panelFragment).makePendingRequest((DocumentPanelArguments)args);
                    break;
                case PASSAGE_LIST_DOCUMENT:
                    if (!(m_panelFragment instanceof PassageListFragment)) {
                        replacePanel(PassageListFragment.newInstance());
                    }
                    ((PassageListFragment)m_panelFragment).makePendingRequest((DocumentPanelArguments)args);
                    break;
                case FACTBOOK:
                    if (!(m_panelFragment instanceof ReportsFragment)) {
                        replacePanel(ReportsFragment.newInstance());
                    }
                    ((ReportsFragment)m_panelFragment).makePendingRequest((ReportsPanelArguments)args);
                    break;
                // This kind passes no arguments to its panel.
                case SINAI_TEST_WINDOW:
                    if (!(m_panelFragment instanceof SinaiTestFragment)) {
                        replacePanel(new SinaiTestFragment());
                    }
                    break;
                default:
                    // Any kind without a case here is rejected by name.
                    throw new IllegalArgumentException(panelKind.name());
            }
        }
    }
}
