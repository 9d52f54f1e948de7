package com.solvolio.richtext;

/**
 * A start element: its rows and cells follow it, and a later end element closes it. It is written
 * and read under the tag "Table".
 */
public final class RichTextTable extends RichTextBorderedBlock
{
    /**
     *  Initializes this instance with default values.
     */
    RichTextTable()
    {
    }

    /**
     *  Initializes this instance to a member-wise copy of another instance.
     *  @param other The instance to copy from.
     */
    protected RichTextTable(RichTextTable other)
    {
        super(other);
    }

    /**
     *  Creates an instance that is a deep clone of this instance.
     *  @return A deep clone of this instance.
     */
    @Override
    protected RichTextTable cloneCore()
    {
        return new RichTextTable(this);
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
        // Always true, so a table is pushed open on write and balanced by an end element on read.
        return true;
    }

    /**
     *  Gets the name of the rich text element in XML.
     *  @return The name of the rich text element in XML.
     */
    @Override
    protected String xmlName()
    {
        return "Table";
    }
}
