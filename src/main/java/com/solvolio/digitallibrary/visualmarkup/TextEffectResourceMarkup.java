package com.solvolio.digitallibrary.visualmarkup;

import com.google.common.base.Preconditions;
import com.solvolio.utility.XmlReadException;
import com.solvolio.utility.XmlUtility;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A textual effect markup for a resource display region.
 * <p>
 * This markup is composed of a text effect ({@link TextEffect}), a color for that text effect and a corner radius.
 */
public class TextEffectResourceMarkup extends ResourceMarkup {
	/**
	 * A color of -1 is the int form of 0xFFFFFFFF, which is opaque white when read as ARGB.
	 */
	private static int s_defaultColorValue = -1;
	private static float s_defaultRadiusValue = 0;
	private static TextEffect s_defaultTextEffect = TextEffect.None;

	/**
	 * Instantiate an TextEffectResourceMarkup from a given {@link TextEffect}
	 * @param textEffect text effect markup
	 */
	public TextEffectResourceMarkup(TextEffect textEffect) {
		this(s_defaultColorValue, s_defaultRadiusValue, textEffect);
	}

	/**
	 * Instantiate an TextEffectResourceMarkup from a color (as an integer) and a text effect
	 * @param color (int) color of the text effect
	 * @param textEffect text effect type
	 */
	public TextEffectResourceMarkup(int color, TextEffect textEffect) {
		this(color, s_defaultRadiusValue, textEffect);
	}

	/**
	 * Instantiate an TextEffectResourceMarkup from a color (as an integer), corner radius, and a text effect
	 * @param color (int) color of the text effect
	 * @param cornerRadius (float) radius of the corners of the markup
	 * @param textEffect text effect type
	 */
	public TextEffectResourceMarkup(int color, float cornerRadius, TextEffect textEffect) {
		m_color = color;
		m_textEffect = textEffect;
		// The corner radius goes only to native code; this object does not keep it.
		m_nativeMarkup = NativeResourceMarkupUtility.createTextEffectMarkup(m_color, cornerRadius, m_textEffect);
	}

	/**
	 * This function is called when TextEffectResourceMarkup are in a markup xml.
	 * @param parser An xmlPullParser to parse the markup xml
	 * @return An Instance of {@link TextEffectResourceMarkup}
	 */
	protected static TextEffectResourceMarkup create(XmlPullParser parser)
			throws XmlReadException {
		try {
			parser.require(XmlPullParser.START_TAG, null, "TextEffectResourceMarkup");

			// Each attribute is optional and falls back to the static defaults. A malformed number
			// or an unknown effect name throws NumberFormatException or IllegalArgumentException,
			// which are not wrapped in XmlReadException.
			String textEffect = parser.getAttributeValue(null, "text-effect");
			String colorStyle = parser.getAttributeValue(null, "color");
			String radiusStyle = parser.getAttributeValue(null, "corner-radius");

			// The element must be empty; any child content fails the checkState call with
			// IllegalStateException.
			Preconditions.checkState(parser.nextTag() == XmlPullParser.END_TAG);

			XmlUtility.skipToNextSiblingStartTag(parser);
			return new TextEffectResourceMarkup(
					(colorStyle != null ? Integer.parseInt(colorStyle):s_defaultColorValue),
					(radiusStyle != null ? Float.parseFloat(radiusStyle):s_defaultRadiusValue),
                    (textEffect != null ? TextEffect.valueOf(textEffect):s_defaultTextEffect)
			);
		} catch (XmlPullParserException | IOException e) {
			throw new XmlReadException(e);
		}
	}

	public int getColor() {
		return m_color;
	}

	public TextEffect getTextEffect() {
		return m_textEffect;
	}

	private final int m_color;
	private final TextEffect m_textEffect;
}
