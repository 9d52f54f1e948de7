/*
 * Models a paragraph block, adding a text indent to the bordered-block properties. The indent goes
 * through the TextIndent XML attribute and is copied on clone. inheritFrom takes it from another
 * paragraph only when it is unset here. While reading, the KeepWithNext and TabStops attributes
 * are only logged as unsupported if present, so their values are dropped.
 */
package com.solvolio.richtext;

import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlWriteException;

@UsedByNative
public class RichTextParagraph extends RichTextBorderedBlock
{
    @Override
    public final boolean accept(IRichTextVisitor visitor)
    {
        return visitor.visit(this);
    }

    @Override
    protected RichTextElement cloneCore()
    {
        return new RichTextParagraph(this);
    }

    @Override
    public void inheritFrom(RichTextElement elem)
    {
        // Only another paragraph can supply the indent; other element types fall through to the
        // base inheritance alone.
        RichTextParagraph paragraph = (elem instanceof RichTextParagraph) ? (RichTextParagraph)elem : null;
        if (paragraph != null)
            inheritParagraphProperties(paragraph, this);

        super.inheritFrom(elem);
    }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer serializer)
        throws XmlWriteException
    {
        super.writeXmlAttributes(writer, serializer);

        writer.writeAttribute(RichTextAttributeName.TextIndent, RichTextSerializer.toString(this.textIndent));
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader,
        RichTextSerializer serializer, RichTextSerializationCache serializationCache)
    {
        super.readXmlAttributes(reader, serializer, serializationCache);

        // KeepWithNext is accepted in input but not modelled; this only records that it was seen.
        reader.logUnsupportedAttributeIfExists(RichTextAttributeName.KeepWithNext);

        this.textIndent = RichTextSerializer.toDouble(reader.getAttribute(RichTextAttributeName.TextIndent));

        // TODO: Tab stops

        reader.logUnsupportedAttributeIfExists(RichTextAttributeName.TabStops);
    }

    public RichTextParagraph()
    {
    }

    protected RichTextParagraph(RichTextParagraph elem)
    {
        super(elem);

        // A fresh copy starts with a null indent, so this always takes the source paragraph's
        // value.
        inheritParagraphProperties(elem, this);
    }

    /**
     * Boxed so it can be null, meaning unset, which is distinct from an indent of 0.0 when
     * inheriting.
     */
    public Double textIndent;

    private static void inheritParagraphProperties(RichTextParagraph from, RichTextParagraph to)
    {
        if (to.textIndent == null)
            to.textIndent = from.textIndent;
    }

    @Override
    public final boolean isStart()
    {
        return true;
    }

    @Override
    protected String xmlName()
    {
        return "Paragraph";
    }
}
