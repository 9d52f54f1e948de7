package com.solvolio.commonlogos.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.ViewKt;

import com.lansavio.account.OurAccountManager;
import com.lansavio.libraryreportsapi.v1.models.ReportTemplate;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.HistoryManager;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.ProductConfiguration;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.SettingsActivity;
import com.solvolio.commonlogos.SettingsToDisplay;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.app.IBackButtonListener;
import com.solvolio.commonlogos.app.ResourceUtilKt;
import com.solvolio.commonlogos.app.SectionBackNavigation;
import com.solvolio.commonlogos.passagelists.presenter.SaveAsPassageListPresenter;
import com.solvolio.commonlogos.passagelists.view.SaveAsPassageListView;
import com.solvolio.commonlogos.reading.ReadingPanelArguments;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.commonlogos.reports.ReportsPanelArguments;
import com.solvolio.commonlogos.resourcedisplay.IRequestHandler;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility;
import com.solvolio.commonlogos.search.referencerange.ReferenceRangeAdapter;
import com.solvolio.commonlogos.search.referencerange.ReferenceRangeFragment;
import com.solvolio.commonlogos.search.searchtype.ISearchTypeReceiver;
import com.solvolio.commonlogos.search.searchtype.SearchTypeFragment;
import com.solvolio.commonlogos.search.whichresources.Constants;
import com.solvolio.commonlogos.search.whichresources.IWhichResourcesReceiver;
import com.solvolio.commonlogos.search.whichresources.WhichResourcesFragment;
import com.solvolio.commonlogos.search.whichresources.WhichResourcesGroupFactory;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.search.SearchFilterItem;
import com.solvolio.digitallibrary.search.SearchFilterItemUtility;
import com.solvolio.digitallibrary.search.SearchResultData;
import com.solvolio.digitallibrary.search.SearchResultsProvider;
import com.solvolio.digitallibrary.search.SearchSettings;
import com.solvolio.digitallibrary.search.SearchType;
import com.solvolio.navigation.FactbookAppCommand;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.navigation.SearchAppCommand;
import com.solvolio.utility.ConnectivityUtility;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ContextUtility;
import com.solvolio.utility.android.EditorActionUtility;
import com.solvolio.utility.android.NetworkConnectivityMonitor;
import com.solvolio.utility.android.WindowUtility;
import com.solvolio.workspace.HistoryScreen;
import com.solvolio.workspace.IWorkspaceManager;

import java.util.List;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;
import kotlin.Unit;

/**
 * Hilt injects workspaceManager before onAttach returns. That field is used to route opened
 * results, to store the section's search command and to check whether the section is shown.
 */
@AndroidEntryPoint
public class SearchFragment extends Hilt_SearchFragment implements IRequestHandler, IBackButtonListener {
    private final static String TAG = "SearchFragment";

    /**
     * Bundle keys that onCreate reads to restore the result providers when the fragment is
     * recreated from saved state.
     */
    private final static String BUNDLE_STATE_SEARCH_RESULTS = "searchResults";
    private final static String BUNDLE_STATE_SEARCH_RESULTS_FACTBOOK_TOP_3 = "searchResultsFactbookTop3";
    private final static String BUNDLE_STATE_SEARCH_RESULTS_FUZZY = "searchResultsFuzzy";

    /**
     * Argument key for the worksheet section id. newInstance writes it and onCreate reads it back
     * through requireArguments.
     */
    private final static String BUNDLE_PROPERTY_WORKSHEET_SECTION_ID = "WorksheetSectionId";

    /**
     * Screen path reported to TrackerUtility on every onStart.
     */
    private final static String TRACKER_PATH = "/search";

    /**
     * Static, so one instance is shared by every SearchFragment. It parses the query as a
     * reference for the reference text provider, and decides whether fuzzy results and the
     * cross-reference header apply.
     */
    private final static ReferenceUtility referenceUtility = new ReferenceUtility();

    /**
     * Instances must carry this arguments bundle. onCreate calls requireArguments, which throws
     * IllegalStateException when no arguments were set.
     */
    public static SearchFragment newInstance(String worksheetSectionId) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_PROPERTY_WORKSHEET_SECTION_ID, worksheetSectionId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only requests whose panel arguments are SearchSettings are handled; any other request is
     * silently ignored. The settings are converted through SearchAppCommand into
     * SearchFeatureArguments and queued like any other search request.
     */
    @Override
    public void makePendingRequest(ReadingFeatureArguments request) {
        if (request.getPanelArguments() instanceof SearchSettings) {
            SearchSettings panelArguments = (SearchSettings) request.getPanelArguments();
            SearchAppCommand searchCommand = new SearchAppCommand(panelArguments);
            makePendingRequest(searchCommand.toSearchFeatureArguments());
        }
    }

    /**
     * Replaces any request not yet processed, so only the latest one survives. A null request, or
     * one that is not a new empty search, turns the help page off. Processing happens at once when
     * the views are interactive; otherwise onViewStateRestored picks the request up later.
     */
    public void makePendingRequest(SearchFeatureArguments pendingRequest) {
        m_pendingRequest = pendingRequest;
        m_showHelpPage = pendingRequest != null && pendingRequest.isNewEmptySearch();
        processPendingRequest();
    }

    /**
     * Runs only when a request is waiting and the views exist and are restored, because every
     * branch below writes to the text field, the pickers and the list.
     */
    private void processPendingRequest() {
        if (m_pendingRequest != null && m_viewsInteractive) {

            Resource resource = null;
            // A resource is opened only for a non-empty id. Having one sends the request down the
            // reference path below, even when it carries no reference.
            if (!Strings.isNullOrEmpty(m_pendingRequest.getResourceId())) {
                resource = LogosServices.getOpenResourceHelper().openResource(m_pendingRequest.getResourceId());
            }

            boolean useReference = m_pendingRequest.getReference() != null;
            boolean usePreviousFilter = m_pendingRequest.isUsePreviousButtonValues();
            String query = m_pendingRequest.getQuery();
            SearchType searchType = m_pendingRequest.getSearchType();
            String filterSerialized = m_pendingRequest.getFilterSerialized();
            // A title the adapter cannot match leaves this null, which lets a previous search
            // supply the range below.
            ReferenceRange referenceRange = m_referenceRangeAdapter.getReferenceRangeByTitle(m_pendingRequest.getReferenceRangeTitle());

            // The first entry returned by the saved-search match query fills only the fields the
            // request left null. For example, a request with a query but no type or filter takes
            // both from that entry. updateResourceFilterAndRange also pushes the entry's filter
            // and range into the pickers, and it may start a search if the field already holds new
            // content.
            if (usePreviousFilter) {

                SavedSearches savedSearches = SavedSearches.getInstance();
                List<SavedSearchTerm> previousSearches = savedSearches.getMatches("", null, null);
                if (!previousSearches.isEmpty()) {
                    SavedSearchTerm previousSearch = previousSearches.get(0);
                    if (searchType == null) {
                        searchType = previousSearch.getSearchType();
                    }
                    if (filterSerialized == null) {
                        filterSerialized = previousSearch.getSearchFilterAsString();
                    }
                    if (referenceRange == null) {
                        referenceRange = previousSearch.getReferenceRange();
                    }
                    updateResourceFilterAndRange(previousSearch);
                }
            }

            // No request field and no previous search gave a type, so the search falls back to
            // BASIC.
            if (searchType == null) {
                searchType = SearchType.BASIC;
            }

            // The reference path builds its own filter from the resource or the current selection,
            // so filterSerialized and referenceRange are not used there. The other path restores
            // the serialized filter, or uses the default resource filter when there is none.
            if (useReference || resource != null) {
                startQueryWithReference(query, m_pendingRequest.getReference(), resource, searchType);
            } else {
                startQuery(query, filterSerialized != null ? SearchFilterItem.restoreFromString(filterSerialized) : Constants.INSTANCE.getDEFAULT_RESOURCE_FILTER(), searchType, referenceRange);
            }
            // Cleared only after processing, so later calls to onViewStateRestored do not run the
            // same request again.
            m_pendingRequest = null;
        }
    }

