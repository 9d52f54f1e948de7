/*
 * Line flags as bit values. Left, Top, Right and Bottom are single bits, and Box (0xf) is all four
 * combined.
 */
package com.solvolio.digitallibrary.visualmarkup;

public enum LineOptions
{
	None(0),
	Left(1),
	Top(2),
	Right(4),
	Bottom(8),
	Box(0xf),
	Underline(0x10),
	Strikethrough(0x20),
	MarginStart(0x40),
	MarginEnd(0x80),
	TightUnderline(0x100);

	LineOptions(int value)
	{
		m_value = value;
	}
	
	public int getValue()
	{	return m_value;	}
	
	private int m_value;
}
