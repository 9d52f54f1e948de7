/*
 * Wraps a native border markup built from a style, color, thickness, line options, line count and
 * corner radius, and can read one from an XML element. The parser path reads all attributes first
 * and requires the element to be empty. It then moves the parser to the next sibling start tag and
 * converts each attribute that is present. Missing attributes become zero or BorderStyle.None.
 */
package com.solvolio.digitallibrary.visualmarkup;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.solvolio.utility.XmlReadException;
import com.solvolio.utility.XmlUtility;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains a style of border around some text.
 */
public class BorderResourceMarkup extends ResourceMarkup
{
    public BorderResourceMarkup(int color, float thickness, int lineOptions, int lineCount)
    {
        // This color-first overload always uses BorderStyle.None and reorders its arguments into
        // the style-first form.
        this(BorderStyle.None, thickness, color, lineOptions, lineCount);
    }

    public BorderResourceMarkup(BorderStyle style, float thickness, int color, int lineOptions, int lineCount)
    {
        this(style, thickness, color, lineOptions, lineCount, 0.0);
    }

    public BorderResourceMarkup(BorderStyle style, float thickness, int color, int lineOptions, int lineCount, double cornerRadius)
    {
        m_nativeMarkup = NativeResourceMarkupUtility.createBorderMarkup(style, color, thickness, lineOptions, lineCount, cornerRadius);
    }

    protected static BorderResourceMarkup create(XmlPullParser parser) throws XmlReadException
    {
        try {
            parser.require(XmlPullParser.START_TAG, null, "BorderResourceMarkup");
            String borderStyle = parser.getAttributeValue(null, "border-style");
            String borderWidth = parser.getAttributeValue(null, "border-width");
            String color = parser.getAttributeValue(null, "color");
            String lineCount = parser.getAttributeValue(null, "line-count");
            String lineOptions = parser.getAttributeValue(null, "line-options");
            String cornerRadius = parser.getAttributeValue(null, "corner-radius");
            // Requires the element to be empty: a child element fails this check, and
            // non-whitespace text makes nextTag throw.
            Preconditions.checkState(parser.nextTag() == XmlPullParser.END_TAG);
            XmlUtility.skipToNextSiblingStartTag(parser);
            // Value errors are not wrapped here. A bad number throws NumberFormatException, and an
            // unknown style or line option name throws IllegalArgumentException from valueOf.
            return new BorderResourceMarkup(
                    (borderStyle != null) ? BorderStyle.valueOf(borderStyle) : BorderStyle.None,
                    (borderWidth != null) ? Float.parseFloat(borderWidth) : 0.0f,
                    (color != null) ? Integer.parseInt(color) : 0,
                    (lineOptions != null) ? parseLineOptions(lineOptions) : 0,
                    (lineCount != null) ? Integer.parseInt(lineCount) : 0,
                    (cornerRadius != null) ? Double.parseDouble(cornerRadius) : 0);
        } catch (XmlPullParserException e) {
            throw new XmlReadException(e);
        } catch (IOException e) {
            throw new XmlReadException(e);
        }
    }
    private static int parseLineOptions(String s) {
        if (Strings.isNullOrEmpty(s)) {
            return 0;
        }
        int result = 0;
        // Splits on a comma followed by at least one whitespace character. For example, "All,
        // Strike" becomes Box and Strikethrough, while "All,Strike" stays one token and fails in
        // valueOf.
        String[] values = s.split(",\\s+");
        for (String value : values) {
            // Map serialized names onto LineOptions names.
            if (value.equals("All")) {
                value = "Box";
            } else if (value.equals("Strike")) {
                value = "Strikethrough";
            }
            // Flags are combined with bitwise OR, so a repeated name counts once.
            result |= LineOptions.valueOf(value).getValue();
        }
        return result;
    }

}
