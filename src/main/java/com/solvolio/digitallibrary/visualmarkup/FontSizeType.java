/*
 * Font size kinds, each paired with a fixed integer code that getValue returns.
 */
package com.solvolio.digitallibrary.visualmarkup;

public enum FontSizeType
{
	None(0),
	Relative(1),
	Points(2);

	FontSizeType(int value)
	{
		m_nativeValue = value;
	}

	int getValue()
	{
		return m_nativeValue;
	}
	
	private final int m_nativeValue;
}
