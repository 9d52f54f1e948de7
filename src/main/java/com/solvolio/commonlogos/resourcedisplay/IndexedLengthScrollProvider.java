package com.solvolio.commonlogos.resourcedisplay;

import com.solvolio.commonlogos.view.Flinger;

/** The simple scroll bar model implementation where any documents are visualized as a sequence of indexed
 * elements.
 */
final class IndexedLengthScrollProvider implements Flinger.VerticalScrollProvider
{
	/** Constructor. Use this for viewports that show a fixed range of the document as
	 * a continuous sequence of indexed elements.
	 * @param minIndex, maxIndex: the min (inclusive start) and max (exclusive end) indexes
	 * of the document */
	public IndexedLengthScrollProvider(int minIndex, int maxIndex)
	{
		m_minIndex = minIndex;
		m_maxIndex = maxIndex;
	}
	
	public void setViewWindow(int offset, int length)
	{
		// Stored relative to minIndex, so the offset shares the zero-based range used by
		// computeVerticalScrollRange. Example: min 100, offset 130 gives 30.
		m_viewWindowIndexedOffset = offset - m_minIndex;
		m_viewWindowIndexedLength = length;
	}
	
	@Override
	public int computeVerticalScrollRange()
	{
		// Range is the element count from min inclusive to max exclusive; min 100 and max 150 give
		// 50.
		return m_maxIndex - m_minIndex;
	}

	@Override
	public int computeVerticalScrollOffset()
	{
		return m_viewWindowIndexedOffset;
	}

	@Override
	public int computeVerticalScrollExtent()
	{
		// Extent is the visible element count, taken as given with no clamping to the range.
		return m_viewWindowIndexedLength;
	}
	
	private int m_viewWindowIndexedOffset;
	private int m_viewWindowIndexedLength;
	private final int m_minIndex;
	private final int m_maxIndex;
}
