package com.solvolio.commonlogos.resourcedisplay;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.widget.ViewFlipper;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.ISharedProductConfiguration;
import com.solvolio.commonlogos.ReferenceFeatureLocation;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.VisualCue;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.CommonResourceType;
import com.solvolio.digitallibrary.DisplayDirection;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayRenderer;
import com.solvolio.digitallibrary.ResourceError;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.WindowUtility;

import java.io.Closeable;
import java.util.List;

/**
 * Displays a resource within a panel and handles navigating it.
 */
public final class ResourcePanelDisplay implements Closeable {
    private float m_accumulatedScrollAmount;
    private boolean m_activityChangedWhileContentWorking;
    private boolean m_closed;
    private Runnable m_completeLastNavigationCallback;
    private ViewFlipper m_flipperView;
    private boolean m_hasNavigatedToInitialPosition;
    private boolean m_hasRenderer;
    private boolean m_initializedRenderer;
    private ResourcePositionData m_positionData;
    private ResourceDisplay m_resourceDisplay;
    private ResourcePosition m_resourceStartPosition;
    private IndexedLengthScrollProvider m_scrollProvider;
    private ScrollingOnTouchListener m_scrollingOnTouchListener;
    private VisualCue m_visualCue;
    private final WorkState m_closedWorkState;
    private final IResourcePanelDisplayFragment m_panelFragment;
    private final IPreferencesManager m_preferencesManager;
    private final ISharedProductConfiguration m_productConfiguration;
    private final Resource m_resource;
    private List<FeatureLocation> m_defaultLocations;
    private List<Milestone> m_visibleMilestones;
    private IReadAlongResourceManager m_readAlongResourceManager;

    private static class NavigationBackgroundResult {
        public final boolean successfullyNavigated;
        
        public final boolean successfullyNavigatedToRequestedLocation;
        
        public final ResourcePositionData positionData;
        
        public NavigationBackgroundResult(
                boolean successfullyNavigated,
                boolean successfullyNavigatedToRequestedLocation,
                ResourcePositionData positionData) {
            this.successfullyNavigated = successfullyNavigated;
            this.successfullyNavigatedToRequestedLocation = successfullyNavigatedToRequestedLocation;
            this.positionData = positionData;
        }
        
        public boolean hasPosition() {
            return positionData != null && positionData.getPosition() != null;
        }
    }
    
    private class NavigationCompletionData {
        final boolean cancelled;
        final boolean wasInitialNavigation;
        final ReadingPanelNavigationArguments navigationArguments;
        final ResourceLocationRequirement locationRequirement;
        final NavigationBackgroundResult result;
        
        public NavigationCompletionData(boolean cancelled, boolean wasInitialNavigation, ReadingPanelNavigationArguments navigationArguments, ResourceLocationRequirement locationRequirement, NavigationBackgroundResult result) {
            this.cancelled = cancelled;
            this.wasInitialNavigation = wasInitialNavigation;
            this.navigationArguments = navigationArguments;
            this.locationRequirement = locationRequirement;
            this.result = result;
        }
    }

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
    