    private ProductConfiguration m_productConfiguration;
    /**
     * True for study Bible configurations. shouldUpdateAndSearch then ignores search-type changes
     * and reacts only to filter changes.
     */
    private boolean m_singleSearchOption;

    /**
     * Rebuilt by the text watcher on every edit, so it always reflects the matches for the current
     * field text. The saved-search click listener reads items from it by child position.
     */
    private SavedSearchesAdapter m_suggestionAdapter;
    /**
     * Help entries that setComponentVisibility hides while the device is offline, and only while
     * the help page is shown.
     */
    private static final List<Integer> m_onlineOnlyHelp = ImmutableList.of(
            R.id.help_5,
            R.id.help_6,
            R.id.help_7,
            R.id.help_8,
            R.id.help_9,
            R.id.help_10,
            R.id.help_11,
            R.id.help_12
    );
    /**
     * Back navigation limited to this worksheet section's entries in the shared back history.
     */
    private SectionBackNavigation m_sectionBackNavigation;

    @Inject
    public IWorkspaceManager workspaceManager;

    private HistoryManager m_historyManager;

    private ReadingPanelBackHistoryManager m_backHistoryManager;

    /**
     * Builds fresh providers on every attach. onCreate may then replace the normal provider with
     * one restored from saved state. m_hasBasicOnlySearch is true when the product is not in
     * single-search mode and does not support Bible search; setSearchType then stores only BASIC.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        m_productConfiguration = CommonLogosServices.getProductConfiguration();
        m_singleSearchOption = m_productConfiguration.isStudyBible();
        m_hasBasicOnlySearch = !m_singleSearchOption && !m_productConfiguration.supportsBibleSearch();
        m_searchResultsProvider = new SearchResultsProvider(SearchResultsProvider.SearchResultType.NORMAL);
        m_searchResultsProviderFactbookTop3 = new SearchResultsProvider(SearchResultsProvider.SearchResultType.FACTBOOK_TOP_3);
        m_searchResultsProviderFuzzy = new SearchResultsProvider(SearchResultsProvider.SearchResultType.FUZZY);
        m_referenceTextProvider = new ReferenceTextProvider();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The section id keys the back navigation, the history check and the worksheet settings
        // written by startSearch.
        worksheetSectionId = requireArguments().getString(BUNDLE_PROPERTY_WORKSHEET_SECTION_ID);

        Context context = ApplicationUtility.getApplicationContext();
        m_historyManager = LogosServices.getHistoryManager(context);
        m_backHistoryManager = m_historyManager.getPanelBackHistoryManager();
        m_sectionBackNavigation = new SectionBackNavigation(worksheetSectionId, m_backHistoryManager);

        if (savedInstanceState != null) {

            Log.i(TAG, "Creating from savedInstanceState");

            // The bundle needs the app's class loader so the parcelled SearchResultsProvider
            // objects can be unmarshalled.
            savedInstanceState.setClassLoader(getClass().getClassLoader());

            // restore the search results
            SearchResultsProvider searchResults = savedInstanceState.getParcelable(BUNDLE_STATE_SEARCH_RESULTS);
            SearchResultsProvider searchResultsFactbookTop3 = savedInstanceState.getParcelable(BUNDLE_STATE_SEARCH_RESULTS_FACTBOOK_TOP_3);
            SearchResultsProvider searchResultsFuzzy = savedInstanceState.getParcelable(BUNDLE_STATE_SEARCH_RESULTS_FUZZY);

            // just use a new result provider if the bundle doesn't have anything
            if (searchResults == null) {
                Log.i(TAG, "Restoring SearchFragment from savedState failed");
                m_searchResultsProvider = new SearchResultsProvider(SearchResultsProvider.SearchResultType.NORMAL);
                m_searchResultsProviderFactbookTop3 = new SearchResultsProvider(SearchResultsProvider.SearchResultType.FACTBOOK_TOP_3);
                m_searchResultsProviderFuzzy = new SearchResultsProvider(SearchResultsProvider.SearchResultType.FUZZY);
            } else {
                Log.i(TAG, "Restored SearchFragment from savedState");
                m_searchResultsProvider = searchResults;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    /**
     * Binds views and listeners. No search runs here: the only picker update uses alwaysSearch
     * false, and views are not interactive until onViewStateRestored.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        m_expandableListView = view.findViewById(R.id.search_results);
        m_searchText = view.findViewById(R.id.search_text);
        m_whichResources = view.findViewById(R.id.which_resources);
        m_searchTypeView = view.findViewById(R.id.search_type);
        m_referenceRangeView = view.findViewById(R.id.reference_range);
        m_whichResourcesGroup = view.findViewById(R.id.which_resources_group);
        m_searchTypeGroup = view.findViewById(R.id.search_type_group);
        m_referenceRangeGroup = view.findViewById(R.id.reference_range_group);
        m_searchHelpGroup = view.findViewById(R.id.search_help_group);
        m_searchLayout = view.findViewById(R.id.search_layout);

        m_searchText.setFocusable(true);
        m_searchText.clearFocus();
        m_searchText.addTextChangedListener(m_textWatcher);
        m_searchText.setOnEditorActionListener(m_editorActionListener);

        m_searchText.setOnFocusChangeListener(m_focusChangeListener);

        // Restores the field from the provider's last query. onViewStateRestored then compares the
        // two to decide whether to show results or suggestions.
        CharSequence query = m_searchResultsProvider.getQuery();
        if (!StringUtility.isNullOrEmpty(query)) {
            m_searchText.setText(query);
        }

        // The adapter reads from all three providers plus the reference text provider. Each of
        // them reports completion to the same m_searchNextListener, which only refreshes the
        // adapter.
        m_searchResultAdapter = new SearchResultAdapter(requireActivity(), m_searchResultsProviderFactbookTop3, m_searchResultsProviderFuzzy, m_searchResultsProvider, m_referenceTextProvider);
        m_searchResultAdapter.setSearchMoreListener(m_searchMoreListener);
        m_searchResultsProvider.setOnSearchNextListener(m_searchNextListener);
        m_searchResultsProviderFactbookTop3.setOnSearchNextListener(m_searchNextListener);
        m_searchResultsProviderFuzzy.setOnSearchNextListener(m_searchNextListener);
        m_referenceTextProvider.setDataReadyListener(m_searchNextListener);

        // The receiver is attached to the dialog's presenter after show(). Selections come back
        // through m_whichResourcesReceiver, which calls updateSearch.
        m_whichResources.setOnClickListener(v -> {
            WhichResourcesFragment whichResources = WhichResourcesFragment.newInstance(m_selectedSearchFilter);
            whichResources.show(requireActivity().getSupportFragmentManager(), "WhichResourcesDialog");
            whichResources.getPresenter().setWhichResourcesReceiver(m_whichResourcesReceiver);
        });

        m_searchTypeView.setOnClickListener(v -> {
            SearchTypeFragment searchTypeFilter = SearchTypeFragment.newInstance(getSearchType());
            searchTypeFilter.show(requireActivity().getSupportFragmentManager(), "SearchTypeDialog");
            searchTypeFilter.getPresenter().setSearchTypeReceiver(m_searchTypeReceiver);
        });

        // The adapter is built for the current search type, which is BASIC unless a type was
        // already set. Item 0 becomes the default range, and updateSearch falls back to it again
        // whenever no range is given.
        m_referenceRangeAdapter = new ReferenceRangeAdapter(getActivity(), getSearchType());
        updateReferenceRange(m_referenceRangeAdapter.getItem(0), false); // reference range initializes under Basic Search

        m_referenceRangeView.setOnClickListener(v -> {
            ReferenceRangeFragment referenceRangeFilter = new ReferenceRangeFragment();
            referenceRangeFilter.setReferenceRangeAdapter(m_referenceRangeAdapter);
            referenceRangeFilter.setReferenceRangeSelectedCallbacks(m_referenceRangeSelectedCallback);
            referenceRangeFilter.setRetainInstance(false);
            referenceRangeFilter.show(requireActivity().getSupportFragmentManager(), "ReferenceRangeDialog");
        });

        // One listener handles both expand and collapse, so the Factbook top 3 and fuzzy groups
        // remember their last state for the next startSearch.
        m_expandableListView.setOnGroupExpandListener(expandCollapseListener);
        m_expandableListView.setOnGroupCollapseListener(expandCollapseListener);

        // configure the saved searches adapter
        SavedSearches savedSearches = SavedSearches.getInstance();
        // Starts with the matches for an empty query. The text watcher replaces this adapter as
        // soon as the user types.
        List<SavedSearchTerm> previousSearchTerms = savedSearches.getMatches("", null, null);
        m_suggestionAdapter = new SavedSearchesAdapter(previousSearchTerms, requireActivity());

        m_offlineWarningText = view.findViewById(R.id.offline_warning);
        m_offlineWarningGroup = view.findViewById(R.id.offline_warning_group);
        View dismiss_button = view.findViewById(R.id.offline_warning_dismiss);
        dismiss_button.setOnClickListener(dismissOfflineWarningListener);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        setupToolbarMenu(toolbar);
        m_progressBar = view.findViewById(R.id.search_progress_bar);
        // showProgressBar is passed as the view's progress callback, which is why it returns Unit.
        m_saveAsPassageListView = new SaveAsPassageListView(requireContext(), this::showProgressBar);
    }

    /**
     * Runs after the framework has restored widget text, so the comparison below sees the restored
     * query. Setting m_viewsInteractive enables the text watcher and pending-request processing.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        m_viewsInteractive = true;

        // set to the saved search adapter
        CharSequence currentQuery = m_searchResultsProvider.getQuery();
        // Suggestions are shown when the provider has no results or the field text differs from
        // the provider's query. For example, with results for "grace" and "grace" in the field,
        // the results come back; with "grac" in the field, the suggestions show instead.
        boolean showAdapter = m_searchResultsProvider.size() == 0
                || !Objects.equal(currentQuery, getSearchText());

        if (showAdapter) {
            m_expandableListView.setAdapter(m_suggestionAdapter);
            m_expandableListView.setOnChildClickListener(m_savedSearchClickListener);
            // Group 0 holds the suggestion list, and it is expanded so the terms are visible at
            // once.
            m_expandableListView.expandGroup(0);
            m_searchText.clearFocus();
        } else {
            m_expandableListView.setAdapter(m_searchResultAdapter);
            m_expandableListView.setOnChildClickListener(m_searchResultClickListener);
        }

        // A request queued before the views were ready runs now, after the adapter choice above,
        // so its own adapter switch wins.
        processPendingRequest();
    }

    @Override
    public void onStart() {
        super.onStart();

        TrackerUtility.sendView(TRACKER_PATH);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the current filter and range with alwaysSearch true. Because super.onResume
        // has run, isResumed is true, and a search starts only if hasNewSearchContent finds a
        // difference from the provider's last search.
        updateSearch(m_selectedSearchFilter, m_selectedReferenceRange, true);

        // A new monitor is made on each resume and stopped in onPause, so connectivity changes are
        // handled only while the fragment is resumed.
        m_networkMonitor = new NetworkConnectivityMonitor(getActivity());
        m_networkMonitor.startMonitoring(m_networkMonitorListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        m_networkMonitor.stopMonitoring();
    }

    private ExpandableListView m_expandableListView;
    private final ExpandCollapseListener expandCollapseListener = new ExpandCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
            saveFactboookTop3AndFuzzy(groupPosition, false);
        }

        @Override
        public void onGroupExpand(int groupPosition) {
            saveFactboookTop3AndFuzzy(groupPosition, true);
        }

        // Only the Factbook top 3 and fuzzy groups record a preference, and only while those
        // groups are shown. Expanding or collapsing any other group changes nothing stored.
        private void saveFactboookTop3AndFuzzy(int groupPosition, boolean expanded) {
            if (isFactbookTop3Shown() && m_searchResultAdapter.isFactbookTop3(groupPosition)) {
                GroupExpansionPreference.INSTANCE.setDefaultFactbookTop3Expansion(expanded);
            } else if(isFuzzyShown() && m_searchResultAdapter.isFuzzy(groupPosition)) {
                GroupExpansionPreference.INSTANCE.setDefaultFuzzyExpansion(expanded);
            }
        }
    };
    private TextView m_searchText;
    private TextView m_whichResources;
    private TextView m_searchTypeView;
    private TextView m_referenceRangeView;
    private Group m_whichResourcesGroup;
    private Group m_searchTypeGroup;
    private Group m_referenceRangeGroup;
    private Group m_searchHelpGroup;
    private ConstraintLayout m_searchLayout;

    private TextView m_offlineWarningText;
    private Group m_offlineWarningGroup;

    /**
     * Static, so a dismissal lasts for the rest of the process across fragment instances. Results
     * and help-page warnings are dismissed separately.
     */
    private static boolean m_offlineResultsWarningDismissed = false;
    private static boolean m_offlineSearchHelpsWarningDismissed = false;

