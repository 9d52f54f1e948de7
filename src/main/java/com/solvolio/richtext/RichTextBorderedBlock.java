/*
 * A block that adds a nullable margin to RichTextBlock. Padding and border thickness are
 * recognized only to be logged as unsupported when read, and are never written. Inheritance and
 * copying fill the margin only while it is null, then defer to RichTextBlock.
 */
package com.solvolio.richtext;

import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlWriteException;

/**
 * A flow container with a margin, border, and padding.
 */
@UsedByNative
public abstract class RichTextBorderedBlock extends RichTextBlock {

    /** The margin property. */
    public RichTextFrameThickness margin;

    // Padding and border thickness are not supported; they are only logged when read.

    @Override
    public void inheritFrom(com.solvolio.richtext.RichTextElement elem) {
        RichTextBorderedBlock borderedElem = null;
        if (elem instanceof RichTextBorderedBlock) {
            borderedElem = (RichTextBorderedBlock)elem;
        }

        // Only bordered blocks can supply a margin; other elements go straight to the superclass.
        if (borderedElem != null)
            inheritBorderedBlockProperties(borderedElem, this);

        super.inheritFrom(elem);
    }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer serializer)
            throws XmlWriteException {
        super.writeXmlAttributes(writer, serializer);
        writer.writeAttribute(RichTextAttributeName.Margin, RichTextSerializer.toString(margin));
        // Padding and border thickness are not written.
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer serializer,
                                     RichTextSerializationCache cache) {
        super.readXmlAttributes(reader, serializer, cache);
        margin = RichTextSerializer.toThickness(reader.getAttribute(RichTextAttributeName.Margin));
        // Each unsupported attribute found is logged and marks the OutputInfo as having
        // unsupported rich text.
        reader.logUnsupportedAttributeIfExists(RichTextAttributeName.Padding);
        reader.logUnsupportedAttributeIfExists(RichTextAttributeName.BorderThickness);
    }

    RichTextBorderedBlock() {
    }

    RichTextBorderedBlock(RichTextBorderedBlock elem) {
        super(elem);
        // The margin starts null here, so it is always copied from the source.
        inheritBorderedBlockProperties(elem, this);
    }

    private static void inheritBorderedBlockProperties(RichTextBorderedBlock elem, RichTextBorderedBlock target) {
        // A margin already set is kept; for example, an existing margin is not replaced by the
        // source's margin.
        if (target.margin == null)
            target.margin = elem.margin;
    }
}
