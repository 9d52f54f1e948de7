/*
 * Offset choices for image markup, each with a fixed integer code returned by getValue.
 */
package com.solvolio.digitallibrary.visualmarkup;

public enum ImageOffset
{
	None(0),
	Above(1),
	Below(2),
	Superscript(3),
	Subscript(4);
	
	private ImageOffset(int value)
	{
		m_nativeValue = value;
	}
	
	public int getValue()
	{
		return m_nativeValue;
	}

	private int m_nativeValue;
}
