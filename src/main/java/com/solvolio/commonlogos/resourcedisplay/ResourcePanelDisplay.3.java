package com.solvolio.commonlogos.resourcedisplay;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.ISharedProductConfiguration;
import com.solvolio.commonlogos.IUserInputsModel;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.commonlogos.documents.IPopupNote;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.digitallibrary.DisplayDirection;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceRelativePositionIndex;
import com.solvolio.digitallibrary.VerseMapData;
import com.solvolio.digitallibrary.resourceviewtracking.ITrackedSegmentFilter;
import com.solvolio.digitallibrary.resourceviewtracking.TrackedSegmentInfo;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;
import com.solvolio.utility.android.StandardWorkState;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;

public final class ResourcePanelDisplay implements Closeable {
    static enum ReadAsyncWorkKind {
        Draw,
        Initialize,
        Navigate,
        Hit,
        Update,
        UpdatePosition,
        Reload,
        UpdateMargins,
        UpdateSelection,
        UpdateSelectionActionMenu,
        ObtainContent
    }

    private boolean m_contentShowWorkingIndicator;

    private boolean m_contentWorking;

    private String m_dynamicTranslationResourceId;

    private boolean m_failedDisplay;

    private boolean m_finishedInitializingResourceDisplay;

    private ViewFlipper m_flipperView;

    private boolean m_hasNavigatedToInitialPosition;

    private String m_headerMilestoneText;

    private String m_headerPageText;

    private ResourcePanelDisplayInlineListener m_inlineListener;

    private ResourcePositionData m_positionData;

    private ResourceRelativePositionIndex m_relativePositionIndex;

    private ResourceDisplay m_resourceDisplay;

    private ResourcePosition m_resourceStartPosition;

    private IndexedLengthScrollProvider m_scrollProvider;

    private boolean m_startedInitializingResourceDisplay;

    private VerseMapData m_verseMapData;

    private final WorkState m_closedWorkState;

    private final IResourcePanelDisplayFragment m_panelFragment;

    private final IResourcePanelDisplayParent m_panelParent;

    private ResourcePanelDisplayLinkListener m_linkListener;

    private final Context m_applicationContext;

    private final SettingsModel m_settingsModel;

    private final IPreferencesManager m_preferencesManager;

    private final ISharedProductConfiguration m_productConfiguration;

    private final ReadingPanelBackHistoryManager m_panelHistoryManager;

    private final Resource m_resource;

    private ResourceNavigationRequest m_initialRequest;

    private List<FeatureLocation> m_defaultLocations;

    private HeaderFooterOptions m_headerFooterOptions;

    private List<Milestone> m_visibleMilestones;

    private final QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, ReadAsyncWorkKind>> m_runner;

    private final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_historyRunner;

    private boolean m_isTabletDisplay;

    private boolean m_closed;

    private List<String> m_milestoneDataTypes;

    private boolean m_hasBibleMilestones;

    private boolean m_hasVersifiedMilestones;

    private List<VisualFilter> m_visualFilters;

    private List<UserVisualFilterModel> m_userVisualFilterModels;

    private IReadAlongResourceManager m_readAlongResourceManager;

    private IAudioController m_audioController;

    private InlineSearchDisplayData m_inlineSearchDisplayData;

    private List<InlineSearchMatchVisualFilter.InlineSearchMatchItem> m_inlineSearchMatches;

    private ITrackedSegmentFilter m_trackedSegmentFilter;

    private String m_worksheetSectionId;

    private List<Object> m_visualFilterIgnoreList;

    private IUserInputsModel m_userInputsModel;

    private final Runnable m_userVisualFiltersChangedListener;

    private ReadResourcePopup m_resourcePopup;

    private SelectionActionPopup m_selectionPopup;

    private final SelectionModel m_selectionModel;

    private DispatcherCaller m_savePositionDataCaller;

