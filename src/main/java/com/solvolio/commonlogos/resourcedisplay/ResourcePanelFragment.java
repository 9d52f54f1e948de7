/*
 * Hosts a child ResourcePanelDisplayFragment that shows a resource, and adds the pane controls
 * around it: a relative-position scrubber with a preview popup, an inline-search results bar, the
 * pane options menu, and a passage/search entry field in the action bar. Navigation requests
 * arrive through makePendingRequest and wait in m_pendingRequest until the views are interactive
 * and the child exists; then they are handed to the child. Menu choices and scrubber releases
 * become calls on the child fragment, or navigation arguments that carry a fresh history
 * navigation id. Call order matters: onAttach caches configuration and the history manager,
 * onCreateView builds the bars, onViewCreated creates the child, onViewStateRestored allows
 * requests through, and onDestroyView drops the child so later lookups return null.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.ViewKt;

import com.lansavio.account.OurAccountManager;
import com.lansavio.mobileapi.models.ContextualizationKind;
import com.lansavio.mobileapi.models.ContextualizationKindExtensionsKt;
import com.google.common.collect.EvictingQueue;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.architecture.ViewUtil;
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetDialog;
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetItem;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.ISharedProductConfiguration;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.PaneLinkOptions;
import com.solvolio.commonlogos.ProductConfiguration;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.RelativePositionResourceLocation;
import com.solvolio.commonlogos.ResourceFeatureLocation;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.SettingsActivity;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.app.ResourceUtilKt;
import com.solvolio.commonlogos.passagelists.view.SaveAsPassageListView;
import com.solvolio.commonlogos.reading.CustomSeekBar;
import com.solvolio.commonlogos.reading.ReadingPanelFragment;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.commonlogos.reading.actionbar.IReadingActionBarEditTextListener;
import com.solvolio.commonlogos.resourceinfo.view.ResourceInfoFragment;
import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.commonlogos.search.referencerange.ReferenceRangeFragment;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.KeyLinkRequest;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.PaddingVisualFilter;
import com.solvolio.digitallibrary.ReadingPlanManager;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import kotlin.Unit;

public final class ResourcePanelFragment extends ReadingPanelFragment implements IResourcePanelFragment, IReadingPanelDisplayFragmentParent {

    private final static String LOG_TAG = "ResourcePanelFragment";

    /**
     * Set by the host; used as the source section for navigation requests, for favorites lookups
     * and for link-set updates. The child fragment is created with the parent's worksheet section
     * id instead.
     */
    private String m_worksheetSectionId;

    private ProductConfiguration m_productConfiguration;
    private ReadingPanelBackHistoryManager m_panelHistoryManager;
    /**
     * Holds at most one request; a newer request replaces an older one that has not been processed
     * yet.
     */
    private ResourcePanelArguments m_pendingRequest;
    /**
     * True only between onViewStateRestored and onDestroyView; processPendingRequest does nothing
     * while it is false.
     */
    private boolean m_viewsInteractive;
    /**
     * Starts at 0, which matches neither Configuration.ORIENTATION_PORTRAIT nor
     * ORIENTATION_LANDSCAPE, so the first orientation seen in onConfigurationChanged always counts
     * as a change and rebuilds the results bar.
     */
    private int m_orientation;
    private ResourcePanelDisplayFragment m_resourcePanelDisplayFragment;

    /**
     * Caches the popup's bottom margin from its layout the first time the margin is zeroed, so it
     * can be restored later; stays 0 until then.
     */
    private int m_popupBottomMargin;

    private ConstraintLayout m_popupLayout;
    private TextView m_popupText;
    private TextView m_popupSubtitleText;

    /**
     * Read by the seek bar listener: a value below 1.0 selects the fine-tune branch and skips the
     * snap-back threshold. The touch listener resets it to 1.0 on every touch event.
     */
    private double m_scalingFactor;

    private CustomSeekBar m_seekBar;
    private ConstraintLayout m_inlineSearchResultsBar;
    private TextView m_inlineSearchResultsValueView;
    private Group m_inlineSearchReferenceRangeGroup;
    private TextView m_inlineSearchReferenceRangeView;
    private TextView m_inlineSearchContextualizationView;
    private SaveAsPassageListView m_saveAsPassageListView;

    /**
     * Supplies the action bar text field: prefilled with the current passage, and submitting
     * either jumps to a matching series position or starts key linking.
     */
    private final IReadingActionBarEditTextListener m_readingActionBarEditTextListener = new IReadingActionBarEditTextListener() {
        @Override
        public String getPrepopulatedText() {
            List<Milestone> visibleMilestones = getPanelDisplay() != null ? getPanelDisplay().getVisibleMilestones() : null;
            // Returns an empty string when there is no display, no visible milestone, or the first
            // visible milestone has no reference.
            if (visibleMilestones == null || visibleMilestones.size() == 0 || visibleMilestones.get(0).reference == null) {
                return "";
            }

            return visibleMilestones.get(0).reference.renderCurrentLocalePlainText();
        }

        @Override
        public SearchView.OnQueryTextListener getOnQueryTextListener() {
            return new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(final String query) {
                    // Returning false leaves the submit to the SearchView's default handling when
                    // there is nothing to navigate.
                    if (getPanelDisplay() == null || query == null) {
                        return false;
                    }

                    IDataTypeReference reference = null;
                    try {
                        // Parses the text as a Bible reference in the current locale; a parse
                        // failure is logged and leaves reference null, which sends the query to
                        // key linking below.
                        reference = CommonDataTypes.getInstance().getBibleDataType().getCurrentLocaleFormatInfo().parseReference(query);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Error parsing reference from search text.", e);
                    }

                    if (reference != null) {
                        final IDataTypeReference finalReference = reference;

                        // Attempt to locate a favorites item first
                        OurAsyncTask.execute(new OurAsyncTask<Void, Integer, ParametersDictionary>() {
                            @Override
                            protected ParametersDictionary doInBackground(Void... params) {
                                // Runs off the main thread; the result is an empty or null
                                // dictionary when the workspace has no series position for this
                                // resource and reference.
                                return CommonLogosServices.getWorkspaceManager().tryGetSeriesPosition(getResourceID(), finalReference);
                            }

                            @Override
                            protected void onPostExecute(ParametersDictionary settings) {
                                // A non-empty settings dictionary is turned into a favorites-style
                                // URI and sent back through the parent as a new pending request
                                // for this worksheet section.
                                if (settings != null && settings.size() > 0) {
                                    // We found a matching series position, so launch it within the app
                                    Uri uri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(settings);
                                    getParent().makePendingRequest(new ReadingFeatureArguments(uri, m_worksheetSectionId));
                                } else {
                                    // We couldn't find a match, so fall back to key linking
                                    if (getPanelDisplay() == null) {
                                        // The display can go away while the lookup runs, so it is
                                        // checked again before key linking with its resource.
                                        return;
                                    }
                                    getParent().startKeyLink(new KeyLinkRequest(query, getPanelDisplay().getResource(), true, true), false);
                                }
                            }
                        });
                    } else {
                        // Otherwise, start key linking
                        getParent().startKeyLink(new KeyLinkRequest(query, getPanelDisplay().getResource(), true, true), false);
                    }

                    // Returns true as soon as the query is accepted, even while the background
                    // lookup is still running.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            };
        }

        @Override
        public String getHintText() {
            return getString(R.string.enter_passage_or_search);
        }

        @Override
        public boolean allowEditingText() {
            return true;
        }

        @Override
        public int getImeOptions() {
            return EditorInfo.IME_ACTION_SEARCH;
        }
    };

    /**
     * Maps item ids to actions; each id matches one added in onCreatePaneOptionsMenu, and unknown
     * ids are ignored.
     */
    private final PaneMenu.PaneMenuItemListener m_paneMenuItemListener = new PaneMenu.PaneMenuItemListener() {
        @Override
        public void onPaneOptionsItemSelected(PaneMenu.PaneMenuItem item) {
            // Ignores selections when detached, when the child is gone, or when no resource is
            // loaded, so every case below can assume a loaded resource.
            if (getActivity() == null || m_resourcePanelDisplayFragment == null || getPanelDisplay() == null || getPanelDisplay().getResource() == null) {
                return;
            }

            String resourceID = getResourceID();
            switch (item.getItemId()) {
                case 300:
                    TrackerUtility.sendEvent("Reading Action", "Add Favorite");
                    m_resourcePanelDisplayFragment.addFavoriteItemSelected();
                    break;
                case 500:
                    TrackerUtility.sendEvent("Reading Action", "Add Note");
                    m_resourcePanelDisplayFragment.addNoteItemSelected();
                    break;
                case 650:
                    TrackerUtility.sendEvent("Reading Action", "Add Clipping");
                    m_resourcePanelDisplayFragment.addClippingItemSelected();
                    break;
                case 625:
                    m_resourcePanelDisplayFragment.newReadingPlanItemSelected();
                    break;
                case 630:
                    m_resourcePanelDisplayFragment.addOrRemoveToReadLater();
                    break;
                case 700:
                    TrackerUtility.sendEvent("Reading Action", "Passage Guide");
                    m_resourcePanelDisplayFragment.passageGuideItemSelected();
                    break;
                case 750:
                    TrackerUtility.sendEvent("Reading Action", "Exegetical Guide");
                    m_resourcePanelDisplayFragment.exegeticalGuideItemSelected();
                    break;
                case 800:
                    TrackerUtility.sendEvent("Reading Action", "Text Compare");
                    m_resourcePanelDisplayFragment.comparisonItemSelected();
                    break;
                case 600:
                    TrackerUtility.sendEvent("Reading Action", "Search");
                    m_resourcePanelDisplayFragment.searchItemSelected();
                    break;
                case 400:
                    TrackerUtility.sendEvent("Reading Action", "Share");
                    m_resourcePanelDisplayFragment.shareItemSelected();
                    break;
                case 200:
                    TrackerUtility.sendEvent("Reading Action", "Book Info");
                    // Shows the resource info dialog on the activity's fragment manager, keyed by
                    // the current resource id.
                    ResourceInfoFragment.newInstance(resourceID).show(getActivity().getSupportFragmentManager(), "ResourceInfoFragment");
                    break;
                case 900:
                    TrackerUtility.sendEvent("Reading Action", "Display Settings");
                    Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                    // The "ResourceId" extra is added only when an id is known; without it the
                    // settings screen opens with no resource.
                    if (resourceID != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("ResourceId", resourceID);
                        settingsIntent.putExtras(bundle);
                    }
                    startActivity(settingsIntent);
                    break;
                case 550:
                    TrackerUtility.sendEvent("Reading Action", "Play Audio");
                    m_resourcePanelDisplayFragment.playAudioSelected();
                    break;
                case 525:
                    TrackerUtility.sendEvent("Reading Action", "Visual Copy");
                    m_resourcePanelDisplayFragment.visualCopyItemSelected();
                    break;
                case 575:
                    TrackerUtility.sendEvent("Reading Action", "Change Resource");
                    m_resourcePanelDisplayFragment.launchLibrary();
                    break;
                case 875:
                    m_resourcePanelDisplayFragment.inlineSearchItemSelected();
                    break;
                case 850:
                    // Closing inline search also restores the scrubber and hides the results bar.
                    closeInlineSearch();
                    break;
                case 885:
                    TrackerUtility.sendEvent("Passage Lists", "Create", "Source", "Inline Search");
                    // Saves the inline search hits in the current range as a passage list;
                    // SaveAsPassageListView reports progress through showProgressBar.
                    m_saveAsPassageListView.onSaveAsPassageList(getInlineSearchPresenter().getMilestoneInRangeRequest());
                    break;
                default:
                    break;
            }
        }
    };

    public static ResourcePanelFragment newInstance() {
        ResourcePanelFragment fragment = new ResourcePanelFragment();
        return fragment;
    }

    public void setWorksheetSectionId(String worksheetSectionId) {
        m_worksheetSectionId = worksheetSectionId;
    }

    // region - IResourcePanelFragment

    @Override
    public IBibleReference getReferenceForNavigation() {
        // Returns null before onViewCreated creates the child and after onDestroyView clears it.
        return m_resourcePanelDisplayFragment == null ? null : m_resourcePanelDisplayFragment.getReferenceForNavigation();
    }

    @Override
    public ResourcePanelDisplay getPanelDisplay() {
        return m_resourcePanelDisplayFragment == null ? null : m_resourcePanelDisplayFragment.getPanelDisplay();
    }

    @Override
    public void setTitle(String fullTitle, String shortTitle) {
        super.setTitle(fullTitle, shortTitle);
    }

    @Override
    public void updatePaneOptionsMenu() {
        onCreatePaneOptionsMenu();
    }

    @Override
    public void setSubtitle(String subtitle) {
        super.setSubtitle(subtitle);
        // The menu and the scrubber both depend on the visible location, so both are rebuilt
        // whenever the subtitle changes.
        onCreatePaneOptionsMenu();
        updateRelativePositionBar();
    }

    @Override
    public float getActionBarHeight() {
        InlineSearchPresenter inlineSearchPresenter = getInlineSearchPresenter();
        // Without a presenter, the content starts below the workspace top padding alone.
        if (inlineSearchPresenter == null) {
            return ResourceUtilKt.getDimension(R.dimen.workspaceContentTopPadding);
        }

        // The results bar takes two rows only in portrait with the reference range selector shown.
        // For example, padding 56 plus a two-row height of 96 gives 152; otherwise padding plus
        // the single-row height.
        boolean twoLineInlineSearchBar = inlineSearchPresenter.isReferenceRangeSelectorShown() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return twoLineInlineSearchBar
            ? ResourceUtilKt.getDimension(R.dimen.workspaceContentTopPadding) + ResourceUtilKt.getDimension(R.dimen.inline_search_results_bar_two_rows_height)
            : ResourceUtilKt.getDimension(R.dimen.workspaceContentTopPadding) + ResourceUtilKt.getDimension(R.dimen.inline_search_results_bar_single_row_height);
    }

    @Override
    public void requestHideShowActionBar(boolean hide) {
        getPaneActionBar().setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void requestHideShowActionBarActions() {
        // Always passes true, so this can only show the action bar's actions, never hide them.
        getPaneActionBar().setActionVisibility(true);
    }

    // endregion

    // region - Fragment overrides

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Cached here because menu building and navigation read them on every call; the history
        // manager comes from the application context.
        m_productConfiguration = CommonLogosServices.getProductConfiguration();
        m_panelHistoryManager = LogosServices.getHistoryManager(getActivity().getApplicationContext()).getPanelBackHistoryManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.resource_panel_fragment, container, false);

        m_popupLayout = (ConstraintLayout) view.findViewById(R.id.popup_layout);
        m_popupText = (TextView) view.findViewById(R.id.popup_text);
        m_popupSubtitleText = (TextView) view.findViewById(R.id.popup_subtitle_text);

        // The scrubber is inflated on its own and placed in the pane action bar, not in this
        // fragment's layout. It starts hidden when inline search is active or the display is not
        // tall.
        m_seekBar = (CustomSeekBar) inflater.inflate(R.layout.resource_scrubber, container, false);
        getPaneActionBar().setPanelSpecificView(m_seekBar);
        ViewKt.setVisible(m_seekBar, canShowSeekBar());

        initializeInlineSearchResultsViews(inflater, container);

        return view;
    }

    private void initializeInlineSearchResultsViews(LayoutInflater inflater, ViewGroup container) {
        // Also called on rotation, so the listeners below are attached again to the newly inflated
        // views.
        m_inlineSearchResultsBar = (ConstraintLayout) inflater.inflate(R.layout.resource_inline_search_options, container, false);
        getPaneActionBar().setPanelSpecificView(m_inlineSearchResultsBar);

        View closeInlineSearchButton = m_inlineSearchResultsBar.findViewById(R.id.close_inline_search);
        closeInlineSearchButton.setOnClickListener(view -> closeInlineSearch());

        m_inlineSearchResultsValueView = m_inlineSearchResultsBar.findViewById(R.id.results_value);

        m_inlineSearchReferenceRangeGroup = m_inlineSearchResultsBar.findViewById(R.id.reference_range_group);

        m_inlineSearchReferenceRangeView = m_inlineSearchResultsBar.findViewById(R.id.reference_range);
        m_inlineSearchReferenceRangeView.setOnClickListener(view -> showReferenceRangeSelectionDialog());

        m_inlineSearchContextualizationView = m_inlineSearchResultsBar.findViewById(R.id.contextualization);
        m_inlineSearchContextualizationView.setOnClickListener(view -> showBottomSheetContextualizationDialog());

        // Passes showProgressBar as the progress callback; it returns Unit so it can serve as a
        // Kotlin function.
        m_saveAsPassageListView = new SaveAsPassageListView(getContext(), this::showProgressBar);
    }

    public Unit showProgressBar(boolean isShowing) {
        // Forwards to the child's work indicator; does nothing once the child has been cleared.
        if (m_resourcePanelDisplayFragment != null) {
            m_resourcePanelDisplayFragment.onShowPanelWorkIndicator(isShowing, false);
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child is created with a single visual filter, the padding filter, named by class.
        ArrayList<String> visualFilterTypes = Lists.newArrayList(PaddingVisualFilter.class.getName());
        m_resourcePanelDisplayFragment = ResourcePanelDisplayFragment.newInstance(getParent().getWorksheetSectionId(), visualFilterTypes);
        // Pending requests also need m_viewsInteractive, which onViewStateRestored sets after this
        // callback, so on first creation this call has no effect and onViewStateRestored retries.
        processPendingRequest();

        // Replacing in the container keeps at most one display child.
        getChildFragmentManager().beginTransaction().replace(R.id.resource_panel_fragment_container, m_resourcePanelDisplayFragment).commit();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onViewStateRestored");

        super.onViewStateRestored(savedInstanceState);

        // From here on pending requests can be handed to the child, and the action bar text field
        // uses this fragment's listener.
        m_viewsInteractive = true;
        setPaneActionBarEditTextListener(m_readingActionBarEditTextListener);
        if (m_pendingRequest != null) {
            processPendingRequest();
        }
    }

    @Override
    public void onDestroyView() {
        Log.v(LOG_TAG, "onDestroyView");

        super.onDestroyView();

        // After this, requests stay queued and every getter that goes through the child returns
        // null until the view is created again.
        m_viewsInteractive = false;
        m_resourcePanelDisplayFragment = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(LOG_TAG, "onConfigurationChanged()");

        super.onConfigurationChanged(newConfig);

        // On rotation, rebuild the inline search bar and carry over its values
        if (newConfig.orientation != m_orientation) {

            Log.d(LOG_TAG, "Screen rotation from " + m_orientation + " to " + newConfig.orientation);

            m_orientation = newConfig.orientation;
            getPaneActionBar().orientationChanged();

            ViewKt.setVisible(m_seekBar, canShowSeekBar());

            // The old bar is kept so its values can be copied into the new one. It is removed from
            // the action bar before the replacement is inflated, so only one results bar is
            // installed.
            ConstraintLayout oldOptions = m_inlineSearchResultsBar;
            getPaneActionBar().removePanelSpecificView(m_inlineSearchResultsBar);
            // Uses this fragment view's parent as the inflation container for layout parameters.
            initializeInlineSearchResultsViews(getLayoutInflater(), (ViewGroup) requireView().getParent());
            ViewUtil.INSTANCE.copyValues(oldOptions, m_inlineSearchResultsBar);
        }
    }

    // endregion

    // region - IReadingPanelDisplayFragmentParent

    @Override
    public HeaderFooterOptions getResourceHeaderFooterOptionsForPane() {
        return getParent().getResourceHeaderFooterOptionsForPane();
    }

    // endregion

    // region - IResourcePanelDisplayFragmentParent

    @Override
    public boolean isGloballyWorking() {
        return getParent().isGloballyWorking();
    }

    @Override
    public void makePendingRequest(ResourcePanelArguments request) {
        m_pendingRequest = request;
        // Processed at once if the views and the child are ready; otherwise it waits for
        // onViewStateRestored.
        processPendingRequest();
    }

    @Override
    public void showInlineSearch(String resultsCount, String contextualizationKind, String referenceRange) {
        m_inlineSearchResultsValueView.setText(resultsCount);
        m_inlineSearchContextualizationView.setText(contextualizationKind);
        // The scrubber and the results bar share the action bar, so the scrubber is hidden while
        // results are shown.
        ViewKt.setVisible(m_seekBar, false);
        m_inlineSearchResultsBar.setVisibility(View.VISIBLE);
        // A null range hides the range selector group, and its label is cleared as well.
        m_inlineSearchReferenceRangeGroup.setVisibility(referenceRange != null ? View.VISIBLE : View.GONE);
        m_inlineSearchReferenceRangeView.setText(referenceRange);
    }

    @Override
    public void onResourceNavigated() {
        // Not used
    }

    // endregion

    //region IReadingPanelDataFragment

    public boolean navigateToLogosResUri(LogosResUri logosResUri) {
        // A URI with neither a reference nor a position gives nothing to navigate to, so it is
        // rejected.
        if (logosResUri == null || (logosResUri.getReference() == null && logosResUri.getPosition() == null)) {
            return false;
        }

        ResourcePanelNavigationRequest navigationRequest = new ResourcePanelNavigationRequest();
        navigationRequest.resource = getPanelDisplay().getResource();
        navigationRequest.reference = logosResUri.getReference();
        navigationRequest.sourceWorksheetSectionId = m_worksheetSectionId;

        // The position is taken from the URI separately and may be null even when the URI had one,
        // hence the second check below.
        ResourcePosition position = LogosUriUtility.getLogosResResourcePosition(logosResUri);
        navigationRequest.position = position;

        if (navigationRequest.reference == null && position == null) {
            return false;
        }

        // Navigation uses a new history id, is recorded in history, links other panes once
        // navigated, and requires the location to exist in the resource.
        makePendingRequest(ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(
                new ReadingPanelNavigationArguments(
                        m_panelHistoryManager.getNextNavigationId(),
                        NavigationSource.OTHER,
                        PaneLinkOptions.LINK_ON_NAVIGATED,
                        HistoryOptions.INCLUDE),
                navigationRequest,
                ResourceLocationRequirement.REQUIRED,
                null,
                getResourceHeaderFooterOptionsForPane()));
        // Updates the workspace link set for this section with the reference, which is null when
        // the URI carried only a position.
        CommonLogosServices.getWorkspaceManager().updateLinkSet(m_worksheetSectionId, navigationRequest.reference);
        return true;
    }

    @Override
    public void onResourcePanelDisplayOpened() {
        // An active inline search keeps its bar on reopen; otherwise the scrubber is restored and
        // the results bar hidden.
        if (!isInlineSearchActive()) {
            ViewKt.setVisible(m_seekBar, canShowSeekBar());
            m_inlineSearchResultsBar.setVisibility(View.GONE);
        }

        // Tells the parent which panel opened.
        getParent().onResourcePanelDisplayOpened(this);
    }

    //endregion

    @Override
    public ReadingPanelKind getReadingPanelKind() {
        return ReadingPanelKind.RESOURCE;
    }

    // region - Internal

    @Override
    protected void onCreatePaneOptionsMenu() {
        onCreatePaneOptionsMenu(this);
    }

    private boolean canShowSeekBar() {
        // For example, the scrubber is hidden during an active inline search even on a tall
        // display.
        return !isInlineSearchActive() && ApplicationUtility.isTallDisplay();
    }

    private String getResourceID() {
        return getPanelDisplay() == null || getPanelDisplay().getResource() == null ? null : getPanelDisplay().getResource().getResourceId();
    }

    private void onCreatePaneOptionsMenu(ResourcePanelFragment resourcePanelFragment) {
        // Both flags come from the child fragment, so the menu reflects the milestones visible
        // right now.
        boolean isBibleMilestoneVisible = m_resourcePanelDisplayFragment.isBibleMilestoneVisible();
        boolean isVersifiedMilestoneVisible = m_resourcePanelDisplayFragment.isVersifiedMilestoneVisible();
        boolean isInlineSearchActive = isInlineSearchActive();

        // A new menu is built on each call and handed to the parent, replacing the previous one.
        PaneMenu paneMenu = new PaneMenu();
        // The navigation icon always opens the verse picker for the current resource.
        getPaneActionBar().setNavigationIcon(R.drawable.ic_menu_verse_picker, v -> launchVersePicker());

        if (isInlineSearchActive) {
            paneMenu.add(999, 850, 0, R.string.inline_search_remove).setIcon(R.drawable.ic_menu_note_x_white);
            paneMenu.add(999, 875, 0, R.string.inline_search_open_search_tool).setIcon(R.drawable.ic_menu_search);
            // Saving as a passage list is offered only for Bible-like resources and only to a
            // signed-in account.
            boolean isBibleResource = IResourceInfoUtility.isBibleLike(LogosServices.getLibraryCatalog().getResourceInfo(getResourceID(), new ResourceFieldSet(ResourceField.TYPE)));
            if (isBibleResource && OurAccountManager.getInstance().isAuthenticated()) {
                paneMenu.add(999, 885, 0, R.string.inline_search_save_passage_list).setIcon(R.drawable.ic_menu_passage_list_document);
            }
        } else {
            paneMenu.add(999, 575, 0, R.string.change_resource).setIcon(R.drawable.ic_menu_library);

            // Only allow a "search" option if the current resource is versified.
            if (isVersifiedMilestoneVisible) {
                paneMenu.add(999, 600, 0, R.string.search).setIcon(R.drawable.ic_menu_search);
            }

            if (isBibleMilestoneVisible && m_productConfiguration.getGuides().contains(ISharedProductConfiguration.ProductConfigurationGuide.PASSAGE_GUIDE)) {
                paneMenu.add(999, 700, 0, R.string.passage_guide).setIcon(R.drawable.ic_menu_passage_guide);
            }

            Milestone firstVisibleMilestone = getFirstVisibleMilestone();
            // Audio is offered only when the first visible milestone has a position and the
            // display reports audio at its indexed offset.
            boolean isAudioAvailable = getPanelDisplay() != null && firstVisibleMilestone != null && getPanelDisplay().isAudioAvailable(firstVisibleMilestone.position.getIndexedOffset());
            if (isAudioAvailable) {
                paneMenu.add(0, 550, 0, R.string.action_menu_play_audio).setIcon(R.drawable.ic_menu_audio);
            }

            paneMenu.add(999, 500, 0, R.string.add_note).setIcon(R.drawable.ic_menu_new_note);
            paneMenu.add(999, 300, 0, R.string.add_favorites).setIcon(R.drawable.ic_menu_favorites);

            if (getPanelDisplay() != null) {
                // Fetches the type for the reading-plan check and the user tags for the read-later
                // label.
                IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(getResourceID(), new ResourceFieldSet(ResourceField.TYPE, ResourceField.USER_TAGS));
                if (CommonLogosServices.getProductConfiguration().supportsDocumentKind("ReadingPlan") && resourceInfo != null && ReadingPlanManager.canCreateReadingPlanFor(resourceInfo.getType())) {
                    paneMenu.add(999, 625, 0, R.string.reading_plan_start_reading_plan_resource_kebab).setIcon(R.drawable.ic_menu_reading_plan);
                }

                if (resourceInfo != null && OurAccountManager.getInstance().isAuthenticated()) {
                    // The label toggles between remove and add depending on whether the resource
                    // is already in read later.
                    int stringResId = resourceInfo.isInReadLater() ? R.string.read_later_remove : R.string.read_later_add;
                    paneMenu.add(999, 630, 0, stringResId)
                        .setIcon(R.drawable.ic_read_later);
                }
            }

            if (isVersifiedMilestoneVisible && m_productConfiguration.hasTextComparison()) {
                paneMenu.add(999, 800, 0, R.string.text_comparison).setIcon(R.drawable.ic_menu_text_compare);
            }
            if (m_productConfiguration.supportsDocumentKind("Clippings")) {
                paneMenu.add(999, 650, 0, R.string.add_clipping).setIcon(R.drawable.ic_menu_clipping_document);
            }
            if (isBibleMilestoneVisible && m_productConfiguration.getGuides().contains(ISharedProductConfiguration.ProductConfigurationGuide.EXEGETICAL_GUIDE)) {
                paneMenu.add(999, 750, 0, R.string.exegetical_guide).setIcon(R.drawable.ic_menu_exegetical_guide);
            }
            if ((getPanelDisplay() != null) && getPanelDisplay().getResource().isBible()) {
                paneMenu.add(999, 525, 0, R.string.visual_copy).setIcon(R.drawable.ic_menu_media);
            }
            paneMenu.add(999, 400, 0, R.string.share).setIcon(R.drawable.ic_menu_share);
            if (getPanelDisplay() != null) {
                boolean isInstalled = LogosServices.getLibraryCatalog().isResourceLocal(getResourceID());
                // A filled info icon marks a resource stored on the device; an empty one marks a
                // resource that is not.
                paneMenu.add(999, 200, 0, R.string.resource_info).setIcon(isInstalled ? R.drawable.ic_menu_info_filled : R.drawable.ic_menu_info_empty);
            }
        }

        // Display settings appear in both menu modes.
        paneMenu.add(999, 900, 0, R.string.display_settings).setIcon(R.drawable.ic_menu_view_settings);

        paneMenu.setPaneMenuItemListener(resourcePanelFragment.m_paneMenuItemListener);

        getParent().onCreatePaneOptionsMenu(paneMenu);
    }

    private void processPendingRequest() {
        if (m_viewsInteractive && m_pendingRequest != null) {
            if (m_resourcePanelDisplayFragment != null) {
                // A plain navigation, with no inline search query and no display data, closes any
                // active inline search before it runs.
                if(isInlineSearchActive() && m_pendingRequest.inlineSearchQuery == null && m_pendingRequest.inlineSearchDisplayData == null) {
                    closeInlineSearch();
                }
                ResourcePanelArguments pendingRequest = m_pendingRequest;
                // Cleared before the hand-off, so a request made while the child processes this
                // one is not wiped afterwards.
                m_pendingRequest = null;
                m_resourcePanelDisplayFragment.processPendingRequest(pendingRequest);
            }
        }
    }

    private void launchVersePicker() {
        if (getPanelDisplay() != null) {
            String resourceID = getResourceID();
            // Does nothing without a display; otherwise the event is logged with the resource id
            // and the parent opens the picker.
            TrackerUtility.sendEvent("Reading Action", "Table of Contents", "resourceId", resourceID);
            getParent().launchVersePicker(resourceID);
        }
    }

    private void navigateActiveResourceToRelativePosition(float relativePositionPercent) {
        // The percent is on a 0 to 100 scale, as computed on seek bar release.
        navigateActiveResourceToResourceFeatureLocation(new RelativePositionResourceLocation(relativePositionPercent));
    }

    private void navigateActiveResourceToResourceFeatureLocation(ResourceFeatureLocation destinationLocation) {
        if (getPanelDisplay() != null && destinationLocation != null) {
            getPanelDisplay().startNavigatingToLocation(
                    new NavigateResourcePanelArguments(
                            new ReadingPanelNavigationArguments(
                                    m_panelHistoryManager.getNextNavigationId(),
                                    NavigationSource.OTHER,
                                    PaneLinkOptions.LINK_ON_NAVIGATED,
                                    HistoryOptions.INCLUDE),
                            getPanelDisplay().getResource(),
                            destinationLocation,
                            ResourceLocationRequirement.REQUIRED,
                            getResourceHeaderFooterOptionsForPane()));
        }
    }

    private void navigateActiveResourceToBibleReference(IBibleReference bibleReference) {
        if (getPanelDisplay() == null) {
            return;
        }

        // Builds a resource URI for the reference and reuses the URI path; tryCreate may yield
        // null, which navigateToLogosResUri rejects.
        navigateToLogosResUri(LogosResUri.tryCreate(LogosUriUtility.createLogosResUri(getResourceID(), bibleReference)));
    }

    // endregion

    // region - Relative Position Bar

    private void updateRelativePositionBar() {
        updateRelativePositionBar(m_seekBar, m_popupText, m_popupSubtitleText, m_popupLayout);
    }

    private void updateRelativePositionBar(CustomSeekBar relativePositionBar, TextView popupText, TextView popupSubtitleText, ConstraintLayout popupLayout) {
        getParent().getReadingActionBar().orientationChanged();

        // A new change listener is installed on each update, so drag state never carries over
        // between updates.
        relativePositionBar.setOnSeekBarChangeListener(new CustomSeekBarChangeListener(relativePositionBar, popupLayout, popupText, popupSubtitleText));
        relativePositionBar.setOnTouchListener(new ResourceSeekBarOnTouchListener());
        // The bar is disabled until a display exists.
        relativePositionBar.setEnabled(getPanelDisplay() != null);

        ResourcePosition position = getPanelDisplay() != null ? getPanelDisplay().getPosition() : null;

        Float relativePositionPercent = null;
        // Reads the relative position under the SinaiLock for the resource id; try-with-resources
        // releases the lock even if the read throws.
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(getResourceID())) {
            relativePositionPercent = position == null ? null : position.getRelativePosition();
        }
        // Rounds percent times max over 100. For example, 37.46 with max 1000 gives 374.6 plus
        // 0.5, truncated to 375; no position gives 0.
        relativePositionBar.setProgress(relativePositionPercent == null ? 0 : (int) ((relativePositionPercent * relativePositionBar.getMax() / 100) + 0.5f));

        if (getPanelDisplay() != null && getPanelDisplay().getResource().isRightToLeft()) {
            // Mirrors the bar for right-to-left resources so progress runs the reading direction.
            relativePositionBar.setRotationY(180);
        } else {
            relativePositionBar.setRotationY(0);
        }

        boolean isVisible = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        int numSections = getPanelDisplay() != null ? getPanelDisplay().getNumberOfSectionsForWorksheet() : 0;
        int currentSection = getPanelDisplay() != null ? getPanelDisplay().getSectionNumberForWorksheet() : 0;

        // Outside landscape, with worksheet sections after the current one (for example 3
        // sections, current 1: 3 > 2), the popup's bottom margin is saved and zeroed; otherwise a
        // zeroed margin is restored from the saved value.
        if (numSections > currentSection + 1 && isVisible) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) popupLayout.getLayoutParams();

            if (m_popupBottomMargin == 0) {
                m_popupBottomMargin = layoutParams.bottomMargin;
            }

            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) popupLayout.getLayoutParams();

            if (layoutParams.bottomMargin == 0) {
                layoutParams.setMargins(0, 0, 0, m_popupBottomMargin);
            }
        }

        // Tints the progress and the thumb with the color behind the theme's
        // resourceScrubberProgress attribute; the tint is cleared while the user drags.
        TypedValue typedValue = new TypedValue();

        Context context = getContext();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.resourceScrubberProgress, typedValue, true);
        int resourceId = typedValue.resourceId;

        relativePositionBar.getProgressDrawable().setColorFilter(getResources().getColor(resourceId), PorterDuff.Mode.SRC_ATOP);
        relativePositionBar.getThumb().setColorFilter(getResources().getColor(resourceId), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Returns false so the seek bar still handles the touch itself.
     */
    private class ResourceSeekBarOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float y = event.getY();
            m_scalingFactor = 1.0d;
            return false;
        }
    }

    /**
     * Tracks one drag: the popup shows the title for each position, and on release it navigates to
     * the last reference or location shown.
     */
    private class CustomSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * The snap-back threshold is max divided by this; for example, max 1000 gives 25 progress
         * units.
         */
        private final int MIN_SCROLL_DISTANCE_DENOMINATOR = 40;

        private CustomSeekBar m_seekBar;
        private TextView m_seekBarPopupText;
        private TextView m_seekBarPopupSubtitleText;
        private ConstraintLayout m_popupLayout;
        private int m_initialProgressPosition;
        private int m_previousPositionForDirection;
        private int m_previousProgressPosition;
        private boolean m_fineTuning;
        private boolean m_userTouchingBar;
        private Queue<IBibleReference> m_previousReferencesQueue;
        private IBibleReference m_bibleReference;
        private ResourceFeatureLocation m_location;
        private int m_minScrollDistance;

        CustomSeekBarChangeListener(CustomSeekBar seekBar, ConstraintLayout popupLayout, TextView popupText, TextView popupSubtitleText) {
            super();
            m_seekBar = seekBar;
            m_seekBarPopupText = popupText;
            m_seekBarPopupSubtitleText = popupSubtitleText;
            m_popupLayout = popupLayout;
            // Computed once from the max, so a later change to the max does not affect the
            // threshold.
            m_minScrollDistance = seekBar.getMax() / MIN_SCROLL_DISTANCE_DENOMINATOR;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (m_userTouchingBar && getPanelDisplay() != null) {
                // Small movements from the starting point hide the popup and snap back. The
                // setProgress call comes back in with fromUser false and returns here again.
                if (Math.abs(m_initialProgressPosition - progress) <= m_minScrollDistance && !(m_scalingFactor < 1.0d)) {
                    m_popupLayout.setVisibility(View.INVISIBLE);
                    seekBar.setProgress(m_initialProgressPosition);
                    return;
                }

                // A fraction from 0 to 1; every display lookup below takes it multiplied by 100.
                float relativePositionPercent = ((float) progress / seekBar.getMax());

                // Fine tune if the movement is slow
                if (m_scalingFactor < 1.0d && fromUser) {
                    // Fine-tune step: width times scaling over 20, so width 800 with factor 0.5
                    // gives round(400 / 20) = 20 units in the drag direction. The setProgress call
                    // comes back in with fromUser false and updates the popup for the adjusted
                    // position.
                    int scalingDenominator = 20;
                    int velocity = progress - m_previousPositionForDirection;
                    int slowDelta = (int) Math.round((seekBar.getWidth() * m_scalingFactor) / scalingDenominator);
                    int progressDelta = (velocity < 0 ? -slowDelta : slowDelta);
                    m_fineTuning = true;
                    m_previousProgressPosition += progressDelta;
                    seekBar.setProgress(m_previousProgressPosition);
                    m_previousPositionForDirection = progress;
                    return;
                }

                // Programmatic changes leave the stored positions alone, so only real drags reset
                // fine-tune tracking.
                if (fromUser) {
                    m_fineTuning = false;
                    m_previousProgressPosition = progress;
                    m_previousPositionForDirection = progress;
                }

                // Saved for release, where a reference takes precedence over this location.
                m_location = new RelativePositionResourceLocation(relativePositionPercent * 100.0f);
                IBibleReference reference = getPanelDisplay().getRelativePositionBibleReference(relativePositionPercent * 100.0f);
                String popupTitle;

                if (reference != null) {
                    m_bibleReference = reference;
                    // The evicting queue holds the last two references; a position without a
                    // reference empties it.
                    m_previousReferencesQueue.add(reference);
                    popupTitle = reference.renderCurrentLocalePlainText();
                } else {
                    m_bibleReference = null;
                    m_previousReferencesQueue.clear();
                    // Without a reference the title comes from the display's relative-position
                    // title, with null treated as empty and whitespace trimmed.
                    popupTitle = StringUtility.emptyIfNull(getPanelDisplay().getRelativePositionTitle(relativePositionPercent * 100.0f)).trim();
                }

                String unformattedChapterTitle = getResources().getString(R.string.resource_scrubber_chapter);
                String popupSubtitle = getPanelDisplay().getRelativePositionSubtitle(relativePositionPercent * 100.0f, reference, unformattedChapterTitle);

                // An empty title hides the whole popup; an empty subtitle removes only its line.
                if (!StringUtility.isNullOrEmpty(popupTitle)) {
                    m_popupLayout.setVisibility(View.VISIBLE);
                    m_seekBarPopupText.setText(popupTitle);
                } else {
                    m_popupLayout.setVisibility(View.INVISIBLE);
                }

                if (!StringUtility.isNullOrEmpty(popupSubtitle)) {
                    m_seekBarPopupSubtitleText.setVisibility(View.VISIBLE);
                    m_seekBarPopupSubtitleText.setText(popupSubtitle);
                } else {
                    m_seekBarPopupSubtitleText.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            m_userTouchingBar = true;
            m_popupLayout.setVisibility(View.VISIBLE);
            int progress = seekBar.getProgress();
            // The start position is the reference point for the snap-back threshold and for the
            // fine-tune stepping, and is marked on the bar with a dot.
            m_initialProgressPosition = progress;
            m_previousProgressPosition = progress;
            m_seekBar.setDot(progress);

            // A new two-slot queue for each drag, so references from an earlier drag are never
            // used.
            m_previousReferencesQueue = EvictingQueue.create(2);

            // Clears the theme tint for the length of the drag; onStopTrackingTouch applies it
            // again.
            seekBar.getProgressDrawable().clearColorFilter();
            seekBar.getThumb().clearColorFilter();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            m_userTouchingBar = false;
            m_popupLayout.setVisibility(View.GONE);

            // Release beyond the threshold navigates; otherwise the bar returns to where the drag
            // began.
            if (Math.abs(m_initialProgressPosition - seekBar.getProgress()) > m_minScrollDistance) {
                IBibleReference previousReference = null;

                if (m_previousReferencesQueue != null) {
                    // poll takes the older of the last two references, the one shown just before
                    // the final step.
                    previousReference = m_previousReferencesQueue.poll();
                }

                // After fine-tuning, goes to that earlier reference; otherwise to the latest
                // reference, then the saved location, then the raw release percent.
                if (m_fineTuning && previousReference != null) {
                    navigateActiveResourceToBibleReference(previousReference);
                } else {
                    if (m_bibleReference != null) {
                        navigateActiveResourceToBibleReference(m_bibleReference);
                    } else if (m_location != null) {
                        navigateActiveResourceToResourceFeatureLocation(m_location);
                    } else {
                        navigateActiveResourceToRelativePosition(((float) seekBar.getProgress() / seekBar.getMax()) * 100);
                    }
                }

            } else {
                seekBar.setProgress(m_initialProgressPosition);
            }

            // Removes the start-point dot and applies the theme tint again.
            m_seekBar.clearDot();

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getContext().getTheme();
            theme.resolveAttribute(R.attr.resourceScrubberProgress, typedValue, true);
            int resourceId = typedValue.resourceId;

            seekBar.getProgressDrawable().setColorFilter(getResources().getColor(resourceId), PorterDuff.Mode.SRC_ATOP);
            seekBar.getThumb().setColorFilter(getResources().getColor(resourceId), PorterDuff.Mode.SRC_ATOP);
        }
    }

    // endregion

    // region - Inline Search

    private InlineSearchPresenter getInlineSearchPresenter() {
        // Null whenever the child is absent, which also makes inline search count as inactive.
        return m_resourcePanelDisplayFragment != null ? m_resourcePanelDisplayFragment.getInlineSearchPresenter() : null;
    }

    private boolean isInlineSearchActive() {
        InlineSearchPresenter inlineSearchPresenter = getInlineSearchPresenter();
        return inlineSearchPresenter != null && inlineSearchPresenter.isInlineSearchActive();
    }

    private void closeInlineSearch() {
        InlineSearchPresenter inlineSearchPresenter = getInlineSearchPresenter();
        if (inlineSearchPresenter != null) {
            // When the queued request is a navigation, its arguments go to the presenter on close;
            // otherwise null is passed.
            if (m_pendingRequest instanceof NavigateResourcePanelArguments) {
                inlineSearchPresenter.onInlineSearchClosed((NavigateResourcePanelArguments) m_pendingRequest);
            } else {
                inlineSearchPresenter.onInlineSearchClosed(null);
            }
        }

        ViewKt.setVisible(m_seekBar, canShowSeekBar());
        m_inlineSearchResultsBar.setVisibility(View.GONE);
    }

    private void showReferenceRangeSelectionDialog() {
        ReferenceRangeFragment fragment = new ReferenceRangeFragment();
        // The dialog lists ranges from the presenter's adapter; the callback maps the chosen index
        // back to a range.
        fragment.setReferenceRangeAdapter(getInlineSearchPresenter().getReferenceRangeAdapter());
        fragment.setReferenceRangeSelectedCallbacks(m_inlineSearchReferenceRangeSelectedCallback);
        fragment.setRetainInstance(false);
        fragment.show(getActivity().getSupportFragmentManager(), "ReferenceRangeDialog");
    }

    /**
     * Converts the selected index into a range from the presenter and applies it.
     */
    private final RunnableOfT<Integer> m_inlineSearchReferenceRangeSelectedCallback = index -> {
        ReferenceRange referenceRange = getInlineSearchPresenter().getReferenceRange(index);
        getInlineSearchPresenter().onReferenceRangeChanged(referenceRange);
    };

    private void showBottomSheetContextualizationDialog() {
        InlineSearchPresenter inlineSearchPresenter = getInlineSearchPresenter();
        if (inlineSearchPresenter == null) {
            return;
        }

        List<ContextualizationKind> kinds = inlineSearchPresenter.getContextualizationKinds();
        // With no kinds available, no dialog is shown.
        if (kinds == null || kinds.isEmpty()) {
            return;
        }

        List<LansavioBottomSheetItem> items = new ArrayList<>();
        // One sheet item per kind, labeled by its localized string; choosing it applies that kind
        // through the presenter.
        for (int i = 0; i < kinds.size(); ++i) {
            ContextualizationKind kind = kinds.get(i);
            items.add(new LansavioBottomSheetItem(
                    ContextualizationKindExtensionsKt.getLocalizedStringId(kind),
                    null,
                    () -> {
                        inlineSearchPresenter.onContextualizationKindChanged(kind);
                        return Unit.INSTANCE;
                    })
            );
        }

        LansavioBottomSheetDialog dialog = new LansavioBottomSheetDialog(requireContext(), items, null, null);
        dialog.show();
    }

    private Milestone getFirstVisibleMilestone() {
        List<Milestone> visibleMilestones = getPanelDisplay() != null ? getPanelDisplay().getVisibleMilestones() : null;
        // Returns the first visible milestone only if it has a position, since the audio check
        // reads its indexed offset.
        if (visibleMilestones == null || visibleMilestones.size() == 0 || visibleMilestones.get(0).position == null) {
            return null;
        }

        return visibleMilestones.get(0);
    }

    // endregion
}
