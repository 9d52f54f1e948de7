package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.IUserInputsModel;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.VisualCue;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.digitallibrary.FontManager;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.LogosResource;
import com.solvolio.digitallibrary.MacroListener;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayRenderer;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.ResourceError;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePreferences;
import com.solvolio.digitallibrary.resourceviewtracking.ITrackedSegmentFilter;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.LengthUtility;

import java.io.Closeable;
import java.util.EnumSet;
import java.util.List;

public final class ResourcePanelDisplay implements Closeable {

    enum ReadAsyncWorkKind {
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

    /**
     * A retry uses the error stored in the button's tag, or OTHER when the tag holds no
     * ResourceError.
     */
    private class OnRetryButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View button) {
            ResourceError error = ResourceError.OTHER;
            Object errorTag = button.getTag();
            if (errorTag instanceof ResourceError) {
                error = (ResourceError) errorTag;
            }

            retryResourceDisplay(error);
        }
    }

    /**
     * On success this holds a display, a range and NONE; on failure it holds nulls and the error.
     */
    static class InitializationResult {

        public final ResourceDisplay display;
        public final Range<Integer> scrollableResourceContentRange;
        public final ResourceError error;

        public InitializationResult(ResourceDisplay display, Range<Integer> scrollableResourceContentRange,
                                    ResourceError error) {
            this.display = display;
            this.scrollableResourceContentRange = scrollableResourceContentRange;
            this.error = error;
        }
    }

    private class OnResourceDisplayMacroListener implements MacroListener {

        /**
         * Every macro ID is handled the same way, and the call is moved to the UI thread because
         * goToToday touches the views.
         */
        @Override
        public void handleMacro(String macroId) {
            // We simply go to today, no matter what the macro
            m_panelParent.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    goToToday();
                }
            });
        }
    }

    private final IResourcePanelDisplayParent m_panelParent;
    private final IResourcePanelDisplayFragment m_panelFragment;
    private final Context m_applicationContext;
    private final SettingsModel m_settingsModel;
    private final IPreferencesManager m_preferencesManager;
    private final Resource m_resource;
    private boolean m_closed;
    private boolean m_closing;
    private ViewGroup m_resourceContainerView;
    private Button m_retryButton;
    private View m_errorView;
    private TextView m_errorMessage;
    private ViewFlipper m_flipperView;
    private LayoutInflater m_layoutInflater;
    private VisualCue m_visualCue;
    private ResourceDisplay m_resourceDisplay;
    private boolean m_hasRenderer;
    private boolean m_initializedRenderer;
    private boolean m_failedDisplay;
    private boolean m_startedInitializingResourceDisplay;
    private boolean m_finishedInitializingResourceDisplay;
    private Runnable m_completeLastNavigationCallback;
    private EnumSet<ResourceDisplaySettings.DisplayFeature> m_displayFeatures;
    private ResourceNavigationRequest m_initialRequest;
    private List<FeatureLocation> m_defaultLocations;
    private ResourcePosition m_resourceStartPosition;
    private IReadAlongResourceManager m_readAlongResourceManager;
    private IndexedLengthScrollProvider m_indexedLengthScrollProvider;
    private InlineSearchDisplayData m_inlineSearchDisplayData;
    private String m_dynamicTranslationResourceId;
    private IUserInputsModel m_userInputsModel;
    private ReadResourcePopup m_resourcePopup;
    private SelectionActionPopup m_selectionPopup;
    private final SelectionModel m_selectionModel;
    private ScrollingOnTouchListener m_scrollingOnTouchListener;
    private ITrackedSegmentFilter m_trackedSegmentFilter;

    private void startInitializingResourceDisplay() {
        m_startedInitializingResourceDisplay = true;
        final ResourcePreferences resourcePreferences = new ResourcePreferences(m_preferencesManager,
                m_resource.getResourceId());
        LicenseManager.getInstance();
        Log.d("ResourcePanelDisplay", "startInitializingResourceDisplay requested");

        EnumAsyncWorkUnit<InitializationResult, ReadAsyncWorkKind> workUnit = new EnumAsyncWorkUnit<InitializationResult, ReadAsyncWorkKind>(
                ReadAsyncWorkKind.Initialize) {

            @Override
            protected void onPreExecute() {
                Log.d("ResourcePanelDisplay", "Performing startInitializingResourceDisplay");
                setWorking(true);

                // Record the initial request's navigation arguments in the history, not yet
                // marked as successful
                updateHistory(m_initialRequest.getNavigationArguments(), false);
            }

            @Override
            protected InitializationResult doInBackground() {
                // The lock on the resource ID is held for all background work, so no other work on
                // the same resource runs at the same time.
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    // Get the resource's contents position first
                    WorkState workState = getWorkState();
                    m_resourceStartPosition = m_resource.getContentsPosition(workState);

                    // If there is no start position or the work was cancelled, return the resource's error
                    if (m_resourceStartPosition == null || workState.isCancelled()) {
                        return new InitializationResult(null, null, m_resource.getLastError());
                    }

                    // Create the resource display, using resource preferences
                    ResourceDisplay resourceDisplay = m_resource.createResourceDisplay(m_settingsModel,
                            resourcePreferences, false, workState);

                    // If we did not create an active resource display, or if canceled while it was
                    // being created, then return early
                    if (resourceDisplay == null || workState.isCancelled()) {
                        return new InitializationResult(null, null, m_resource.getLastError());
                    }

                    resourceDisplay.setMacroListener(new OnResourceDisplayMacroListener());

                    // Set the pagination style
                    resourceDisplay.setPaginated(!m_settingsModel.getIsScrollingReadView());

                    // If inline filtering is active, apply that to the resource display
                    if (hasInlineFilterData()) {
                        resourceDisplay.setInlineSearchDisplayData(m_inlineSearchDisplayData);
                    }

                    // Logos resources report which display features they support
                    if (m_resource instanceof LogosResource) {
                        LogosResource resource = (LogosResource) m_resource;
                        m_displayFeatures = resource.getSupportedDisplayFeatures();
                    }

                    // Create the initialization result from the active display
                    Range<Integer> scrollableResourceContentRange = m_resource
                            .getScrollableResourceContentRange(workState);
                    return new InitializationResult(resourceDisplay, scrollableResourceContentRange,
                            ResourceError.NONE);
                }
            }

            @Override
            protected void onPostExecute(InitializationResult result) {
                // The panel may be closed while the work runs; after that the result must not
                // touch views or listeners.
                if (m_closed) {
                    return;
                }

                // A cancelled job leaves the working state as it is, because the work that
                // replaced it owns that state.
                if (getWorkState().isCancelled()) {
                    return;
                }

                setWorking(false);

                // If the resource display could not be created, show the failure
                if (result.error != ResourceError.NONE) {
                    Log.w("ResourcePanelDisplay", "The resource display could not be created: " + result.error);
                    setFailedResourceDisplay(result.error);
                    onNavigated(m_initialRequest.getNavigationArguments(), false, false, true,
                            m_initialRequest.getLocationRequirement(),
                            m_initialRequest.getNavigationArguments().getNavigationSource().isLikePageTurn());
                    return;
                }

                // Any result with no error must carry a display; otherwise the state is
                // inconsistent and this fails fast.
                if (result.display == null) {
                    throw new IllegalStateException("The resource did not report an error, but the display is null");
                }

                // Setting this flag lets onSizeChanged redraw rather than ignore size changes.
                m_finishedInitializingResourceDisplay = true;

                // Set the active resource display
                m_resourceDisplay = result.display;
                Log.i("ResourcePanelDisplay", hashCode() + " Set LRD=" + m_resourceDisplay.hashCode());

                // Start listening for changes to the settings model
                m_settingsModel.addOnSettingChanged(m_onDigitalLibrarySettingChanged);
                m_settingsModel.addOnAppSettingsChangedListener(m_appSettingsChangedListener);

                // Set up the indexed length scrolling feature with the scrollable range
                m_indexedLengthScrollProvider = new IndexedLengthScrollProvider(
                        result.scrollableResourceContentRange.lowerEndpoint(),
                        result.scrollableResourceContentRange.upperEndpoint());

                // Attach the touch listeners now that the display and the scroll provider are set
                attachTouchListeners();

                // Set the dynamic translation resource ID on the resource display now that it has
                // been initialized, and then reset the value since it has been applied
                if (m_dynamicTranslationResourceId != null) {
                    m_resourceDisplay.setDynamicTranslationId(m_dynamicTranslationResourceId);
                    m_dynamicTranslationResourceId = null;
                }

                m_trackedSegmentFilter = LogosServices.getResourceViewTrackingManager(m_applicationContext)
                        .getFilterForResource(m_resource.getResourceId(), m_resource.getVersion(),
                                result.scrollableResourceContentRange, m_flipperView.getHandler());
                m_readAlongResourceManager.tryConnectToAudio(m_audioMarkListener);

                // Keep a minimum top padding above the target content
                m_resourceDisplay.setTargetContentMinimumTopPadding(LengthUtility.scaleDipToPx(108));
                Log.d("ResourcePanelDisplay", "Calling navigate() with initial request");
                // Navigation starts only after the display, listeners and scroll provider are all
                // in place.
                startNavigating(m_initialRequest, m_defaultLocations);
            }
        };

        run(workUnit);
    }

    private void startChangingSetting(final ResourceDisplaySettings.DigitalLibrarySettings updatedSetting) {

        // A theme change needs no refresh of the resource display
        if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.READ_THEME) {
            return;
        }

        run(new EnumAsyncWorkUnit<Boolean, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update) {

            @Override
            protected void onPreExecute() {
                setWorking(true);

                // Touch listeners are removed while the view mode changes, so gestures do not
                // reach a view that is being rebuilt.
                if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.SCROLLING_READ_VIEW) {
                    detachTouchListeners();
                    // When switching to paginated mode, an active fling is stopped and the pending
                    // navigation callback is dropped, so neither runs against the old scrolling
                    // view.
                    if (!m_settingsModel.getIsScrollingReadView()) {
                        ResourceView resourceView = m_selectionModel.getActiveResourceView();
                        resourceView.getFlinger().forceStopFling();
                        m_completeLastNavigationCallback = null;
                    }
                }
            }

            @Override
            protected Boolean doInBackground() {
                return m_resourceDisplay.refreshSetting(updatedSetting);
            }

            @Override
            protected void onPostExecute(Boolean updated) {
                if (m_closed) {
                    return;
                }

                setWorking(false);

                // If the updated setting influences how to display the header and footer, then we
                // must update it with the new setting value
                if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.SCALING_FACTOR_2) {
                    updateHeaderFooterVisibility();
                } else if (updatedSetting == ResourceDisplaySettings.DigitalLibrarySettings.SCROLLING_READ_VIEW) {
                    updateFlipperViewChildren();
                    attachTouchListeners();

                    // Switching between scrolling and paginated views always needs a redraw
                    updated = Boolean.TRUE;
                    m_initializedRenderer = false;
                }
                m_resourceDisplay.setPaginated(!m_settingsModel.getIsScrollingReadView());

                // A redraw happens only when the refresh reported a change and the setting is one
                // that needs a refresh.
                if (updated == Boolean.TRUE && SETTING_REQUIRES_REFRESH.contains(updatedSetting)) {
                    startDrawing();
                }
            }
        });
    }

    private ResourceView.OnSizeChangedCallback createResourceViewListener() {
        return new ResourceView.OnSizeChangedCallback() {

            @Override
            public void onSizeChanged(View view, int w, int h) {
                Log.d("ResourcePanelDisplay", "onSizeChanged for " + view + ": w=" + w + ", h=" + h);

                // Size changes are ignored once the panel is closed or closing, or after the
                // display has failed.
                if (m_closed) {
                    return;
                }

                if (m_closing) {
                    return;
                }

                if (m_failedDisplay) {
                    return;
                }

                // Get the active resource display renderer
                final ResourceDisplayRenderer activeRenderer = getActiveRenderer();
                // Only the page view now shown by the flipper can start initialization or a
                // redraw.
                if (view != activeRenderer) {
                    return;
                }

                // If we are here, then there is a renderer now
                m_hasRenderer = true;

                // If we have not begun to initialize the resource display, then initialize it now;
                // otherwise, draw the current resource display
                if (!m_startedInitializingResourceDisplay) {
                    Log.i("ResourcePanelDisplay",
                            "The resource view size changed and we have not started initializing the resource display, so starting initialization");
                    startInitializingResourceDisplay();
                } else if (!activeRenderer.getAutonomousRedraw()) {
                    Log.i("ResourcePanelDisplay", "Disallow redraw, expecting another draw event will happen");
                } else if (m_finishedInitializingResourceDisplay) {
                    Log.i("ResourcePanelDisplay",
                            "The resource view size changed and we already have an initialized resource display, so just redrawing");
                    startDrawing();
                } else {
                    Log.i("ResourcePanelDisplay",
                            "The resource view size changed and we have not finished initializing the resource display, so ignoring");
                }
            }
        };
    }

    /**
     * Returns the renderer inside the flipper child now shown; the cast assumes every page layout
     * holds a renderer under this ID.
     */
    private ResourceDisplayRenderer getActiveRenderer() {
        View activeView = m_flipperView.getChildAt(m_flipperView.getDisplayedChild());
        ResourceDisplayRenderer activeRenderer = (ResourceDisplayRenderer) activeView
                .findViewById(R.id.read_display_resource);
        return activeRenderer;
    }

    /**
     * Returns one renderer per flipper child, in child order: one in scrolling mode, two in
     * paginated mode.
     */
    private List<ResourceDisplayRenderer> getResourceRenderers() {
        List<ResourceDisplayRenderer> renderers = Lists.newArrayList();

        for (int pageIndex = 0; pageIndex < m_flipperView.getChildCount(); ++pageIndex) {
            ResourceDisplayRenderer pageRenderer = (ResourceDisplayRenderer) m_flipperView.getChildAt(
                    pageIndex).findViewById(R.id.read_display_resource);
            renderers.add(pageRenderer);
        }

        return renderers;
    }

    private ViewGroup getFlipperView() {
        return m_flipperView;
    }

    private SelectionActionPopup getSelectionPopup() {
        return m_selectionPopup;
    }

    private void attachActivityViews(ViewGroup resourceContainer, View popupParent) {
        Log.i("ResourcePanelDisplay", "Creating views");

        m_layoutInflater = m_panelParent.getActivity().getLayoutInflater();

        m_resourcePopup.attachActivity(m_panelParent.getActivity(), popupParent);
        m_selectionPopup.attachActivity(m_panelParent.getActivity(), popupParent);

        m_visualCue = new VisualCue((FrameLayout) resourceContainer);

        // Set up our resource container view, which surrounds and contains the various resource
        // views
        m_resourceContainerView = resourceContainer;

        // Inflate the layout with an error message and retry button
        m_layoutInflater.inflate(R.layout.read_resource_view, resourceContainer);
        m_errorView = m_resourceContainerView.findViewById(R.id.read_resource_error);
        m_errorMessage = (TextView) m_resourceContainerView.findViewById(R.id.read_resource_error_message);
        m_retryButton = (Button) m_resourceContainerView.findViewById(R.id.read_resource_retry_button);
        m_retryButton.setOnClickListener(new OnRetryButtonListener());

        // Find the page flipper that holds the resource page views
        m_flipperView = (ViewFlipper) m_resourceContainerView.findViewById(R.id.read_page_flipper);

        // A display that already failed shows the error view again; a last error of NONE is shown
        // as OTHER so a failure state never shows "no error".
        if (m_failedDisplay) {
            ResourceError retrievedError = m_resource.getLastError();
            ResourceError errorToUse = (retrievedError == ResourceError.NONE) ? ResourceError.OTHER
                    : retrievedError;
            setFailedResourceDisplay(errorToUse);
        } else {
            m_flipperView.setVisibility(View.VISIBLE);
            m_errorView.setVisibility(View.GONE);

            Typeface tf = FontManager.createFont("Sirba", Typeface.NORMAL);
            updateFlipperViewChildren();
            updateResourceTitle();
            initializeReadDisplayViews(tf);
        }
    }

    // Update the number of resource page views, to match the current scrolling vs. paginated
    // setting.
    private void updateFlipperViewChildren() {
        // A scrolling view uses one page view, a paginated view uses two.
        int desiredViewChildCount = (m_settingsModel.getIsScrollingReadView()) ? 1 : 2;

        int currentViewChildCount = m_flipperView.getChildCount();
        // Trims from the end: with three children and a wanted count of one, indexes 2 then 1 are
        // removed, so index 0, the live page, is kept.
        for (int unneededIndex = currentViewChildCount; unneededIndex > desiredViewChildCount; --unneededIndex) {
            m_flipperView.removeViewAt(unneededIndex - 1);
        }
        // Adds pages only when fewer than wanted; going from one page to two inserts a new page
        // view at index 1.
        for (int viewIndex = currentViewChildCount; viewIndex < desiredViewChildCount; ++viewIndex) {
            m_flipperView.addView(createResourcePageView(), viewIndex);
        }

        // These steps run after the children change so they reach every page view, including ones
        // just added.
        adjustResourcePageViews();
        updateHeaderFooterVisibility();
        updateMaxResourceWidth();
        attachTouchListeners();
    }

    /**
     * Any earlier scrolling listener is unhooked first, so only one listener receives gesture
     * callbacks.
     */
    private void attachTouchListeners() {
        // Release the previous scrolling listener
        if (m_scrollingOnTouchListener != null) {
            m_scrollingOnTouchListener.setOnScrollingGestureCallback(null);
            m_scrollingOnTouchListener = null;
        }

        View.OnTouchListener onTouchListener;

        // Paginated mode uses the scrolling touch listener and no custom scroll provider;
        // scrolling mode uses a plain gesture detector with the indexed-length scroll provider.
        if (!m_settingsModel.getIsScrollingReadView()) {
            m_scrollingOnTouchListener = new ScrollingOnTouchListener(
                    wrapGestureDector(createPaginatedGestureDetector(m_applicationContext)), m_selectionModel, 2);
            onTouchListener = m_scrollingOnTouchListener;
            setCustomScrollProvider(null);
        } else {
            onTouchListener = wrapGestureDector(
                    createScrollingGestureDetector(m_panelFragment.getActivity()));
            setCustomScrollProvider(m_indexedLengthScrollProvider);
        }

        if (m_scrollingOnTouchListener != null) {
            m_scrollingOnTouchListener.setOnScrollingGestureCallback(m_scrollingGestureCallback);
        }

        SelectionOnTouchListener selectionOnTouchListener = new TouchDragSelectionOnTouchListener(onTouchListener,
                m_selectionModel, m_resourceContainerView.getContext());
        // With swipe-to-highlight on, the highlight listener wraps the selection listener and sees
        // touches first.
        if (m_settingsModel.getSwipeToHighlight()) {
            selectionOnTouchListener = new TouchDragHighlightOnTouchListener(selectionOnTouchListener, m_selectionModel,
                    m_resourceContainerView.getContext());
        }

        m_flipperView.setOnTouchListener(
                new ResourceSelectionOnTouchListener(selectionOnTouchListener, m_selectionModel));
    }

    /**
     * The scrolling listener is kept, only unhooked from its callback, so a later attach can
     * release it.
     */
    private void detachTouchListeners() {
        if (m_scrollingOnTouchListener != null) {
            m_scrollingOnTouchListener.setOnScrollingGestureCallback(null);
        }

        m_flipperView.setOnTouchListener(null);
    }

    private View createResourcePageView() {
        // Inflate the resource view
        View readDisplayView = m_layoutInflater.inflate(R.layout.read_display, m_flipperView, false);
        ResourceView resourceView = (ResourceView) readDisplayView.findViewById(R.id.read_display_resource);

        // Add a listener to track the size of our resource view, so we can initialize drawing
        resourceView.setOnSizeChangedCallback(createResourceViewListener());

        // Route user inputs to the user inputs model
        resourceView.setUserInputListener(m_userInputsModel);

        // Set the resource on the resource view
        if (m_resource != null) {
            resourceView.setResourceId(m_resource.getResourceId(), m_resource.getVersion());
        }

        // Return the inflated layout
        return readDisplayView;
    }

    /**
     * The width defaults to the screen width; when restricted it is the screen height less the
     * margins, for example 800 − 96 = 704 px.
     */
    private void updateMaxResourceWidth() {
        Resources appResources = m_applicationContext.getResources();
        DisplayMetrics displayMetrics = appResources.getDisplayMetrics();
        int maxWidth = displayMetrics.widthPixels;

        // If we should restrict the width when scrolling on a tablet in landscape mode, then
        // use the height less the margins as the width for our scrolling read view
        boolean mustRestrictWidth = isWidthRestrictionRequired();
        if (mustRestrictWidth) {
            maxWidth = displayMetrics.heightPixels - getMarginLeftRightPx();
        }

        // Apply the max width to the available resource renderers. The first item is always a
        // renderer. For paginated mode, the second item may also be a renderer.
        List<ResourceDisplayRenderer> renderers = getResourceRenderers();
        for (ResourceDisplayRenderer rendererView : renderers) {
            ((ResourceView) rendererView).setMaxResourceWidth(maxWidth);
        }
    }

    /**
     * This is true only in scrolling mode, on a large or extra-large screen, in landscape.
     */
    private boolean isWidthRestrictionRequired() {
        int displaySize = ApplicationUtility.getDisplaySize();

        // The width is restricted when scrolling on a large or extra large screen in landscape mode
        boolean mustRestrictWidth = (m_settingsModel.getIsScrollingReadView())
                && (displaySize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || displaySize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                && (m_applicationContext
                .getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        return mustRestrictWidth;
    }

    /**
     * With the width restricted, the spare space is split evenly: a container 1280 px wide and a
     * width of 704 px leave 576 px, so the left margin is 288 px.
     */
    private int getActualLeftMarginPx() {
        if (isWidthRestrictionRequired()) {
            int maxWidth = m_applicationContext
                    .getResources().getDisplayMetrics().heightPixels - getMarginLeftRightPx();
            int freeSpace = m_resourceContainerView.getWidth() - maxWidth;
            int actualLeftMargin = freeSpace / 2;
            return actualLeftMargin;
        } else {
            return getMarginLeftRightPx();
        }
    }
}
