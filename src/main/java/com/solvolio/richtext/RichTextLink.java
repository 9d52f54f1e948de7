/*
 * A data element named Link that reports being a link by default; it has no fields of its own and
 * is visited as plain data.
 */
package com.solvolio.richtext;

public class RichTextLink extends RichTextData
{
    public RichTextLink() {}

    protected RichTextLink(RichTextLink elem) { super(elem); }

    @Override
    protected RichTextElement cloneCore()
    {
        return new RichTextLink(this);
    }

    @Override
    protected String xmlName() { return "Link"; }

    @Override
    public boolean isLinkByDefault() { return true; }
}
