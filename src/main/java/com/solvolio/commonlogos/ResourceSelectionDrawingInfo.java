/*
 * Paints a text selection's rectangles in a highlight colour and places two drag handles beside
 * its first and last rectangles, swapping sides for right-to-left text. Each handle rectangle is
 * sized from its drawable's intrinsic size and hangs just below the selection rectangle's bottom
 * edge. Whether handles are drawn is kept in a flag that setKind turns on for interactive and
 * touch-drag selections. draw reads the kind, selection state and rectangles kept by the base
 * class.
 */
package com.solvolio.commonlogos;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class ResourceSelectionDrawingInfo extends SelectionDrawingInfo {

    /**
     * Set only through showHandles, which every setKind call also drives.
     */
    private boolean m_showHandles;

    private final boolean m_rightToLeftText;
    private final Drawable m_selectionHandleLeft;
    private final Drawable m_selectionHandleRight;
    private final Paint m_selectionPaint;

    /**
     * Loads the highlight colour and both handle drawables from the shared display resources; text
     * direction is fixed for the instance's lifetime.
     */
    public static ResourceSelectionDrawingInfo createDefault(Resources res,
                                                             boolean rightToLeftText) {
        Paint selectionPaint = new Paint();
        selectionPaint.setColor(res.getColor(com.solvolio.sharedresourcedisplay.R.color.text_highlight_color));

        return new ResourceSelectionDrawingInfo(
                res.getDrawable(com.solvolio.sharedresourcedisplay.R.drawable.commonnormal_text_select_handle_left),
                res.getDrawable(com.solvolio.sharedresourcedisplay.R.drawable.commonnormal_text_select_handle_right),
                selectionPaint,
                rightToLeftText);
    }

    private ResourceSelectionDrawingInfo(
            Drawable selectionHandleLeft,
            Drawable selectionHandleRight,
            Paint selectionPaint,
            boolean rightToLeftText
            ) {
        m_selectionHandleLeft = selectionHandleLeft;
        m_selectionHandleRight = selectionHandleRight;
        m_selectionPaint = selectionPaint;
        m_rightToLeftText = rightToLeftText;
    }

    /**
     * @return A {@link Rect} in absolute coordinates for the path of the selection handle for the
     * start of a selection
     */
    @Override
    public Rect getStartHandleRect(Rect startSelRect) {
        // For right-to-left text the start handle uses the right-hand drawable, otherwise the
        // left-hand one, matching the drawable draw positions with this rectangle.
        final int iWidth = (m_rightToLeftText ? m_selectionHandleRight :
                m_selectionHandleLeft).getIntrinsicWidth();
        final int iHeight = (m_rightToLeftText ? m_selectionHandleRight :
                m_selectionHandleLeft).getIntrinsicHeight();
        // Left-to-right, with startSelRect left 100 and bottom 40 and a 20 by 30 handle, this
        // gives (80, 40, 100, 70), just left of the start. Right-to-left with right 200 it gives
        // (200, 40, 220, 70).
        final int iLeft = m_rightToLeftText ? startSelRect.right : startSelRect.left - iWidth;
        final int iRight = m_rightToLeftText ? startSelRect.right + iWidth : startSelRect.left;
        final int iTop = startSelRect.bottom;
        return new Rect(iLeft, iTop, iRight, iTop + iHeight);
    }

    /**
     * @return A {@link Rect} in absolute coordinates for the path of the selection handle for the
     * end of a selection
     */
    @Override
    public Rect getEndHandleRect(Rect endSelRect) {
        // The end handle takes the opposite drawable to the start handle.
        final int iWidth = (!m_rightToLeftText ? m_selectionHandleRight :
                m_selectionHandleLeft).getIntrinsicWidth();
        final int iHeight = (!m_rightToLeftText ? m_selectionHandleRight :
                m_selectionHandleLeft).getIntrinsicHeight();
        // Left-to-right, an end rect with right 300 and bottom 40 and a 20 by 30 handle yields
        // (300, 40, 320, 70); right-to-left the handle ends at endSelRect.left instead.
        final int iLeft = m_rightToLeftText ? endSelRect.left - iWidth : endSelRect.right;
        final int iRight = m_rightToLeftText ? endSelRect.left : endSelRect.right + iWidth;
        final int iTop = endSelRect.bottom;
        return new Rect(iLeft, iTop, iRight, iTop + iHeight);
    }

    /**
     * Paint the selection and selection end-points. Only INTERACTIVE and RENDER_ONLY selections
     * with a selection, or TOUCH_DRAG selections, will paint.
     */
    @Override
    public void draw(Canvas canvas) {
        // TOUCH_DRAG paints even when hasSelection is false, while INTERACTIVE and RENDER_ONLY
        // need an actual selection.
        if ((hasSelection() &&
                (getKind() == SelectionKind.INTERACTIVE ||
                 getKind() == SelectionKind.RENDER_ONLY)) ||
            getKind() == SelectionKind.TOUCH_DRAG) {
            Rect [] selRects = getRects();
            for (Rect currRect : selRects) {
                canvas.drawRect(currRect, m_selectionPaint);
            }
            if (this.shouldShowHandles()) {
                // The start handle is anchored to the first rectangle and the end handle to the
                // last, so a multi-line selection gets handles at its two extremes.
                Rect [] selHandleRects = getRects();
                if (m_rightToLeftText) {
                    m_selectionHandleRight.setBounds(getStartHandleRect(selHandleRects[0]));
                    m_selectionHandleRight.draw(canvas);
                    m_selectionHandleLeft
                            .setBounds(getEndHandleRect(selHandleRects[selHandleRects.length-1]));
                    m_selectionHandleLeft.draw(canvas);
                }
                else {
                    m_selectionHandleLeft.setBounds(getStartHandleRect(selHandleRects[0]));
                    m_selectionHandleLeft.draw(canvas);
                    m_selectionHandleRight
                            .setBounds(getEndHandleRect(selHandleRects[selHandleRects.length-1]));
                    m_selectionHandleRight.draw(canvas);
                }
            }
        }
    }

    @Override
    public boolean setKind(SelectionKind kind) {
        boolean changed = super.setKind(kind);
        // showHandles is the left operand so it runs on every call; putting changed first would
        // let short-circuiting skip the handle update whenever the kind changed. The result is
        // true if either the kind or handle visibility changed.
        return showHandles(
                kind == SelectionKind.INTERACTIVE || kind == SelectionKind.TOUCH_DRAG) ||
                changed;
    }

    public boolean showHandles(boolean show) {
        boolean changed = m_showHandles != show;
        m_showHandles = show;
        return changed;
    }

    public boolean getRightToLeftText() {
        return m_rightToLeftText;
    }

    public boolean shouldShowHandles() {
        return m_showHandles;
    }
}