    private SearchFeatureArguments m_pendingRequest;
    /**
     * Starts as the default resource filter. updateSearch replaces it only with a valid filter,
     * and updateSearchType writes the chosen type into whichever item is selected.
     */
    private SearchFilterItem m_selectedSearchFilter = Constants.INSTANCE.getDEFAULT_RESOURCE_FILTER();
    /**
     * True while the help page replaces the result list. It is set by empty-search requests and
     * the help menu item, and cleared when the search field gains focus.
     */
    private boolean m_showHelpPage;

    /**
     * Null until the first updateReferenceRange, which onViewCreated triggers with the adapter's
     * first item.
     */
    private ReferenceRange m_selectedReferenceRange;
    private ReferenceRangeAdapter m_referenceRangeAdapter;
    private SearchResultsProvider m_searchResultsProvider;
    private SearchResultsProvider m_searchResultsProviderFactbookTop3;
    private SearchResultsProvider m_searchResultsProviderFuzzy;

    private ReferenceTextProvider m_referenceTextProvider;

    private SearchResultAdapter m_searchResultAdapter;
    /**
     * True only between onViewStateRestored and onDestroyView. It guards the text watcher and
     * processPendingRequest against running on views that are missing or being restored.
     */
    private boolean m_viewsInteractive;
    private SaveAsPassageListView m_saveAsPassageListView;
    private ProgressBar m_progressBar;

