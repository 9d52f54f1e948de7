/*
 * An inline start element named InterlinearLine that adds a nullable visibility flag to the
 * content formatting. As in the other element types, inheritFrom and the copy constructor copy the
 * flag only when it is unset. The XML hooks add the IsVisible attribute after those of the parent
 * classes.
 */
package com.solvolio.richtext;

import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlWriteException;

@UsedByNative
public class RichTextInterlinearLine extends RichTextInline
{
    /**
     * Null means unset, which lets inheritance supply the value. A false value is an explicit
     * setting that inheritance keeps.
     */
    public Boolean isVisible;

    public RichTextInterlinearLine() {}

    @Override
    public final boolean accept(IRichTextVisitor visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public void inheritFrom(RichTextElement elem)
    {
        RichTextInterlinearLine short_elem = elem instanceof RichTextInterlinearLine ? (RichTextInterlinearLine) elem : null;
        if (short_elem != null)
            inheritInterlinearLineProperties(short_elem, this);

        super.inheritFrom(elem);
    }

    /**
     * super copies all content formatting first, and then the flag is filled into the still-null
     * field, so the copy matches elem.
     */
    protected RichTextInterlinearLine(RichTextInterlinearLine elem)
    {
        super(elem);
        inheritInterlinearLineProperties(elem, this);
    }

    @Override
    protected RichTextElement cloneCore()
    {
        return new RichTextInterlinearLine(this);
    }

    @Override
    protected String xmlName() { return "InterlinearLine"; }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer serializer)
            throws XmlWriteException
    {
        super.writeXmlAttributes(writer, serializer);
        writer.writeAttribute(RichTextAttributeName.IsVisible, RichTextSerializer.toString(isVisible));
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer serializer,
            RichTextSerializationCache cache)
    {
        super.readXmlAttributes(reader, serializer, cache);
        isVisible = RichTextSerializer.toBoolean(reader.getAttribute(RichTextAttributeName.IsVisible));
    }

    @Override
    public final boolean isStart() { return true; }

    private static void inheritInterlinearLineProperties(RichTextInterlinearLine from,
            RichTextInterlinearLine to)
    {
        if (to.isVisible == null)
            to.isVisible = from.isVisible;
    }
}
