/*
 * An inline image element holding a LogosBitmap plus an optional display width, height and alt
 * text. A single fill-if-null helper serves both the copy constructor, which clone and cloneCore
 * use, and inheritFrom, so values already set on the target are kept. Serialization handles width,
 * height and alt text as attributes after the superclass's; this class does not write the bitmap
 * itself as an attribute.
 */
package com.solvolio.richtext;

import com.google.common.base.Preconditions;
import com.solvolio.digitallibrary.LogosBitmap;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlWriteException;

/**
 * An inline bitmap image.
 */
@UsedByNative
public class RichTextBitmap extends RichTextInlineObject implements Cloneable {

    /**
     * Constructs an empty {@link RichTextBitmap}.
     */
    public RichTextBitmap() {
    }

    /**
     * The bitmap.
     */
    private LogosBitmap m_bitmap;

    public LogosBitmap getBitmap() {
        return m_bitmap;
    }

    public void setBitmap(LogosBitmap value) {
        // The setter rejects null with a NullPointerException, though the bitmap field stays null
        // until set or inherited.
        Preconditions.checkNotNull(value);
        m_bitmap = value;
    }

    /**
     * The display width of the bitmap.
     */
    private Double m_width;

    /**
     * Null means no width was given, which lets inheritFrom supply one.
     */
    public Double getWidth() {
        return m_width;
    }

    public void setWidth(Double value) {
        m_width = value;
    }

    /**
     * The display height of the bitmap.
     */
    private Double m_height;

    public Double getHeight() {
        return m_height;
    }

    public void setHeight(Double value) {
        m_height = value;
    }

    /**
     * The alt-text of the bitmap, as a pure-text
     * description, for cases where it cannot be displayed.
     */
    private String m_altText;

    public String getAltText() {
        return m_altText;
    }

    public void setAltText(String value) {
        m_altText = value;
    }

    /**
     * The copy comes from the copy constructor through cloneCore.
     */
    @Override
    public RichTextInlineObject clone() {
        return cloneCore();
    }

    @Override
    public void inheritFrom(com.solvolio.richtext.RichTextElement elem) {
        RichTextBitmap bitmapElem = null;
        // An element that is not a bitmap contributes only through the superclass.
        if (elem instanceof RichTextBitmap) {
            bitmapElem = (RichTextBitmap)elem;
        }

        if (bitmapElem != null)
            inheritBitmapProperties(bitmapElem, this);

        // This class's properties are filled before the superclass fills its own.
        super.inheritFrom(elem);
    }

    @Override
    protected RichTextBitmap cloneCore() {
        return new RichTextBitmap(this);
    }

    protected RichTextBitmap(RichTextBitmap elem) {
        super(elem);
        // All bitmap fields start null here, so the helper copies every one of them.
        inheritBitmapProperties(elem, this);
    }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer serializer)
            throws XmlWriteException {
        super.writeXmlAttributes(writer, serializer);
        writer.writeAttribute(RichTextAttributeName.Width, RichTextSerializer.toString(m_width));
        writer.writeAttribute(RichTextAttributeName.Height, RichTextSerializer.toString(m_height));
        // writeAttribute skips a null value, so an unset alt text writes no Text attribute.
        writer.writeAttribute(RichTextAttributeName.Text, m_altText);
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer serializer,
                                     RichTextSerializationCache cache) {
        super.readXmlAttributes(reader, serializer, cache);
        // The reader returns null for a missing or empty attribute.
        m_width = RichTextSerializer.toDouble(reader.getAttribute(RichTextAttributeName.Width));
        m_height = RichTextSerializer.toDouble(reader.getAttribute(RichTextAttributeName.Height));
        m_altText = reader.getAttribute(RichTextAttributeName.Text);
    }

    @Override
    protected String xmlName() {
        return "Bitmap";
    }

    /**
     * Each field is copied only when the target's is null. For example, a target with width 20,
     * inheriting from width 40 and height 30, keeps width 20 and gains height 30.
     */
    private static void inheritBitmapProperties(RichTextBitmap elem, RichTextBitmap target) {
        if (target.m_bitmap == null)
            target.m_bitmap = elem.m_bitmap;
        if (target.m_width == null)
            target.m_width = elem.m_width;
        if (target.m_height == null)
            target.m_height = elem.m_height;
        if (target.m_altText == null)
            target.m_altText = elem.m_altText;
    }
}
