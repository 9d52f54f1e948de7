/*
 * Wraps a native font-properties markup built from optional font settings, which come either from
 * Java arguments or from a FontPropertiesResourceMarkup XML element. Every constructor funnels
 * into the eight-argument one, which turns each nullable property into a has-value flag plus a
 * value before calling NativeResourceMarkupUtility.createFontPropertiesMarkup. create reads the
 * attributes while the parser sits on the start tag, requires the element to be empty, and leaves
 * the parser at the next sibling start tag.
 */
package com.solvolio.digitallibrary.visualmarkup;

import com.google.common.base.Preconditions;
import com.solvolio.richtext.RichTextFontCapitals;
import com.solvolio.richtext.RichTextFontVariant;
import com.solvolio.richtext.RichTextFontWeight;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.XmlReadException;
import com.solvolio.utility.XmlUtility;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@KeepForProguard
public final class FontPropertiesResourceMarkup extends ResourceMarkup {
	
    private static final String FNT_PROPERTIES_MARKUP_TAG = "FontPropertiesResourceMarkup";
	
    /**
     * A null color, weight, italic, capitals or variant means the property is unset: its flag is
     * false and a placeholder goes with it (0, Normal or false). The flag, not the placeholder,
     * tells whether the property was given. fontName is passed on as is, null included.
     */
    public FontPropertiesResourceMarkup(String fontName, double fontSize, FontSizeType fontSizeType, Integer color, RichTextFontWeight weight, Boolean italic, RichTextFontCapitals capitals, RichTextFontVariant variant) {
        m_nativeMarkup = NativeResourceMarkupUtility.createFontPropertiesMarkup(
            fontName,
            fontSize, fontSizeType,
            color != null, color != null ? color : 0,
            weight != null, weight != null ? weight : RichTextFontWeight.Normal,
            italic != null, italic != null ? italic : false,
            capitals != null, capitals != null ? capitals : RichTextFontCapitals.Normal,
            variant != null, variant != null ? variant : RichTextFontVariant.Normal);
    }

	// Setting font size relative to parent font size
	public FontPropertiesResourceMarkup(float relativeFontSize)
	{
		// Only the relative size is set; every other property is passed as unset.
		this(null, relativeFontSize, FontSizeType.Relative, null, null, null, null, null);
	}
	
	// Font Size Points
	public FontPropertiesResourceMarkup(String fontName, double fontSizePts, int color, RichTextFontWeight weight)
	{
		// The color is always set here because an int cannot be null; italic, capitals and variant
		// stay unset.
		this(fontName, fontSizePts, FontSizeType.Points, color, weight, null, null, null);
	}
	
	// Font Color
	public FontPropertiesResourceMarkup(int color)
	{
		// The size type None carries 1.0 as its size argument, so only the color is given.
		this(null, 1.0, FontSizeType.None, color, null, null, null, null);
	}
	
	// Font Capitals
	public FontPropertiesResourceMarkup(RichTextFontCapitals capitals)
	{
		this(null, 1.0, FontSizeType.None, null, null, null, capitals, null);
	}
	
	// Font Weight
	public FontPropertiesResourceMarkup(RichTextFontWeight weight)
	{
		this(null, 1.0, FontSizeType.None, null, weight, null, null, null);
	}
	
	
	/**
	 * Precondition: the parser must be on a FontPropertiesResourceMarkup start tag, or require
	 * throws and the error is wrapped as XmlReadException. Bad numbers or enum names throw
	 * NumberFormatException or IllegalArgumentException, which are not wrapped.
	 */
	static FontPropertiesResourceMarkup create(XmlPullParser parser) throws XmlReadException {
		try {
			String fontName = null;
			// If neither size attribute is present, the size stays 0 with type None.
			double fontSize = 0;
			FontSizeType fontSizeType = FontSizeType.None;
			Integer color = null;
			RichTextFontWeight weight = null;
			Boolean italic = null;
			RichTextFontCapitals capitals = null;
			RichTextFontVariant variant = null;
			
			parser.require(XmlPullParser.START_TAG, null, FNT_PROPERTIES_MARKUP_TAG);
	
			String value;
			
			fontName = parser.getAttributeValue(null, "font-name");
			
			// To determine which variety of font size type is being used
			// (Font Size Points or Relative Font Size)
			String fntSzeStr = parser.getAttributeValue(null, "font-size");
			String relFntSzeStr = parser.getAttributeValue(null, "relative-font-size");
			
			value = parser.getAttributeValue(null, "font-italic");
			// parseBoolean gives true only for "true" in any case; any other text gives false.
			if (value != null)
				italic = Boolean.parseBoolean(value);
			
			value = parser.getAttributeValue(null, "font-color");
			// The color is parsed as a signed decimal int.
			if (value != null)
				color = Integer.parseInt(value);
			
			value = parser.getAttributeValue(null, "font-capitals");
			// valueOf needs the exact, case-sensitive name of an enum constant.
			if (value != null)
				capitals = RichTextFontCapitals.valueOf(value);
			
			value = parser.getAttributeValue(null, "font-variant");
			if (value != null)
				variant = RichTextFontVariant.valueOf(value);
			
			String bold = parser.getAttributeValue(null, "font-bold");
			String fontWeight = parser.getAttributeValue(null, "font-weight");
			
			// relative-font-size wins over font-size. For example, relative-font-size="1.2"
			// together with font-size="12" yields 1.2 with type Relative.
			if (relFntSzeStr != null)
			{
				fontSize = Double.parseDouble(relFntSzeStr);
				fontSizeType = FontSizeType.Relative;
			}
			else
			{
				if (fntSzeStr != null)
				{
					fontSize = Double.parseDouble(fntSzeStr);
					fontSizeType = FontSizeType.Points;
				}
			}
			
			// font-weight takes precedence over font-bold. font-bold="true" gives Bold and any
			// other value gives Normal.
			if (fontWeight != null)
				weight = RichTextFontWeight.valueOf(fontWeight);
			else if (bold != null)
				weight = Boolean.parseBoolean(bold) ? RichTextFontWeight.Bold : RichTextFontWeight.Normal;
			
			// The element must have no children: the next tag has to be its own end tag, or
			// checkState throws IllegalStateException.
			Preconditions.checkState(parser.nextTag() == XmlPullParser.END_TAG);
			
			// Moves past the end tag so the caller resumes at the next sibling element.
			XmlUtility.skipToNextSiblingStartTag(parser);
			FontPropertiesResourceMarkup fontPropertiesResMarkup = new FontPropertiesResourceMarkup(fontName, fontSize, fontSizeType, color, weight, italic, capitals, variant);
			return fontPropertiesResMarkup;
	
		} catch (XmlPullParserException | IOException e) {
			throw new XmlReadException(e);
		}
	}
}
