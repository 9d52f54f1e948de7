package com.solvolio.richtext;

/**
 * A block-level start element grouping cells, registered under "TableRow". Unlike Table and
 * TableCell it derives from RichTextContent, not RichTextBorderedBlock.
 */
public final class RichTextTableRow extends RichTextContent
{
    /**
     *  Initializes this instance with default values.
     */
    RichTextTableRow()
    {
    }

    /**
     *  Initializes this instance to a member-wise copy of another instance.
     *  @param other The instance to copy from.
     */
    protected RichTextTableRow(RichTextTableRow other)
    {
        super(other);
    }

    /**
     *  Creates an instance that is a deep clone of this instance.
     *  @return A deep clone of this instance.
     */
    @Override
    protected RichTextTableRow cloneCore()
    {
        return new RichTextTableRow(this);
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

    @Override
    public boolean isInline()
    {
        // Always false: a row is a block element, never inline.
        return false;
    }

    @Override
    public boolean isStart()
    {
        return true;
    }

    /**
     *  Gets the name of the rich text element in XML.
     *  @return The name of the rich text element in XML.
     */
    @Override
    protected String xmlName()
    {
        return "TableRow";
    }
}