    /**
     * Creates a new instance of the ResourcePanelDisplay class.
     */
    public ResourcePanelDisplay(ViewGroup root, View popupArea, IResourcePanelDisplayFragment panelFragment,
                                IResourcePanelDisplayParent panelParent, NavigateResourcePanelArguments arguments,
                                ResourcePanelDisplayLinkListener linkListener, String worksheetSectionId,
                                List<Object> visualFilterIgnoreList)
    {
        if (panelFragment == null)
            throw new IllegalArgumentException("panelFragment");
        if (panelParent == null)
            throw new IllegalArgumentException("panelParent");

        if (arguments.resource == null)
            throw new IllegalArgumentException("args.resource");

        m_closedWorkState = new StandardWorkState();

        m_panelFragment = panelFragment;
        m_panelParent = panelParent;
        m_linkListener = linkListener;
        m_applicationContext = panelParent.getActivity().getApplicationContext();
        m_settingsModel = LogosServices.getSettingsModel(m_applicationContext);
        m_preferencesManager = LogosServices.getPreferencesManager(m_applicationContext);
        m_productConfiguration = LogosServices.getProductConfiguration(m_applicationContext);
        m_panelHistoryManager = LogosServices.getHistoryManager(m_applicationContext).getPanelBackHistoryManager();

        m_resource = arguments.resource;

        m_initialRequest = new ResourceNavigationRequest(arguments.panelNavigationArguments, arguments.location,
                arguments.locationRequirement, arguments.inlineSearchDisplayData, arguments.inlineSearchMatches);

        m_defaultLocations = null;

        m_headerFooterOptions = new HeaderFooterOptions(arguments.headerFooterOptions);

        m_visibleMilestones = Collections.emptyList();

        m_runner = new QueuedAsyncTaskRunner<>("DisplayRunner");
        // History work gets its own runner, separate from display work, so history saves do not
        // wait behind drawing or navigation.
        m_historyRunner = new QueuedAsyncTaskRunner<>("HistoryRunner", 10);

        m_isTabletDisplay = !ApplicationUtility.isSmallDisplay();

        m_visualFilters = Lists.newArrayList();
        m_userVisualFilterModels = Lists.newArrayList();

        m_readAlongResourceManager = LogosServices.getReadAlongResourceManager(m_applicationContext);
        m_audioController = LogosServices.getAudioController(m_applicationContext);

        m_inlineSearchDisplayData = arguments.inlineSearchDisplayData;
        m_inlineSearchMatches = arguments.inlineSearchMatches;

        m_worksheetSectionId = worksheetSectionId;
        m_visualFilterIgnoreList = visualFilterIgnoreList;

        m_userInputsModel = panelFragment.createUserInputsModel(new IFindInputBoxOffset() {
            @Override
            public int findInputBoxOffset(String inputId) {
                // Reads m_resourceDisplay at call time, so it is only usable once the resource
                // display has been created.
                return m_resourceDisplay.findInputBoxOffset(inputId);
            }
        });

        // The listener is registered with a global manager and can fire after close; the m_closed
        // check keeps it from touching a closed display.
        m_userVisualFiltersChangedListener = () -> {
            if (m_closed)
                return;
            onUserVisualFiltersChanged();
        };

        VisualFilterManager.getInstance().addUserVisualFiltersChangedListener(m_userVisualFiltersChangedListener);

        // The popup gets its own clone of the resource rather than sharing m_resource with this
        // display.
        m_resourcePopup = new ReadResourcePopup(m_resource.cloneResource());

        // A touch outside the current selection clears it.
        m_selectionPopup = new SelectionActionPopup(new OurFunction<Boolean, Void>() {
            @Override public Void apply(Boolean isTouchWithinSelection) {
                if (!isTouchWithinSelection)
                    m_selectionModel.clearSelection();

                return null;
            }
        });

        // The selection popup callback above refers to m_selectionModel, which is assigned only
        // here; touches must not reach it before construction finishes.
        m_selectionModel = new SelectionModel(m_selectionActionImpl, root.getResources(),
                m_resource.isRightToLeft());

        // Views are attached after the selection model and popups exist, because page views may
        // use them.
        attachActivityViews(root, popupArea);

        // Popup displays do not save their position.
        m_savePositionDataCaller = panelParent.isPopupDisplay() ? null : new DispatcherCaller(3000, new Runnable() {
            @Override public void run() {
                if (m_closed) {
                    return;
                }

                // Captured into a local so the background task saves the data seen now, even if
                // m_positionData is replaced or cleared before it runs.
                final ResourcePositionData positionData = m_positionData;

                if (positionData == null) {
                    return;
                }

                (new OurAsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The last position is written to preferences only for a signed-in
                        // account, but the resource use is recorded either way.
                        if (LogosServices.getAccountManager(ApplicationUtility.getApplicationContext())
                                .isAuthenticated()) {
                            Log.i("ResourcePanelDisplay", "Setting last resource position in preferences: " + positionData.getSavedPosition());
                            m_preferencesManager.setLastPosition(positionData.getResourceId(),
                                    positionData.getSavedPosition());
                        }

                        LogosServices.getResourceUsesManager(ApplicationUtility.getApplicationContext())
                                .saveResourceUse(positionData.getResourceId());
                        return null;
                    }
                }).execute();
            }
        });

        // Loads the milestone data types and prepares read-along audio in the background.
        OurAsyncTask.execute(new OurAsyncTask<Void, Void, Void>() {

            private boolean hasPageMilestones;

            private boolean hasVersifiedMilestones;

            private boolean hasBibleMilestones;

            private List<String> milestoneDataTypes;

            @Override
            protected Void doInBackground(Void...params) {
                IDataTypeManager dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext());

                // Catalog and data type lookups run off the UI thread; results are held in task
                // fields and published in onPostExecute on the UI thread.
                milestoneDataTypes = LogosServices.getLibraryCatalog().getMilestoneDataTypes(m_resource.getResourceId());
                hasPageMilestones = dataTypeManager.hasGenericDataType(milestoneDataTypes);
                hasVersifiedMilestones = dataTypeManager.hasVersifiedDataType(milestoneDataTypes);
                hasBibleMilestones = dataTypeManager.hasBibleDataType(milestoneDataTypes);

                // Read-along preparation is done under the per-resource lock so it does not
                // overlap other work on the same resource.
                try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    if (m_resource.isAudioTarget()) {
                        m_readAlongResourceManager.prepareReadAlongResource(m_resource.getResourceId(), m_resource.getAudioTargetId());
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // A null catalog result becomes an empty list so later readers of
                // m_milestoneDataTypes never see null; until this runs the field is unset and the
                // milestone flags read false.
                m_milestoneDataTypes = milestoneDataTypes != null ? milestoneDataTypes : Collections.emptyList();
                setHasPageMilestones(hasPageMilestones);
                m_hasVersifiedMilestones = hasVersifiedMilestones;
                m_hasBibleMilestones = hasBibleMilestones;
            }
        });
    }

    /**
     * Returns the ResourcePosition of the resource panel, or null if there is no position data.
     */
    public ResourcePosition getPosition() {
        verifyNotClosed();
        ResourcePositionData positionData = m_positionData;
        return positionData != null ? positionData.getPosition() : (ResourcePosition)null;
    }

    /**
     * Returns the initial resource position for this panel.
     */
    public ResourcePosition getInitialPosition() {
        verifyNotClosed();

        FeatureLocation initialLocation = m_initialRequest != null ? m_initialRequest.getLocation() : (FeatureLocation)null;
        // Returns null when there is no initial request or it has no location; the conversion runs
        // with WorkState.NONE, so it cannot be cancelled.
        return initialLocation != null ? convertLocationToResourcePosition(initialLocation, WorkState.NONE) : (ResourcePosition)null;
    }

    /**
     * Returns the saved position of the resource panel, if the display has an active
     * position.
     */
    public String getSavedPosition() {
        verifyNotClosed();

        ResourcePositionData positionData = m_positionData;
        return positionData != null ? positionData.getSavedPosition() : (String)null;
    }

    /**
     * Marks the currently indexed segment as read in the tracked segment filter.
     */
    public void updateTrackedPosition() {
        verifyNotClosed();

        int index = -1;

        if (m_trackedSegmentFilter != null) {
            // Only read when a tracked segment filter exists; m_positionData is assumed non-null
            // at that point.
            index = m_positionData.getIndexedOffset();
        }

        int length = 0;

        // A negative offset means no indexed segment, so nothing is marked; a zero length is also
        // skipped.
        if (index >= 0) {
            length = m_positionData.getIndexedLength();
        }

        if (length > 0) {
            m_trackedSegmentFilter.markSegmentAsRead(new TrackedSegmentInfo(index, length));
        }
    }

    /**
     * Returns the resource open in the resource panel.
     */
    public Resource getResource() {
        verifyNotClosed();
        return m_resource;
    }

    /**
     * Gets all milestones related to on-screen content.
     */
    public List<Milestone> getVisibleMilestones() {
        verifyNotClosed();

        // Only logged, not blocked: callers still get the last published list, which may lag the
        // screen while content work is in progress.
        if (m_contentWorking) {
            Log.w("ResourcePanelDisplay", "getVisibleMilestones called while working; may be out of date");
        }

        return m_visibleMilestones;
    }

    /**
     * Gets the approximated Bible reference range of the visible milestones.
     */
    public IBibleReference getVisibleBibleReferenceRange() {
        // Not guarded by verifyNotClosed, unlike most getters.
        return DataTypeUtility.tryCreateApproximatedBibleReferenceRangeWithConversion(Milestone.toReferences(m_visibleMilestones));
    }

    public boolean getHasBibleMilestones() {
        return m_hasBibleMilestones;
    }

    public boolean getHasVersifiedMilestones() {
        return m_hasVersifiedMilestones;
    }

    /**
     * Retrieves Text suitable for a history item.
     */
    public String getHistoryTitle() {
        verifyNotClosed();

        // Prefers the milestone header text, then the page header text, then a localized
        // placeholder wrapped in parentheses.
        if(!StringUtility.isNullOrEmpty(m_headerMilestoneText)) {
            return m_headerMilestoneText;
        }
        if(!StringUtility.isNullOrEmpty(m_headerPageText)) {
            return m_headerPageText;
        }

        return "(" + m_applicationContext.getResources().getString(R.string.history_item_no_title) + ")";
    }

    /**
     * Returns whether or not the popup is showing.
     */
    public boolean isPopupShowing() {
        return m_resourcePopup.isPopupShowing();
    }

    /**
     * Shows a popup containing the specified note.
     */
    public void showPopupNote(IPopupNote note, Rect anchor) {
        m_resourcePopup.showPopupNote(note, anchor);
    }

    /**
     * Gets whether the working indicator should be shown for the content.
     */
    public boolean isContentWorkingIndicatorNeeded() {
        verifyNotClosed();
        return m_contentShowWorkingIndicator;
    }

    /**
     * Gets whether or not the resource display has a relative position index.
     */
    public boolean hasRelativePositionIndex() {
        verifyNotClosed();
        return m_relativePositionIndex != null;
    }

    public boolean hasStartedResourceDisplayInitialization() {
        verifyNotClosed();
        return m_startedInitializingResourceDisplay;
    }

    public boolean hasFailedResourceDisplay() {
        verifyNotClosed();
        return m_failedDisplay;
    }

    /**
     * Starts loading the relative position data if needed and returns the
     * ResourceRelativePositionIndex, or null if it is not available.
     */
    public ResourceRelativePositionIndex getRelativePositionIndex() {
        verifyNotClosed();

        startVerseMapRelativePositionLoadData();

        // The load started above is asynchronous, so the first call usually returns null until the
        // index has loaded.
        return hasRelativePositionIndex() ? m_relativePositionIndex : null;
    }

    /**
     * Gets the VerseMapData associated with this resource, starting to load it
     * if it is not already loaded.
     */
    public VerseMapData getVerseMapData() {
        verifyNotClosed();

        if (m_verseMapData == null) {
            startVerseMapRelativePositionLoadData();
        }

        return m_verseMapData;
    }

    /**
     * Gets the title for the specified relative position.
     */
    public String getRelativePositionTitle(float relativePosition) {
        verifyNotClosed();

        // Resources with Bible milestones skip the relative position index and take their title
        // from the verse map instead.
        ResourceRelativePositionIndex index = getHasBibleMilestones() ? null : getRelativePositionIndex();

        return index != null ?
                index.getRelativePositionTitle(relativePosition) :
                RelativePositionUtility.findTitle(relativePosition,
                        getRelativePositionIndex(), getVerseMapData());
    }

    /**
     * Gets the subtitle for the specified relative position, or null when the title
     * comes from the relative position index.
     */
    public String getRelativePositionSubtitle(float relativePosition, IBibleReference bcvOverride, String chapterStringOverride) {
        verifyNotClosed();

        String result = null;

        ResourceRelativePositionIndex positionIndex =
                getHasBibleMilestones() ? null : getRelativePositionIndex();

        // A subtitle is produced only on the verse map path; when the relative position index
        // supplies the title this returns null.
        if (positionIndex == null) {

            try (CloseableLock ignored = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                result = RelativePositionUtility.findSubTitle(relativePosition,
                        getRelativePositionIndex(), getVerseMapData(), m_resource, chapterStringOverride);
            }
        }

        return result;
    }

    public IBibleReference getRelativePositionBibleReference(float relativePosition) {
        verifyNotClosed();
        return RelativePositionUtility.findBibleReference(relativePosition, getVerseMapData());
    }

    /**
     * Change whether header/footers should be shown and their options.
     */
    public void setHeaderFooterOptions(HeaderFooterOptions newOptions) {
        // Unchanged options cause no redraw; the options are copied so later changes by the caller
        // do not affect this display.
        if (!m_headerFooterOptions.equals(newOptions)) {
            m_headerFooterOptions = new HeaderFooterOptions(newOptions);

            updateResourceTitle();
            adjustResourcePageViews();
            updateHeaderFooterVisibility();
        }
    }

    public void setAdjustSizeToContents(boolean adjustSizeToContents) {
        // Each page in the flipper holds its own ResourceView, so the setting is applied to every
        // page before relayout.
        int pagesCount = m_flipperView.getChildCount();

        for (int i = 0; i < pagesCount; i++) {
            ResourceView resourceView = (ResourceView) m_flipperView.getChildAt(i).findViewById(R.id.read_display_resource);
            resourceView.setAdjustSizeToContents(adjustSizeToContents);
        }

        adjustResourcePageViews();
    }

    /**
     * Sets the vertical scroll provider of every resource page view, or clears it when
     * the provider is null.
     */
    public void setCustomScrollProvider(IndexedLengthScrollProvider scrollProvider) {

        m_scrollProvider = scrollProvider;

        int pageCount = m_flipperView.getChildCount();
        for (int i = 0; i < pageCount; i++) {
            ResourceView resourceView = (ResourceView) m_flipperView.getChildAt(i).findViewById(R.id.read_display_resource);

            if (scrollProvider != null) {
                resourceView.setCustomVerticalScrollProvider(scrollProvider, m_navigateByScrollOffset);
            }
            else {
                resourceView.clearCustomScrollProvider();
            }
        }

        adjustResourcePageViews();
    }

    /**
     * Updates the current dynamic translation id.
     */
    public void setDynamicTranslationResource(final String resourceId) {
        // Throws if resourceId is null. Before the display finishes initializing, the id is only
        // stored for use during initialization.
        if (!resourceId.equals(m_dynamicTranslationResourceId)) {
            if (m_finishedInitializingResourceDisplay) {
                // Cleared before the background update, so the stored id is not applied again
                // later.
                m_dynamicTranslationResourceId = null;

                run(new EnumAsyncWorkUnit<Boolean, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update) {
                    @Override
                    protected void onPreExecute() {
                        setWorking(true);
                    }

                    @Override
                    protected Boolean doInBackground() {
                        return m_resourceDisplay.setDynamicTranslationId(resourceId);
                    }

                    @Override
                    protected void onPostExecute(Boolean hasRecreatedPosition) {
                        // The working flag is left alone once closed; on cancellation it is reset
                        // but no redraw happens.
                        if (m_closed) {
                            return;
                        }

                        setWorking(false);

                        if (getWorkState().isCancelled()) {
                            return;
                        }

                        // Redraws only when the display reports that the position was recreated
                        // for the new translation.
                        if (hasRecreatedPosition) {
                            startDrawing();
                        }
                    }
                });
            }
            else {
                m_dynamicTranslationResourceId = resourceId;
            }
        }
    }

    /**
     * Sets the inline listener.
     */
    public void setInlineListener(ResourcePanelDisplayInlineListener listener) {
        m_inlineListener = listener;
    }

    /**
     * Starts navigating to the previous page, by scrolling or by a backward navigation request.
     */
    public void startNavigatingToPrevious(int navigationId) {
        verifyNotClosed();

        if (m_contentWorking) {
            Log.d("ResourcePanelDisplay", "startNavigatingToPrevious is navigating while we're already working");
        }

        // Each guard only logs and returns; the request is dropped, not queued, so callers must
        // retry once the display is ready.
        if (!m_finishedInitializingResourceDisplay) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because uninitialized display");
        }
        else if (m_failedDisplay) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because failed display");
        }
        else if (m_positionData == null) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because not at position");
        }
        else if (!m_hasNavigatedToInitialPosition) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because have not completed initial navigation");
        }
        else if (m_positionData.getPosition().compareTo(m_resourceStartPosition) <= 0) {
            Log.w("ResourcePanelDisplay", "startNavigatingToPrevious not navigating because at start of resource");
        }
        else if (m_settingsModel.getIsScrollingReadView()) {
            // In scrolling mode, going back is a scroll up by exactly one display height, for
            // example -800 for an 800-pixel display.
            startNavigatingByScrolling(navigationId, 0 - getActiveRenderer().getDisplayHeight(), true, false);
        }
        else {
            // Popup displays record only local history, so their navigation does not enter the
            // main back history.
            HistoryOptions historyOptions = m_panelParent.isPopupDisplay() ? HistoryOptions.INCLUDE_LOCAL_ONLY : HistoryOptions.INCLUDE;
            ResourceNavigationRequest navigationRequest = new ResourceNavigationRequest(navigationId, historyOptions, DisplayDirection.BACKWARD);
            startNavigating(navigationRequest, null);
        }
    }
}
