/*
 * A rich-text link element pointing into a resource, carrying resource id, article, position, two
 * references, headword and offset. The copy constructor and inheritFrom both copy from another
 * resource link only into fields that are still null, so values already set on this element win.
 * Attribute writing and reading map the seven fields to named attributes after the base link
 * attributes, converting references and offset through RichTextSerializer. The element is named
 * "ResourceLink".
 */
package com.solvolio.digitallibrary;

import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.richtext.RichTextAttributeName;
import com.solvolio.richtext.RichTextAttributeReader;
import com.solvolio.richtext.RichTextAttributeWriter;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextLink;
import com.solvolio.richtext.RichTextSerializationCache;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlWriteException;

@UsedByNative
public class RichTextResourceLink extends RichTextLink {
	/**
	 * All seven fields start null, so every one of them can later be filled by inheritance.
	 */
	public RichTextResourceLink() { }
	
	@Override
	protected RichTextElement cloneCore() {
		return new RichTextResourceLink(this);
	}

	@Override
	public void inheritFrom(RichTextElement inheritElement) {
		RichTextResourceLink resourceLink = inheritElement instanceof RichTextResourceLink ? (RichTextResourceLink)inheritElement : null;
		if (resourceLink != null)
			inheritResourceLinkProperties(resourceLink, this);
		super.inheritFrom(inheritElement);
	}

	/**
	 * On a fresh object every field is null, so all seven are copied. References are assigned, so
	 * both links share the same reference objects.
	 */
	protected RichTextResourceLink(RichTextResourceLink richTextResourceLink) {
		super(richTextResourceLink);
		inheritResourceLinkProperties(richTextResourceLink, this);
	}

	@Override
	protected void writeXmlAttributes(RichTextAttributeWriter xmlTextWriter, RichTextSerializer richTextSerializer) throws XmlWriteException {
		super.writeXmlAttributes(xmlTextWriter, richTextSerializer);
		
		xmlTextWriter.writeAttribute(RichTextAttributeName.ResourceId, this.resourceId);
		xmlTextWriter.writeAttribute(RichTextAttributeName.Article, this.article);
		xmlTextWriter.writeAttribute(RichTextAttributeName.Position, this.position);
		xmlTextWriter.writeAttribute(RichTextAttributeName.Reference, RichTextSerializer.toString(this.reference));
		xmlTextWriter.writeAttribute(RichTextAttributeName.Headword, this.headword);
		xmlTextWriter.writeAttribute(RichTextAttributeName.OverrideReference, RichTextSerializer.toString(this.overrideReference));
		xmlTextWriter.writeAttribute(RichTextAttributeName.Offset, RichTextSerializer.toString(this.offset));
	}

	@Override
	protected void readXmlAttributes(RichTextAttributeReader xmlTextReader, RichTextSerializer richTextSerializer, RichTextSerializationCache serializationCache) {
		super.readXmlAttributes(xmlTextReader, richTextSerializer, serializationCache);
		
		// Only the resource id goes through the serialization cache; the other string attributes
		// are stored as read.
		this.resourceId = serializationCache.cacheString(xmlTextReader.getAttribute(RichTextAttributeName.ResourceId));
		this.article = xmlTextReader.getAttribute(RichTextAttributeName.Article);
		this.position = xmlTextReader.getAttribute(RichTextAttributeName.Position);
		this.reference = RichTextSerializer.toDataTypeReference(xmlTextReader.getAttribute(RichTextAttributeName.Reference));
		this.headword = xmlTextReader.getAttribute(RichTextAttributeName.Headword);
		// HeadwordLanguage and PopupPosition are never stored on this element. When present they
		// are only passed to the reader's unsupported-attribute logging.
		xmlTextReader.logUnsupportedAttributeIfExists(RichTextAttributeName.HeadwordLanguage);
		this.overrideReference = RichTextSerializer.toDataTypeReference(xmlTextReader.getAttribute(RichTextAttributeName.OverrideReference));
		this.offset = RichTextSerializer.toInt32(xmlTextReader.getAttribute(RichTextAttributeName.Offset));
		xmlTextReader.logUnsupportedAttributeIfExists(RichTextAttributeName.PopupPosition);
	}

	/**
	 * Fills a destination field only when it is null. For example, dst.article "A" with
	 * src.article "B" stays "A", while a null dst.offset with src.offset 5 becomes 5.
	 */
	private static void inheritResourceLinkProperties(RichTextResourceLink src, RichTextResourceLink dst) {
		if (dst.resourceId == null)
			dst.resourceId = src.resourceId;
		if (dst.article == null)
			dst.article = src.article;
		if (dst.position == null)
			dst.position = src.position;
		if (dst.reference == null)
			dst.reference = src.reference;
		if (dst.headword == null)
			dst.headword = src.headword;
		if (dst.overrideReference == null)
			dst.overrideReference = src.overrideReference;
		if (dst.offset == null)
			dst.offset = src.offset;
	}
	
	@Override
	protected String xmlName() { return "ResourceLink";	}

	/**
	 * A null field means unset and may be filled by inheritFrom. A null field is still passed to
	 * writeAttribute.
	 */
	public String resourceId;
	
	public String article;

	public IDataTypeReference reference;

	public String headword;

	public IDataTypeReference overrideReference;

	public Integer offset;

	public String position;
}
