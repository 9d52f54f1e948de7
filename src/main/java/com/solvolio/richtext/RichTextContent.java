/*
 * Holds the optional character formatting shared by inline content elements and moves it between
 * element instances and XML attributes. Every property is a nullable wrapper where null means
 * unset, which lets inheritFrom and the copy constructor fill only the gaps from another element
 * through one private helper. Reading and writing go through the base class hooks. Each override
 * calls super first, so the tagged element's own attributes come before the ten formatting
 * attributes, which follow in a fixed order.
 */
package com.solvolio.richtext;

import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlWriteException;

@UsedByNative
public abstract class RichTextContent extends RichTextTaggedElement
{
    /**
     * Each of these fields is null when the element does not set it, and only a null value can be
     * filled in by inheritance from another element.
     */
    public String fontFamily;
    public Double fontSize;
    public Boolean fontItalic;
    public Boolean fontBold;
    public Integer fontColor;
    public Integer backgroundColor;
    public RichTextFontVariant fontVariant;
    public Boolean hasUnderline;
    public Boolean hasStrikethrough;
    public String namedStyle;

    /**
     * elem contributes formatting only when it is itself content. Any other element type skips the
     * merge but still reaches the base class, so the inheritance further up still runs.
     */
    @Override
    public void inheritFrom(RichTextElement elem)
    {
        RichTextContent short_elem = elem instanceof RichTextContent ? (RichTextContent) elem : null;
        if (short_elem != null)
            inheritContentProperties(short_elem, this);

        super.inheritFrom(elem);
    }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer serializer)
            throws XmlWriteException
    {
        super.writeXmlAttributes(writer, serializer);
        writer.writeAttribute(RichTextAttributeName.FontFamily, fontFamily);
        writer.writeAttribute(RichTextAttributeName.FontSize, RichTextSerializer.toString(fontSize));
        writer.writeAttribute(RichTextAttributeName.FontItalic, RichTextSerializer.toString(fontItalic));
        writer.writeAttribute(RichTextAttributeName.FontBold, RichTextSerializer.toString(fontBold));
        writer.writeAttribute(RichTextAttributeName.FontColor, RichTextSerializer.toHexString(fontColor));
        writer.writeAttribute(RichTextAttributeName.BackgroundColor, RichTextSerializer.toHexString(backgroundColor));
        writer.writeAttribute(RichTextAttributeName.FontVariant, RichTextSerializer.toString(fontVariant));
        writer.writeAttribute(RichTextAttributeName.HasUnderline, RichTextSerializer.toString(hasUnderline));
        writer.writeAttribute(RichTextAttributeName.HasStrikethrough, RichTextSerializer.toString(hasStrikethrough));
        writer.writeAttribute(RichTextAttributeName.NamedStyle, namedStyle);
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer serializer,
            RichTextSerializationCache cache)
    {
        super.readXmlAttributes(reader, serializer, cache);
        fontFamily = reader.getAttribute(RichTextAttributeName.FontFamily);
        fontSize = RichTextSerializer.toDouble(reader.getAttribute(RichTextAttributeName.FontSize));
        fontItalic = RichTextSerializer.toBoolean(reader.getAttribute(RichTextAttributeName.FontItalic));
        fontBold = RichTextSerializer.toBoolean(reader.getAttribute(RichTextAttributeName.FontBold));
        fontColor = RichTextSerializer.toInt32FromHexString(reader.getAttribute(RichTextAttributeName.FontColor));
        backgroundColor = RichTextSerializer.toInt32FromHexString(reader.getAttribute(RichTextAttributeName.BackgroundColor));
        fontVariant = RichTextSerializer.toFontVariant(reader.getAttribute(RichTextAttributeName.FontVariant));
        // Font capitals and numeral style are recognised but not stored in any field here; if they
        // are present they are only logged.
        reader.logUnsupportedAttributeIfExists(RichTextAttributeName.FontCapitals);
        reader.logUnsupportedAttributeIfExists(RichTextAttributeName.FontNumeralStyle);
        hasUnderline = RichTextSerializer.toBoolean(reader.getAttribute(RichTextAttributeName.HasUnderline));
        hasStrikethrough = RichTextSerializer.toBoolean(reader.getAttribute(RichTextAttributeName.HasStrikethrough));
        namedStyle = reader.getAttribute(RichTextAttributeName.NamedStyle);
    }

    /**
     * Leaves every property null, that is, unset.
     */
    RichTextContent() {}

    /**
     * The merge runs into a fresh object whose properties are all still null, so every value of
     * elem is copied across.
     */
    RichTextContent(RichTextContent elem)
    {
        super(elem);
        inheritContentProperties(elem, this);
    }

    /**
     * Copies a property from 'from' only where 'to' holds null, so values already set on 'to' win.
     * For example, if to.fontSize is null and from.fontSize is 12.0, 'to' ends with 12.0, but a
     * to.fontBold of false stays false even when from.fontBold is true.
     */
    private static void inheritContentProperties(RichTextContent from, RichTextContent to)
    {
        if (to.fontFamily == null)
            to.fontFamily = from.fontFamily;
        if (to.fontSize == null)
            to.fontSize = from.fontSize;
        if (to.fontItalic == null)
            to.fontItalic = from.fontItalic;
        if (to.fontBold == null)
            to.fontBold = from.fontBold;
        if (to.fontColor == null)
            to.fontColor = from.fontColor;
        if (to.backgroundColor == null)
            to.backgroundColor = from.backgroundColor;
        if (to.fontVariant == null)
            to.fontVariant = from.fontVariant;
        if (to.hasUnderline == null)
            to.hasUnderline = from.hasUnderline;
        if (to.hasStrikethrough == null)
            to.hasStrikethrough = from.hasStrikethrough;
        if (to.namedStyle == null)
            to.namedStyle = from.namedStyle;
    }

    /**
     * Content elements are never end markers.
     */
    @Override
    public final boolean isEnd() { return false; }
}