    private void doStartNavigating(final ResourceNavigationRequest request, final List<FeatureLocation> defaultLocations) {
        //if our source is a scroll action, these items need to wait for the resource to load before they happen
        if (!request.getNavigationArguments().getNavigationSource().isAlreadyScrolling()) {
            closeSelectionPopup();
            clearSelection();
            WindowUtility.hideSoftKeyboard(m_panelFragment.getActivity(), m_panelFragment.getActivity().getWindow());
        }

        // This is read on the calling thread before the work starts, so a pending play request
        // that changes while navigating does not affect this navigation.
        final boolean playAudioRequested = Objects.equal(m_resource.getResourceId(),
                m_readAlongResourceManager.pendingPlaySurfaceResourceId());
        
        Log.d("ResourcePanelDisplay", "doStartNavigating requested");
        run(new EnumAsyncWorkUnit<NavigationBackgroundResult, ReadAsyncWorkKind>(ReadAsyncWorkKind.Navigate) {
            @Override
            protected void onPreExecute() {
                Log.i("ResourcePanelDisplay", "Performing doStartNavigating navigation request=" + request);
                
                // The initial navigation and each continuing scroll step are left out of history,
                // so a scroll gesture adds no history entries.
                if (m_hasNavigatedToInitialPosition && !request.getNavigationArguments().getNavigationSource().isAlreadyScrolling()) {
                    updateHistory(request.getNavigationArguments(), true);
                }
                
                setWorking(true);
                
                // For a page turn, set ResourceDisplay to use the renderer currently off screen; for a scroll, the displayed one.
                if (request.getPageTurnDirection() != null || request.getScrollAmount() != null) {
                    // For a scroll the currently displayed child stays the target; for a page turn
                    // the other child of the two-child flipper is used, so the new page renders
                    // off screen before flipPage shows it.
                    View ab = m_flipperView.getChildAt(m_flipperView.getDisplayedChild());
                    if (request.getPageTurnDirection() != null) {
                        if (m_flipperView.getDisplayedChild() == 0) {
                            ab = m_flipperView.getChildAt(1);
                        } else {
                            ab = m_flipperView.getChildAt(0);
                        }
                    }
                    ResourceDisplayRenderer newRenderer = (ResourceDisplayRenderer) ab.findViewById(R.id.read_display_resource);
                    // A renderer of zero width or height is not used. The display is given no
                    // renderer and both flags are cleared, so the check below cannot reinstate the
                    // active renderer during this pass.
                    if (newRenderer.getDisplayHeight() != 0 && newRenderer.getDisplayWidth() != 0) {
                        m_resourceDisplay.setRenderer(newRenderer);
                    } else {
                        //if the view has no size, don't trust it as it probably is not visible and will fail to initialize properly
                        m_resourceDisplay.setRenderer(null);
                        m_hasRenderer = false;
                        m_initializedRenderer = false;
                    }
                }
                // Once a renderer is set, m_initializedRenderer stays true until the zero-size
                // branch clears it, so this re-assignment runs only after that reset or before the
                // first initialization.
                if (!m_initializedRenderer) {
                    if (m_hasRenderer) {
                        //assume the resource view size has changed, so update it
                        Log.i("ResourcePanelDisplay", "The resource view size changed and we don't have an initialized renderer, so setting it");
                        m_resourceDisplay.setRenderer(getActiveRenderer());
                        m_initializedRenderer = true;
                    }
                }
            }
            
            @Override
            protected NavigationBackgroundResult doInBackground() {
                // The per-resource lock is held for the whole background pass, including position
                // capture and read-along preparation, so other work on the same resource id waits
                // until the navigation ends.
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
    
                    boolean successfullyNavigated = false;
                    
                    //start with the assumption that we have achieved the most important request
                    boolean successfullyNavigatedToRequestedLocation = true;
                    
                    boolean requestedScroll = request.getScrollAmount() != null;
                    // While the scroll gesture is still going, position data is skipped and left
                    // null, so onPostExecute records no new position until the last scroll step
                    // finishes.
                    boolean mayNeedToUpdateScrollPosition = requestedScroll && request.getNavigationArguments().getNavigationSource().hasMoreScrolling();
                    boolean requestedFindResults = request.getInlineSearchDisplayData() != null && request.getInlineSearchDisplayData().getContextualizedRanges().size() > 0;
                    
                    if (!m_hasNavigatedToInitialPosition) {
                        //first, try a direct match
                        if (request.getLocation() != null) {
                            Log.d("ResourcePanelDisplay", "Attempting to use requested location for " + m_resource.getResourceId() + ": " + request.getLocation());
                            // don't update the screen right away when inline find results were requested
                            successfullyNavigated = navigateToLocation(request.getLocation(), !requestedFindResults);
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                        }
                        
                        // The fallback chain runs only when the direct match failed and the work
                        // was not cancelled; a cancelled attempt returns with
                        // successfullyNavigated still false.
                        if (!successfullyNavigated && !getWorkState().isCancelled()) {
                            //either we had no location defined, or we didn't find that location
                            successfullyNavigated = navigateToBestInitialLocation(defaultLocations);
                            // Landing on a fallback location counts as reaching the requested
                            // location only when no location was requested at all.
                            successfullyNavigatedToRequestedLocation = request.getLocation() == null;
                        } else {
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                        }
                    } else {
                        if (request.getLocation() != null) {
                            successfullyNavigated = navigateToLocation(request.getLocation());
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                        } else if (request.getPageTurnDirection() != null) {
                            successfullyNavigated = navigateToPage(request.getPageTurnDirection());
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                        } else if (requestedScroll) {
                            float moveAmount = navigateByScrolling(request.getScrollAmount());
                            successfullyNavigated = moveAmount != Float.MIN_VALUE;
                            // Scrolling succeeds unless the display returns Float.MIN_VALUE, which
                            // marks a failed scroll; a return of 0 still counts as a successful
                            // navigation.
                            successfullyNavigatedToRequestedLocation = successfullyNavigated;
                            if (successfullyNavigated && m_scrollingOnTouchListener != null) {
                                m_scrollingOnTouchListener.additionalScroll(moveAmount);
                            }
                        } else {
                            successfullyNavigatedToRequestedLocation = false;
                        }
                    }
                    ResourcePositionData positionData = null;
                    // Position data is also captured after a failed navigation once the initial
                    // position exists, because the display still shows a valid earlier position.
                    if (successfullyNavigated || m_hasNavigatedToInitialPosition) {
                        if (!mayNeedToUpdateScrollPosition) {
                            final ResourcePosition position = m_resourceDisplay.getPosition();
                            ResourceTextRange visibleRange = m_resourceDisplay.getVisibleRange();
                            if (position != null) {
                                try {
                                    positionData = new ResourcePositionData(
                                            position,
                                            position.saveToString(),
                                            position.getArticleName(),
                                            visibleRange.getIndexedOffset(),
                                            visibleRange.getIndexedLength()
                                    );
                                } catch (ResourcePositionLoadException e) {
                                    Log.w("ResourcePanelDisplay", e);
                                }
                            }
                        }
                    }

                    if (playAudioRequested && m_resource.isAudioTarget()) {
                        // Prepare the read-along data for audio playback.
                        m_readAlongResourceManager.prepareReadAlongResource(m_resource.getResourceId(),
                                m_resource.getAudioTargetId());
                    }

                    return new NavigationBackgroundResult(successfullyNavigated, successfullyNavigatedToRequestedLocation, positionData);
                }
            }
    
            private boolean navigateToLocation(FeatureLocation location) {
                return navigateToLocation(location, true);
            }
            
            // Cancellation is checked after the conversion, so an expensive lookup that was
            // cancelled does not go on to navigate.
            private boolean navigateToLocation(FeatureLocation location, boolean updateScreenNow) {
                
                ResourcePosition position = convertLocationToResourcePosition(location, this.getWorkState());
                if (this.getWorkState().isCancelled()) {
                    return false;
                }
                
                if (position != null) {
                    return navigateToPosition(position, updateScreenNow);
                }
                
                return false;
            }
    
            private boolean navigateToPosition(ResourcePosition position, boolean updateScreenNow) {
                long startedAt = System.currentTimeMillis();
                Log.i("ResourcePanelDisplay", "Navigating to position " + position);
                boolean successfullyNavigated = m_resourceDisplay.navigateToPosition(position, updateScreenNow, this.getWorkState(), m_closedWorkState);
                Log.d("ResourcePanelDisplay", "navigateToPosition took " + (System.currentTimeMillis() - startedAt) + "ms");
                return successfullyNavigated;
            }
            
            private boolean navigateToPage(DisplayDirection direction) {
                long startedAt = System.currentTimeMillis();
                Log.i("ResourcePanelDisplay", "Navigating via page turn " + direction.name());
                boolean successfullyNavigated = m_resourceDisplay.navigateToPage(direction, this.getWorkState(), m_closedWorkState);
                Log.d("ResourcePanelDisplay", "navigateToPage took " + (System.currentTimeMillis() - startedAt) + "ms");
                return successfullyNavigated;
            }
            
            private float navigateByScrolling(float scrollPixels) {
                long startedAt = System.currentTimeMillis();
                Log.i("ResourcePanelDisplay", "Navigating via scrolling " + scrollPixels + " pixels");
                float successfullyScrolledPixels = m_resourceDisplay.navigateToScrollPosition(scrollPixels, this.getWorkState(), m_closedWorkState);
                Log.d("ResourcePanelDisplay", "navigateByScrolling took " + (System.currentTimeMillis() - startedAt) + "ms and moved " + successfullyScrolledPixels + " pixels");
                return successfullyScrolledPixels;
            }
            
            // Order of preference: caller defaults, then today's devotional or lectionary entry,
            // then the saved last position, then the default Bible reference for Bibles, and
            // finally the resource start. Each step stops on cancellation so a cancelled load does
            // not keep trying.
            private boolean navigateToBestInitialLocation(List<FeatureLocation> defaultLocations) {
                
                if (defaultLocations != null) {
                    for (FeatureLocation location : defaultLocations) {
                        if (navigateToLocation(location)) {
                            return true;
                        }
                        
                        if (this.getWorkState().isCancelled()) {
                            return false;
                        }
                    }
                }
                
                // This list is empty for resources that are neither devotionals nor lectionaries,
                // or when no reference for today exists.
                for (FeatureLocation location : getPreferredResourceLocations(m_resource)) {
                    if (navigateToLocation(location)) {
                        return true;
                    }
                    
                    if (this.getWorkState().isCancelled()) {
                        return false;
                    }
                }
                
                final ResourcePosition lastPosition = m_preferencesManager.getLastPosition(m_resource);
                if (lastPosition != null) {
                    // When the saved last position fails, the code checks for cancellation and
                    // then continues down the chain instead of returning false.
                    if (navigateToPosition(lastPosition, true)) {
                        return true;
                    }
                }
                
                if (this.getWorkState().isCancelled()) {
                    return false;
                }
                
                //If this is a Bible, or our configured default Bible resource, go to the default Bible reference.
                if (m_resource.isBible() || m_resource.getResourceId().equals(m_productConfiguration.getDefaultBibleResourceId())) {
                    IDataTypeReference defaultBibleReference = DataTypeUtility.getDataTypeManagerInstance()
                            .tryLoadReference(m_productConfiguration.getDefaultBibleReference());
                    if (defaultBibleReference != null) {
                        if (navigateToLocation(new ReferenceFeatureLocation(defaultBibleReference))) {
                            return true;
                        }
                    }
                    
                    if (this.getWorkState().isCancelled()) {
                        return false;
                    }
                }
                
                if (this.getWorkState().isCancelled()) {
                    return false;
                }
                
                //There were no defaults, so fall back to the start of the resource.
                Log.i("ResourcePanelDisplay", "Initial navigation is using default resource start position");
                return navigateToPosition(m_resourceStartPosition, true);
            }
            
            private List<FeatureLocation> getPreferredResourceLocations(Resource resource) {
                List<FeatureLocation> locations = Lists.newArrayList();

                if (resource.isDailyDevotional()) {
                    IDataTypeReference dailyDevotionalReference = DataTypeUtility
                            .getTodayReference(CommonResourceType.DailyDevotional);
                    if (dailyDevotionalReference != null) {
                        locations.add(new ReferenceFeatureLocation(dailyDevotionalReference));
                    }
                }

                if (resource.isLectionary()) {
                    IDataTypeReference lectionaryReference = DataTypeUtility
                            .getTodayReference(CommonResourceType.BibleLectionary);
                    if (lectionaryReference != null) {
                        locations.add(new ReferenceFeatureLocation(lectionaryReference));
                    }
                }

                return locations;
            }
            
            @Override
            protected void onPostExecute(final NavigationBackgroundResult result) {
                // The panel may have closed while the work ran in the background; in that case the
                // result is dropped so closed views are not touched.
                if (m_closed) {
                    return;
                }
                
                setWorking(false, false, m_hasNavigatedToInitialPosition);
                m_completeLastNavigationCallback = null;
                
                // Read before m_hasNavigatedToInitialPosition may be set below, so it describes
                // this navigation and not the state after it.
                final boolean isInitialNavigation = !m_hasNavigatedToInitialPosition;
                final boolean cancelled = this.getWorkState().isCancelled();
                if (cancelled) {
                    Log.i("ResourcePanelDisplay", "Navigation was cancelled");
                } else if (!result.successfullyNavigated) {
                    Log.w("ResourcePanelDisplay", "Navigation failed");
                } else if (isInitialNavigation && !result.successfullyNavigatedToRequestedLocation && request.getLocationRequirement() == ResourceLocationRequirement.REQUIRED) {
                    Log.w("ResourcePanelDisplay", "Navigation to initially requested location failed, but we did navigate somewhere");
                }

                // Only a failed first navigation shows the error display; after that, a failure
                // keeps the current content.
                if (!cancelled && !result.successfullyNavigated && isInitialNavigation) {
                    setFailedResourceDisplay(ResourceError.OTHER);
                } else if (cancelled && isInitialNavigation) {
                    //we don't know the location, so do nothing
                } else if (!result.hasPosition()) {
                    //we don't know the location, so do nothing
                } else {
                    m_positionData = result.positionData;
                    m_visibleMilestones = m_resourceDisplay.getVisibleMilestones();
                    if (m_scrollProvider != null) {
                        m_scrollProvider.setViewWindow(m_positionData.m_indexedOffset, m_positionData.m_indexedLength);
                    }
                    // After a page turn, flip to the renderer now showing the new page.
                    if (request.getPageTurnDirection() != null && !m_activityChangedWhileContentWorking) {
                        // This is always true here, because the branch is reached only with a
                        // position, and for a first navigation a failure is handled above. The
                        // else branch runs only when a later navigation failed yet still has a
                        // position.
                        if (result.successfullyNavigated) {
                            // In right-to-left resources the visual flip runs opposite to the
                            // logical page direction.
                            flipPage(m_resource.isRightToLeft() ? request.getPageTurnDirection().invert() : request.getPageTurnDirection());
                        } else {
                            // Show the content in the active renderer without turning the page.
                            ResourceDisplayRenderer latestRenderer = getActiveRenderer();
                            if (latestRenderer.getDisplayHeight() != 0 && latestRenderer.getDisplayWidth() != 0) {
                                m_resourceDisplay.setRenderer(latestRenderer);
                                m_hasRenderer = true;
                                m_initializedRenderer = true;
                            }
                        }
                    }
                    
                    m_hasNavigatedToInitialPosition = true;
                    // Defaults are meant only for the first navigation; they are dropped once a
                    // position is set.
                    m_defaultLocations = null;
                }
                
                boolean visualCueDisplayed = false;
                if (result.successfullyNavigated && result.hasPosition() && request.shouldShowVisualCue()) {
                    ResourceDisplayRenderer renderer = getActiveRenderer();
                    // A visual cue needs a View renderer to place its point; otherwise it is not
                    // shown and the failure is logged below.
                    if (renderer instanceof View) {
                        final Point visualCueCenter = new Point();
                        visualCueDisplayed = m_resourceDisplay.getPointAtPosition(result.positionData.getPosition(), visualCueCenter);
                        if (visualCueDisplayed) {
                            m_visualCue.showAt(visualCueCenter.x, visualCueCenter.y, getActualLeftMarginPx());
                        }
                    }
                    
                    if (!visualCueDisplayed) {
                        // The visual cue could not be placed, so it is not displayed.
                        Log.e("ResourcePanelDisplay", "Not showing visual cue. position=" + result.positionData.getPosition() + ", renderer=" + renderer);
                    }
                }
                
                // The scroll total is reset on every completion, including cancelled or failed
                // ones.
                m_accumulatedScrollAmount = 0;
                final ReadingPanelNavigationArguments navigationArguments = request.getNavigationArguments();
                final ResourceLocationRequirement locationRequirement = request.getLocationRequirement();
                final NavigationCompletionData navigationCompletionData = new NavigationCompletionData(cancelled, isInitialNavigation, navigationArguments, locationRequirement, result);
                // When more scrolling is expected, completion is saved as a callback for the
                // scroll gesture to run later. Each new navigation clears the previous callback
                // above, so only the latest one stays pending.
                if (!request.getNavigationArguments().getNavigationSource().hasMoreScrolling()) {
                    Log.d("ResourcePanelDisplay", "Calling completeNavigation directly");
                    completeNavigation(navigationCompletionData);
                } else {
                    m_completeLastNavigationCallback = new Runnable() {
                        @Override
                        public void run() {
                            Log.d("ResourcePanelDisplay", "Calling completeNavigation via callback");
                            completeNavigation(navigationCompletionData);
                        }
                    };
                }
            }
        });
    }
}