    private final IWhichResourcesReceiver m_whichResourcesReceiver = new IWhichResourcesReceiver() {
        @Override
        public void setSearchFilterItem(SearchFilterItem item) { // from the which resources selection dialog
            Log.d(TAG, "SearchFragment received selection " + item.getLabel());
            // Keeps the current range and passes alwaysSearch true, so a changed filter re-runs a
            // search that has text.
            updateSearch(item, m_selectedReferenceRange, true);
        }
    };

    private final ISearchTypeReceiver m_searchTypeReceiver = new ISearchTypeReceiver() {
        @Override
        public void setSearchType(com.solvolio.digitallibrary.search.SearchType searchType) {
            // The type is applied without searching. The range update then runs the single search
            // and refreshes the range label after updateSearchType changed the maximum range
            // title.
            updateSearchType(searchType, false);
            updateReferenceRange(m_selectedReferenceRange, true);
        }
    };

    private final RunnableOfT<Integer> m_referenceRangeSelectedCallback = new RunnableOfT<Integer>() {
        @Override
        public void run(Integer position) {
            // The dialog reports an adapter position; the range at that position becomes the
            // selection and triggers a search if anything changed.
            ReferenceRange referenceRange = m_referenceRangeAdapter.getItem(position);
            updateReferenceRange(referenceRange, true);
        }
    };

