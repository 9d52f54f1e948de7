package com.solvolio.commonlogos.view;

import android.content.Context;
import android.os.Handler;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Implements the logic for managing the flinging of a scrollable view.
 */
public final class Flinger
{
    public interface HorizontalScrollProvider
    {
        int computeHorizontalScrollOffset();
        int computeHorizontalScrollRange();
        int computeHorizontalScrollExtent();
    }

    public interface VerticalScrollProvider
    {
        int computeVerticalScrollOffset();
        int computeVerticalScrollRange();
        int computeVerticalScrollExtent();
    }

    public interface OnScrollByCallback
    {
        /**
         * Scrolls by the specified delta in pixels.
         * @param deltaX The desired number of pixels to scroll horizontally.
         * @param deltaY The desired number of pixels to scroll vertically.
         * @param isNewScroll Whether this is the beginning of a new scroll action.
         * @param isFling Whether the fling is still in progress.
         */
        void scrollBy(int deltaX, int deltaY, boolean isNewScroll, boolean isFling);

        /**
         * Informs the callback that the scrolling has completed.
         */
        void completeScroll();
    }

    public final HorizontalScrollProvider horizontalScrollProvider;
    public final VerticalScrollProvider verticalScrollProvider;

    private final Scroller m_scroller;
    private Handler m_handler;
    private final OnScrollByCallback m_scrollByCallback;
    private int m_lastX;
    private int m_lastY;
    private boolean m_scrollInProgress;

    public Flinger(Context context, HorizontalScrollProvider horizontalScrollProvider,
            VerticalScrollProvider verticalScrollProvider, OnScrollByCallback scrollByCallback)
    {
        m_scroller = new Scroller(context, new DecelerateInterpolator());
        this.horizontalScrollProvider = horizontalScrollProvider;
        this.verticalScrollProvider = verticalScrollProvider;
        m_scrollByCallback = scrollByCallback;
    }

    /**
     * Returns whether this content can be scrolled.
     */
    public boolean canScroll()
    {
        return (getMaxScrollX() > 0) || (getMaxScrollY() > 0);
    }
    
    /**
     * Returns whether this content can be scrolled horizontally.
     */
    public boolean canScrollHorizontally()
    {
        return getMaxScrollX() > 0;
    }

    /**
     * Initiates a fling at the specified speed and controls the content accordingly.
     */
    public void startFling(Handler handler, int speedX, int speedY)
    {
        int startX = horizontalScrollProvider.computeHorizontalScrollOffset();
        int startY = verticalScrollProvider.computeVerticalScrollOffset();

        // The fling is bounded to 0 through the max scroll on each axis.
        m_scroller.fling(startX, startY, speedX, speedY, 0, getMaxScrollX(), 0, getMaxScrollY());
        // This adds 750 ms to the scroller's computed duration.
        m_scroller.extendDuration(750);

        // Resetting here makes the first scrollBy of this fling report isNewScroll.
        m_scrollInProgress = false;
        m_lastX = startX;
        m_lastY = startY;

        m_handler = handler;
        m_handler.post(m_runner);
    }

    /**
     * Immediately stops the logic that controls the scrolling.
     */
    public void forceStopFling()
    {
        if (!m_scroller.isFinished())
            m_scroller.forceFinished(true);

        // Clearing the handler makes any already-posted run return without scrolling.
        m_handler = null;
    }

    public int getMaxScrollX()
    {
        // Content no larger than its extent gives 0, meaning it cannot scroll.
        return Math.max(0, horizontalScrollProvider.computeHorizontalScrollRange()
                - horizontalScrollProvider.computeHorizontalScrollExtent());
    }

    public int getMaxScrollY()
    {
        return Math.max(0, verticalScrollProvider.computeVerticalScrollRange()
                - verticalScrollProvider.computeVerticalScrollExtent());
    }

    private final Runnable m_runner = new Runnable()
    {
        @Override
        public void run()
        {
            // The handler is read once so forceStopFling between checks cannot null it mid-run.
            Handler scrollHandler = m_handler;

            if (scrollHandler == null)
                return;

            final boolean continueFling = m_scroller.computeScrollOffset();
            final int x = m_scroller.getCurrX();
            // The delta is last minus current, the opposite sign of the scroller's movement. A
            // move from 100 to 120 passes dx = -20.
            int dx = m_lastX - x;
            final int y = m_scroller.getCurrY();
            int dy = m_lastY - y;

            boolean flungByDifference = false;

            if ((dx != 0) || (dy != 0))
            {
                flungByDifference = true;
                m_scrollByCallback.scrollBy(dx, dy, !m_scrollInProgress, continueFling);
                m_scrollInProgress = true;
                m_lastX = x;
                m_lastY = y;
            }

            // The runner reposts itself each step until the scroller finishes.
            if (continueFling)
                scrollHandler.post(this);
            else
            {
                // completeScroll runs only when the final step moved nothing. A final step that
                // moves reports isFling false through scrollBy instead.
                if (!flungByDifference)
                    m_scrollByCallback.completeScroll();

                m_scrollInProgress = false;
            }
        }
    };
}
