/*
 * Content base class for inline elements that fixes isInline to true for every subclass.
 */
package com.solvolio.richtext;

public abstract class RichTextInline extends RichTextContent
{
    RichTextInline() {}

    RichTextInline(RichTextInline elem) { super(elem); }

    @Override
    public final boolean isInline() { return true; }
}
