package com.solvolio.digitallibrary.visualmarkup;

/**
 * The type of effect to use in text display markup.
 */
public enum TextEffect
{
	/**
	 * These values are the native codes and must match NativeResourceMarkupUtility's TEXT_EFFECT_*
	 * constants.
	 */
	None(0), Highlight(1), HighlightNatural(2), Glow(3), Outline(4), Shadow(5), Emboss(6), Embed(7);

	private int m_value;

	TextEffect(int value) {
		m_value = value;
	}

	int getValue() {
		return m_value;
	}
}
