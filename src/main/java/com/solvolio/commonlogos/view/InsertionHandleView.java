/*
 * Single cursor handle that centres the middle select-handle drawable on the cursor and hides
 * itself five seconds after being shown or after a touch ends. A touch down cancels the pending
 * hide, and detaching cancels it too.
 */
package com.solvolio.commonlogos.view;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.solvolio.sharedresourcedisplay.R;

class InsertionHandleView extends HandleView
{
    private final Drawable m_drawable;
    private final int m_drawableHotspotX;
    private Runnable m_hider;

    public InsertionHandleView(ISelectionControllerView selectionControllerView)
    {
        super(selectionControllerView);
        m_drawable = getResources().getDrawable(R.drawable.commonnormal_text_select_handle_middle);
        // The hotspot is half the drawable width, so a 48-pixel drawable is centred on x by
        // subtracting 24.
        m_drawableHotspotX = (m_drawable.getIntrinsicWidth() / 2);
    }

    @Override
    public void show()
    {
        super.show();
        // Each call restarts the five-second timer, even when the handle was already showing.
        hideAfterDelay();
    }

    @Override
    public void onHandleMoved(float xOnScreen, float yOnScreen)
    {
        getSelectionControllerView().onCursorHandleMoved(xOnScreen, yOnScreen);
    }

    @Override
    public void onDetached()
    {
        super.onDetached();
        // Removal cancels any pending hide so it cannot run on a detached handle.
        removeHiderCallback();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean superResult = super.onTouchEvent(event);

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Cancelling on touch down keeps the handle from disappearing in the middle of a
                // drag.
                removeHiderCallback();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hideAfterDelay();
                break;
            default:
                break;
        }

        return superResult;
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

    /**
     * One Runnable is reused; an earlier posting is removed before reposting, so at most one hide
     * is pending, run on the parent view after 5000 ms.
     */
    private void hideAfterDelay()
    {
        if (m_hider == null)
        {
            m_hider = new Runnable()
            {
                @Override
                public void run()
                {
                    hide();
                }
            };
        }
        else
        {
            removeHiderCallback();
        }

        getSelectionControllerView().getParentView().postDelayed(m_hider, 5000);
    }

    private void removeHiderCallback()
    {
        if (m_hider != null)
        {
            getSelectionControllerView().getParentView().removeCallbacks(m_hider);
        }
    }
}
