/*
 * Frame holding the signals ListView, whose height is set in whole rows of fixed height. When
 * attached it finds the sibling tab view in its parent, keeps the tab's visibility in step, and
 * turns vertical drags on the tab into row-count changes. A registered listener may refuse each
 * change. It also scrolls a given row so that a block of rows sits at the bottom of the visible
 * area.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solvolio.utility.android.JellyBeanUtility;
import com.solvolio.utility.android.LengthUtility;

public final class SignalsView extends FrameLayout
{
    /**
     * Found in onAttachedToWindow, so it is null before attachment; the methods that use it check
     * for that.
     */
    private SignalsTabView m_tabView;

    /**
     * Last count applied by setVisibleRowCount; starts at 0, which means zero list height.
     */
    private int m_currentVisibleRowCount;
    private final ListView m_listView;

    /**
     * Height of one row in pixels, converted once from 48 dip when the class loads.
     */
    private static final int ITEM_HEIGHT = LengthUtility.scaleDipToPx(48);

    private OnVisibleSignalsRowsChangingListener m_visibleRowsChangingListener;

    public SignalsView(Context _context, AttributeSet _attrs)
    {
        super(_context, _attrs);

        inflate(_context, R.layout.signals_view, this);

        m_listView = (ListView)findViewById(R.id.signals_view_list);
        JellyBeanUtility.setBackground(m_listView, SignalsViewUtility.createThemedBackground(getContext(), R.drawable.signals_table_background));

    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The tab must be a sibling inside the same parent; if it is missing, attachment throws.
        m_tabView = (SignalsTabView)((View)getParent()).findViewById(R.id.signals_tab_view);
        if (m_tabView == null)
            throw new IllegalStateException("SignalsTabView does not exist");

        m_tabView.setOnTouchListener(new OnTouchListener() {
            private boolean m_tracking;
            private int m_startVisibleRowCount;
            private float m_startY;

            @Override
            @SuppressWarnings("deprecation")
            public boolean onTouch(View _view, MotionEvent _event)
            {
                boolean consume = true;

                switch (_event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    // Keeps ancestors from taking the drag over. The start count and raw screen Y
                    // are stored so that later moves are measured from where the drag began.
                    requestDisallowInterceptTouchEvent(true);
                    m_tracking = true;
                    m_startVisibleRowCount = m_currentVisibleRowCount;
                    m_startY = _event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (m_tracking)
                    {
                        float delta = _event.getRawY() - m_startY;
                        // Dragging up makes the delta negative and so adds rows. Integer division
                        // drops partial rows: a 2.5-row upward drag adds 2 rows. The result never
                        // falls below 0.
                        int rowDelta = ((int)delta * -1) / ITEM_HEIGHT;
                        int newRowCount = Math.max(0, m_startVisibleRowCount + rowDelta);

                        if (m_currentVisibleRowCount != newRowCount)
                        {
                            // With no listener any count is accepted; a refused count leaves the
                            // height as it is, and the event is still consumed.
                            if (m_visibleRowsChangingListener == null || m_visibleRowsChangingListener.onVisibleSignalsRowsChanging(newRowCount))
                            {
                                consume = true;
                                setVisibleRowCount(newRowCount);
                            }
                            else
                            {
                                consume = true;
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    requestDisallowInterceptTouchEvent(false);
                    m_tracking = false;
                    break;
                }

                return consume;
            }
        });

        // Brings the tab in line with any visibility set before the tab was found.
        m_tabView.setVisibility(getVisibility());
    }
    
    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        if (m_tabView != null)
            m_tabView.setVisibility(visibility);
    }

    public void setOnVisibleRowsChangingListener(OnVisibleSignalsRowsChangingListener _listener)
    {
        m_visibleRowsChangingListener = _listener;
    }

    public int getVisibleRowCount()
    {
        return m_currentVisibleRowCount;
    }

    public void setVisibleRowCount(int _rows)
    {
        if (_rows < 0)
            throw new IllegalArgumentException("rows=" + _rows);

        ViewGroup.LayoutParams lp = m_listView.getLayoutParams();
        // Full rows plus the dividers between them: for 3 rows that is 3 row heights and 2
        // dividers, and 0 rows gives a height of 0.
        lp.height = ITEM_HEIGHT * _rows + m_listView.getDividerHeight() * Math.max(0, _rows - 1);
        m_listView.setLayoutParams(lp);

        m_currentVisibleRowCount = _rows;
    }

    public void animateIcon()
    {
        if (m_tabView != null)
            m_tabView.animateIcon();
    }

    public void scrollRowToBottom(final int _rowIndex, int _activeSignalsVisualRowCount)
    {
        final int heightFromTop;
        // Leaves room below the target row for the active block. For example, with 3 visible rows
        // and 1 active row the offset is 2 rows plus dividers, so the row lands in the last slot.
        // When the active rows fill the view, or no rows are visible, the offset is 0 and the row
        // sits at the top.
        if (m_currentVisibleRowCount != 0)
            heightFromTop = (ITEM_HEIGHT + m_listView.getDividerHeight()) *
                            Math.max((m_currentVisibleRowCount - 1) - (_activeSignalsVisualRowCount - 1), 0);
        else
            heightFromTop = 0;

        // Apply the selection from the list's message queue.
        m_listView.post(new Runnable() {

            @Override
            public void run()
            {
                m_listView.setSelectionFromTop(_rowIndex, heightFromTop);
            }
        });
    }

    public ListView getListView()
    {
        return m_listView;
    }

}
