/*
 * Turns drags made with an exact number of fingers into vertical scroll deltas reported to a
 * callback. A down or pointer-down records the start point of the last finger, and each later move
 * compares that finger's current point against the start. Moves that are mostly horizontal are not
 * reported and leave the event unconsumed. Events with any other finger count reset the tracking
 * state.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.view.MotionEvent;
import android.view.View;

final class ScrollingOnTouchListener extends SelectionOnTouchListener
{
	private final int m_fingerCount;
	private float m_touchCurrentPositionY = 0;
	private float m_touchCurrentPositionX = 0;
	private float m_startLocationY = 0;
	private float m_startLocationX = 0;
	private float m_scrollAdjustment = 0;
	private OnScrollingGestureCallback m_callback;
	
	public interface OnScrollingGestureCallback
	{
		void onScrollGesture( ScrollingOnTouchListener listener, float scrollDelta, float currentPositionY );
	}
	
	public ScrollingOnTouchListener( View.OnTouchListener parent, SelectionModel selectionModel, int fingerCount )
	{
		super( parent, selectionModel, "ScrollingOnTouchListener" );
		m_fingerCount = fingerCount;
	}
	
	public void setOnScrollingGestureCallback( OnScrollingGestureCallback callback )
	{
		m_callback = callback;
	}
	
	@Override
	public boolean onTouchCore( View view, MotionEvent event )
	{
		// Without a callback, nothing is consumed or tracked.
		if( m_callback == null )
		{
			return false;
		}
		
        int pointerCount = event.getPointerCount();
        boolean isHorizontalMotion = false;
        if( pointerCount == m_fingerCount )
        {
            int action = event.getActionMasked();
            switch( action & MotionEvent.ACTION_MASK )
            {
                case MotionEvent.ACTION_MOVE:
                {
                    // Index m_fingerCount - 1 is the last pointer, which is valid because the
                    // pointer count equals m_fingerCount here.
                    float y = event.getY( m_fingerCount - 1 );
                    float x = event.getX( m_fingerCount - 1 );
                    if( y != m_touchCurrentPositionY )
                    {
                        m_touchCurrentPositionY = y;
                        m_touchCurrentPositionX = x;
                        // Distances are measured from the gesture start rather than from the
                        // previous event, so each reported delta is cumulative.
                        float distanceX = m_startLocationX - m_touchCurrentPositionX;
                        float distanceY = m_startLocationY - m_touchCurrentPositionY;
                        if( Math.abs( distanceX ) > Math.abs( distanceY ) )
                        {
                            isHorizontalMotion = true;
                            break;
                        }
                        
                        // Example: start Y 300 and current Y 280 give a distanceY of 20. After
                        // additionalScroll(8) the adjustment is -8, so deltaY is 12, and because
                        // it is above 5 it is reported. Deltas from -5 to 5 inclusive are dropped.
                        float deltaY = distanceY + m_scrollAdjustment;
                        if( deltaY > 5f || deltaY < -5f ) // ignore small movements
                        {
                        	m_callback.onScrollGesture( this, deltaY, m_touchCurrentPositionY );
                        }
                    }
                    break;
                }
                
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                {
                    m_startLocationY = event.getY( m_fingerCount - 1 );
                    m_startLocationX = event.getX( m_fingerCount - 1 );
                    m_scrollAdjustment = 0;
                    m_touchCurrentPositionY = 0;
                    m_touchCurrentPositionX = 0;
                    break;
                }
                
                default:
                {
                    break;
                }
            }
        }
        else
        {
            // Any other finger count clears the Y start, the current position and the adjustment;
            // the next down event sets the start again.
            m_startLocationY = 0;
            m_touchCurrentPositionY = 0;
            m_touchCurrentPositionX = 0;
            m_scrollAdjustment = 0;
        }
        
        // Consumes the event when the finger count matches and the move was not mostly horizontal.
        return !isHorizontalMotion && (pointerCount == m_fingerCount);
	}

	public void additionalScroll( float deltaY )
	{
		// Accumulated into the delta of the next scroll gesture.
		m_scrollAdjustment -= deltaY;
	}

	public float getStartLocationY() {
		return m_startLocationY;
	}
}
