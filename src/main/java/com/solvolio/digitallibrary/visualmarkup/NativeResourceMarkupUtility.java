/*
 * Translates Java-side markup arguments into the primitive values the native markup factories
 * accept, and returns the native handle each factory creates. Each package-level overload converts
 * its enum arguments to ints with getValue, getNativeValue or getWeight; for text inserts it also
 * serializes the rich-text element list to one XML string. It then calls the private native method
 * of the same name. The ResourceMarkup subclasses that call these methods keep the returned long
 * in m_nativeMarkup until ResourceMarkup.close frees it. The public int constants list numeric
 * codes used on the native side, and several of them match the Java enums shown here.
 */
package com.solvolio.digitallibrary.visualmarkup;

import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextFontCapitals;
import com.solvolio.richtext.RichTextFontVariant;
import com.solvolio.richtext.RichTextFontWeight;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.utility.UsedByNative;

import java.util.List;

/**
 * Holds only static members and serves as the single bridge between the markup classes and their
 * native factories.
 */
@UsedByNative
final class NativeResourceMarkupUtility {

	/**
	 * Example: placement Before, style Normal and inheritance ResourceDefault reach native code as
	 * 1, 0 and 1, next to the XML text of content; a null enum argument throws
	 * NullPointerException before any native call is made.
	 */
	static long createTextInsertMarkup(List<RichTextElement> content,
			TextInsertResourceMarkupPlacement placement,
			TextInsertResourceMarkupStyle style,
			TextInsertResourceMarkupFormatInheritance fontInheritance) {

		StringBuilder xmlBuilder = new StringBuilder();

		for (RichTextElement textElement : content) {
			xmlBuilder.append(textElement);
		}

		// The shared default serializer writes the whole element list in one call, so paired start
		// and end elements in content reach native code together in one XML string.
		String contentXmlString = RichTextSerializer.defaultInstance()
				.writeRichTextToXml(content);

		return createTextInsertMarkup(contentXmlString,
				placement.getNativeValue(), style.getNativeValue(),
				fontInheritance.getNativeValue());
	}

	/**
	 * Equivalent to calling {@link #createTextEffectMarkup(int, float,
	 * int)} with the corresponding native value of textEffect.
	 */
	static long createTextEffectMarkup(int color, float cornerRadius,
			TextEffect textEffect) {
		// TextEffect.getValue yields the same codes as the TEXT_EFFECT_* constants, so Glow
		// becomes 3.
		return createTextEffectMarkup(color, cornerRadius,
				textEffect.getValue());
	}

	/**
	 * Equivalent to calling {@link #createBorderMarkup(int, int, float, int,
	 * int, double)} with the corresponding native values of the enum arguments.
	 */
	static long createBorderMarkup(BorderStyle style, int color, float width,
	        int lineOptions, int lineCount, double cornerRadius) {
	    // lineOptions is passed through unchanged; the native parameter list puts it where
	    // the LINE_OPTIONS_* bit flags fit.
	    return createBorderMarkup(style.getValue(), color, width, lineOptions, lineCount, cornerRadius);
	}

	/**
	 * Equivalent to calling {@link #createImageMarkup(byte[], double, int, int,
	 * String, boolean, int)} with the corresponding native values for the enum
	 * arguments.
	 */
	static long createImageMarkup(byte[] imageData, double imageOpacity,
			ImagePosition position, ImageOffset textOffset,
			String assetUrl, boolean hasColor, int color) {

		// Only position and textOffset are converted; the image bytes, opacity, asset URL, color
		// flag and color pass through unchanged.
		return createImageMarkup(imageData, imageOpacity, position.getValue(),
				textOffset.getValue(), assetUrl, hasColor, color);
	}

