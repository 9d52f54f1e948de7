/*
 * Base inline element for data runs that adds a nullable link flag to the content formatting and
 * is named Data in XML. It follows the same pattern as its parent: inheritFrom and the copy
 * constructor fill the flag only when it is unset, and the attribute hooks call super before
 * handling IsLink.
 */
package com.solvolio.richtext;

import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlWriteException;

@UsedByNative
public class RichTextData extends RichTextInline
{
    public Boolean isLink;

    public RichTextData() {}

    /**
     * This method is not final, unlike the one in RichTextField. RichTextLink does not override
     * it, so a link is dispatched to the visitor's Data overload.
     */
    @Override
    public boolean accept(IRichTextVisitor visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public void inheritFrom(RichTextElement elem)
    {
        RichTextData short_elem = elem instanceof RichTextData ? (RichTextData) elem : null;
        if (short_elem != null)
            inheritDataProperties(short_elem, this);

        super.inheritFrom(elem);
    }

    protected RichTextData(RichTextData elem)
    {
        super(elem);
        inheritDataProperties(elem, this);
    }

    @Override
    protected RichTextElement cloneCore()
    {
        return new RichTextData(this);
    }

    @Override
    protected String xmlName() { return "Data"; }

    /**
     * Returns false here, and RichTextLink overrides it to return true. The result does not depend
     * on the isLink field.
     */
    public boolean isLinkByDefault()
    {
        return false;
    }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer serializer)
            throws XmlWriteException
    {
        super.writeXmlAttributes(writer, serializer);
        writer.writeAttribute(RichTextAttributeName.IsLink, RichTextSerializer.toString(isLink));
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer serializer,
            RichTextSerializationCache cache)
    {
        super.readXmlAttributes(reader, serializer, cache);
        isLink = RichTextSerializer.toBoolean(reader.getAttribute(RichTextAttributeName.IsLink));
    }

    /**
     * Marked as a start element, so toString prints only an opening tag for it.
     */
    @Override
    public final boolean isStart() { return true; }

    private static void inheritDataProperties(RichTextData from, RichTextData to)
    {
        if (to.isLink == null)
            to.isLink = from.isLink;
    }
}
