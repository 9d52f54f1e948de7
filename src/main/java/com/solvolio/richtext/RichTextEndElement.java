/*
 * A stateless end marker that is neither a start nor an inline element, prints as </>, and is
 * shared through a single static instance.
 */
package com.solvolio.richtext;

import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public class RichTextEndElement extends RichTextElement
{
    public RichTextEndElement() {}

    @Override
    public final boolean accept(IRichTextVisitor visitor)
    {
        return visitor.visit(this);
    }

    protected RichTextEndElement(RichTextEndElement elem) { super(elem); }

    /**
     * The element has no state, so a clone is the same object.
     */
    @Override
    protected RichTextElement cloneCore()
    {
        return this;
    }

    /**
     * It has no tag name, and the overridden toString does not use this method.
     */
    @Override
    protected String xmlName() { return null; }

    @Override
    public final String toString()
    {
        return "</>";
    }

    @Override
    public final boolean isStart() { return false; }

    @Override
    public final boolean isEnd() { return true; }

    @Override
    public final boolean isInline() { return false; }

    public static final RichTextEndElement instance = new RichTextEndElement();
}
