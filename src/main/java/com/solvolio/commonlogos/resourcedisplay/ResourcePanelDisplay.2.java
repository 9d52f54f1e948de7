package com.solvolio.commonlogos.resourcedisplay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.ISharedProductConfiguration;
import com.solvolio.commonlogos.IUserInputsModel;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.SelectionActionItem;
import com.solvolio.commonlogos.SelectionActionPopup;
import com.solvolio.commonlogos.SelectionDrawingInfo;
import com.solvolio.commonlogos.SelectionKind;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.TextSelectionActionItem;
import com.solvolio.commonlogos.audio.IAudioController;
import com.solvolio.commonlogos.audio.IReadAlongResourceManager;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.Milestone;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplayRegion;
import com.solvolio.digitallibrary.ResourceDisplayRenderer;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.documents.contracts.notes.NoteInfo;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.io.Closeable;
import java.util.EnumSet;
import java.util.List;

/**
 * A UI object that can be used to display a resource in the Logos app.
 */
public final class ResourcePanelDisplay implements Closeable
{
    private final Resource m_resource;
    private final Context m_applicationContext;
    private final IResourcePanelDisplayFragment m_panelFragment;
    private final IResourcePanelDisplayParent m_panelParent;
    private final ReadingPanelBackHistoryManager m_panelHistoryManager;
    private final SettingsModel m_settingsModel;
    private final IPreferencesManager m_preferencesManager;
    private final ISharedProductConfiguration m_productConfiguration;
    private ResourceDisplay m_resourceDisplay;
    private ResourcePanelDisplayLinkListener m_linkListener;

    private ResourceNavigationRequest m_initialRequest;
    private List<FeatureLocation> m_defaultLocations;
    private HeaderFooterOptions m_headerFooterOptions;
    private List<Milestone> m_visibleMilestones;

    private boolean m_closed;
    private boolean m_failedDisplay;

    /** Whether content work is currently in progress. */
    private boolean m_contentWorking;

    /**
     * These are the kinds used to tag queued work on m_runner, so whole groups can be found or
     * cancelled together, as with the selection pair.
     */
    enum ReadAsyncWorkKind
    {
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

