package com.solvolio.richtext;

/**
 * A start element holding the cell's content, closed by a later end element. It is registered
 * under "TableCell".
 */
public final class RichTextTableCell extends RichTextBorderedBlock
{
    /**
     *  Initializes this instance with default values.
     */
    RichTextTableCell()
    {
    }

    /**
     *  Initializes this instance to a member-wise copy of another instance.
     *  @param other The instance to copy from.
     */
    protected RichTextTableCell(RichTextTableCell other)
    {
        super(other);
    }

    /**
     *  Creates an instance that is a deep clone of this instance.
     *  @return A deep clone of this instance.
     */
    @Override
    protected RichTextTableCell cloneCore()
    {
        return new RichTextTableCell(this);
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
    public boolean isStart()
    {
        // Always true, so cell content lies between this element and its end element.
        return true;
    }

    /**
     *  Gets the name of the rich text element in XML.
     *  @return The name of the rich text element in XML.
     */
    @Override
    protected String xmlName()
    {
        return "TableCell";
    }
}
