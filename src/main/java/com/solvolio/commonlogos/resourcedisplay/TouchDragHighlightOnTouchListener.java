/*
 * Turns a horizontal drag on an interactive selection into a highlight drag and commits the
 * highlight when the finger lifts. Events are handled only while the selection is INTERACTIVE or
 * TOUCH_DRAG_HIGHLIGHT. On a move it remembers the first point; once shouldStartTouchDrag passes
 * and the point hits a handle, it hides the popup, starts interception and the drag in the model,
 * and switches the selection to a highlight, and later moves update the drag. It also tells
 * SwipeDragSelection whether the resource is handling the drag.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.SelectionDrawingInfo;
import com.solvolio.commonlogos.SelectionKind;
import com.solvolio.utility.android.ApplicationUtility;

class TouchDragHighlightOnTouchListener extends SelectionOnTouchListener
{
	private Context m_context;
	/**
	 * First point of the current gesture; reset on up or cancel so the next gesture measures from
	 * its own start.
	 */
	private Point m_startPoint;

	@Override
	public boolean onTouchCore(View view, MotionEvent event)
	{
		boolean handled = false;

		SelectionDrawingInfo currentSelection = m_selectionModel.getSelectionDrawingInfo();
		if (currentSelection != null)
		{
			// Other kinds, such as a plain render-only selection, fall through to the parent
			// listener.
			if (currentSelection.getKind() != SelectionKind.TOUCH_DRAG_HIGHLIGHT && currentSelection.getKind() != SelectionKind.INTERACTIVE) 
			{
				return handled;
			}

			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					// Touch down is left unhandled.
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					// Lifting the finger or a cancelled gesture ends the drag and clears the
					// resource-handled flag; it stops interception and commits the highlight only
					// if a highlight drag was in progress.
					boolean interceptingTouchEvents = m_selectionModel.isInterceptingTouchEvents() && currentSelection.getKind() == SelectionKind.TOUCH_DRAG_HIGHLIGHT;
					m_startPoint = null;
					SwipeDragSelection.get(m_context).setTouchDragSelectionHandledByResource(false);
					if (interceptingTouchEvents)
					{
						m_selectionModel.interceptTouchEvents(false);
						m_selectionModel.createHighlightForSelection();
						handled = true;
					}
				}
				break;

				case MotionEvent.ACTION_MOVE:
				{
					Point point = m_selectionModel.getResourcePoint(event);
					if (currentSelection.getKind() == SelectionKind.INTERACTIVE)
					{
						if (m_startPoint == null)
						{
							m_startPoint = point;
						}

						if (shouldStartTouchDrag(m_startPoint, point))
						{
							SelectionModel.SelectionEndpoint endpoint = m_selectionModel.wouldDragExtendSelection(point);
							if (endpoint != SelectionModel.SelectionEndpoint.NO_SELECTION)
							{
								m_selectionModel.getSelectionPopup().hidePopup();
								m_selectionModel.interceptTouchEvents(true);
								m_selectionModel.startDragSelection(point, endpoint);
								m_selectionModel.makeHighlightSelection(currentSelection.getRegion(), LogosServices.getHighlightingManager(ApplicationUtility.getApplicationContext()).getActiveMarkupStyle());
								// Re-read because makeHighlightSelection may replace the drawing
								// object, and the check below needs the new TOUCH_DRAG_HIGHLIGHT
								// kind so this same move already updates the drag.
								currentSelection = m_selectionModel.getSelectionDrawingInfo();
							}
							
						}
					}
					if (m_selectionModel.isInterceptingTouchEvents() && currentSelection.getKind() == SelectionKind.TOUCH_DRAG_HIGHLIGHT)
					{
						// point was set above; this only re-reads it when the first lookup
						// returned null.
						if (point == null)
						{
							point = m_selectionModel.getResourcePoint(event);
						}
						m_selectionModel.updateDragSelection(point, SelectionKind.TOUCH_DRAG_HIGHLIGHT);
					}
					// Every move with a qualifying selection is claimed and flagged as
					// resource-handled, even before a drag has started.
					SwipeDragSelection.get(m_context).setTouchDragSelectionHandledByResource(true);
					handled = true;
				}
				break;

				default:
				{
					Log.i("TouchDragHighlightOnTouchListener", "onTouchCore MotionEvent.action=" + event.getActionMasked());
					// Other actions, such as extra pointers, are consumed only while a drag
					// intercepts events.
					handled = m_selectionModel.isInterceptingTouchEvents();
				}
			}
		}

		return handled;
	}

	TouchDragHighlightOnTouchListener(OnTouchListener parentTouchListener, SelectionModel selectionModel, Context context)
	{
		super(parentTouchListener, selectionModel, "TouchDragHighlightOnTouchListener");
		m_context = context;
	}
}