    private final SelectionModel.SelectionActionImpl m_selectionActionImpl =
        new SelectionModel.SelectionActionImpl()
        {
            @Override
            public void clear()
            {
                // This cancels only the selection and selection-menu work; other queued display
                // work keeps running.
                EnumAsyncWorkUnit.cancelWork(
                    m_runner,
                    EnumSet.of(
                        ReadAsyncWorkKind.UpdateSelection,
                        ReadAsyncWorkKind.UpdateSelectionActionMenu));
            }

            @Override
            public Point getResourcePoint(MotionEvent event)
            {
                return ResourcePanelDisplay.this.getResourcePoint(event);
            }

            @Override
            public void interceptTouchEvents(boolean disallowIntercept)
            {
                getFlipperView().requestDisallowInterceptTouchEvent(disallowIntercept);
            }

            @Override
            public ResourceDisplayRenderer getActiveRenderer()
            {
                return ResourcePanelDisplay.this.getActiveRenderer();
            }

            @Override
            public SelectionActionPopup getSelectionPopup()
            {
                return ResourcePanelDisplay.this.getSelectionPopup();
            }

            @Override
            public void createAndShowSelectionActionMenu()
            {
                // Closed or failed displays never build a menu, and an empty selection has nothing
                // to act on, so both return before any work is queued.
                if (m_closed || m_failedDisplay)
                {
                    return;
                }
                else if (!m_selectionModel.hasSelection())
                {
                    return;
                }

                // Content work in progress only produces a log entry here; the request still
                // continues and is queued behind that work.
                if (m_contentWorking)
                {
                    Log.d("ResourcePanelDisplay", "Attempting to update selection action menu data while working");
                }

                // Work that changes the display would make the current selection region stale, so
                // the menu request is dropped rather than queued after it.
                if (hasPendingDisplayModifyingWork())
                {
                    Log.d(
                        "ResourcePanelDisplay",
                        "Ignoring request to update selection action menu because of pending " +
                        "display-modifying work");
                    return;
                }

                Log.d("ResourcePanelDisplay", "Handling update selection action menu request");

                run(
                    new EnumAsyncWorkUnit<SelectionModel.TextSelectionData, ReadAsyncWorkKind>(
                        ReadAsyncWorkKind.UpdateSelectionActionMenu)
                {
                    private ResourceDisplayRegion m_selectionActionRegion;

                    @Override
                    protected void onPreExecute()
                    {
                        setWorking(true);

                        // The region is captured on the UI thread before the background step,
                        // because the selection model is read and changed from the UI thread.
                        SelectionDrawingInfo selectionDrawingInfo =
                            m_selectionModel.getSelectionDrawingInfo();
                        m_selectionActionRegion =
                            selectionDrawingInfo == null ?
                            null : selectionDrawingInfo.getRegion();
                    }

                    @Override
                    protected SelectionModel.TextSelectionData doInBackground()
                    {
                        // With no drawing info there is no region to describe, so a null result
                        // tells onPostExecute to show nothing.
                        if (m_selectionActionRegion == null)
                        {
                            Log.d("ResourcePanelDisplay", "Selection action region is null, ignoring request to show selection action menu");
                            return null;
                        }

                        Log.d("ResourcePanelDisplay", "Computing selection for region");
                        return createTextSelectionData(this, m_selectionActionRegion);
                    }

                    @Override
                    protected void onPostExecute(SelectionModel.TextSelectionData result)
                    {
                        // After close the panel state is no longer valid, so the work ends here
                        // without even resetting the working flag.
                        if (m_closed)
                        {
                            return;
                        }

                        setWorking(false);

                        WorkState workState = getWorkState();

                        if (workState.isCancelled())
                        {
                            return;
                        }

                        // The checks run in order: missing data, newly queued display-modifying
                        // work, a region replaced while the data was computed, and a selection
                        // cleared meanwhile. Only when all four pass is the lookup opened for the
                        // region the data was computed from.
                        if (result == null)
                        {
                            Log.d("ResourcePanelDisplay", "No selection data for region");
                        }
                        else if (hasPendingDisplayModifyingWork())
                        {
                            Log.d("ResourcePanelDisplay", "Has pending display modifying work, ignoring");
                        }
                        else if (
                            m_selectionModel.hasSelection() &&
                            m_selectionActionRegion != m_selectionModel.getSelectionDrawingInfo().getRegion())
                        {
                            Log.d("ResourcePanelDisplay", "Selected region was been changed while generating selection data");
                        }
                        else if (!m_selectionModel.hasSelection())
                        {
                            Log.d("ResourcePanelDisplay", "Selection was cleared while generating selection data");
                        }
                        else
                        {
                            openWordLookupFragment(m_selectionActionRegion, result, false);
                        }
                    }
                });
            }

            /**
             * If any selection action menus are showing, then hide them. If an
             * async task is being run to generate the menu, then cancel that
             * task. In either case the selection is cleared.
             */
            @Override
            public boolean closeSelectionPopup()
            {
                // The selection is cleared if a popup was hidden or if pending menu or selection
                // work was cancelled. The method returns true only in those cases, so callers can
                // tell whether anything was dismissed.
                boolean result = m_selectionPopup.hidePopup();

                // Only work that has not already been cancelled counts, so a repeated call with
                // nothing left to cancel and no popup showing returns false and leaves the
                // selection alone.
                if (
                    EnumAsyncWorkUnit.hasPendingUncancelledWork(
                        m_runner,
                        EnumSet.of(
                            ReadAsyncWorkKind.UpdateSelection,
                            ReadAsyncWorkKind.UpdateSelectionActionMenu)))
                {
                    EnumAsyncWorkUnit.cancelWork(
                        m_runner,
                        EnumSet.of(
                            ReadAsyncWorkKind.UpdateSelection,
                            ReadAsyncWorkKind.UpdateSelectionActionMenu));
                    result = true;
                }

                if (result)
                {
                    m_selectionModel.clearSelection();
                    return true;
                }

                return false;
            }

            @Override
            public List<SelectionActionItem> createHighlightActionItems(
                List<NoteInfo> editNotes)
            {
                return m_panelFragment.createHighlightActionItems(editNotes);
            }

            @Override
            public List<SelectionActionItem> createSelectionActionItems(
                ResourceDisplayRegion region,
                SelectionModel.TextSelectionData data)
            {
                // The order of the additions below is the order of the items in the menu. Every
                // item needs a text selection. Copy, share, clipping and visual copy also need the
                // region's DRM rules to allow copying all text.
                List<SelectionActionItem> actionItems = Lists.newArrayList();

                boolean isTextSelection = data.isTextSelection;
                boolean canCopyAllText = region.getDrmRestrictions().canCopyAllText();
                List<NoteInfo> editNotes = data.editNotes;

                if (isTextSelection && canCopyAllText)
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createCopySelectionCallback(region),
                            R.string.selection_menu_copy));
                }

