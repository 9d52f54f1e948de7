/*
 * An inline object that is tagged but has no character formatting, and that records an optional
 * float placement. The placement is nullable: inheritFrom and the copy constructor fill it only
 * when unset. The XML hooks read and write it as the Float attribute after the base attributes.
 */
package com.solvolio.richtext;

import com.solvolio.utility.XmlWriteException;

public class RichTextInlineObject extends RichTextTaggedElement
{
    public RichTextInlineObject() {}

    @Override
    public boolean accept(IRichTextVisitor visitor)
    {
        return visitor.visit(this);
    }

    /**
     * May be null when no placement was read, set or inherited.
     */
    public RichTextFloat getFloat()
    {
        return m_float;
    }

    public void setFloat(RichTextFloat value)
    {
        m_float = value;
    }

    @Override
    public void inheritFrom(RichTextElement elem)
    {
        RichTextInlineObject short_elem = elem instanceof RichTextInlineObject ?
                (RichTextInlineObject) elem : null;
        if (short_elem != null)
            inheritInlineObjectProperties(short_elem, this);

        super.inheritFrom(elem);
    }

    protected RichTextInlineObject(RichTextInlineObject elem)
    {
        super(elem);
        inheritInlineObjectProperties(elem, this);
    }

    @Override
    protected RichTextInlineObject cloneCore()
    {
        return new RichTextInlineObject(this);
    }

    @Override
    protected String xmlName() { return "InlineObject"; }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer serializer)
            throws XmlWriteException
    {
        super.writeXmlAttributes(writer, serializer);
        writer.writeAttribute(RichTextAttributeName.Float, RichTextSerializer.toString(m_float));
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer serializer,
            RichTextSerializationCache cache)
    {
        super.readXmlAttributes(reader, serializer, cache);
        m_float = RichTextSerializer.toFloat(reader.getAttribute(RichTextAttributeName.Float));
    }

    @Override
    public boolean isInline() { return true; }

    /**
     * The object is inline but is not a start element, so toString renders it as a self-closing
     * tag.
     */
    @Override
    public boolean isStart() { return false; }

    private static void inheritInlineObjectProperties(RichTextInlineObject from,
            RichTextInlineObject to)
    {
        // Only a null placement is filled; None counts as set and is kept.
        if (to.m_float == null)
            to.m_float = from.m_float;
    }

    private RichTextFloat m_float;
}
