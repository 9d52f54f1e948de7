package com.solvolio.digitallibrary.visualmarkup;

import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.utility.XmlReadException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A text insertion markup for a resource display region.
 * <p>
 * This markup is composed of the text to insert, the position to insert that text, the paragraph style
 * with which to render the text and the format inheritance. See {@link TextInsertResourceMarkupPlacement}
 * for possible placements and {@link TextInsertResourceMarkupStyle} for possible styles.
 */
public class TextInsertResourceMarkup extends ResourceMarkup {

	/**
	 * Create a {@link TextInsertResourceMarkup} via a List of {@link RichTextElement}. The style will
	 * be initialized as to {@link TextInsertResourceMarkupStyle#Normal}.
	 *
	 * @param content The List of {@link RichTextElement} to append to the resource display
	 * @param placement The placement of the inserted text
	 */
	public TextInsertResourceMarkup(List<RichTextElement> content,
			TextInsertResourceMarkupPlacement placement) {
		// This form uses Normal style and Normal format inheritance.
		this(content, placement, TextInsertResourceMarkupStyle.Normal, TextInsertResourceMarkupFormatInheritance.Normal);
	}

	/**
	 * On creation, the given List of {@link RichTextElement} is written to a native Xml based representation.
	 *
	 * @param content The List of {@link RichTextElement} to append to the resource display
	 * @param placement The placement of the inserted text
	 * @param style The style of the inserted text
	 * @param fontInheritance The format inheritance of the inserted text
	 */
	public TextInsertResourceMarkup(List<RichTextElement> content,
			                        TextInsertResourceMarkupPlacement placement,
									TextInsertResourceMarkupStyle style,
									TextInsertResourceMarkupFormatInheritance fontInheritance) {
		// The constructor does not keep content; only the serialized native handle remains.
		super();

		m_nativeMarkup = NativeResourceMarkupUtility.createTextInsertMarkup(content, placement, style, fontInheritance);
	}

	/**
	 * This function is called when TextInsertResourceMarkup are in a markup xml.
	 * @param parser An xmlPullParser to parse the markup xml
	 * @return An Instance of {@link TextInsertResourceMarkup}
	 */
	protected static TextInsertResourceMarkup create(XmlPullParser parser)
			throws XmlReadException {
		try {
			parser.require(XmlPullParser.START_TAG, null, "TextInsertResourceMarkup");

			String position = parser.getAttributeValue(null, "text-insert-placement");
			String insertStyle = parser.getAttributeValue(null, "text-insert-style");
			String formatInheritance = parser.getAttributeValue(null, "text-insert-format-inheritance");

			// The rich text is read from the element's children.
			List<RichTextElement> insertText = RichTextSerializer.defaultInstance().readRichTextFromXmlChildren(parser, null);

			// A missing attribute falls back to Replace, Normal or Normal. An attribute naming no
			// enum constant throws IllegalArgumentException, which is not wrapped in
			// XmlReadException.
			return new TextInsertResourceMarkup(insertText,
                    (position != null ? TextInsertResourceMarkupPlacement.valueOf(position):TextInsertResourceMarkupPlacement.Replace),
					(insertStyle != null ? TextInsertResourceMarkupStyle.valueOf(insertStyle):TextInsertResourceMarkupStyle.Normal),
                    (formatInheritance != null ? TextInsertResourceMarkupFormatInheritance.valueOf(formatInheritance):TextInsertResourceMarkupFormatInheritance.Normal));
		} catch (XmlPullParserException | IOException e) {
			throw new XmlReadException(e);
		}
	}
}
