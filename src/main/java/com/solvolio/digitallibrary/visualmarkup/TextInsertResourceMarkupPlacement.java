package com.solvolio.digitallibrary.visualmarkup;

/**
 * The position to place the text insertion resource markup. The options are:
 * <ul>
 *	<li><code>Replace</code> - Replaces the specified text.
 *	<li><code>Before</code> - Adds content before the specified text.
 *	<li><code>After</code> - Adds content after the specified text.
 *	<li><code>Above</code> - Adds content above the specified text.
 *	<li><code>Below</code> - Adds content below the specified text.
 * </ul>
 */
public enum TextInsertResourceMarkupPlacement {
    /**
     * These numbers are passed to native code and must match the
     * TEXT_INSERT_RESOURCE_MARKUP_PLACEMENT_* constants.
     */
    Replace(0),
    Before(1),
    After(2),
    Above(3),
    Below(4);

    private final int m_nativeValue;

    private TextInsertResourceMarkupPlacement(int nativeValue) {
        m_nativeValue = nativeValue;
    }

    public int getNativeValue() {
		return m_nativeValue;
	}

    /**
     * Returns null for an unknown value, so callers must check the result.
     */
    public static TextInsertResourceMarkupPlacement fromNativeValue(int nativeValue) {
    	for (TextInsertResourceMarkupPlacement placement : TextInsertResourceMarkupPlacement.values()) {
    		if (placement.m_nativeValue == nativeValue) {
    			return placement;
    		}
    	}
    	return null;
    }
}
