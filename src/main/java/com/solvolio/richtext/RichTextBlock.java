/*
 * The base for block-level content; it adds a nullable text alignment and flow direction to
 * RichTextContent. inheritFrom and the copy constructor fill only properties that are still null,
 * then defer to the superclass. Serialization writes these as the TextAlignment and FlowDirection
 * attributes after the superclass's, and reads them back the same way.
 */
package com.solvolio.richtext;

import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlWriteException;

/**
 * Block-level flow content.
 */
@UsedByNative
public abstract class RichTextBlock extends RichTextContent {

    /** The text-alignment property. */
    public RichTextAlignment textAlignment;

    /** The text-flow-direction property. */
    public RichTextFlowDirection flowDirection;

    @Override
    public void inheritFrom(com.solvolio.richtext.RichTextElement elem) {
        RichTextBlock blockElem = null;
        // An element that is not a block contributes only through the superclass.
        if (elem instanceof RichTextBlock) {
            blockElem = (RichTextBlock)elem;
        }

        if (blockElem != null)
            inheritBlockProperties(blockElem, this);

        super.inheritFrom(elem);
    }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer serializer)
            throws XmlWriteException {
        super.writeXmlAttributes(writer, serializer);
        // writeAttribute skips null values.
        writer.writeAttribute(RichTextAttributeName.TextAlignment, RichTextSerializer.toString(textAlignment));
        writer.writeAttribute(RichTextAttributeName.FlowDirection, RichTextSerializer.toString(flowDirection));
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer serializer,
                                     RichTextSerializationCache cache) {
        super.readXmlAttributes(reader, serializer, cache);
        textAlignment = RichTextSerializer.toAlignment(reader.getAttribute(RichTextAttributeName.TextAlignment));
        flowDirection = RichTextSerializer.toFlowDirection(reader.getAttribute(RichTextAttributeName.FlowDirection));
    }

    @Override
    public final boolean isInline() {
        // Final, so every block subclass reports itself as not inline.
        return false;
    }

    /**
     * Package-private constructors limit subclasses to this package.
     */
    RichTextBlock() {
    }

    RichTextBlock(RichTextBlock elem) {
        super(elem);
        inheritBlockProperties(elem, this);
    }

    /**
     * For example, a target with Center alignment inheriting from Right alignment and LeftToRight
     * direction keeps Center and gains LeftToRight.
     */
    private static void inheritBlockProperties(RichTextBlock elem, RichTextBlock target) {
        if (target.textAlignment == null)
            target.textAlignment = elem.textAlignment;
        if (target.flowDirection == null)
            target.flowDirection = elem.flowDirection;
    }
}