                // Lookup is offered only when automatic word lookup is off.
                if (isTextSelection &&
                    canPerformWordLookupFromDisplayRegion(region) &&
                    !m_settingsModel.getAutomaticWordLookup())
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createWordLookupCallback(region, data),
                            R.string.selection_menu_lookup));
                }

                if (isTextSelection)
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createSearchSelectionCallback(region),
                            R.string.selection_menu_search));
                }

                // Share, highlight, note, clipping and visual copy are hidden while inline search
                // is active.
                if (isTextSelection && canCopyAllText && !isInlineSearchActive())
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createShareSelectionCallback(region),
                            R.string.selection_menu_share));
                }

                if (isTextSelection && !isInlineSearchActive())
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createHighlightSelectionCallback(region),
                            R.string.selection_menu_highlight));

                    actionItems.add(
                        new TextSelectionActionItem(
                            createNoteSelectionCallback(region),
                            R.string.selection_menu_note));

                    if (m_productConfiguration.supportsDocumentKind("Clippings") && canCopyAllText)
                    {
                        actionItems.add(
                            new TextSelectionActionItem(
                                createClippingSelectionCallback(region),
                                R.string.selection_menu_clipping));
                    }
                }

                if (isTextSelection && canCopyAllText && !isInlineSearchActive())
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createVisualCopyCallback(region),
                            R.string.visual_copy));
                }

                // Typo reporting needs a signed-in account as well as the setting that allows it.
                if (isTextSelection
                    && LogosServices.getAccountManager(ApplicationUtility.getApplicationContext()).isAuthenticated()
                    && m_settingsModel.canReportTypos())
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createReportTypoCallback(region),
                            R.string.report_typo));
                }

                // A single edit note and several edit notes share one menu slot. The count only
                // picks the label and tells the callback whether it must handle more than one
                // note. A null or empty list adds no item.
                boolean hasEditNote =
                    isTextSelection && editNotes != null && editNotes.size() == 1;

                boolean hasEditNotes =
                    isTextSelection && editNotes != null && editNotes.size() > 1;

                if (hasEditNote || hasEditNotes)
                {
                    actionItems.add(
                        new TextSelectionActionItem(
                            createEditNoteOrSelectionSelectionCallback(data, hasEditNotes),
                            hasEditNote ?
                                R.string.note_selection_menu_edit_note :
                                R.string.note_selection_menu_edit_notes));
                }

                return actionItems;
            }

            @Override
            public Rect getResourceScreenRect()
            {
                return ResourcePanelDisplay.this.getResourceScreenRect();
            }

            @Override
            public Rect getResourceRect()
            {
                // This assumes the active renderer is a ResourceView; any other renderer fails the
                // cast. The rect is in resource coordinates with its origin at 0,0, so a 600x800
                // display gives Rect(0, 0, 600, 800).
                ResourceView renderer = (ResourceView) getActiveRenderer();
                int displayWidth = renderer.getDisplayWidth();
                int displayHeight = renderer.getDisplayHeight();
                return new Rect(0, 0, displayWidth, displayHeight);
            }

            @Override
            public void tryMoveSelectionEndpoints(
                final Point startPoint,
                final Point endPoint,
                final SelectionKind selectionKind)
            {
                // A selection move is dropped, not deferred, while display-modifying work is
                // pending, because the points refer to the current layout.
                if (hasPendingDisplayModifyingWork())
                {
                    Log.d("ResourcePanelDisplay", "Ignoring selection move because of pending display-modifying work");
                    return;
                }

                Log.d("ResourcePanelDisplay", "Handling selection move request");

                run(
                    new EnumAsyncWorkUnit<ResourceDisplayRegion, ReadAsyncWorkKind>(
                        ReadAsyncWorkKind.UpdateSelection)
                {
                    @Override
                    protected void onPreExecute()
                    {
                        setWorking(true);
                    }

                    @Override
                    protected ResourceDisplayRegion doInBackground()
                    {
                        // The resource-wide lock is held for the whole region computation and
                        // released by try-with-resources even if it throws.
                        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
                        {
                            Log.d("ResourcePanelDisplay", "Computing region between points " + String.valueOf(startPoint) + ", " + String.valueOf(endPoint));

                            boolean expandSelections = m_settingsModel.getExpandSelections();
                            ResourceDisplaySettings.TextExpansionMode textExpansionMode;

                            // Interactive selection and unknown kinds snap to characters. Touch
                            // drags snap to words, or to boundaries when the expand-selections
                            // setting is on.
                            switch (selectionKind)
                            {
                                case INTERACTIVE:
                                    textExpansionMode = ResourceDisplaySettings.TextExpansionMode.CHARACTER;
                                    break;
                                case TOUCH_DRAG:
                                case TOUCH_DRAG_HIGHLIGHT:
                                    textExpansionMode =
                                        expandSelections ?
                                        ResourceDisplaySettings.TextExpansionMode.BOUNDARY :
                                        ResourceDisplaySettings.TextExpansionMode.WORD;
                                    break;
                                default:
                                    textExpansionMode = ResourceDisplaySettings.TextExpansionMode.CHARACTER;
                                    break;
                            }

                            return m_resourceDisplay.getRegionBetweenPoints(
                                startPoint.x,
                                startPoint.y,
                                endPoint.x,
                                endPoint.y,
                                textExpansionMode);
                        }
                    }

                    @Override
                    protected void onPostExecute(ResourceDisplayRegion result)
                    {
                        // The checks match the menu task: skip after close, skip if cancelled, and
                        // discard the result if display-modifying work was queued while it ran.
                        if (m_closed)
                        {
                            return;
                        }

                        setWorking(false);

                        WorkState workState = getWorkState();

                        if (workState.isCancelled())
                        {
                            return;
                        }

                        if (result == null)
                        {
                            Log.d("ResourcePanelDisplay", "No region for selection");
                        }
                        else if (hasPendingDisplayModifyingWork())
                        {
                            Log.d("ResourcePanelDisplay", "Has pending display modifying work, ignoring");
                        }
                        else
                        {
                            m_selectionModel.updateSelection(result, selectionKind);
                        }
                    }
                });
            }

            @Override
            public Activity getActivity()
            {
                // A null parent gives a null activity, so callers must handle null.
                return
                    m_panelParent != null ?
                    m_panelParent.getActivity() : null;
            }

            @Override
            public boolean showSignInDialog(int featureTitleId)
            {
                return getReadingFragment().showSignInDialog(featureTitleId);
            }
        };

    /**
     * This callback turns vertical drag distance into scrolling of the display offset.
     */
    private final ScrollingOnTouchListener.OnScrollingGestureCallback m_scrollingGestureCallback =
        new ScrollingOnTouchListener.OnScrollingGestureCallback()
    {
        private int m_yOrigin;

        @Override
        public void onScrollGesture(
            ScrollingOnTouchListener source,
            float diffY,
            float currentY)
        {
            Log.d("ResourcePanelDisplay", "onScrollGesture(currentY=" + currentY + ", diffY=" + diffY + ")");

            // The gesture start Y is rounded to whole pixels and recorded only when a new gesture
            // starts from a different place, which avoids logging on every move event.
            if (Math.round(source.getStartLocationY()) != m_yOrigin)
            {
                m_yOrigin = Math.round(source.getStartLocationY());
                Log.d("ResourcePanelDisplay", "Setting m_yOrigin to " + m_yOrigin);
            }

            // diffY is rounded to the nearest pixel before scrolling. A diff of 2.6 scrolls 3
            // pixels, and a diff of 0.4 scrolls nothing, so very small moves are lost.
            m_navigateByScrollOffset.scrollBy(0, Math.round(diffY), true, false);
        }
    };

    private final Runnable m_userVisualFiltersChangedListener;

    /**
     * Starts true, so inline start and end are treated as visible until something changes it.
     */
    private boolean m_isInlineStartAndEndVisible = true;

    private final WorkState m_closedWorkState;

    /**
     * All display work goes through this single runner so that work can be found and cancelled by
     * its ReadAsyncWorkKind. History work runs on its own runner.
     */
    private final QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, ReadAsyncWorkKind>> m_runner;
    private final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_historyRunner;
    private boolean m_isTabletDisplay;
    private List<VisualFilter> m_visualFilters;
    private List<UserVisualFilterModel> m_userVisualFilterModels;
    private IReadAlongResourceManager m_readAlongResourceManager;
    private IAudioController m_audioController;
    private InlineSearchDisplayData m_inlineSearchDisplayData;
    private List<InlineSearchMatchVisualFilter.InlineSearchMatchItem> m_inlineSearchMatches;
    private String m_worksheetSectionId;
    private List<Object> m_visualFilterIgnoreList;
    private IUserInputsModel m_userInputsModel;
    private ReadResourcePopup m_resourcePopup;
    private SelectionActionPopup m_selectionPopup;
    private final SelectionModel m_selectionModel;

    private DispatcherCaller m_savePositionDataCaller;
}
