/*
 * An immutable style snapshot holding character flags, a font name and size, two colors each with
 * its own has-flag, and paragraph alignment, indent and list style. The constructor stores its
 * values as given, except alignment and list style, which arrive as ints and are mapped by ordinal
 * to LogosEditorDisplay enum constants. Getters return the stored values unchanged.
 */
package com.solvolio.digitallibrary;

import com.solvolio.utility.UsedByNative;

@UsedByNative
public final class SinaiEditorStyleSpecification {
	/**
	 * The color ints are stored whatever the matching has-flag says, so a reader must check the
	 * flag to know whether the color was supplied.
	 */
	public SinaiEditorStyleSpecification( final boolean bold, final boolean italic, final boolean smallCaps,
			final boolean superscript, final boolean subscript, final boolean underline, final boolean strikethrough,
			final boolean overline, final String font, final boolean hasFontColor, final int fontColor,
			final boolean hasBackgroundColor, final int backgroundColor, final int fontSize,
			final int paragraphAlignment, final int paragraphIndent, final int paragraphListStyle ) {

		m_bold = bold;
		m_italic = italic;
		m_smallCaps = smallCaps;
		m_superscript = superscript;
		m_subscript = subscript;
		m_underline = underline;
		m_strikethrough = strikethrough;
		m_overline = overline;

		m_font = font;
		m_hasFontColor = hasFontColor;
		m_fontColor = fontColor;
		m_hasBackgroundColor = hasBackgroundColor;
		m_backgroundColor = backgroundColor;
		m_fontSize = fontSize;

		// Index maps to enum by declaration order, so 0 is the first declared constant. An index
		// outside the enum throws ArrayIndexOutOfBoundsException before the object exists.
		// values() builds a fresh array on each call.
		m_paragraphAlignment = LogosEditorDisplay.EParagraphAlignment.values()[paragraphAlignment];
		m_paragraphIndent = paragraphIndent;
		m_paragraphListStyle = LogosEditorDisplay.EParagraphListStyle.values()[paragraphListStyle];
	}
	
	public boolean isBold() { return m_bold; }
	public boolean isItalic() { return m_italic; }
	public boolean isSmallCaps() { return m_smallCaps; }
	public boolean isSuperscript() { return m_superscript; }
	public boolean isSubscript() { return m_subscript; }
	public boolean isUnderline() { return m_underline; }
	public boolean isStrikethrough() { return m_strikethrough; }
	public boolean isOverline() { return m_overline; }

	public String getFont() { return m_font; }
	public int getFontSize() { return m_fontSize; }

	public boolean hasFontColor() { return m_hasFontColor; }
	public int getFontColor() { return m_fontColor; }

	public boolean hasBackgroundColor() { return m_hasBackgroundColor; }
	public int getBackgroundColor() { return m_backgroundColor; }

	public LogosEditorDisplay.EParagraphAlignment getParagraphAlignment() { return m_paragraphAlignment; }
	public int getParagraphIndent() { return m_paragraphIndent; }
	public LogosEditorDisplay.EParagraphListStyle getParagraphListStyle() { return m_paragraphListStyle; }

	/**
	 * All fields are final, so an instance never changes after construction.
	 */
	private final boolean m_bold;
	private final boolean m_italic;
	private final boolean m_smallCaps;
	private final boolean m_superscript;
	private final boolean m_subscript;
	private final boolean m_underline;
	private final boolean m_strikethrough;
	private final boolean m_overline;

	private final String m_font;
	private final boolean m_hasFontColor;
	private final int m_fontColor;
	private final boolean m_hasBackgroundColor;
	private final int m_backgroundColor;
	private final int m_fontSize;

	private final LogosEditorDisplay.EParagraphAlignment m_paragraphAlignment;
	private final int m_paragraphIndent;
	private final LogosEditorDisplay.EParagraphListStyle m_paragraphListStyle;
}