    private final TextWatcher m_textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            if (m_viewsInteractive) {
                String query = getSearchText();
                SavedSearches savedSearches = SavedSearches.getInstance();
                List<SavedSearchTerm> searchItems = savedSearches.getMatches(query, null, null);
                m_suggestionAdapter = new SavedSearchesAdapter(searchItems, requireActivity());
                m_expandableListView.setAdapter(m_suggestionAdapter);
                m_expandableListView.setOnChildClickListener(m_savedSearchClickListener);
                m_expandableListView.expandGroup(0);
            }
        }
    };

    private final SearchResultsProvider.OnSearchNextListener m_searchNextListener = new SearchResultsProvider.OnSearchNextListener() {
        @Override
        public void onSearchNextCompleted() {
            // Called when any provider or the reference text provider has more data; the adapter
            // then redraws all groups.
            m_searchResultAdapter.notifyDataSetChanged();
        }
    };

    private final SearchResultAdapter.OnSearchMoreListener m_searchMoreListener = new SearchResultAdapter.OnSearchMoreListener() {
        @Override
        public void onSearchMore(SearchResultsProvider.SearchResultType searchResultType) {
            startSearchMoreResults(searchResultType);
        }
    };

    private final ExpandableListView.OnChildClickListener m_searchResultClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Returns true only when a result exists at that position and was opened, so the
            // list's default click handling still applies to other rows.
            SearchResultData searchResult = m_searchResultAdapter == null ? null : m_searchResultAdapter.getChild(groupPosition, childPosition);
            if (searchResult != null) {
                openResult(searchResult);
                return true;
            }
            else {
                return false;
            }
        }
    };

    private final ExpandableListView.OnChildClickListener m_savedSearchClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Only rows inside the suggestion group are handled. Rows beyond its child count
            // return false.
            if (childPosition < m_suggestionAdapter.getChildrenCount(0)) {
                SavedSearchTerm searchItem = m_suggestionAdapter.getSearchItem(childPosition);
                String query = searchItem.getSearchText();
                // Setting the text fires the text watcher, which rebuilds the suggestions;
                // startSearch then switches the list back to results.
                m_searchText.setText(query);
                updateResourceFilterAndRange(searchItem);
                SearchType searchType = SearchType.parse(searchItem.getSearchTypeAsString());
                SearchFilterItem filterItem = searchItem.getSearchFilter();
                // The search is not saved again; instead the existing term is moved to the front
                // of the saved list.
                startSearch(query, filterItem, searchType, false);
                SavedSearches savedSearches = SavedSearches.getInstance();
                savedSearches.moveTermToFront(childPosition);
                return true;
            } else {
                return false;
            }
        }
    };

    private final TextView.OnEditorActionListener m_editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            final SearchType searchType = getSearchType();
            final String query = getSearchText();

            // Returning false leaves the key event to the default handling when there is no filter
            // or no text to search.
            if(m_selectedSearchFilter == null || StringUtility.isNullOrEmpty(query)) {
                return false;
            }

            // EditorActionUtility decides from actionId and event whether this is an enter action,
            // whether to run the runnable, and what to return.
            return EditorActionUtility.handleEnterKey(actionId, event, new Runnable() {
                @Override
                public void run() {
                    final String sanitizedQuery = getSearchText();

                    // always ensure the query is in the search text field
                    setQuery(sanitizedQuery);

                    final boolean save = true;
                    startSearch(sanitizedQuery, m_selectedSearchFilter, searchType, save);
                    WindowUtility.hideSoftKeyboard(requireActivity(), requireActivity().getWindow());
                }
            });
        }
    };

    private final View.OnFocusChangeListener m_focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focusing the field is what dismisses the help page; losing focus never brings it
            // back. The visibility is recalculated on every focus change.
            if (m_showHelpPage && v.hasFocus()) {
                m_showHelpPage = false;
            }
            setComponentVisibility();
            if (!v.hasFocus()) {
                WindowUtility.hideSoftKeyboard(requireActivity(), requireActivity().getWindow());
            }
        }
    };

    private NetworkConnectivityMonitor m_networkMonitor;

    private final NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener m_networkMonitorListener = new NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener() {
        @Override
        public void onNetworkConnectivityChanged(boolean wasConnected, boolean isConnected, boolean wasWifiConnection, boolean isWifiConnection) {

            // Only a change in connectivity, in either direction, is acted on. Wi-Fi changes alone
            // are ignored.
            if (wasConnected != isConnected) {
                // Phone has transitioned from connected to disconnected.
                // Phone has transitioned from disconnected to connected.

                // Reset which resources and search type if required.
                // The closest available filter is looked up on a background thread, then applied on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread. The closest available filter is then applied
                        // through updateSearch with the current range, searching again if anything
                        // differs.
                        final SearchFilterItem searchFilter = WhichResourcesGroupFactory.Companion.getClosestAvailable(m_selectedSearchFilter);
                        // Nothing is applied if the fragment has been detached by the time the
                        // lookup finishes.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateSearch(searchFilter, m_selectedReferenceRange, true);
                            }
                        });
                    }
                }).start();
            }
        }
    };

    private final View.OnClickListener dismissOfflineWarningListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Which flag is set depends on whether the help group is visible when the button is
            // tapped, because both warnings share one view.
            if(isShowingSearchHelps()) {
                m_offlineSearchHelpsWarningDismissed = true;
            } else {
                m_offlineResultsWarningDismissed = true;
            }
            ViewKt.setVisible(m_offlineWarningGroup, false);
        }
    };

    /**
     * Combines both group listener types so a single anonymous object can be registered for expand
     * and collapse.
     */
    private interface ExpandCollapseListener extends ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // view state is no longer valid
        m_viewsInteractive = false;

        // clear the search more listener
        m_searchResultAdapter.setSearchMoreListener(null);

        // clear the search next listener
        m_searchResultsProvider.setOnSearchNextListener(null);

        m_searchText.setOnEditorActionListener(null);

        m_searchText.setOnFocusChangeListener(null);

        m_searchText.removeTextChangedListener(m_textWatcher);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SavedSearches savedSearches = SavedSearches.getInstance();
        // Persists the saved searches list when the fragment is destroyed, including terms added
        // by startSearch.
        savedSearches.ensureSaved();
    }

    @Override
    public boolean onBackPressed() {
        // The return value tells the caller whether this section's history handled the back press.
        return m_sectionBackNavigation.goBack();
    }

    @Override
    public boolean onBackLongPressed() {
        // A long back press always opens the history screen and reports the event as handled.
        ScreenNavigator.get(getContext()).buildNavigation(new HistoryScreen()).go();
        return true;
    }

    /**
     * The progress bar exists only after onViewCreated, so calls arriving without a view do
     * nothing. Hiding uses INVISIBLE, so the bar keeps its layout space.
     */
    public Unit showProgressBar(boolean toShow) {
        if (m_progressBar != null) {
            if (toShow) {
                m_progressBar.setVisibility(View.VISIBLE);
            } else {
                m_progressBar.setVisibility(View.INVISIBLE);
            }
        }

        return Unit.INSTANCE;
    }

    /**
     * Turns a reference into a bracketed query. A resource sets a filter for that resource, with
     * BIBLE as the type when none was given and the resource is a Bible, or BASIC otherwise. With
     * no resource and a type, the current filter is kept. With neither, the filter stays null, so
     * startQuery's updateSearch and isValid both stop early and only the type and text are
     * applied.
     */
    private void startQueryWithReference(final CharSequence query, IDataTypeReference reference, Resource resource, SearchType searchType) {

        CharSequence bibleQuery = queryFromReference(reference, query);
        SearchFilterItem filterItem = null;

        SearchType defaultSearchType = SearchType.BASIC;

        if (resource != null) {
            filterItem = SearchFilterItemUtility.INSTANCE.createFromResourceId(resource.getResourceId());
            searchType = searchType == null ? resource.isBible() ? SearchType.BIBLE : defaultSearchType : searchType;
        } else if (searchType != null) {
            filterItem = m_selectedSearchFilter;
        } else {
            searchType = defaultSearchType;
        }

        // force update when a passage query is executed
        startQuery(bibleQuery, filterItem, searchType, null);
    }

    /**
     * The previous type and filter are captured before anything changes, so shouldUpdateAndSearch
     * compares the request against the earlier state.
     */
    private void startQuery(final CharSequence query, final SearchFilterItem filterItem, final SearchType searchType, final ReferenceRange referenceRange) {

        // the user is changing the state from the Search Dialog flow (String)
        final SearchType lastSetSearchType = m_lastSetSearchType;
        final SearchFilterItem previousFilterItem = m_selectedSearchFilter;

        if (searchType != lastSetSearchType) {
            setSearchType(searchType);
        }

        // Text is written only when it differs, so an unchanged query does not fire the text
        // watcher and swap the list back to suggestions.
        if (!StringUtility.stringEqualsCharSequence(getSearchText(), query)) {
            m_searchText.setText(query != null ? query : "");
        }

        if (referenceRange != null) {
            updateReferenceRange(referenceRange, false);
        }

        // A type or filter change goes through updateSearch, which applies the filter's own type
        // and range and searches only if hasNewSearchContent finds a difference. For example, with
        // multiple search options, BASIC to BIBLE takes this branch and returns.
        if (shouldUpdateAndSearch(searchType, lastSetSearchType, filterItem, previousFilterItem)) {
            updateSearch(filterItem, m_selectedReferenceRange, true);
            return;
        }

        if (isValid(query, filterItem, searchType)) {
            boolean saveSearch = false;
            // The search uses the trimmed field text rather than the raw query, and it is not
            // added to saved searches.
            startSearch(getSearchText(), filterItem, searchType, saveSearch);
        } else {
            // An invalid request still applies the filter, but it searches only when the query is
            // non-empty. An empty query therefore just refreshes the pickers.
            updateSearch(filterItem, m_selectedReferenceRange, !StringUtility.isNullOrEmpty(query));
        }
    }

    private boolean isValid(CharSequence query, SearchFilterItem filterItem, SearchType searchType) {
        // A whitespace-only query counts as invalid, just like a null one.
        return query != null && !StringUtility.isNullOrWhitespace(query.toString()) && filterItem != null && searchType != null;
    }

    private void setQuery(CharSequence query) {

        // A null or empty query changes nothing.
        if (query != null && query.length() != 0) {
            m_searchText.setText(query);
            // With nothing new to search, the existing results adapter is shown again, for example
            // after the text watcher had switched to suggestions.
            if (hasNewSearchContent()) {
                startSearch(query, m_selectedSearchFilter, getSearchType(), true);
            } else if (m_searchResultAdapter != null) {
                m_expandableListView.setAdapter(m_searchResultAdapter);
                m_expandableListView.setOnChildClickListener(m_searchResultClickListener);
            }
        }
    }

    // applies all filters
    private void updateSearch(SearchFilterItem filterItem, ReferenceRange searchRange, boolean alwaysSearch) {

        // A null or invalid filter leaves every picker and the provider unchanged.
        if (filterItem == null || !filterItem.isValid()) { return; }

        this.m_selectedSearchFilter = filterItem;
        m_whichResources.setText(filterItem.getLabel());

        // The type is taken from the filter item, so a filter carries its own search type into the
        // type picker.
        this.updateSearchType(m_selectedSearchFilter.getSearchType(), false);
        if(searchRange != null) {
            updateReferenceRange(searchRange, false);
        } else {
            updateReferenceRange(m_referenceRangeAdapter.getItem(0), false);
        }

        // set component display based on search type and filter
        setComponentVisibility();

        // Ensure filter is always set when restoring from search more results. (..the filter is persisted with serialization)
        if (!m_searchResultsProvider.hasFilter()) {
            m_searchResultsProvider.setFilter(filterItem);
        }

        // Searches only when requested and when the text, filter, type or range differs from the
        // provider's last search. The search is saved to history.
        if (hasNewSearchContent() && alwaysSearch) {
            startSearch(getSearchText(), m_selectedSearchFilter, getSearchType(), true);
        }
    }

    private void updateSearchType(SearchType searchType, boolean alwaysSearch) {
        Log.i(TAG, "SearchType selection changed.");

        // The type is written into the selected filter item itself, so later updateSearch calls
        // read it back from there.
        m_selectedSearchFilter.setSearchType(searchType);
        this.setSearchType(searchType);
        // The label comes from getSearchType, so it shows BASIC when setSearchType coerced the
        // type for basic-only products.
        m_searchTypeView.setText(getSearchType().getLocalized());
        m_referenceRangeAdapter.updateMaxRangeTitle(searchType);
        if (hasNewSearchContent() && alwaysSearch) {
            startSearch(getSearchText(), m_selectedSearchFilter, getSearchType(), true);
        }
    }

    private void updateReferenceRange(ReferenceRange searchRange, boolean alwaysSearch) {
        Log.i(TAG, "ReferenceRangeFilter selection changed.");

        // A null range is ignored, leaving the current selection and label.
        if (searchRange == null) {
            return;
        }
        this.m_selectedReferenceRange = searchRange;
        m_referenceRangeAdapter.setSelectedReferenceRange(searchRange, true);
        m_referenceRangeView.setText(searchRange.getDisplayableTitle());
        if (hasNewSearchContent() && alwaysSearch)
        {
            startSearch(getSearchText(), m_selectedSearchFilter, getSearchType(), true);
        }
    }

    // updates selected filter and range
    private void updateResourceFilterAndRange(SavedSearchTerm selectedTerm) {
        // A saved term with a missing or invalid filter changes nothing; otherwise its filter and
        // range, which may be null and then fall back to the default, are applied with searching
        // allowed.
        SearchFilterItem filterItem = selectedTerm.getSearchFilter();

        if (filterItem != null && filterItem.isValid()) {
            updateSearch(filterItem, selectedTerm.getReferenceRange(), true);
        }
    }

    /**
     * True only while resumed, with a filter set, with non-empty trimmed text, and when at least
     * one of text, filter, type or range differs from the provider's last search. For example, if
     * the provider searched "grace" and the field holds "grace  ", trimming makes the texts equal,
     * so nothing runs unless another field changed.
     */
    private boolean hasNewSearchContent() {
        //@formatter:off
        return isResumed()
                && m_selectedSearchFilter != null
                && isSearchText()
                && (   !getSearchText().equals(m_searchResultsProvider.getQuery().toString())
                || !m_selectedSearchFilter.equals(m_searchResultsProvider.getFilter())
                || !getSearchType().equals(m_searchResultsProvider.getSearchType())
                || !m_selectedReferenceRange.equals(m_searchResultsProvider.getReferenceRange()));
    }

    private boolean isSearchText() {
        return !getSearchText().isEmpty();
    }

    /**
     * Trimmed, so leading and trailing spaces never count as new content or as a different query.
     */
    private String getSearchText() {
        return m_searchText.getText().toString().trim();
    }

    /**
     * BASIC until setSearchType has stored a type.
     */
    protected SearchType getSearchType() {
        return m_lastSetSearchType == null ? SearchType.BASIC : m_lastSetSearchType;
    }

    private void setSearchType(SearchType searchType) {
        Log.i(TAG, "Setting search type to " + searchType);
        // Basic-only products store BASIC whatever type was requested.
        this.m_lastSetSearchType = m_hasBasicOnlySearch ? SearchType.BASIC : searchType;
    }

    private SearchType m_lastSetSearchType;
    private boolean m_hasBasicOnlySearch;

    /* Determines whether the search type or the filter changed, so the search should be updated and run. */
    private boolean shouldUpdateAndSearch(SearchType searchType, SearchType lastSetSearchType, SearchFilterItem filterItem, SearchFilterItem previousFilterItem) {
        return (!m_singleSearchOption && searchType != lastSetSearchType)
                || (filterItem != null && (previousFilterItem == null || !filterItem.getLabel().equals(previousFilterItem.getLabel())));
    }

    private void startSearch(CharSequence query, SearchFilterItem filterItem, SearchType searchType, boolean saveSearch) {

        // These throw NullPointerException with the given message. Callers pass the trimmed field
        // text or a non-empty query.
        Preconditions.checkNotNull(query, "searchText cannot be null");
        Preconditions.checkNotNull(filterItem, "filterItem cannot be null");
        Preconditions.checkNotNull(searchType, "searchType cannot be null");

        WindowUtility.hideSoftKeyboard(requireActivity(), requireActivity().getWindow());

        // Settings always request hit context and use the fragment's selected range, not a range
        // passed in.
        SearchSettings settings = createSearchSettings(query.toString(), filterItem, searchType, m_selectedReferenceRange, true);

        setComponentVisibility();

        // The results adapter is set before the flags below are read, because isShowingSuggestions
        // inspects the current adapter. Reading them first would see the suggestions and turn off
        // the Factbook top 3 and fuzzy groups.
        m_expandableListView.setAdapter(m_searchResultAdapter);

        final boolean isFactbookTop3Shown = isFactbookTop3Shown();
        final boolean isFuzzyShown = isFuzzyShown();

        // The normal provider always searches; the Factbook top 3 and fuzzy providers search only
        // when their groups will be shown.
        m_searchResultsProvider.search(settings);

        if (isFactbookTop3Shown) {
            m_searchResultsProviderFactbookTop3.search(settings);
        }
        if (isFuzzyShown) {
            m_searchResultsProviderFuzzy.search(settings);
        }

        // The query is parsed as a reference; the parsed text is shown only for Bible searches
        // whose query parsed successfully.
        m_referenceTextProvider.setReference(referenceUtility.parseReference(settings.searchQuery));
        // Show reference text only on the Bible search page.
        m_referenceTextProvider.setShowReference(SearchType.BIBLE == searchType && m_referenceTextProvider.getReference() != null);

        m_searchResultAdapter.setShowFactbookTop3(isFactbookTop3Shown);
        m_searchResultAdapter.setShowFuzzy(isFuzzyShown);
        m_searchResultAdapter.setShowGroupHeaders(isGroupHeadersShown());
        m_searchResultAdapter.setNonFuzzyGroupHeader(getNonFuzzyGroupHeader());
        m_expandableListView.setOnChildClickListener(m_searchResultClickListener);
        m_searchResultAdapter.notifyDataSetChanged();

        // The warning appears when the device is offline, results are shown, and the user has not
        // dismissed it in this process.
        boolean showOfflineResultsWarning = !m_offlineResultsWarningDismissed && !isShowingSuggestions() && !ConnectivityUtility.isConnected();
        showOfflineResultsWarningIf(showOfflineResultsWarning);

        // Expand or collapse Factbook Top 3 and Fuzzy by their saved preference; always expand the other groups.
        for (int i = 0; i < m_searchResultAdapter.getGroupCount(); i++) {
            if (isFactbookTop3Shown() && m_searchResultAdapter.isFactbookTop3(i)) {
                boolean defaultFactbookTop3Expansion = GroupExpansionPreference.INSTANCE.getDefaultFactboolTop3Expansion();
                if (defaultFactbookTop3Expansion) {
                    m_expandableListView.expandGroup(i);
                } else {
                    m_expandableListView.collapseGroup(i);
                }
            } else if (isFuzzyShown() && m_searchResultAdapter.isFuzzy(i)) {
                boolean defaultFuzzyExpansion = GroupExpansionPreference.INSTANCE.getDefaultFuzzyExpansion();
                if (defaultFuzzyExpansion) {
                    m_expandableListView.expandGroup(i);
                } else {
                    m_expandableListView.collapseGroup(i);
                }
            } else {
                m_expandableListView.expandGroup(i);
            }
        }

        // Saved searches are added to the saved list and also to the back and history lists
        // through updateHistory.
        if (saveSearch) {
            // add the term to the accepted searches
            Log.d(TAG, String.format("SavingSearch(%s, %s, %s, %s)", query, filterItem.toString(), searchType.toString(), settings.referenceRange != null ? settings.referenceRange.toString() : "null"));

            // save the search settings
            SavedSearches savedSearches = SavedSearches.getInstance();
            savedSearches.addTerm(settings, true);

            updateHistory(settings);
        }

        // The section's settings hold the serialized SearchAppCommand for every search with a
        // query and type, saved or not, so the section can reopen this search.
        if (settings.searchQuery != null && settings.searchType != null) {
            workspaceManager.updateWorksheetSectionSettings(worksheetSectionId, new SearchAppCommand(settings).save().toString());
        }
    }

    /**
     * The range URL comes from ReferenceRangeAdapter, and the title is null when there is no
     * range.
     */
    private SearchSettings createSearchSettings(String searchText, SearchFilterItem filterItem, SearchType searchType, ReferenceRange referenceRange, boolean hitContext) {
        SearchSettings settings = new SearchSettings();
        settings.searchType = searchType;
        settings.searchQuery = searchText;
        settings.searchFilter = filterItem;
        settings.referenceRange = referenceRange;
        settings.referenceRangeURL = ReferenceRangeAdapter.getSelectedRangeURL(referenceRange);
        settings.referenceRangeTitle = referenceRange != null ? referenceRange.getDisplayableTitle() : null;
        settings.hitContext = hitContext;
        return settings;
    }

    /**
     * Fetches more search results from the provider of the given type,
     * unless that provider is already working.
     */
    private void startSearchMoreResults(SearchResultsProvider.SearchResultType searchResultType) {
        // A provider that is still fetching is left alone, so repeated taps on "more" do not start
        // overlapping fetches. Each fetch asks for the provider's own fetch size.
        SearchResultsProvider searchResultsProvider = getSearchResultsProvider(searchResultType);
        if (!searchResultsProvider.isWorking()) {
            searchResultsProvider.searchNext(searchResultsProvider.getFetchSize());
        }
    }

    /**
     * Any type other than Factbook top 3 or fuzzy maps to the normal provider.
     */
    private SearchResultsProvider getSearchResultsProvider(SearchResultsProvider.SearchResultType searchResultType) {
        switch (searchResultType) {
            case FACTBOOK_TOP_3:
                return m_searchResultsProviderFactbookTop3;
            case FUZZY:
                return m_searchResultsProviderFuzzy;
            case NORMAL:
            default:
                return m_searchResultsProvider;
        }
    }

    /**
     * Opens the specified search result.
     *
     * @param searchResult The search result to display.
     */
    private void openResult(SearchResultData searchResult) {

        // Click handlers only pass non-null results, so null is a caller error.
        if (searchResult == null) {
            throw new IllegalArgumentException();
        }

        if (searchResult.isFactbook()) {
            String factbookEntryId = searchResult.reference;
            // With an entry id, the title is passed along. Without one, the text range fills both
            // the reference-range and title positions.
            ReportsPanelArguments panelArguments = factbookEntryId != null
                    ? new ReportsPanelArguments(searchResult.reference, searchResult.textRange, searchResult.title, ReportTemplate.FACTBOOK.getValue())
                    : new ReportsPanelArguments(null, searchResult.textRange, searchResult.textRange, ReportTemplate.FACTBOOK.getValue());
            FactbookAppCommand factbookCommand = FactbookAppCommand.Companion.fromFeatureArguments(panelArguments);
            factbookCommand.execute();
        } else {
            String resourceId = searchResult.resourceId;
            String reference = searchResult.reference;
            // The start position comes from the text range when there is one, otherwise from
            // startPosition, and is null when both are missing.
            String position = searchResult.textRange != null
                    ? LogosUriUtility.extractStartPositionFromTextRange(searchResult.textRange)
                    : searchResult.startPosition != null
                    ? searchResult.startPosition.toString() : null;
            ParametersDictionary dictionary = ResourcePanelUtility.createLogos4AppCommand(resourceId, position, reference);

            // An empty command dictionary means the result could not be turned into a location, so
            // a toast is shown instead of navigating.
            if (dictionary.size() > 0) {
                Uri uri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(dictionary);
                workspaceManager.route(new ReadingFeatureArguments(uri));
            }
            else {
                Log.w(TAG, "Failed to parse result resourceId=" + searchResult.resourceId + "|textRange=" + searchResult.textRange);
                Toast.makeText(getActivity(), R.string.unable_to_navigate_to_requested_resource, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Creates query text from the specified reference.
     *
     * @param reference The reference from which a query will be generated.
     */
    private CharSequence queryFromReference(IDataTypeReference reference, CharSequence defaultQuery) {
        // A null reference, or one that is neither a Bible type nor versified, returns the default
        // query unchanged.
        CharSequence query = defaultQuery;

        if (reference == null) {
            return query;
        }

        String dataTypeName = reference.getDataTypeName();
        Context context = ApplicationUtility.getApplicationContext();
        boolean isBibleDataType = LogosServices.getDataTypeManager(context).isBibleDataType(dataTypeName);

        if (isBibleDataType) {
            // Bible references become an angle-bracketed query of the rendered text. Other
            // versified types prefix the data type title inside the brackets.
            query = "<" + reference.renderCurrentLocalePlainText() + ">";
        } else if (reference.getDataType().isVersified()) {
            query = "<" + reference.getDataType().getTitle() + " " + reference.renderCurrentLocalePlainText() + ">";
        }

        return query;
    }

    private void setComponentVisibility() {
        // Filter rows hide only while the help page is shown and the field is empty. The type row
        // appears only for user-collection filters, and the range row for Bible searches or
        // whenever the type row is shown. For example, help page with text "x" keeps all filter
        // rows for a user collection.
        boolean whichResourcesShown = m_showHelpPage && !isSearchText() ? false : true;
        boolean searchTypeShown = whichResourcesShown && m_selectedSearchFilter.isUserCollection() ? true : false;
        boolean referenceRangeShown = whichResourcesShown && (getSearchType() == SearchType.BIBLE || searchTypeShown);
        boolean searchHelpShown = m_showHelpPage;
        boolean showOffilineWarning = false;

        // Ensure change in layout occurs first before updating components
        if (m_whichResourcesGroup.getVisibility() != View.VISIBLE) {
            ConstraintSet filterLayout = new ConstraintSet();
            filterLayout.clone(m_searchLayout);

            filterLayout.setVisibility(R.id.which_resources_group, ResourceUtilKt.getVisible(whichResourcesShown));
            filterLayout.setVisibility(R.id.search_type_group, ResourceUtilKt.getVisible(searchTypeShown));
            filterLayout.setVisibility(R.id.reference_range_group, ResourceUtilKt.getVisible(referenceRangeShown));
            filterLayout.setVisibility(R.id.search_help_group, ResourceUtilKt.getVisible(searchHelpShown));
            filterLayout.setVisibility(R.id.search_results, ResourceUtilKt.getVisible(!searchHelpShown));

            TransitionManager.beginDelayedTransition((ViewGroup) getView());
            filterLayout.applyTo(m_searchLayout);
        }

        ViewKt.setVisible(m_whichResourcesGroup, whichResourcesShown);
        ViewKt.setVisible(m_searchTypeGroup, searchTypeShown);
        ViewKt.setVisible(m_referenceRangeGroup, referenceRangeShown);

        // The offline help warning needs the help page shown, no connection and no earlier
        // dismissal. Passing false also hides any results warning sharing the view.
        if(!m_offlineSearchHelpsWarningDismissed && m_showHelpPage && !ConnectivityUtility.isConnected()) {
            showOffilineWarning = true;
        }
        showOfflineSearchHelpsWarningIf(showOffilineWarning);

        // Online-only help entries follow the current connection each time the help page is shown.
        if (m_showHelpPage) {
            boolean isConnected = ConnectivityUtility.isConnected();
            for (int id : m_onlineOnlyHelp) {
                ViewKt.setVisible(requireView().findViewById(id), isConnected);
            }
        }

        ViewKt.setVisible(m_searchHelpGroup, m_showHelpPage);
        ViewKt.setVisible(m_expandableListView, !m_showHelpPage);
    }

    private boolean isShowingSearchHelps() {
        // The help page counts as showing when its group is visible, which setComponentVisibility
        // ties to m_showHelpPage.
        return m_searchHelpGroup.getVisibility() == View.VISIBLE;
    }

    /**
     * The passage-list item is visible only when the product supports passage lists, the device is
     * connected, and results are keyed by passage: Bible searches or filters whose parameter is
     * "resources" or "collection".
     */
    private void shouldShowSaveAsPassageListOption() {
        boolean isPassageListAvailable =
                m_productConfiguration.supportsDocumentKind("PassageList");

        boolean resultsAccountByPassage = getSearchType() == SearchType.BIBLE
                || m_selectedSearchFilter.getParamName().equals("resources")
                || m_selectedSearchFilter.getParamName().equals("collection");

        boolean isNetworkAvailable = ConnectivityUtility.isConnected();

        ((Toolbar) requireView().findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.save_to_passage_list).setVisible(
                isPassageListAvailable && resultsAccountByPassage && isNetworkAvailable);
    }

    private void updateHistory(SearchSettings settings) {
        // Only add to history if the back history has loaded and the worksheet section is shown.
        if (m_backHistoryManager.hasLoadedBackHistory() && workspaceManager.isWorksheetSectionShown(worksheetSectionId)) {
            // ... and only if no history item already holds the same search settings
            boolean searchPreviouslySaved = false;
            // Every stored item is checked. A search whose settings equal any earlier search item
            // is not submitted again.
            List<ReadingPanelHistoryItem> historyItems = m_backHistoryManager.getLastHistoryItems(Integer.MAX_VALUE);
            for (ReadingPanelHistoryItem historyItem : historyItems) {
                ReadingPanelArguments panelArguments = historyItem.getReadingFeatureArguments().getPanelArguments();
                if (panelArguments instanceof SearchSettings) {
                    if (settings.equals(panelArguments)) {
                        searchPreviouslySaved = true;
                    }
                }
            }

            if (!searchPreviouslySaved) {
                // update back history with the appropriate navigation id
                int nextNavigationID = m_backHistoryManager.getNextNavigationId();

                // The item gets the next navigation id so back navigation can order it among the
                // section's entries.
                SearchPanelHistoryItem item = new SearchPanelHistoryItem(settings.searchQuery, worksheetSectionId, nextNavigationID, NavigationSource.OTHER, settings);

                // submit back history item to be used for back navigation
                m_backHistoryManager.submitBackHistoryItem(item);

                // submit history item to be used for history screen
                m_historyManager.submitHistoryItemAsync(item);
            }
        }
    }

    /**
     * The passage list uses the current trimmed field text, filter, type and range rather than the
     * provider's last search. The presenter reports progress through m_saveAsPassageListView.
     */
    private void saveResultsAsPassageList() {
        TrackerUtility.sendEvent("Passage Lists", "Create", "Source", "Search");

        String query = getSearchText();
        SearchType searchType = getSearchType();
        boolean hitContext = true;

        Preconditions.checkNotNull(query, "searchText cannot be null");
        Preconditions.checkNotNull(m_selectedSearchFilter, "filterItem cannot be null");
        Preconditions.checkNotNull(searchType, "searchType cannot be null");

        WindowUtility.hideSoftKeyboard(requireActivity(), requireActivity().getWindow());

        SearchSettings settings = createSearchSettings(query, m_selectedSearchFilter, searchType, m_selectedReferenceRange, hitContext);

        SaveAsPassageListPresenter passageListPresenter = new SaveAsPassageListPresenter(m_saveAsPassageListView);
        passageListPresenter.createPassageList(settings);
    }

    private void setupToolbarMenu(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        MenuInflater inflater = new MenuInflater(getContext());
        inflater.inflate(R.menu.search_toolbar_menu, menu);

        // Each icon is tinted by multiplying it with the theme's menu icon tint colour.
        menu.findItem(R.id.save_to_passage_list).getIcon().setColorFilter(ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.menuItemIconTintColor), PorterDuff.Mode.MULTIPLY);
        menu.findItem(R.id.search_helps).getIcon().setColorFilter(ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.menuItemIconTintColor), PorterDuff.Mode.MULTIPLY);
        menu.findItem(R.id.view_settings).getIcon().setColorFilter(ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.menuItemIconTintColor), PorterDuff.Mode.MULTIPLY);

        // Every item click reports the event as handled. The item with id empty triggers the
        // passage-list visibility check.
        toolbar.setOnMenuItemClickListener(item -> {
            // handle overflow item click events
            if (item.getItemId() == R.id.empty) {
                shouldShowSaveAsPassageListOption();
            } else if (item.getItemId() == R.id.save_to_passage_list) {
                saveResultsAsPassageList();
            } else if (item.getItemId() == R.id.view_settings) {
                TrackerUtility.sendEvent("Reading Action", "Display Settings");
                startActivity(new Intent(getActivity(), SettingsActivity.class)
                        .putExtra("SettingsToDisplay", new SettingsToDisplay(true, false, false, false)));
            } else if (item.getItemId() == R.id.search_helps) {

                // Clearing focus fires the focus listener only if the field had focus; the
                // explicit call after it updates the layout either way.
                m_showHelpPage = true;
                m_searchText.clearFocus();
                setComponentVisibility();
            }

            return true;
        });
    }

    private boolean isFactbookTop3Shown() {
        // Factbook top 3 results need the unlocked feature, results rather than suggestions, a
        // signed-in account, a connection, and the all-resources filter.
        return
                LicenseManager.getInstance().isFactbookFeatureUnlocked()
                && !isShowingSuggestions()
                // signed-in account
                && OurAccountManager.getInstance().isAuthenticated()

                        && ConnectivityUtility.isConnected()
                        && m_selectedSearchFilter.equals(Constants.INSTANCE.getALL_RESOURCES_FILTER());
    }

    private boolean isFuzzyShown() {
        // Each condition must hold, so any one failing hides the fuzzy group.
        return
                // only enabled for bible search
                getSearchType() == SearchType.BIBLE
                        // not while the saved search suggestions are shown
                        && !isShowingSuggestions()
                        // signed-in account
                        && OurAccountManager.getInstance().isAuthenticated()
                        // exact reference searches never have fuzzy results
                        && !referenceUtility.isReference(getSearchText())
                        && ConnectivityUtility.isConnected();
    }

    private boolean isGroupHeadersShown() {
        // Headers appear for Bible searches or when Factbook top 3 is shown, but only for
        // signed-in accounts and only over results.
        return (getSearchType() == SearchType.BIBLE || isFactbookTop3Shown())
                && !isShowingSuggestions()
                && OurAccountManager.getInstance().isAuthenticated();
    }

    /*
     Returns the header of the non-FUZZY results group:
        SEARCH CROSS REFERENCE RESULTS (Bible search for a reference)
        SEARCH VERSE RESULTS (other Bible searches)
        SEARCH RESULTS (all other search types)
     */
    private String getNonFuzzyGroupHeader() {
        if (getSearchType() == SearchType.BIBLE) {
            return referenceUtility.isReference(getSearchText())
                    ? getString(R.string.search_cross_reference_results)
                    : getString(R.string.search_verse_results);
        }
        return getString(R.string.search_results);

    }

    private boolean isShowingSuggestions() {
        // Suggestions are recognised by group 0's value. A missing list view counts as not showing
        // suggestions.
        return m_expandableListView != null && "SAVED SEARCHES GROUP".equals(m_expandableListView.getExpandableListAdapter().getGroup(0));
    }

    /**
     * Both warnings share one text view and group, so the last call decides which message is shown
     * or whether the group is hidden.
     */
    private void showOfflineResultsWarningIf(boolean show) {
        if(show) {
            m_offlineWarningText.setText(R.string.search_offline_warning);
        }
        ViewKt.setVisible(m_offlineWarningGroup, show);
    }

    private void showOfflineSearchHelpsWarningIf(boolean show) {
        if(show) {
            m_offlineWarningText.setText(R.string.search_helps_offline_warning);
        }
        ViewKt.setVisible(m_offlineWarningGroup, show);
    }

    /**
     * Set once in onCreate from the arguments and used for back navigation, history checks and
     * saving section settings.
     */
    private String worksheetSectionId;
}
