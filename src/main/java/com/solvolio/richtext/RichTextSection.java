/*
 * Models a section as a bordered block with no extra properties; it visits, clones and serializes
 * like the other blocks under the Section element name and reports itself as a start element.
 */
package com.solvolio.richtext;

import com.solvolio.utility.UsedByNative;

@UsedByNative
public class RichTextSection extends RichTextBorderedBlock
{
    @Override
    public final boolean accept(IRichTextVisitor visitor)
    {
        return visitor.visit(this);
    }

    @Override
    protected RichTextElement cloneCore()
    {
        return new RichTextSection(this);
    }

    public RichTextSection()
    {
    }

    protected RichTextSection(RichTextSection elem)
    {
        super(elem);
    }

    @Override
    public final boolean isStart()
    {
        return true;
    }

    @Override
    protected String xmlName()
    {
        return "Section";
    }
}
