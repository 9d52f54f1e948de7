/*
 * A RichTextParallel that serializes under the XML name Alternate; its copy constructor defers
 * wholly to RichTextParallel.
 */
package com.solvolio.richtext;

public class RichTextAlternate extends RichTextParallel {

    /** Constructs an empty alternate. */
    public RichTextAlternate() {
    }

    @Override
    protected RichTextElement cloneCore() {
        return new RichTextAlternate(this);
    }

    @Override
    protected String xmlName() {
        return "Alternate";
    }

    protected RichTextAlternate(RichTextAlternate elem) {
        super(elem);
    }
}
