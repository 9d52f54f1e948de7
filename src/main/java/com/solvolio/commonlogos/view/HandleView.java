/*
 * Base class for a draggable selection handle that is drawn from a subclass's drawable and
 * attached to the controller's parent ViewGroup. Two flags decide whether it is attached:
 * m_shouldShow, set by show and cleared by hide, and m_isVisible, reported by setPosition; the
 * handle is added only while both are true. Touches are turned into container coordinates (touch
 * point plus the view's translation, with y raised by half a line) and passed to the controller or
 * to the subclass's onHandleMoved. Subclasses supply the drawable, its horizontal hotspot and the
 * reaction to moves.
 */
package com.solvolio.commonlogos.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

abstract class HandleView extends View
{
    /**
     * Taken from the controller once at construction; the handle counts as showing exactly when it
     * is one of this group's children.
     */
    private final ViewGroup m_container;
    private ISelectionControllerView m_selectionControllerView;

    /**
     * The caller's request to show the handle, kept separate from whether the current position is
     * visible.
     */
    private boolean m_shouldShow;
    /**
     * Visibility reported by the last setPosition call that changed something; show uses it to
     * decide whether to attach at once.
     */
    private boolean m_isVisible;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and cleared by dismiss.
     */
    private boolean m_isDragging;
    /**
     * Line height from the last changed setPosition, used to shift touch y to the middle of the
     * line.
     */
    private int m_lineHeight;

    public HandleView(ISelectionControllerView selectionControllerView)
    {
        super(selectionControllerView.getContext());
        m_selectionControllerView = selectionControllerView;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        m_container = m_selectionControllerView.getParentView();
    }

    protected abstract Drawable getDrawable();

    protected abstract int getDrawableHotspotX();

    protected abstract void onHandleMoved(float xOnScreen, float yOnScreen);

    protected void onDetached() {}

    /**
     * Repeated calls do nothing; if the last position was not visible, attaching waits for a
     * setPosition that reports it visible.
     */
    public void show()
    {
        if (m_shouldShow)
        {
            return;
        }

        m_shouldShow = true;
        if (m_isVisible)
        {
            m_container.addView(this);
        }
    }

    public void hide()
    {
        m_shouldShow = false;
        dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                m_isDragging = true;
                m_selectionControllerView.onHandleDraggingStarted(getTouchPositionX(event), getTouchPositionY(event));
                break;
            case MotionEvent.ACTION_MOVE:
                onHandleMoved(getTouchPositionX(event), getTouchPositionY(event));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                m_isDragging = false;
                m_selectionControllerView.onHandleDraggingStopped(getTouchPositionX(event), getTouchPositionY(event));
                // A handle that went invisible during the drag stays attached until the gesture
                // ends, and is removed here.
                if (isPopupShowing() && !m_isVisible)
                {
                    dismiss();
                }
                break;
            default:
                break;
        }

        // Every event is consumed, so this view keeps receiving the move and up events of a
        // gesture it started.
        return true;
    }

    /**
     * x is where the hotspot should land and y is used directly as the top; with x 200 and a
     * hotspot of 24 the translation becomes 176.
     */
    public final void setPosition(int x, int y, int lineHeight, boolean isVisible)
    {
        // Subtract drawable hotspot coordinates.
        int relativeX = x - getDrawableHotspotX();

        // Nothing is done when position, line height and visibility are all unchanged.
        if ((getTranslationX() != relativeX)
            || (getTranslationY() != y)
            || (m_lineHeight != lineHeight)
            || (m_isVisible != isVisible))
        {
            m_lineHeight = lineHeight;
            m_isVisible = isVisible;

            Log.d("HandleView", "New relative position: " + relativeX + "," + y + ", vis=" + m_isVisible + " showing=" + isPopupShowing() + " reqShow=" + m_shouldShow);

            // Without a show request only the line height and visibility are stored, and show
            // reads them later.
            if (m_shouldShow)
            {
                boolean isShowing = isPopupShowing();
                if (m_isVisible)
                {
                    if (!isShowing)
                    {
                        m_container.addView(this);
                    }
                    setTranslationX(relativeX);
                    setTranslationY(y);
                    setVisibility(View.VISIBLE);
                }
                else
                {
                    if (isShowing)
                    {
                        // Keeping the view attached lets the ongoing drag keep delivering events;
                        // the up or cancel handler removes it afterwards.
                        if (m_isDragging)
                        {
                            // While dragging, hide the handle instead of removing it from the container.
                            setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            dismiss();
                        }
                    }
                }
            }
        }
    }

    public final boolean shouldShow()
    {
        return m_shouldShow;
    }

    /**
     * Linear scan of the container's children, used instead of a stored flag.
     */
    public final boolean isPopupShowing()
    {
        boolean found = false;

        for (int i = 0; i < m_container.getChildCount(); ++i)
        {
            if (m_container.getChildAt(i).equals(this))
            {
                found = true;
                break;
            }
        }

        return found;
    }

    public final boolean isDragging()
    {
        return m_isDragging;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // TODO: Measure padding here as well.
        setMeasuredDimension(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The drawable is stretched to the view's current bounds before each draw.
        getDrawable().setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
        getDrawable().draw(canvas);
    }

    protected final ISelectionControllerView getSelectionControllerView()
    {
        return m_selectionControllerView;
    }

    /**
     * Visibility is reset to VISIBLE after removal so that the next addView shows the handle even
     * if it was made invisible while dragging; onDetached runs last.
     */
    private void dismiss()
    {
        m_isDragging = false;
        m_container.removeView(this);
        setVisibility(View.VISIBLE);
        onDetached();
    }

    private float getTouchPositionX(MotionEvent event)
    {
        return event.getX() + getTranslationX();
    }

    /**
     * For event y 10, translation 300 and line height 40 the result is 10 + 300 - 20 = 290.
     */
    private float getTouchPositionY(MotionEvent event)
    {
        // Offset by half a line so the position falls in the middle of the text line.
        return event.getY() + getTranslationY() - m_lineHeight / 2.0f;
    }
}
