/*
 * A data element named Field in XML that keeps its raw fields attribute and derives a
 * words-of-christ flag from it on read. The flag merges like the other nullable properties through
 * inheritFrom. The raw string is carried only by the copy constructor and the XML hooks.
 */
package com.solvolio.richtext;

import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlWriteException;

@UsedByNative
public class RichTextField extends RichTextData
{
    /**
     * Set only by readXmlAttributes or by inheritance. writeXmlAttributes does not write this
     * flag, so on a read it is derived again from the fields string.
     */
    public Boolean isWordsOfChrist;

    public RichTextField() {}

    @Override
    public void inheritFrom(RichTextElement elem)
    {
        RichTextField short_elem = elem instanceof RichTextField ? (RichTextField) elem : null;
        if (short_elem != null)
            inheritFieldProperties(short_elem, this);

        super.inheritFrom(elem);
    }

    @Override
    public final boolean accept(IRichTextVisitor visitor)
    {
        return visitor.visit(this);
    }

    protected RichTextField(RichTextField elem)
    {
        super(elem);
        fields = elem.fields;
        inheritFieldProperties(elem, this);
    }

    @Override
    protected RichTextElement cloneCore()
    {
        return new RichTextField(this);
    }

    @Override
    protected String xmlName() { return "Field"; }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer serializer)
            throws XmlWriteException
    {
        super.writeXmlAttributes(writer, serializer);
        writer.writeAttribute(RichTextAttributeName.Fields, fields);
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer serializer,
            RichTextSerializationCache cache)
    {
        super.readXmlAttributes(reader, serializer, cache);
        fields = reader.getAttribute(RichTextAttributeName.Fields);

        // Substring test on the whole fields value. A value that contains words-of-christ among
        // other tokens gives true, and a value without it gives false. An absent attribute leaves
        // the flag null, so inheritance can still fill it.
        isWordsOfChrist = fields != null ? fields.contains("words-of-christ") : null;
    }

    /**
     * Only isWordsOfChrist is merged. The raw fields string is not inherited; the copy constructor
     * copies it separately.
     */
    private static void inheritFieldProperties(RichTextField from, RichTextField to)
    {
        if (to.isWordsOfChrist == null)
            to.isWordsOfChrist = from.isWordsOfChrist;
    }

    private String fields;
}
