/*
 * Handles touches that drag the ends of an interactive text selection in a resource view. A press
 * near an endpoint starts intercepting touches, moves extend the selection, and lifting or
 * cancelling stops intercepting and shows the selection action menu. All selection state lives in
 * the shared SelectionModel.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.solvolio.commonlogos.SelectionDrawingInfo;
import com.solvolio.commonlogos.SelectionKind;

final class ResourceSelectionOnTouchListener extends SelectionOnTouchListener
{
	ResourceSelectionOnTouchListener( View.OnTouchListener touchListener, SelectionModel selectionModel )
	{
		super( touchListener, selectionModel, "ResourceSelectionOnTouchListener" );
	}

	@Override
	public boolean onTouchCore( View view, MotionEvent event )
	{
		SelectionDrawingInfo drawingInfo = m_selectionModel.getSelectionDrawingInfo();
		// Only interactive selections are handled; when there is no selection drawing info, or it
		// is of another kind, the event is left unconsumed.
		if ((drawingInfo != null) && (drawingInfo.getKind() == SelectionKind.INTERACTIVE))
		{
			int action = event.getActionMasked();
			// Cases intentionally fall through to the next handling step.
			switch( action )
			{
				case MotionEvent.ACTION_DOWN:
				{
					Point point = m_selectionModel.getResourcePoint( event );
					// When the press is not on an endpoint, control falls into the move and up
					// checks below, which consume the event only if a drag is already
					// intercepting.
					SelectionModel.SelectionEndpoint selectionEndpoint = m_selectionModel.wouldDragExtendSelection( point );
					if( selectionEndpoint != SelectionModel.SelectionEndpoint.NO_SELECTION )
					{
						m_selectionModel.interceptTouchEvents( true );
						m_selectionModel.startDragSelection( point, selectionEndpoint );
						m_selectionModel.getSelectionPopup().hidePopup();
						return true;
					}
				}
				case MotionEvent.ACTION_MOVE:
				{
					if( m_selectionModel.isInterceptingTouchEvents() )
					{
						Point point = m_selectionModel.getResourcePoint( event );
						m_selectionModel.updateDragSelection( point, SelectionKind.INTERACTIVE );
						return true;
					}
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				{
					if( m_selectionModel.isInterceptingTouchEvents() )
					{
						m_selectionModel.interceptTouchEvents( false );
						m_selectionModel.createAndShowSelectionActionMenu();
						return true;
					}
					break;
				}
			}

			if( m_selectionModel.isInterceptingTouchEvents() )
			{
				return true;
			}
		}

		return false;
	}
	

}
