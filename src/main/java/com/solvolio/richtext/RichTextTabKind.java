package com.solvolio.richtext;

/**
 * Each constant carries a fixed numeric value, returned by getValue(). Reordering the constants
 * does not change these values, but editing the numbers does.
 */
public enum RichTextTabKind {
    /** The left edge of the text after the tab element is aligned horizontally with the tab's position. */
    Left(0),

    /** The horizontal center of the text line after the tab element is aligned with the tab's position. */
    Center(1),

    /** The right edge of the text after the tab element is aligned horizontally with the tab's position. */
    Right(2),

    /**
     * The period, comma, or period and comma in the text line after the tab element is aligned horizontally with the
     * tab's position.
     */
    Decimal(3),

    /**
     * The bottom of the text line after the tab element is aligned horizontally with the tab's position. The
     * text after the tab element is synchronized so that the top line and the bottom line are aligned.
     */
    Synchronized(4),

    /** The right-most character in the text is aligned horizontally with the tab's position. */
    FlushRight(5);

    private final int m_nativeValue;

    private RichTextTabKind(int value)
    {
        m_nativeValue = value;
    }

    public int getValue()
    {
        return m_nativeValue;
    }
}
