/*
 * Drag handle for the end of a text selection: it supplies the right-hand handle drawable with its
 * hotspot at x 0, and it passes each move of the handle to the end-handle callback of the
 * selection controller.
 */
package com.solvolio.commonlogos.view;

import android.graphics.drawable.Drawable;

import com.solvolio.sharedresourcedisplay.R;

class SelectionEndHandleView extends HandleView {
    private final int m_drawableHotspotX;
    private final Drawable m_drawable;

    public SelectionEndHandleView(ISelectionControllerView selectionControllerView) {
        super(selectionControllerView);

        m_drawable = getResources().getDrawable(R.drawable.commonnormal_text_select_handle_right);
        m_drawableHotspotX = 0;
    }

    @Override
    protected Drawable getDrawable() {
        return m_drawable;
    }

    @Override
    protected int getDrawableHotspotX() {
        return m_drawableHotspotX;
    }

    @Override
    public void onHandleMoved(float x, float y) {
        getSelectionControllerView().onSelectionEndHandleMoved(x, y);
    }
}
