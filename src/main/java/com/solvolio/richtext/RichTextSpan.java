package com.solvolio.richtext;

import com.solvolio.utility.UsedByNative;

/**
 * A start element: it opens a span that a later end element closes.
 */
@UsedByNative
public class RichTextSpan extends RichTextInline
{
    public RichTextSpan()
    {}

    /**
     *  {@inheritDoc}
     */
    @Override
    public final boolean isStart()
    {
        return true;
    }

    /**
     *  Accepts an element visitor.
     *  @param visitor The element visitor to accept.
     *  @return The rich text visitor return value.
     */
    @Override
    public final boolean accept(IRichTextVisitor visitor)
    {
        // Double dispatch, so the visitor receives the RichTextSpan overload.
        return visitor.visit(this);
    }

    /**
     *  Initializes this instance to a member-wise copy of another instance.
     *  @param other The instance to copy from.
     */
    protected RichTextSpan(RichTextSpan other)
    {
        super(other);
    }

    /**
     *  Creates an instance that is a clone of this instance.
     *  @return A clone of this instance.
     */
    @Override
    protected RichTextElement cloneCore()
    {
        return new RichTextSpan(this);
    }

    /**
     *  Gets the name of the rich text element in XML.
     *  @return The name of the rich text element in XML.
     */
    @Override
    protected String xmlName()
    {
        // This is the key under which the serializer registers and looks up the element, so
        // changing it changes the XML tag.
        return "Span";
    }
}
