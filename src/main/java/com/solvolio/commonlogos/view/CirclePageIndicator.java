/*
 * Binds the circle indicator to a ViewPager. It registers itself as the pager's page-change
 * listener, passes each callback to the inherited drawing state and then to an optional outside
 * listener, and keeps the circle count in step with the adapter through a data-set observer.
 * Touches on the indicator control the pager: a horizontal drag beyond the paging touch slop
 * becomes a fake drag, and a tap in the left or right third steps one page back or forward.
 * setViewPager must come before setCurrentItem, and touches have no effect until a pager is bound.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvolio.commonlogos.R;

/**
 * Draws circles (one for each view). The current view is filled in with a solid color.
 */
@SuppressWarnings("deprecation")
public class CirclePageIndicator extends CircleIndicator implements PageIndicator
{
    /**
     * Stays null until setViewPager succeeds.
     */
    private ViewPager m_viewPager;
    /**
     * Receives every page-change callback after this view has handled it.
     */
    private ViewPager.OnPageChangeListener m_listener;

    /**
     * Scaled paging touch slop in pixels that a drag must exceed before the pager is moved.
     */
    private int m_touchSlop;
    /**
     * X of the active pointer at the point from which the next drag delta is measured.
     */
    private float m_lastMotionX = -1;
    /**
     * Set to -1 when no pointer is being tracked.
     */
    private int m_activePointerId = -1;
    /**
     * Set once the active pointer passes the slop, and cleared on up or cancel.
     */
    private boolean m_isDragging;

    public CirclePageIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.circlePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        m_touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (super.onTouchEvent(event))
            return true;

        // Not consuming the event lets it reach other views when there is nothing to page.
        if ((m_viewPager == null) || (m_viewPager.getAdapter().getCount() == 0))
            return false;

        // Masking removes the pointer-index bits so the pointer down and up actions match their
        // constants.
        final int action = event.getAction() & MotionEventCompat.ACTION_MASK;

        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                m_activePointerId = MotionEventCompat.getPointerId(event, 0);
                m_lastMotionX = event.getX();
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                final int activePointerIndex = MotionEventCompat.findPointerIndex(event, m_activePointerId);
                final float x = MotionEventCompat.getX(event, activePointerIndex);
                final float deltaX = x - m_lastMotionX;

                if (!m_isDragging)
                {
                    // Small moves stay taps; with a slop of 16, a 10-pixel move does not start a
                    // drag.
                    if (Math.abs(deltaX) > m_touchSlop)
                        m_isDragging = true;
                }

                if (m_isDragging)
                {
                    // m_lastMotionX stays put until dragging starts, so the first fake drag
                    // includes the whole distance moved, not just the last step.
                    m_lastMotionX = x;
                    // A fake drag starts lazily on the first drag move; if beginFakeDrag returns
                    // false, the movement is not applied.
                    if (m_viewPager.isFakeDragging() || m_viewPager.beginFakeDrag())
                        m_viewPager.fakeDragBy(deltaX);
                }

                break;
            }

            case MotionEventCompat.ACTION_POINTER_DOWN:
            {
                final int index = MotionEventCompat.getActionIndex(event);
                m_lastMotionX = MotionEventCompat.getX(event, index);
                // The new pointer becomes the active one and is tracked from its own position.
                m_activePointerId = MotionEventCompat.getPointerId(event, index);
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
            {
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                if (pointerId == m_activePointerId)
                {
                    // If the lifted pointer was the active one, tracking moves to the other of the
                    // first two pointers.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    m_activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                }
                // Reading x again from the now-active pointer keeps the next delta from jumping.
                m_lastMotionX = MotionEventCompat.getX(event, MotionEventCompat.findPointerIndex(event, m_activePointerId));
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                // Tap zones: with width 300, x below 100 goes back one page and x above 200 goes
                // forward, and each only applies if such a page exists.
                if (!m_isDragging)
                {
                    //smooth scroll if a tap occurs in the left or right part
                    final int count = m_viewPager.getAdapter().getCount();
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    if ((getCurrentItem() > 0) && (event.getX() < halfWidth - sixthWidth))
                    {
                        // On cancel, the event is still consumed but the page does not change.
                        if (action != MotionEvent.ACTION_CANCEL)
                            m_viewPager.setCurrentItem(getCurrentItem() - 1);

                        return true;
                    }
                    else if ((getCurrentItem() < count - 1) && (event.getX() > halfWidth + sixthWidth))
                    {
                        if (action != MotionEvent.ACTION_CANCEL)
                            m_viewPager.setCurrentItem(getCurrentItem() + 1);

                        return true;
                    }
                }

                // Ending the fake drag lets the pager settle on a page.
                m_isDragging = false;
                m_activePointerId = -1;

                if (m_viewPager.isFakeDragging())
                    m_viewPager.endFakeDrag();

                break;
            }
        }

        return true;
    }

    @Override
    public void setViewPager(ViewPager view)
    {
        // Binding the same pager again does nothing, so no second observer is registered.
        if (m_viewPager == view)
            return;

        if (m_viewPager != null)
            m_viewPager.setOnPageChangeListener(null);

        final PagerAdapter adapter = view.getAdapter();

        // The adapter is required because the circle count is read from it.
        if (adapter == null)
            throw new IllegalStateException("ViewPager does not have adapter instance.");

        m_viewPager = view;
        m_viewPager.setOnPageChangeListener(this);
        setItemCount(adapter.getCount());

        // This calls CircleIndicator's setItemCount directly whenever the adapter reports a
        // change.
        adapter.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                CirclePageIndicator.super.setItemCount(adapter.getCount());
            }
        });

        invalidate();
    }

    @Override
    public void setCurrentItem(int item)
    {
        // The drawn item is updated before the pager check, and the pager's own callbacks follow
        // its setCurrentItem.
        super.setCurrentItem(item);

        if (m_viewPager == null)
            throw new IllegalStateException("ViewPager has not been bound.");

        m_viewPager.setCurrentItem(item);
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Each callback updates this view's state first and then passes it to the outside
        // listener.
        super.onPageScrollStateChanged(state);
        if (m_listener != null)
            m_listener.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (m_listener != null)
            m_listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position)
    {
        super.onPageSelected(position);
        if (m_listener != null)
            m_listener.onPageSelected(position);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        // The pager keeps calling this view, which then passes each event on to this listener.
        m_listener = listener;
    }
}
