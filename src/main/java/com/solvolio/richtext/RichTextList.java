/*
 * Models a list block in the rich-text tree, adding a list kind to the bordered-block properties.
 * The kind is read from and written to the ListKind XML attribute and is copied when the element
 * is cloned. inheritFrom fills it in from another list only when this list has none yet.
 */
package com.solvolio.richtext;

import com.solvolio.utility.XmlWriteException;

public class RichTextList extends RichTextBorderedBlock
{
    @Override
    public boolean accept(IRichTextVisitor visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public void inheritFrom(RichTextElement elem)
    {
        // Only another list can supply list properties; for any other element type the base class
        // alone handles inheritance.
        RichTextList list = (elem instanceof RichTextList) ? (RichTextList)elem : null;
        if (list != null)
            inheritListProperties(list, this);

        super.inheritFrom(elem);
    }

    @Override
    protected RichTextElement cloneCore()
    {
        return new RichTextList(this);
    }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer serializer)
        throws XmlWriteException
    {
        super.writeXmlAttributes(writer, serializer);

        writer.writeAttribute(RichTextAttributeName.ListKind, RichTextSerializer.toString(this.listKind));
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer serializer,
        RichTextSerializationCache serializationCache)
    {
        super.readXmlAttributes(reader, serializer, serializationCache);

        this.listKind = RichTextSerializer.toListKind(reader.getAttribute(RichTextAttributeName.ListKind));
    }

    RichTextList()
    {
    }

    protected RichTextList(RichTextList elem)
    {
        super(elem);

        inheritListProperties(elem, this);
    }

    /**
     * Null means unset, which lets inheritFrom or the copy constructor fill it from another list.
     */
    public RichTextListKind listKind;

    private static void inheritListProperties(RichTextList from, RichTextList to)
    {
        if (to.listKind == null)
            to.listKind = from.listKind;
    }

    @Override
    public boolean isStart()
    {
        return true;
    }

    @Override
    protected String xmlName()
    {
        return "List";
    }
}
