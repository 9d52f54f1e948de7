package com.solvolio.digitallibrary.visualmarkup;

/**
 * The paragraph/insertion style to use for the insert resource markup text. The options are:
 * <ul>
 *	<li><code>Normal</code> - Normal text formatting.
 *	<li><code>Bubble</code> - The text appears surrounded by bubble backgrounds.
 * </ul>
 */
public enum TextInsertResourceMarkupStyle {
	/**
	 * These numbers are passed to native code and must match the
	 * TEXT_INSERT_RESOURCE_MARKUP_STYLE_* constants.
	 */
	Normal(0),
	Bubble(1);

	private final int m_nativeValue;

	private TextInsertResourceMarkupStyle(int nativeValue) {
        m_nativeValue = nativeValue;
    }

    public int getNativeValue() {
		return m_nativeValue;
	}

    /**
     * Returns null when no style has this native value.
     */
    public static TextInsertResourceMarkupStyle fromNativeValue(int nativeValue) {
    	for (TextInsertResourceMarkupStyle style : TextInsertResourceMarkupStyle.values()) {
    		if (style.m_nativeValue == nativeValue) {
    			return style;
    		}
    	}
    	return null;
    }
}
