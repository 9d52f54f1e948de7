/*
 * An inline start element named InterlinearRun with no properties of its own; copying and XML
 * handling come entirely from the content formatting of its parent classes.
 */
package com.solvolio.richtext;

import com.solvolio.utility.UsedByNative;

@UsedByNative
public class RichTextInterlinearRun extends RichTextInline
{
    public RichTextInterlinearRun() {}

    @Override
    public final boolean accept(IRichTextVisitor visitor)
    {
        return visitor.visit(this);
    }

    protected RichTextInterlinearRun(RichTextInterlinearRun elem)
    {
        super(elem);
    }

    @Override
    protected RichTextElement cloneCore()
    {
        return new RichTextInterlinearRun(this);
    }

    @Override
    protected String xmlName() { return "InterlinearRun"; }

    @Override
    public final boolean isStart() { return true; }
}
