/*
 * Holds a scroll position, range and viewport size as floats. An infinite value in any field marks
 * the whole info invalid, which is what the default constructor produces. The compute methods
 * round to ints and return 0 for invalid info.
 */
package com.solvolio.digitallibrary;

public final class ScrollbarInfo {
	private float m_position;
	private float m_range;
	private float m_viewportSize;

	public ScrollbarInfo() {
		this( Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY );
	}

	public ScrollbarInfo( float position, float range, float viewportSize ) {
		m_position = position;
		m_range = range;
		m_viewportSize = viewportSize;
	}

	@Override
	public String toString() {
		return "ScrollbarInfo[" +
				"position=" + m_position +
				", range=" + m_range +
				", viewPortSize=" + m_viewportSize +
				"]";
	}

	public boolean isValid() {
		return !Float.isInfinite( m_position ) && !Float.isInfinite( m_range ) && !Float.isInfinite( m_viewportSize );
	}

	public float getPosition() {
		return m_position;
	}

	public void setPosition( float position ) {
		m_position = position;
	}

	public float getRange() {
		return m_range;
	}

	public float getViewportSize() {
		return m_viewportSize;
	}

	public int computeScrollExtent() {
		// A negative viewport clamps to 0 before rounding, and 12.6 rounds to 13. The range does
		// not affect either computed value.
		return !isValid() ? 0 : Math.round( Math.max( 0.0f, getViewportSize() ) );
	}

	public int computeScrollOffset() {
		return !isValid() ? 0 : Math.round( getPosition() );
	}
}
