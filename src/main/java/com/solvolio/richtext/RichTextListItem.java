/*
 * Models a list item as a bordered block with no properties of its own; it serializes under the
 * ListItem element name and reports itself as a start element.
 */
package com.solvolio.richtext;

public class RichTextListItem extends RichTextBorderedBlock
{
    @Override
    public boolean accept(IRichTextVisitor visitor)
    {
        return visitor.visit(this);
    }

    @Override
    protected RichTextElement cloneCore()
    {
        return new RichTextListItem(this);
    }

    RichTextListItem()
    {
    }

    protected RichTextListItem(RichTextListItem elem)
    {
        super(elem);
    }

    @Override
    public boolean isStart()
    {
        return true;
    }

    @Override
    protected String xmlName()
    {
        return "ListItem";
    }
}
