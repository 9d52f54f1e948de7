/*
 * Text flow direction, each value paired with an integer code that is visible only within this
 * package.
 */
package com.solvolio.richtext;

import com.solvolio.utility.UsedByNative;

@UsedByNative
public enum RichTextFlowDirection
{
    LeftToRight(0),
    RightToLeft(1);

    RichTextFlowDirection(int value)
    {
        m_value = value;
    }

    int getValue() { return m_value; }

    private int m_value;
}