	/**
	 * Equivalent to calling {@link #createFontPropertiesMarkup(String, double,
	 * int, boolean, int, boolean, int, boolean, boolean, boolean, int, boolean,
	 * int)} with the corresponding native values of the enum arguments.
	 */
	static long createFontPropertiesMarkup(String fontFamily, double fontSize,
			FontSizeType fontSizeType, boolean hasColor, int color,
			boolean hasFontWeight, RichTextFontWeight richTextFontWeight,
			boolean hasItalicity, boolean isItalic, boolean hasFontCapitals,
			RichTextFontCapitals richTextFontCapitals, boolean hasFontVariant,
			RichTextFontVariant richTextFontVariant) {
		// Each has-flag travels unchanged next to its value. Every enum is still dereferenced
		// whatever its flag, so a null weight, capitals or variant throws NullPointerException
		// even when the matching flag is false; font weight is converted with getWeight instead of
		// getValue.
		return createFontPropertiesMarkup(fontFamily, fontSize,
				fontSizeType.getValue(), hasColor, color, hasFontWeight,
				richTextFontWeight.getWeight(), hasItalicity, isItalic,
				hasFontCapitals, richTextFontCapitals.getValue(),
				hasFontVariant, richTextFontVariant.getValue());
	}

	// Creation of compositions
	static native long createMarkupGroup();

	/**
	 * Each native factory returns a handle that the calling ResourceMarkup keeps in m_nativeMarkup
	 * until close frees it.
	 */
	private static native long createTextInsertMarkup(String contentXmlString,
			int placementValue, int styleValue, int fontInheritanceValue);

	private static native long createTextEffectMarkup(int color,
			float cornerRadius, int textEffectValue);

	private static native long createBorderMarkup(int borderStyleValue,
			int color, float width, int underlineOptions, int lineTypeDecorator,
			double lineOffset);

	private static native long createImageMarkup(byte[] imageData,
			double pixelScale, int positionValue, int contentCurvatureValue,
			String borderStyleString, boolean hasBorderColor, int borderColor);

	private static native long createFontPropertiesMarkup(String fontFamily,
			double fontSize, int fontSizeTypeValue, boolean hasColor,
			int color, boolean hasFontWeight, int fontWeight,
			boolean hasFontStyle, boolean isItalic, boolean hasCapitalization,
			int capitalizationValue, boolean hasVariant, int variantValue);

	/**
	 * Codes 0 to 7 equal the values of TextEffect None through Embed, in the same order.
	 */
	public static final int TEXT_EFFECT_NONE = 0;

	public static final int TEXT_EFFECT_HIGHLIGHT = 1;

	public static final int TEXT_EFFECT_HIGHLIGHT_NATURAL = 2;

	public static final int TEXT_EFFECT_GLOW = 3;

	public static final int TEXT_EFFECT_OUTLINE = 4;

	public static final int TEXT_EFFECT_SHADOW = 5;

	public static final int TEXT_EFFECT_EMBOSS = 6;

	public static final int TEXT_EFFECT_EMBED = 7;

	// Prefix for hot string URIs used in inline links
	public static final String MARKUP_HOT_STRING_PREFIX = "=d ";

	/**
	 * Codes 0 to 4 equal the native values of TextInsertResourceMarkupPlacement Replace, Before,
	 * After, Above and Below.
	 */
	public static final int TEXT_INSERT_RESOURCE_MARKUP_PLACEMENT_REPLACE = 0;
	public static final int TEXT_INSERT_RESOURCE_MARKUP_PLACEMENT_BEFORE = 1;
	public static final int TEXT_INSERT_RESOURCE_MARKUP_PLACEMENT_AFTER = 2;
	public static final int TEXT_INSERT_RESOURCE_MARKUP_PLACEMENT_ABOVE = 3;
	public static final int TEXT_INSERT_RESOURCE_MARKUP_PLACEMENT_BELOW = 4;

	/**
	 * These match TextInsertResourceMarkupStyle Normal (0) and Bubble (1).
	 */
	public static final int TEXT_INSERT_RESOURCE_MARKUP_STYLE_NORMAL = 0;
	public static final int TEXT_INSERT_RESOURCE_MARKUP_STYLE_BUBBLE = 1;

