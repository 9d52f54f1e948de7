/*
 * Acts as the draggable handle at the start of a text selection: it shows the left
 * selection-handle drawable and passes every move of the handle to the selection controller view
 * as a start-handle move.
 */
package com.solvolio.commonlogos.view;

import android.graphics.drawable.Drawable;

import com.solvolio.sharedresourcedisplay.R;

class SelectionStartHandleView extends HandleView
{
    private final Drawable m_drawable;
    private final int m_drawableHotspotX;

    public SelectionStartHandleView(ISelectionControllerView selectionControllerView)
    {
        super(selectionControllerView);

        m_drawable = getResources().getDrawable(R.drawable.commonnormal_text_select_handle_left);
        // The hotspot x equals the drawable's full width, which is its right edge.
        m_drawableHotspotX = m_drawable.getIntrinsicWidth();
    }

    @Override
    protected Drawable getDrawable()
    {
        return m_drawable;
    }

    @Override
    protected int getDrawableHotspotX()
    {
        return m_drawableHotspotX;
    }

    @Override
    public void onHandleMoved(float x, float y)
    {
        getSelectionControllerView().onSelectionStartHandleMoved(x, y);
    }
}
