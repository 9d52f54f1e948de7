/*
 * Holds the current selection's rectangles, display region and kind, and reports from its setters
 * whether anything changed that needs redrawing. setRegion stores the region and takes the rects
 * from it. Subclasses supply the handle rectangles and the drawing.
 */
package com.solvolio.commonlogos;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.common.base.Preconditions;
import com.solvolio.digitallibrary.ResourceDisplayRegion;

public abstract class SelectionDrawingInfo
{
    private Rect[] m_rects;
    private ResourceDisplayRegion m_region;
    private SelectionKind m_selectionKind;

    public boolean hasSelection()
    {
        return (m_rects != null) && (m_rects.length != 0);
    }

    public SelectionKind getKind()
    {
        return m_selectionKind;
    }

    public boolean setKind(SelectionKind value)
    {
        Preconditions.checkNotNull(value);

        // Setting the same kind again changes nothing and returns false.
        boolean isSelectionKindChanged = (value != m_selectionKind);
        if (isSelectionKindChanged)
        {
            m_selectionKind = value;
        }
        return isSelectionKindChanged;
    }

    public ResourceDisplayRegion getRegion()
    {
        return m_region;
    }

    public boolean setRegion(ResourceDisplayRegion value)
    {
        m_region = value;
        return setRects((value == null)? null: value.getRects());
    }

    public Rect[] getRects()
    {
        return m_rects;
    }

    public abstract Rect getStartHandleRect(Rect docBounds);

    public abstract Rect getEndHandleRect(Rect docBounds);

    /**
     * Returns true when either the old or the new value has rects. Clearing an already empty
     * selection returns false, while replacing one non-empty array with another always returns
     * true.
     */
    public boolean setRects(Rect[] value)
    {
        boolean hadSelection = hasSelection();
        boolean hasSelection = (value != null) && (value.length != 0);
        m_rects = value;

        return hasSelection || hadSelection;
    }

    public abstract void draw(Canvas canvas);
}
