/*
 * Pairs rich text data with its bounding rectangle for a click. The Rect is kept by reference, not
 * copied, so later changes by the caller show through the getter.
 */
package com.solvolio.commonlogos;

import android.graphics.Rect;

import com.solvolio.richtext.RichTextData;

public final class RichTextDataClickInfo
{
	private RichTextData m_richTextData;
	private Rect m_bounds;

	public RichTextDataClickInfo(RichTextData richTextData, Rect bounds)
	{
		m_richTextData = richTextData;
		m_bounds = bounds;
	}

	public RichTextData getRichTextData()
	{
		return m_richTextData;
	}

	public Rect getBoundingRect()
	{
		return m_bounds;
	}

	@Override
	public String toString()
	{
		return "RichTextDataClickInfo[data=" + m_richTextData + ", bounds=" + m_bounds + "]";
	}
}
