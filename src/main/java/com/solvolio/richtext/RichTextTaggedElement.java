/*
 * Base for rich-text elements that carry an optional tag string. The tag is written to and read
 * from the Tag XML attribute. It is filled from another tagged element when copying or inheriting.
 * Tagged elements never count as end elements.
 */
package com.solvolio.richtext;

import com.solvolio.utility.XmlWriteException;

public abstract class RichTextTaggedElement extends RichTextElement {
    public String tag;
    
    @Override
    public boolean isEnd() {
        return false;
    }
    
    @Override
    public void inheritFrom(RichTextElement elem) {
        // Inheritance only fills a tag this element lacks. A source that is not a tagged element
        // adds nothing here, but the base class still inherits from it.
        RichTextTaggedElement elemTaggedElement = (elem instanceof RichTextTaggedElement) ? (RichTextTaggedElement)elem : null;
        if (elemTaggedElement != null) {
            RichTextTaggedElement.inheritTaggedElementProperties(elemTaggedElement, this);
        }
        
        super.inheritFrom(elem);
    }
    
    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer richTextSerializer) throws XmlWriteException {
        writer.writeAttribute(RichTextAttributeName.Tag, tag);
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer richTextSerializer, RichTextSerializationCache serializationCache) {
        tag = reader.getAttribute(RichTextAttributeName.Tag);
    }
    
    RichTextTaggedElement() {
    }
    
    RichTextTaggedElement(RichTextTaggedElement elem) {
        super(elem);
        RichTextTaggedElement.inheritTaggedElementProperties(elem, this);
    }
    
    private static void inheritTaggedElementProperties(RichTextTaggedElement from, RichTextTaggedElement to) {
        // A tag that is already set wins. For example, a to.tag of "b" with a from.tag of "a"
        // stays "b", while a null to.tag becomes "a".
        if (to.tag == null) {
            to.tag = from.tag;
        }
    }
}
