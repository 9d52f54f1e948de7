/*
 * Capitalization styles, each with a fixed integer value; RichTextContent logs this attribute as
 * unsupported instead of storing it.
 */
package com.solvolio.richtext;

public enum RichTextFontCapitals
{
    Normal(0),
    AllSmallCaps(1),
    SmallCaps(2),
    AllCaps(3);

    RichTextFontCapitals(int nativeValue)
    {
        m_nativeValue = nativeValue;
    }

    public int getValue() { return m_nativeValue; }

    private final int m_nativeValue;
}
