/*
 * Drives a touch drag that resizes an existing text selection and converts it back to an
 * interactive selection when the finger lifts. It acts only while the selection model's drawing
 * info is INTERACTIVE or TOUCH_DRAG. The first MOVE records a start point. Once
 * shouldStartTouchDrag approves the movement and the point would extend a selection endpoint, the
 * listener hides the popup, intercepts touch events and switches the selection to TOUCH_DRAG, and
 * later moves update the drag. UP or CANCEL stops interception, shows the action menu and restores
 * an interactive selection. A per-context SwipeDragSelection flag records whether the resource is
 * handling the drag.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.solvolio.commonlogos.SelectionDrawingInfo;
import com.solvolio.commonlogos.SelectionKind;

public class TouchDragSelectionOnTouchListener extends SelectionOnTouchListener {

    /**
     * Resource-space point of the first MOVE since the last UP or CANCEL; it is cleared only by
     * those two actions.
     */
    private Point m_startPoint;
    private Context m_context;

    @Override
    public boolean onTouchCore(View view, MotionEvent event) {
        SelectionDrawingInfo selectionDrawingInfo = m_selectionModel.getSelectionDrawingInfo();
        // A null drawing info counts as NONE, so the check below returns false and the event is
        // left unhandled.
        SelectionKind kind = selectionDrawingInfo != null
                ? selectionDrawingInfo.getKind()
                : SelectionKind.NONE;

        if (kind != SelectionKind.INTERACTIVE && kind != SelectionKind.TOUCH_DRAG)
            return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                m_startPoint = null;
                // The shared flag is cleared on every UP or CANCEL, whether or not a drag was
                // started.
                SwipeDragSelection.get(m_context).setTouchDragSelectionHandledByResource(false);

                // Only a drag in progress is finished here: interception stops, the menu is shown,
                // and the drag region becomes an interactive selection again; returning true
                // consumes the event.
                if (m_selectionModel.isInterceptingTouchEvents() && kind == SelectionKind.TOUCH_DRAG) {
                    m_selectionModel.interceptTouchEvents(false);
                    m_selectionModel.createAndShowSelectionActionMenu();
                    if (kind == SelectionKind.TOUCH_DRAG)
                        m_selectionModel.makeInteractiveSelection(selectionDrawingInfo.getRegion());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_DOWN:
                // DOWN leaves the switch and reaches the final return false, so it is never
                // consumed here.
                break;
            case MotionEvent.ACTION_MOVE:
                Point resourcePoint = m_selectionModel.getResourcePoint(event);

                if (m_startPoint == null)
                    m_startPoint = resourcePoint;

                if (selectionDrawingInfo.getKind() == SelectionKind.INTERACTIVE) {
                    if (m_startPoint == null)
                        m_startPoint = resourcePoint;
                    // A drag starts only when the movement from the start point is approved and
                    // the point lies where dragging would move an existing endpoint; NO_SELECTION
                    // leaves the selection untouched.
                    if (shouldStartTouchDrag(m_startPoint, resourcePoint)) {
                        SelectionModel.SelectionEndpoint endpoint =
                                m_selectionModel.wouldDragExtendSelection(resourcePoint);
                        if (endpoint != SelectionModel.SelectionEndpoint.NO_SELECTION) {
                            m_selectionModel.getSelectionPopup().hidePopup();
                            m_selectionModel.interceptTouchEvents(true);
                            m_selectionModel.startDragSelection(resourcePoint, endpoint);
                            m_selectionModel.makeTouchDragSelection(selectionDrawingInfo.getRegion());
                            // Re-read so that the check below sees TOUCH_DRAG and the same MOVE
                            // already updates the drag.
                            selectionDrawingInfo = m_selectionModel.getSelectionDrawingInfo();
                        }
                    }
                }
                if (m_selectionModel.isInterceptingTouchEvents() &&
                        selectionDrawingInfo.getKind() == SelectionKind.TOUCH_DRAG) {
                    if (resourcePoint == null) {
                        resourcePoint = m_selectionModel.getResourcePoint(event);
                    }
                    m_selectionModel.updateDragSelection(resourcePoint, SelectionKind.TOUCH_DRAG);
                }

                // Every MOVE that gets here is consumed and sets the shared flag, even when no
                // drag began.
                SwipeDragSelection.get(m_context).setTouchDragSelectionHandledByResource(true);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                // Pointer-down, outside and other actions are swallowed only while a drag is
                // intercepting events.
                if (m_selectionModel.isInterceptingTouchEvents())
                    return true;
                else
                    return false;
        }

        return false;
    }

    TouchDragSelectionOnTouchListener(View.OnTouchListener parentTouchListener,
                                      SelectionModel selectionModel, Context context) {
        super(parentTouchListener, selectionModel, "TouchDragSelectionOnTouchListener");
        // The context is used only to look up the SwipeDragSelection instance.
        m_context = context;
    }
}
