package com.solvolio.richtext;

import com.solvolio.utility.XmlWriteException;

/**
 * A single, self-closed element; isStart() is false, so no end element follows it.
 */
public class RichTextTab extends RichTextTaggedElement
{
    /**
     *  Controls the way the text after the tab is aligned with respect to the tab's position.
     */
    public RichTextTabKind kind = null;

    /**
     *  {@inheritDoc}
     */
    @Override
    public final boolean isStart()
    {
        return false;
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public final boolean isInline()
    {
        return true;
    }

    public RichTextTab()
    {}

    public RichTextTab(RichTextTabKind kind)
    {
        this.kind = kind;
    }

    /**
     *  Accepts an element visitor.
     *  @param visitor The element visitor to accept.
     *  @return The rich text visitor return value.
     */
    @Override
    public boolean accept(IRichTextVisitor visitor)
    {
        return visitor.visit(this);
    }

    /**
     * Gets the name of the rich text element in XML.
     * @return The name of the rich text element in XML.
     */
    @Override
    protected String xmlName()
    {
        return "Tab";
    }

    /**
     * Initializes this element instance to a member-wise clone of another instance.
     */
    protected RichTextTab(RichTextTab other)
    {
        super(other);
        // Fills kind only if it is still null; in a fresh copy it always is.
        inheritTabProperties(other, this);
    }

    /**
     * Creates an instance that is a deep clone of this instance.
     */
    @Override
    protected RichTextElement cloneCore()
    {
        return new RichTextTab(this);
    }

    /**
     * Initializes this element instance by state inherited from the given element.
     */
    @Override
    public void inheritFrom(RichTextElement elementBase)
    {
        // Tab state is taken first, and only when the source is itself a tab. Base-class state is
        // inherited afterwards.
        RichTextTab elementTab = elementBase instanceof RichTextTab ? (RichTextTab) elementBase : null;
        if (elementTab != null)
            inheritTabProperties(elementTab, this);

        super.inheritFrom(elementBase);
    }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer serializer)
            throws XmlWriteException
    {
        super.writeXmlAttributes(writer, serializer);
        // A null kind is passed as null.
        writer.writeAttribute(RichTextAttributeName.Kind, RichTextSerializer.toString(kind));
    }

    /**
     * Initializes this instance by reading state from the given attribute reader.
     */
    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer serializer,
            RichTextSerializationCache cache)
    {
        super.readXmlAttributes(reader, serializer, cache);

        // toTabKind throws IllegalArgumentException for an unrecognized kind name; a missing
        // attribute leaves kind null.
        kind = RichTextSerializer.toTabKind(reader.getAttribute(RichTextAttributeName.Kind));
    }

    private static void inheritTabProperties(RichTextTab source, RichTextTab target)
    {
        // An existing kind is never overwritten; only a null kind is filled from the source.
        if (target.kind == null) {
            target.kind = source.kind;
        }
    }
}