	/**
	 * These match TextInsertResourceMarkupFormatInheritance Normal (0) and ResourceDefault (1).
	 */
	public static final int TEXT_INSERT_RESOURCE_MARKUP_FORMAT_INHERITANCE_NORMAL = 0;
	public static final int TEXT_INSERT_RESOURCE_MARKUP_FORMAT_INHERITANCE_RESOURCE_DEFAULT = 1;

	/**
	 * Border style codes run from 0 to 9 with no gaps; createBorderMarkup forwards
	 * BorderStyle.getValue in this slot.
	 */
	public static final int BORDER_STYLE_NONE = 0;
	public static final int BORDER_STYLE_NORMAL = 1;
	public static final int BORDER_STYLE_DASH = 2;
	public static final int BORDER_STYLE_DOT = 3;
	public static final int BORDER_STYLE_DASH_DOT = 4;
	public static final int BORDER_STYLE_DASH_DOT_DOT = 5;
	public static final int BORDER_STYLE_WAVY_SMOOTH = 6;
	public static final int BORDER_STYLE_WAVY_TIGHT = 7;
	public static final int BORDER_STYLE_WAVY_LOOSE = 8;
	public static final int BORDER_STYLE_INFORMAL = 9;

	/**
	 * Image position codes run from 0 to 10 and go in the slot that receives
	 * ImagePosition.getValue.
	 */
	public static final int IMAGE_POSITION_NONE = 0;
	public static final int IMAGE_POSITION_BEFORE = 1;
	public static final int IMAGE_POSITION_AFTER = 2;
	public static final int IMAGE_POSITION_START = 3;
	public static final int IMAGE_POSITION_END = 4;
	public static final int IMAGE_POSITION_CENTER = 5;
	public static final int IMAGE_POSITION_MARGIN_START = 6;
	public static final int IMAGE_POSITION_MARGIN_END = 7;
	public static final int IMAGE_POSITION_INLINE_AFTER = 8;
	public static final int IMAGE_POSITION_INLINE_BEFORE = 9;
	public static final int IMAGE_POSITION_INLINE_REPLACE = 10;

	/**
	 * Image offset codes run from 0 to 4 and go in the slot that receives ImageOffset.getValue.
	 */
	public static final int IMAGE_OFFSET_NONE = 0;
	public static final int IMAGE_OFFSET_ABOVE = 1;
	public static final int IMAGE_OFFSET_BELOW = 2;
	public static final int IMAGE_OFFSET_SUPERSCRIPT = 3;
	public static final int IMAGE_OFFSET_SUBSCRIPT = 4;

	/**
	 * Line options are bit flags that combine with bitwise OR and travel through the lineOptions
	 * argument of createBorderMarkup.
	 */
	public static final int LINE_OPTIONS_NONE = 0;
	public static final int LINE_OPTIONS_LEFT = 1;
	public static final int LINE_OPTIONS_TOP = 2;
	public static final int LINE_OPTIONS_RIGHT = 4;
	public static final int LINE_OPTIONS_BOTTOM = 8;
	/**
	 * BOX is LEFT | TOP | RIGHT | BOTTOM, that is 1 + 2 + 4 + 8 = 15; adding UNDERLINE gives 15 |
	 * 16 = 31.
	 */
	public static final int LINE_OPTIONS_BOX = 15;
	public static final int LINE_OPTIONS_UNDERLINE = 16;
	public static final int LINE_OPTIONS_STRIKETHROUGH = 32;
	public static final int LINE_OPTIONS_MARGIN_START = 64;
	public static final int LINE_OPTIONS_MARGIN_END = 128;
	/**
	 * The highest flag is 256, so all flags together fit in the low nine bits, a total of 511.
	 */
	public static final int LINE_OPTIONS_TIGHT_UNDERLINE = 256;

	/**
	 * Font size type codes run from 0 to 2 and go in the slot that receives FontSizeType.getValue.
	 */
	public static final int FONT_SIZE_TYPE_NONE = 0;
	public static final int FONT_SIZE_TYPE_RELATIVE = 1;
	public static final int FONT_SIZE_TYPE_POINTS = 2;
}
