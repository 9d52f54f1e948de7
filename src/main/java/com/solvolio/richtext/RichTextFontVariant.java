/*
 * Vertical font position stored on RichTextContent, with integer values 0 to 2 returned by
 * getValue.
 */
package com.solvolio.richtext;

import com.solvolio.utility.UsedByNative;

@UsedByNative
public enum RichTextFontVariant
{
    Normal(0),
    Superscript(1),
    Subscript(2);

    RichTextFontVariant(int value)
    {
        m_value = value;
    }

    public int getValue() { return m_value; }

    private int m_value;
}
