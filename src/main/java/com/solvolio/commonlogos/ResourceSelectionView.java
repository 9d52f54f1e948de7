/*
 * A view that holds the current selection drawing info and a snapshot of its rectangles, and
 * delegates painting to that info. When the info or its rectangles change, it repaints only the
 * area covered by the old and new selections and their handles. Setting the info may happen on any
 * thread.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.solvolio.utility.android.ThreadUtility;

import java.util.Arrays;

/**
 * Draws the current selection described by a {@link SelectionDrawingInfo}.
 */
public class ResourceSelectionView extends View {

    private SelectionDrawingInfo m_selectionDrawingInfo;
    /**
     * Snapshot of drawingInfo.getRects() taken when the info was set, used to find the old area to
     * repaint on the next change.
     */
    private Rect [] m_selectionRects;

    private final static boolean LOGGING = false;

    public ResourceSelectionView(Context context) {
        super(context);
    }

    public void setSelectionDrawingInfo(SelectionDrawingInfo drawingInfo) {
        if (LOGGING) {
            Log.d("ResourceSelectionView", "setSelection(" + drawingInfo + ")");
        }

        Rect [] newRects = null;
        if (drawingInfo != null) {
            newRects = drawingInfo.getRects();
        }
        // Skipped only when the same info object is passed and its rectangles equal the stored
        // snapshot element by element.
        if ((m_selectionDrawingInfo != drawingInfo) ||
            !Arrays.equals(m_selectionRects, newRects)) {
            // Invalidate both the existing selection and the new selection, as the union
            // of these rectangles
            Rect union = new Rect();
            // The old area is collected before the fields are replaced so that the previous
            // highlight and handles get erased.
            if (m_selectionRects != null) {
                // Get some extra space around the selection for the selection handles
                for (Rect existingSelectionRect : m_selectionRects) {
                    union.union(existingSelectionRect);
                }
                if (m_selectionDrawingInfo != null) {
                    // Handle rectangles lie below and beside the text rectangles, so they are
                    // added to the dirty area too.
                    union.union(m_selectionDrawingInfo.getStartHandleRect(m_selectionRects[0]));
                    union.union(m_selectionDrawingInfo
                            .getEndHandleRect(m_selectionRects[m_selectionRects.length - 1]));
                }
            }
            m_selectionDrawingInfo = drawingInfo;
            m_selectionRects = newRects;
            if (m_selectionRects != null) {
                // Get some extra space around the selection for the selection handles
                for (Rect selectionRect : m_selectionRects) {
                    union.union(selectionRect);
                }
                if (m_selectionDrawingInfo != null) {
                    union.union(m_selectionDrawingInfo.getStartHandleRect(m_selectionRects[0]));
                    union.union(m_selectionDrawingInfo
                            .getEndHandleRect(m_selectionRects[m_selectionRects.length - 1]));
                }
            }
            if (!union.isEmpty()) {
                // invalidate must run on the UI thread; from any other thread postInvalidate
                // queues the same rectangle.
                if (ThreadUtility.isUIThread()) {
                    invalidate(union);
                }
                else {
                    postInvalidate(union.left, union.top, union.right, union.bottom);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_selectionDrawingInfo != null) {
            m_selectionDrawingInfo.draw(canvas);
        }
    }
}
