package com.solvolio.commonlogos;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import androidx.core.view.ViewConfigurationCompat;

import com.google.common.base.Objects;
import com.solvolio.utility.android.DeviceSpecificParameters;

/**
 * Sliding side panel view.
 */
public class SidePanelView extends ViewGroup
{
	private Handler m_handler;
	private Configuration m_configAtLastLayout;
	private int m_TouchSlop;
	private int m_minimumFling;	
	private float m_panelPercent;
	private View m_centerOverlay;
	private View m_leftPanel;
	private View m_rightPanel;
	private int m_panelOffset;
	private int m_layoutPanelOffset;
	boolean m_hasLayoutSinceSettingPanel;
	private Drawable m_dropShadow;
	private int m_lastState;
	private SidePanelStateChangeListener m_listener;
	
	public SidePanelView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		
		init();
	}
	
	public void setStateChangeListener( SidePanelStateChangeListener listener )
	{
		m_listener = listener;
	}
	
	/**
	 * Before the first layout since a panel was set, panel widths are still 0, so the request is
	 * posted to run after the pending layout has measured them.
	 */
	public void showPanel( final int visiblePanel )
	{
		if ( !m_hasLayoutSinceSettingPanel )
		{
			m_handler.post( new Runnable()
			{
				@Override
				public void run()
				{
					doShowPanel( visiblePanel );
				}
			} );
		}
		else
			doShowPanel( visiblePanel );
	}
	
	// Panel values: 0 = none, 1 = left, 2 = right
	public int getVisiblePanel()
	{
		return ( m_panelOffset > 0 ) ? 1 : ( ( m_panelOffset < 0 ) ? 2 : 0 );
	}
	
	public View getLeftPanel()
	{
		return m_leftPanel;
	}
	
	public void setLeftPanel( View leftPanel )
	{
		if ( m_leftPanel == leftPanel )
			return;
		
		m_hasLayoutSinceSettingPanel = false;
		
		if ( m_leftPanel != null )
			removeView( m_leftPanel );
		
		// New panels start out hidden
		m_leftPanel = leftPanel;
		m_leftPanel.setVisibility( View.INVISIBLE );
		
		// Index 0 puts the left panel under the center content, which slides right to reveal it.
		addView( m_leftPanel, 0 );
		
		adjustHeaderFooterViews( m_leftPanel );
		
		loadDropShadow();		
		
		requestLayout();
	}
	
	public View getRightPanel()
	{
		return m_rightPanel;
	}
	
	public void setRightPanel( View rightPanel )
	{
		if ( m_rightPanel == rightPanel )
			return;
		
		m_hasLayoutSinceSettingPanel = false;
		
		if ( m_rightPanel != null )
			removeView( m_rightPanel );
		
	    // New panels start out hidden
		m_rightPanel = rightPanel;
		m_rightPanel.setVisibility( View.INVISIBLE );
		
		// The right panel is added last so it draws on top of the center content it slides over.
		addView( m_rightPanel );
		
		adjustHeaderFooterViews( m_rightPanel );
		
		loadDropShadow();
		
		requestLayout();
	}
	
	public OnTouchListener createPanelDragOnTouchListener( final int controlledPanel )
	{
		return new OnTouchListener()
		{
			private float m_initialMotionX;
			private float m_lastMotionX;
			private long m_initialEventTime;
			private long m_lastEventTime;
			private int m_initialOffset;
			private float m_lastVelocity;
			private View m_sidePanelButtonView;
			private boolean m_isDragging;
			
			@Override
			public boolean onTouch( View view, MotionEvent event )
			{
				switch ( event.getAction() & MotionEvent.ACTION_MASK )
				{
					case MotionEvent.ACTION_DOWN:
						m_initialMotionX = m_lastMotionX = event.getRawX();
						m_initialEventTime = m_lastEventTime = event.getEventTime();
						m_initialOffset = m_panelOffset;
						m_lastVelocity = 0;
						
						repositionCenterOverlay();
						break;
						
					case MotionEvent.ACTION_MOVE:				
						float currentMotionX = event.getRawX();				
						long currentEventTime = event.getEventTime();						
						float dx = currentMotionX - m_lastMotionX;
						m_lastMotionX = currentMotionX;
						
						if ( !m_isDragging )
						{
							if ( Math.abs( currentMotionX - m_initialMotionX ) > m_TouchSlop )
							{
								m_isDragging = true;
								checkStateChanging( false );
							}
							
							// While under the slop, dx is taken from the touch-down point, not the
							// last move. Once dragging starts, the jump past the slop is applied
							// at once instead of being lost.
							dx = currentMotionX - m_initialMotionX;
							m_lastEventTime = m_initialEventTime;
						}
						
						// The velocity is in px per second. Until the slop is crossed it is
						// measured from the initial event, so the first drag step covers the whole
						// distance moved so far.
						m_lastVelocity = 1000f * dx / ( float )( currentEventTime - m_lastEventTime );
						m_lastEventTime = currentEventTime;
							
						if ( m_isDragging )
						{
							// m_panelOffset is positive when the left panel is out, since the
							// center shifts right by that many px. It is negative when the right
							// panel is out, since the panel slides in from the right edge by that
							// many px.
							int newOffset = Math.round( m_panelOffset + dx );
							
							// See if the final panel offset is valid
							if ( controlledPanel == 1 )
							{
								// View is only controlling the left panel. Panel offset must be set to 0 if the
								// resulting offset would be negative.
								if ( newOffset < 0 )
									newOffset = 0;
							}
							else if ( controlledPanel == 2 )
							{
								// View is only controlling the right panel. Panel offset must be set to 0 if the
								// resulting offset would be positive.
								if ( newOffset > 0 )
									newOffset = 0;
							}
							else if ( ( m_initialOffset < 0 ) && ( newOffset > 0 ) )
							{
								// Can only be dragging the left/right panel. Do not go beyond the center line.
								newOffset = 0;
							}
							else if ( ( m_initialOffset > 0 ) && ( newOffset < 0 ) )
							{
								// Can only be dragging the right/left panel. Do not go beyond the center line.
								newOffset = 0;
							}
							
							if ( setPanelOffset( newOffset ) )
								invalidate();							
						}
						break;
						
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						// A fling beats position. A fast enough swipe opens or closes the panel in
						// its direction, however far the drag got. A fling back toward the center
						// from an open panel hides it.
						if ( m_isDragging && ( Math.abs( m_lastVelocity ) > m_minimumFling ) )
						{
							if ( ( m_lastVelocity > 0 ) && ( m_initialOffset >= 0 ) && ( controlledPanel != 2 ) )
								showLeftPanel( m_lastVelocity );
							else if ( ( m_lastVelocity < 0 ) && ( m_initialOffset <= 0 ) && ( controlledPanel != 1 ) )
								showRightPanel( m_lastVelocity );
							else
								hidePanels( m_lastVelocity );
						}
						else if ( m_isDragging )
						{
							// A slow release snaps to whichever state is nearer. For example, a
							// 600px left panel dragged past 300px opens fully.
							if ( ( m_leftPanel != null ) && ( m_panelOffset > m_leftPanel.getWidth() / 2 ) )
								showLeftPanel( 0F );
							else if ( ( m_rightPanel != null ) && ( m_panelOffset < -m_rightPanel.getWidth() / 2 ) )
								showRightPanel( 0F );
							else
								hidePanels( 0F );
						}
						else if ( ( event.getAction() & MotionEvent.ACTION_MASK ) == MotionEvent.ACTION_UP ) // Not dragging
						{
							if ( getVisiblePanel() != 0 )
							{
								// Tapping the same button that opened the left panel closes it
								// again, so the button acts as a toggle.
								if ( ( m_sidePanelButtonView != null ) && ( view.getId() == m_sidePanelButtonView.getId() ) )
								{
									hidePanels( 0F );
									
									m_sidePanelButtonView = null;
								}
								else
								{
									// The listener gets first refusal on a tap while a panel is
									// open. Returning true from onTap keeps the panel shown.
									if ( ( m_listener == null ) || !m_listener.onTap( event ) )
										hidePanels( 0F );
								}
							}
							else
							{
								if ( controlledPanel == 1 )
								{
									showLeftPanel( 0F );
									
									m_sidePanelButtonView = view;
								}
								else if ( controlledPanel == 2 )
									showRightPanel( 0F );
							}
						}
						
						m_isDragging = false;
						break;
				}
				
				// Every event is consumed, so the gesture stream keeps arriving at this listener
				// through to UP or CANCEL.
				return true;
			}			
		};
	}

	@Override
	protected void dispatchDraw( Canvas canvas )
	{
		super.dispatchDraw( canvas );
		
		if ( m_dropShadow != null )
		{
	        if ( ( m_layoutPanelOffset > 0 ) && ( m_leftPanel != null ) )
	        {
				// Draw shadow off the left edge of the left panel, which is its right edge
				m_dropShadow.setBounds( m_layoutPanelOffset - 12, 0, m_layoutPanelOffset, canvas.getHeight() );
				m_dropShadow.draw( canvas );	        	
	        }
	        else if ( ( m_layoutPanelOffset < 0 ) && ( m_rightPanel != null ) )
	        {
	        	// Shadow to the right of the right panel, which is its left edge, translated to panel coordinates
	        	int x = canvas.getWidth() + m_layoutPanelOffset;
	        	
	        	// x is the right panel's left edge. The 12px shadow is drawn just left of it, over
	        	// the center content.
	        	m_dropShadow.setBounds( x - 12, 0, x, canvas.getHeight() );
	        	m_dropShadow.draw( canvas );
	        }
		}
	}
    
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
    	int count = getChildCount();

    	// The overlay is always added in init, so this only fires if it has been removed.
    	if ( count == 0 )
    		throw new IllegalStateException( "no children specified" );

    	int width = MeasureSpec.getSize( widthMeasureSpec );
    	int height = MeasureSpec.getSize( heightMeasureSpec );

    	for ( int i = 0; i < count; i++ )
    		measure( i, width, height );

    	setMeasuredDimension( width, height );
    }
    
    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
    	int count = getChildCount();

    	if ( count == 0 )
    		throw new IllegalStateException( "no children specified" );

    	int width = getMeasuredWidth();
    	int height = getMeasuredHeight();

    	for ( int i = 0; i < count; i++ )
    		layout( i, width, height );

    	Configuration configuration = getResources().getConfiguration();
    	if ( !Objects.equal( m_configAtLastLayout, configuration ) )
    	{
    		// Snap the panel offset to the current panel width after a configuration change
    		m_configAtLastLayout = new Configuration( configuration );
    		
    		checkStateChanging( true );
    		
    		// After rotation the panel width changes. An open panel is kept fully open at the new
    		// width rather than partly open at the old pixel offset.
    		if ( m_panelOffset > 0 )
    			m_panelOffset = m_leftPanel.getWidth();
    		else if ( m_panelOffset < 0 )
    			m_panelOffset = -m_rightPanel.getWidth();
    		
    		repositionCenterOverlay();
    		
    		updatePanelVisibility();
    		
    		checkStateChanged();
    	}

    	m_layoutPanelOffset = m_panelOffset;

    	// With no panel out, GONE lets touches reach the center content directly.
    	if ( m_panelOffset == 0 )
    		m_centerOverlay.setVisibility( View.GONE );
    	else
    	{
    		// Draw an overlay on the center view to grey it out
        	int overlayAlpha;
        	if ( ( m_panelOffset < 0 ) && ( m_rightPanel != null ) )
        		overlayAlpha = 0x22 * m_panelOffset / -m_rightPanel.getWidth();        		
        	else
    			overlayAlpha = 0;
        		
    		m_centerOverlay.setBackgroundColor( Color.argb( overlayAlpha, 0, 0, 0 ) );
    		m_centerOverlay.setVisibility( View.VISIBLE );        	
        }
    	
    	// showPanel calls after this point act immediately instead of being posted.
    	m_hasLayoutSinceSettingPanel = true;
    }
    
    private void measure( int i, int width, int height )
    {
    	View child = getChildAt( i );

    	if ( child.getVisibility() == GONE )
    		return;
    	
    	int childWidth;
    	boolean isChildFixedWidth = ( child == m_leftPanel ) || ( child == m_rightPanel );		
    	if ( isChildFixedWidth )
    	{
            // Panels take a fraction of the smaller view dimension
    		childWidth = Math.round( Math.min( width, height ) * m_panelPercent );
    	}
    	else
    		childWidth = width;

    	int widthSpec = MeasureSpec.makeMeasureSpec( childWidth, MeasureSpec.EXACTLY );
    	int heightSpec = MeasureSpec.makeMeasureSpec( height, MeasureSpec.EXACTLY );

    	child.measure( widthSpec, heightSpec );
    }
    
    private void layout( int i, int width, int height )
    {
    	View child = getChildAt( i );

    	if ( child.getVisibility() == GONE )
    		return;
    	
    	int childLeft;
    	int childWidth;
    	if ( child == m_leftPanel )
    	{
    		childLeft = 0;
    		childWidth = Math.round( Math.min( width, height ) * m_panelPercent );
    	}
    	else if ( child == m_rightPanel )
    	{
    		childLeft = width + m_panelOffset;
    		childWidth = Math.round( Math.min( width, height ) * m_panelPercent );
    	}
    	else
    	{
    		// Not a panel, so it fills the whole width, shifted right by a positive panel offset
    		childLeft = ( m_panelOffset > 0 ) ? m_panelOffset : 0;
    		childWidth = width;
    	}
    	
    	child.layout( childLeft, 0, childLeft + childWidth, 0 + height );
    }
	
	private void init()
	{
		m_handler = new Handler();
		
		createCenterOverlay();
		
		ViewConfiguration viewConfig = ViewConfiguration.get( getContext() );
		m_TouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop( viewConfig );
		m_minimumFling = viewConfig.getScaledMinimumFlingVelocity();
		
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch ( screenSize )
		{
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				m_panelPercent = .9f;
				break;
				
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				m_panelPercent = .9f;
				break;
				
			default:
				// Extra-large and undefined screen sizes give panels 40% of the smaller dimension.
				// Small, normal and large give 90%.
				m_panelPercent = .4f;
				break;				
		}
		
		// Ensures that animations do not use the drawing cache
		setAnimationCacheEnabled( false );
	}
	
	private void loadDropShadow()
	{
		if ( m_dropShadow == null )
			m_dropShadow = getContext().getResources().getDrawable( R.drawable.left_edge_drop_shadow );
	}
	
	private void createCenterOverlay()
	{
		m_centerOverlay = new View( getContext() );
		
		m_centerOverlay.setVisibility( View.GONE );
		// Controlled panel 0 lets the overlay drag or tap-close either panel, limited only by the
		// center line.
		m_centerOverlay.setOnTouchListener( createPanelDragOnTouchListener( 0 ) );
		
		addView( m_centerOverlay );
	}
	
	private void repositionCenterOverlay()
	{
		// With only the overlay as a child there is nothing to order it against.
		if ( getChildCount() <= 1 )
			return;
		
		boolean reposition;
		if ( m_rightPanel == null )
		{
			// Make sure center overlay is on the end of the child stack if there is no right panel
			reposition = ( getChildAt( getChildCount() - 1 ) != m_centerOverlay );			
		}
		else
		{
			// Make sure center overlay is sitting right behind the right panel.
			reposition = ( getChildAt( getChildCount() - 2 ) != m_centerOverlay );
		}
		
		if ( reposition )
		{
			// The overlay must stay above the center content and below the right panel. It has to
			// cover the content without hiding the panel sliding over it.
			removeView( m_centerOverlay );
			
			if ( m_rightPanel == null )
				addView( m_centerOverlay );
			else
				addView( m_centerOverlay, getChildCount() - 1 );
		}
	}
	
	private void doShowPanel( int visiblePanel )
	{
		switch ( visiblePanel )
		{
			case 0:
				hidePanels( 0F );
				break;
				
			case 1:
				showLeftPanel( 0F );
				break;
				
			case 2:
				showRightPanel( 0F );
				break;
		}
	}
	
	private void showLeftPanel( float velocity )
	{
		if ( m_leftPanel == null )
			return;
		
		int targetOffset = m_leftPanel.getWidth();
		// A width of 0 means no layout has measured the panel yet. An offset of 1 records the side
		// by its sign, and the null config makes the next onLayout snap it to the real width.
		if ( targetOffset == 0 )
		{
			// Width not yet available; force the next layout to snap the offset to the panel width
			m_configAtLastLayout = null;
			
			m_panelOffset = 1;
		}
		else if ( m_panelOffset != targetOffset )
		{
			repositionCenterOverlay();
			startPanelAnimation( targetOffset, velocity );
		}
		else
			checkStateChanged();
	}
	
	private void showRightPanel( float velocity )
	{
		if ( m_rightPanel == null )
			return;
		
		int targetOffset = -m_rightPanel.getWidth();
		if ( targetOffset == 0 )
		{
			// Width not yet available; force the next layout to snap the offset to the panel width
			m_configAtLastLayout = null;
			
			// Same as the left case. The sign of -1 picks the right panel until layout snaps it to
			// -width.
			m_panelOffset = -1;
		}
		else if ( m_panelOffset != targetOffset )
		{
			repositionCenterOverlay();
			startPanelAnimation( targetOffset, velocity );
		}
		else
			checkStateChanged();
	}
	
	private void hidePanels( float velocity )
	{
		int targetOffset = 0;
		if ( m_panelOffset != targetOffset )
			startPanelAnimation( targetOffset, velocity );
		else
			checkStateChanged();
	}
	
	private boolean setPanelOffset( int offset )
	{
		if ( m_leftPanel == null )
		{
			if ( offset > 0 )
				offset = 0;
		}
		else
		{
			// Offsets are clamped to the panel width, and a missing panel forbids its side. This
			// bounds drags and animations alike.
			if ( ( offset > 0 ) && ( offset > m_leftPanel.getWidth() ) )
				offset = m_leftPanel.getWidth();
		}
		
		if ( m_rightPanel == null )
		{
			if ( offset < 0 )
				offset = 0;
		}
		else
		{
			if ( ( offset < 0 ) && ( offset < -m_rightPanel.getWidth() ) )
				offset = -m_rightPanel.getWidth();
		}

		boolean changed = false;

		if ( m_panelOffset != offset )
		{
			m_panelOffset = offset;
			
			updatePanelVisibility();
			// The new offset only takes effect in onLayout, which reads m_panelOffset to place the
			// children.
			requestLayout();
			
			changed = true;
		}
		
		return changed;		
	}
	
	private void updatePanelVisibility()
	{
		// These branches assume the panel for the offset's sign exists. setPanelOffset's clamping
		// keeps the offset at 0 on a side with no panel.
		if ( m_panelOffset > 0 )
			m_leftPanel.setVisibility( View.VISIBLE );
		else if ( m_panelOffset < 0 )
			m_rightPanel.setVisibility( View.VISIBLE );
		else
		{
			// Set to INVISIBLE instead of GONE to preserve panel positioning
			if ( m_leftPanel != null )
				m_leftPanel.setVisibility( View.INVISIBLE );

			if ( m_rightPanel != null )
				m_rightPanel.setVisibility( View.INVISIBLE );
		}
	}
	
	private void adjustHeaderFooterViews( View panel )
	{
		DeviceSpecificParameters.setDecorationOffsets( panel.findViewById( R.id.header ), panel.findViewById( R.id.footer ), null );
	}
	
	private void startPanelAnimation( int targetOffset, float velocity )
	{
		checkStateChanging( false );
		
		// Clearing first makes a running animation stop where it is. The new one starts from the
		// current m_panelOffset.
		clearAnimation();
		startAnimation( new PanelOffsetAnimation( m_panelOffset, targetOffset, velocity ) );
	}
	
	private class PanelOffsetAnimation extends Animation
	{
		private int m_startOffset;
		private int m_offsetDelta;
		
/// <summary>
/// Constructs a PanelOffsetAnimation object.
/// </summary>
/// <param name="startOffset">Panel offset at start of the animation.</param>
/// <param name="endOffset">Panel offset at end of the animation.</param>
/// <param name="velocity">Velocity in px/seconds to use as the initial velocity of the animation.</param>
/// <remarks>The duration and type of interpolator used by Android's animation framework is automatically
/// adusted based on the starting velocity. Higher initial velocities use a shorter duration and a
/// decelerate interpolator.</remarks>
		public PanelOffsetAnimation( int startOffset, int endOffset, float velocity )
		{
			// Convert velocity from px/sec to px/millisec and take its absolute value
			velocity = Math.abs( velocity / 1000F );

			// Setup animation parameters. Note that when a slow or very fast velocity is requested, the
			// resulting animation speed is limited by adjusting the duration and interpolator. Ordinarily
			// a flat/constant interpolator would be used, but that does not gradually slow down.

			m_startOffset = startOffset;
			m_offsetDelta = endOffset - startOffset;
			
			float initialSlope = velocity; // px/ms

			// Default speed covers the distance in 250 ms. For example, 300px gives 1.2 px/ms. A
			// 3000 px/s fling (3 px/ms) is faster, so the duration becomes 300 / 3 = 100 ms with a
			// decelerate curve.
			float defaultSpeed = Math.abs( m_offsetDelta / 250F ); // px/ms
			
			if ( initialSlope <= defaultSpeed )
			{
				// Start out slow, but hasten up and come gradually to a stop at the end
				setInterpolator( new AccelerateDecelerateInterpolator() );

				// Speed is defaults
				setDuration( 250 );
			}
			else
			{
				// Start out fast and come gradually to a stop at the end
				setInterpolator( new DecelerateInterpolator() );

				// Duration to maintain the requested initial velocity
				setDuration( Math.round( Math.abs( m_offsetDelta ) / initialSlope ) );
			}				
		}

		@Override
		protected void applyTransformation( float interpolatedTime, Transformation t )
		{
			// Rounding is applied to the delta only, so the final frame lands exactly on the end
			// offset.
			setPanelOffset( m_startOffset + Math.round( m_offsetDelta * interpolatedTime ) );
			
			// Listeners hear onStateChanged only after the last frame, when a panel is fully open
			// or closed.
			if ( interpolatedTime == 1 )
				checkStateChanged();
		}
	}	
	
    private void checkStateChanged()
	{
		int state = getChangingState();
		// Partial offsets give -1 and are never reported. Repeats of the last reported state are
		// also suppressed.
		if ( state != -1 )
		{
			if ( state != m_lastState )
			{
				if ( m_listener != null )
					m_listener.onStateChanged( state );
				
				m_lastState = state;
			}
		}
	}
	
	private void checkStateChanging( boolean inLayout )
	{
		int state = getChangingState();
		if ( state != -1 )
		{
			// Unlike onStateChanged this is not deduplicated. It reports the state being left each
			// time a drag or animation begins.
			if ( m_listener != null )
				m_listener.onStateChanging( state, inLayout );
		}		
	}
	
	private int getChangingState()
	{
		// Either the left pane is fully visible, the right pane is fully visible, or neither;
		// -1 while a panel is only partly shown.
		if ( m_panelOffset == 0 )
			return 0;
		else if ( ( m_leftPanel != null ) && ( m_panelOffset == m_leftPanel.getWidth() ) )
			return 1;
		else if ( ( m_rightPanel != null ) && ( m_panelOffset == -m_rightPanel.getWidth() ) )
			return 2;

		// Any offset strictly between 0 and a panel's full width, including the provisional 1 or
		// -1.
		return -1;
	}	
}
