/*
 * Placement choices for image markup, with codes 0 to 10 in declaration order; getValue returns
 * each choice's integer code.
 */
package com.solvolio.digitallibrary.visualmarkup;

public enum ImagePosition
{
	None(0),
	Before(1),
	After(2),
	Start(3),
	End(4),
	Center(5),
	MarginStart(6),
	MarginEnd(7),
	InlineAfter(8),
	InlineBefore(9), 
	InlineReplace(10);	
	
	private ImagePosition(int value)
	{
		m_nativeValue = value;
	}
	
	public int getValue()
	{
		return m_nativeValue;
	}

	private int m_nativeValue;
}
