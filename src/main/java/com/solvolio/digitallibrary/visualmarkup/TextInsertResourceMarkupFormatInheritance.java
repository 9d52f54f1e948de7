package com.solvolio.digitallibrary.visualmarkup;

/**
 * The way to handle font formatting for text in a markup text insertion scenario. The options are:
 * <p>
 * <ul>
 *	<li>Normal - Keep the font formatting from the inserted text.
 *	<li>ResourceDefault - Base the font formatting of the inserted text on the resource's defaults.
 * </ul>
 */
public enum TextInsertResourceMarkupFormatInheritance {
    /**
     * These numbers are passed to native code and must match the NativeResourceMarkupUtility
     * constants.
     */
    Normal(0),
    ResourceDefault(1);

    private final int m_nativeValue;

    private TextInsertResourceMarkupFormatInheritance(int nativeValue) {
        m_nativeValue = nativeValue;
    }

    public int getNativeValue() {
		return m_nativeValue;
	}

    /**
     * Returns null for a value that matches no constant.
     */
    public static TextInsertResourceMarkupFormatInheritance fromNativeValue(int nativeValue) {
    	for (TextInsertResourceMarkupFormatInheritance placement : TextInsertResourceMarkupFormatInheritance.values()) {
    		if (placement.m_nativeValue == nativeValue) {
    			return placement;
    		}
    	}
    	return null;
    }
}
