package com.solvolio.commonlogos.resourcedisplay;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;
import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager;
import com.solvolio.commonlogos.ResourceView;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.commonlogos.view.Flinger;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;
import com.solvolio.sharedresourcedisplay.R;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;
import com.solvolio.workspace.WorkspaceControlServiceBase;

import java.io.Closeable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public final class ResourcePanelDisplay implements Closeable
{
    private final QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, ReadAsyncWorkKind>> m_runner;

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

    private boolean m_contentWorking;

    private ViewFlipper m_flipperView;
    private ViewGroup m_resourceContainerView;

    private ResourceDisplay m_resourceDisplay;
    private final Resource m_resource;

    private final ReadingPanelBackHistoryManager m_panelHistoryManager;

    private List<UserVisualFilterModel> m_userVisualFilterModels;
    private boolean m_didLoadVisualFilters;
    private List<VisualFilter> m_visualFilters;
    private List<InlineSearchMatchVisualFilter.InlineSearchMatchItem> m_inlineSearchMatches;
    private InlineSearchMatchVisualFilter m_inlineSearchMatchVisualFilter;

    private final SelectionModel m_selectionModel;
    private ReadResourcePopup m_resourcePopup;

    private boolean m_closed;
    private DispatcherCaller m_savePositionDataCaller;

    private boolean m_hasNavigatedToInitialPosition;
    private boolean m_failedDisplay;
    private boolean m_finishedInitializingResourceDisplay;

    private boolean m_hasPageMilestones;

    private List<String> m_milestoneDataTypes;

    /**
     * The setter calls updateHeaderFooterVisibility only when the value actually changes and the
     * panel is not closed, so the header and footer are never updated after close.
     */
    private boolean getHasPageMilestones()
    {
        return m_hasPageMilestones;
    }

    private void setHasPageMilestones(boolean hasPageMilestones)
    {
        if (m_hasPageMilestones != hasPageMilestones)
        {
            m_hasPageMilestones = hasPageMilestones;
            if (!m_closed)
            {
                updateHeaderFooterVisibility();
            }
        }
    }

    private EnumSet<ResourceDisplaySettings.DisplayFeature> m_displayFeatures;

    /**
     * The first call starts the filter load. Later calls do nothing, even if that first load has
     * not finished yet.
     */
    private void ensureUserVisualFiltersLoaded()
    {
        if (!m_didLoadVisualFilters)
        {
            m_didLoadVisualFilters = true;
            reloadUserVisualFilters();
        }
    }

    private void reloadUserVisualFilters()
    {
        Log.d("ResourcePanelDisplay", "reloadUserVisualFilters requested");
        run(new EnumAsyncWorkUnit<Void, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update)
        {
            @Override
            protected void onPreExecute()
            {
                Log.d("ResourcePanelDisplay", "performing reloadUserVisualFilters");
                setWorking(true, false, false);
            }

            @Override
            protected Void doInBackground()
            {
                long start = System.currentTimeMillis();

                // The old models are closed before the filter definitions are read again. The list
                // is then replaced instead of being changed in place, so a closed model is never
                // reused.
                for (UserVisualFilterModel oldModel : m_userVisualFilterModels)
                    oldModel.close();

                List<UserVisualFilter> definitions = VisualFilterManager.getInstance().getUserVisualFilters();

                m_userVisualFilterModels = Lists.newArrayListWithCapacity(definitions.size());
                for (UserVisualFilter definition : definitions)
                {
                    UserVisualFilterModel model = new UserVisualFilterModel(definition,
                        m_resource.getResourceId(),
                        m_displayFeatures,
                        m_userVisualFiltersChanged);

                    model.updateVisualFilter();

                    m_userVisualFilterModels.add(model);
                }

                // The inline-search filter is rebuilt from the current match list on every reload.
                // When search is inactive it is cleared, so stale matches do not stay highlighted.
                if (isInlineSearchActive())
                {
                    m_inlineSearchMatchVisualFilter = new InlineSearchMatchVisualFilter(m_inlineSearchMatches);
                }
                else
                {
                    m_inlineSearchMatchVisualFilter = null;
                }

                List<VisualFilter> newVisualFilters = getVisualFilters();
                // The filters are pushed to the display only when the list actually differs. This
                // avoids a needless setVisualFilters call. A content reload still follows in
                // onPostExecute either way.
                if (!newVisualFilters.equals(m_visualFilters))
                {
                    m_visualFilters = newVisualFilters;
                    m_resourceDisplay.setVisualFilters(m_visualFilters);
                }

                Log.d("ResourcePanelDisplay", "reloadUserVisualFilters took " + (System.currentTimeMillis() - start) + "ms");
                return null;
            }

            @Override
            protected void onPostExecute(Void ret)
            {
                if (m_closed)
                    return;

                setWorking(false);

                // If this work was superseded by other work, we want to let
                // that work finish properly
                if (getWorkState().isCancelled())
                    return;

                reloadDisplayContent(false);
            }
        });
    }

    private void updateUserVisualFilter(final UserVisualFilterModel model)
    {
        Log.d("ResourcePanelDisplay", "updateUserVisualFilter requested");
        run(new EnumAsyncWorkUnit<Boolean, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update)
        {
            @Override
            protected void onPreExecute()
            {
                Log.d("ResourcePanelDisplay", "performing updateUserVisualFilter model=" + model);
                setWorking(true, false, false);
            }

            @Override
            protected Boolean doInBackground()
            {
                long start = System.currentTimeMillis();
                boolean changed = false;
                // A model that an earlier reload has replaced is no longer in the list. Its change
                // is ignored, because that reload already rebuilt every filter.
                if (m_userVisualFilterModels.contains(model))
                {
                    if (model.updateVisualFilter())
                    {
                        List<VisualFilter> newVisualFilters = getVisualFilters();
                        if (!newVisualFilters.equals(m_visualFilters))
                        {
                            changed = true;
                            m_visualFilters = newVisualFilters;
                            m_resourceDisplay.setVisualFilters(m_visualFilters);
                        }
                    }
                }

                Log.d("ResourcePanelDisplay", "updateUserVisualFilter took " + (System.currentTimeMillis() - start) + "ms changed = " + changed);
                return changed;
            }

            @Override
            protected void onPostExecute(Boolean changed)
            {
                if (m_closed)
                    return;

                setWorking(false);

                // If this work was superseded by other work, we want to let
                // that work finish properly
                if (getWorkState().isCancelled())
                    return;

                // changed can be null if the background step produced no result. The null check
                // keeps unboxing from throwing.
                if (changed != null && changed)
                    reloadDisplayContent(false);
            }
        });
    }

    private void onUserVisualFiltersChanged()
    {
        Log.d("ResourcePanelDisplay", "onUserVisualFiltersChanged");
        reloadUserVisualFilters();
    }

    /**
     * This may run only after the display has finished initializing and did not fail; otherwise it
     * throws. When it succeeds it is followed by a draw, unless the work was cancelled or the
     * panel closed.
     */
    private void reloadDisplayContent(final boolean showWorkingIndicator)
    {
        if (!m_finishedInitializingResourceDisplay)
            throw new IllegalStateException("display not initialized");

        if (m_failedDisplay)
            throw new IllegalStateException("failed display");

        Log.d("ResourcePanelDisplay", "reloadDisplayContent requested");
        run(new EnumAsyncWorkUnit<Void, ReadAsyncWorkKind>(ReadAsyncWorkKind.Update)
        {
            @Override
            protected void onPreExecute()
            {
                Log.d("ResourcePanelDisplay", "performing reloadDisplayContent");
                setWorking(true, showWorkingIndicator, true);
            }

            @Override
            protected Void doInBackground()
            {
                // refreshDisplay runs while holding the per-resource lock, so it does not run at
                // the same time as other locked work on the same resource.
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
                {
                    m_resourceDisplay.refreshDisplay();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void ret)
            {
                if (m_closed)
                    return;

                setWorking(false);

                // If this work was superseded by other work, we want to let
                // that work finish properly
                if (getWorkState().isCancelled())
                    return;

                startDrawing(showWorkingIndicator);
            }
        });
    }

    private List<String> getMilestoneDataTypes()
    {
        // A null list, meaning none has been set yet, reads as empty, so callers can iterate
        // without a null check.
        return (m_milestoneDataTypes == null) ? Collections.<String>emptyList() : m_milestoneDataTypes;
    }

    /**
     * The save is only scheduled here, and nothing happens until a caller has been created.
     * Repeated calls go through callSoon instead of saving right away.
     */
    private void uploadLastPositionSoon()
    {
        if (m_savePositionDataCaller != null)
            m_savePositionDataCaller.callSoon();
    }

    /**
     * This is the width of the edge hit zones, 60 dip converted to pixels. On a display with
     * density 2.0 it is 120 px.
     */
    private final double m_edgeDelta = LengthUtility.scaleDipToPx(60);

    private void verifyNotClosed()
    {
        if (m_closed)
            throw new IllegalStateException();
    }

    /**
     * Every unit passes through here so that newer work can cancel older work it makes stale
     * before it is queued. For example, a Navigate cancels queued or running Hit, selection and
     * position updates, because those refer to the page being left. A kind with no case, such as
     * Initialize or ObtainContent, cancels nothing. Once the display is closed, nothing new is
     * submitted, but the cancellation still runs.
     */
    private void run(EnumAsyncWorkUnit<?, ReadAsyncWorkKind> work)
    {
        switch (work.getKind())
        {
            case Navigate:
                EnumAsyncWorkUnit.cancelWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.Navigate,
                        ReadAsyncWorkKind.Hit,
                        ReadAsyncWorkKind.UpdateSelection,
                        ReadAsyncWorkKind.UpdateSelectionActionMenu,
                        ReadAsyncWorkKind.UpdatePosition));
                break;

            case Hit:
                EnumAsyncWorkUnit.cancelWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.Navigate,
                        ReadAsyncWorkKind.Hit,
                        ReadAsyncWorkKind.UpdateSelection,
                        ReadAsyncWorkKind.UpdateSelectionActionMenu));
                break;

            case UpdateSelection:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Hit));
                // Only pending selection updates are dropped. A running one is left to finish, so
                // the newest request runs after it, and quick selection changes collapse into one
                // pending unit.
                EnumAsyncWorkUnit.cancelPendingWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.UpdateSelection, ReadAsyncWorkKind.UpdateSelectionActionMenu));
                break;

            case UpdateSelectionActionMenu:
                EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(ReadAsyncWorkKind.UpdateSelectionActionMenu));
                break;

            case Draw:
                EnumAsyncWorkUnit.cancelWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.Draw, ReadAsyncWorkKind.UpdatePosition));
                break;

            case Update:
                EnumAsyncWorkUnit.cancelWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.Hit,
                        ReadAsyncWorkKind.UpdateSelection,
                        ReadAsyncWorkKind.UpdateSelectionActionMenu));
                // Update work changes what the popup would show, so any popup work in flight is
                // cancelled along with the hit and selection work.
                m_resourcePopup.cancelWork();
                break;

            case Reload:
                EnumAsyncWorkUnit.cancelWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.Reload));
                break;

            case UpdateMargins:
                // A margin change forces a redraw anyway, so a queued Draw is cancelled along with
                // any earlier margin update.
                EnumAsyncWorkUnit.cancelWork(m_runner,
                    EnumSet.of(ReadAsyncWorkKind.UpdateMargins, ReadAsyncWorkKind.Draw));
                break;
        }

        if (!m_closed)
            m_runner.submit(work);
    }

    /**
     * This is used to drop scroll and fling gestures while the display is about to change under
     * them. Passing false appears to limit the check to work that has not started yet.
     */
    private boolean hasPendingDisplayModifyingWork()
    {
        return EnumAsyncWorkUnit.hasPendingWork(m_runner, EnumSet.of(ReadAsyncWorkKind.Initialize,
            ReadAsyncWorkKind.Draw,
            ReadAsyncWorkKind.Navigate,
            ReadAsyncWorkKind.Update,
            ReadAsyncWorkKind.Reload,
            ReadAsyncWorkKind.UpdateMargins), false);
    }

    /**
     * A point outside the view's bounds is never an edge. Inside the bounds, a point counts as
     * left edge when x is at most m_edgeDelta. With a width of 1000 and a delta of 120, x from 0
     * to 120 qualifies.
     */
    private boolean isLeftEdge(double x, double y, double width, double height)
    {
        return x >= 0 && y >= 0 && x < width && y < height && x <= m_edgeDelta;
    }

    /**
     * With a width of 1000 and a delta of 120, x from 880 up to 999 qualifies. The width itself is
     * excluded.
     */
    private boolean isRightEdge(double x, double y, double width, double height)
    {
        return x >= 0 && y >= 0 && x < width && y < height && x >= (width - m_edgeDelta);
    }

    /**
     * The rectangle is moved by the scroll offset, so it covers the scrolled content in screen
     * coordinates rather than only the visible view.
     */
    private Rect getResourceScreenRect()
    {
        int[] location = new int[2];

        ResourceView rv = (ResourceView) getActiveRenderer();
        rv.getLocationOnScreen(location);

        Rect rect = new Rect(0, 0, rv.getDisplayWidth(), rv.getDisplayHeight());
        rect.offset(location[0] - rv.getScrollX(), location[1] - rv.getScrollY());
        return rect;
    }

    /**
     * This is the inverse of getResourceScreenRect. It turns raw screen coordinates into content
     * coordinates by subtracting the view's screen position and adding its scroll. For example, a
     * raw x of 300 with the view at x 100 and a scroll x of 50 gives 250.
     */
    private Point getResourcePoint(MotionEvent e)
    {
        int[] location = new int[2];

        ResourceView rv = (ResourceView) getActiveRenderer();
        rv.getLocationOnScreen(location);

        return new Point(Math.round(e.getRawX() - location[0] + rv.getScrollX()),
            Math.round(e.getRawY() - location[1] + rv.getScrollY()));
    }

    private Rect getFlipperScreenRect()
    {
        int[] location = new int[2];

        m_flipperView.getLocationOnScreen(location);

        Rect rect = new Rect(0, 0, m_flipperView.getWidth(), m_flipperView.getHeight());
        rect.offset(location[0], location[1]);
        return rect;
    }

    private Point getFlipperPoint(MotionEvent e)
    {
        int[] location = new int[2];

        m_flipperView.getLocationOnScreen(location);
        return new Point(Math.round(e.getRawX() - location[0]), Math.round(e.getRawY() - location[1]));
    }

    private GestureDetector createScrollingGestureDetector(final Context context)
    {
        // The scroll and fling callbacks share this state with onTouchEvent. That is how a gesture
        // can be finished on lift or when the next touch starts.
        class SharedGestureState
        {
            public boolean DidScroll;
            public boolean DidFling;
        }

        final SharedGestureState m_gestureState = new SharedGestureState();

        PagingGestureListener listener = new PagingGestureListener()
        {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y)
            {
                Log.d("ResourcePanelDisplay", "ScrollingOnTouchListener.onScroll with distanceY=" + y);

                // Only the first scroll call of a gesture passes true as the third argument,
                // marking the start of a new scroll.
                m_navigateByScrollOffset.scrollBy(Math.round(x), Math.round(y), !m_gestureState.DidScroll, true);
                m_gestureState.DidScroll = true;

                WorkspaceControlServiceBase controlService = WorkspaceControlServiceBase.get(m_resourceContainerView.getContext());
                if (controlService != null)
                    controlService.sendVerticalScrollEvent((int)y);

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                Log.d("ResourcePanelDisplay", "ScrollingOnTouchListener.Flinging with velocityY=" + velocityY);
                m_selectionModel.getActiveResourceView()
                    .getFlinger()
                    .startFling(m_flipperView.getHandler(),
                        Math.round(velocityX),
                        Math.round(velocityY));

                m_gestureState.DidFling = true;
                return true;
            }
        };

        return new GestureDetector(context, listener)
        {
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                boolean result = super.onTouchEvent(event);

                if (event.getActionMasked() == MotionEvent.ACTION_UP)
                {
                    // A scroll that did not end in a fling is completed when the finger lifts
                    if (m_gestureState.DidScroll && !m_gestureState.DidFling)
                    {
                        m_navigateByScrollOffset.completeScroll();
                    }
                }

                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                {
                    // A new touch stops any fling still running from the last gesture, and that
                    // scroll is completed before the flags are reset.
                    if (m_gestureState.DidFling)
                    {
                        m_selectionModel.getActiveResourceView().getFlinger().forceStopFling();
                        m_navigateByScrollOffset.completeScroll();
                    }

                    m_gestureState.DidScroll = false;
                    m_gestureState.DidFling = false;
                }

                return result;
            }
        };
    }

    private GestureDetector createPaginatedGestureDetector(Context context)
    {
        return new GestureDetector(context, new PagingGestureListener()
        {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y)
            {
                // Gestures are ignored until the initial navigation has been done. Returning false
                // leaves the event unconsumed.
                if (m_closed || !m_hasNavigatedToInitialPosition)
                    return false;

                if (m_contentWorking)
                    Log.d("ResourcePanelDisplay", "Got a scroll gesture while working");

                if (hasPendingDisplayModifyingWork())
                {
                    Log.d("ResourcePanelDisplay",
                        "Ignoring scroll gesture because of pending display-modifying work");
                    return false;
                }

                Flinger flinger = m_selectionModel.getActiveResourceView().getFlinger();
                // Content that can scroll inside the page is scrolled first. Only when it cannot
                // scroll does a fling turn the page.
                if (flinger.canScroll())
                {
                    flinger.forceStopFling();
                    m_selectionModel.getActiveResourceView().scrollBy(Math.round(x), Math.round(y));
                    return true;
                }
                else
                    return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                if (m_closed || !m_hasNavigatedToInitialPosition)
                    return false;

                if (m_contentWorking)
                    Log.d("ResourcePanelDisplay", "Got a fling gesture while working");

                if (hasPendingDisplayModifyingWork())
                {
                    Log.d("ResourcePanelDisplay",
                        "Ignoring fling gesture because of pending display-modifying work");
                    return false;
                }

                Flinger flinger = m_selectionModel.getActiveResourceView().getFlinger();
                if (flinger.canScroll())
                {
                    flinger.startFling(m_selectionModel.getActiveResourceView().getHandler(),
                        Math.round(velocityX),
                        Math.round(velocityY));
                    return true;
                }
                else if (Math.abs(velocityX) > Math.abs(velocityY))
                {
                    // A leftward fling goes to the next page in a left-to-right resource and to
                    // the previous page in a right-to-left one. The rightward case is the mirror
                    // of this.
                    if (velocityX < 0)
                    {
                        Log.d("ResourcePanelDisplay", "Flinging left");

                        if (m_resource.isRightToLeft())
                            startNavigatingToPrevious(m_panelHistoryManager.getNextNavigationId());
                        else
                            startNavigatingToNext(m_panelHistoryManager.getNextNavigationId());
                        return true;
                    }
                    else if (velocityX > 0)
                    {
                        Log.d("ResourcePanelDisplay", "Flinging right");

                        if (m_resource.isRightToLeft())
                            startNavigatingToNext(m_panelHistoryManager.getNextNavigationId());
                        else
                            startNavigatingToPrevious(m_panelHistoryManager.getNextNavigationId());
                        return true;
                    }
                }
                else if (Math.abs(velocityY) > Math.abs(velocityX))
                {
                    // An upward fling is consumed but only logged, and a downward fling is not
                    // consumed. When both speeds are equal, nothing happens and the gesture is not
                    // consumed.
                    if (velocityY < 0)
                    {
                        Log.d("ResourcePanelDisplay", "Flinging up");

                        Rect resourceRect = getResourceScreenRect();
                        Log.d("ResourcePanelDisplay",
                            "Fling up at resource point " + m_selectionModel.getResourcePoint(e1) + ", screen rect "
                                + resourceRect);

                        return true;
                    }
                    else
                    {
                        Log.d("ResourcePanelDisplay", "Flinging down");
                    }
                }

                return false;
            }
        });
    }

    private View.OnTouchListener wrapGestureDector(final GestureDetector detector)
    {
        return new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return detector.onTouchEvent(event);
            }
        };
    }

    private static int[] getMarginArray(Context context)
    {
        SettingsModel settingsModel = LogosServices.getSettingsModel(context.getApplicationContext());

        int id;

        // A margin type with no case of its own, including any value added later, falls back to
        // the normal margins.
        switch (settingsModel.getMarginType())
        {
            default:
                id = R.array.margins_normal;
                break;

            case TABLET:
                id = R.array.margins_xlarge;
                break;

            case READER:
                id = R.array.margins_large;
                break;
        }

        return context.getResources().getIntArray(id);
    }
}
