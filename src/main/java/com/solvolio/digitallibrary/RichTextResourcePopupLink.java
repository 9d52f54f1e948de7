/*
 * A rich-text link element that targets a resource position shown as a popup, carrying only a
 * resource id and a position. It follows the same pattern as RichTextResourceLink: the copy
 * constructor and inheritFrom copy from another popup link only into null fields, and it is
 * serialized under the element name "ResourcePopupLink".
 */
package com.solvolio.digitallibrary;

import com.solvolio.richtext.RichTextAttributeName;
import com.solvolio.richtext.RichTextAttributeReader;
import com.solvolio.richtext.RichTextAttributeWriter;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextLink;
import com.solvolio.richtext.RichTextSerializationCache;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.utility.XmlWriteException;

/** Represents a link to a position in a resource that is shown as a popup. */
public class RichTextResourcePopupLink extends RichTextLink {
	public RichTextResourcePopupLink() {}

	/**
	 * Only another RichTextResourcePopupLink contributes fields; fields already set here are kept
	 * before the base class runs.
	 */
	@Override
	public void inheritFrom(RichTextElement inheritElement) {
		RichTextResourcePopupLink resourceLink = inheritElement instanceof RichTextResourcePopupLink ? (RichTextResourcePopupLink) inheritElement : null;
		if (resourceLink != null)
			inheritResourcePopupLinkProperties(resourceLink, this);
		super.inheritFrom(inheritElement);
	}

	/**
	 * Both fields are null on the new object, so both are copied from the source.
	 */
	protected RichTextResourcePopupLink(RichTextResourcePopupLink richTextResourcePopupLink) {
		super(richTextResourcePopupLink);
		inheritResourcePopupLinkProperties(richTextResourcePopupLink, this);
	}

	@Override
	protected RichTextElement cloneCore() {
		return new RichTextResourcePopupLink(this);
	}

	@Override
	protected void writeXmlAttributes(RichTextAttributeWriter xmlTextWriter, RichTextSerializer richTextSerializer) throws XmlWriteException {
		super.writeXmlAttributes(xmlTextWriter, richTextSerializer);

		xmlTextWriter.writeAttribute(RichTextAttributeName.ResourceId, this.ResourceId);
		xmlTextWriter.writeAttribute(RichTextAttributeName.Position, this.Position);
	}

	@Override
	protected void readXmlAttributes(RichTextAttributeReader xmlTextReader, RichTextSerializer richTextSerializer, RichTextSerializationCache serializationCache) {
		super.readXmlAttributes(xmlTextReader, richTextSerializer, serializationCache);

		// The resource id is routed through the serialization cache; Position is stored as read.
		this.ResourceId = serializationCache.cacheString(xmlTextReader.getAttribute(RichTextAttributeName.ResourceId));
		this.Position = xmlTextReader.getAttribute(RichTextAttributeName.Position);
	}

	/**
	 * Null-only fill. A destination with Position "p1" keeps it, while a null ResourceId takes the
	 * source's.
	 */
	private static void inheritResourcePopupLinkProperties(RichTextResourcePopupLink src, RichTextResourcePopupLink dst) {
		if (dst.ResourceId == null)
			dst.ResourceId = src.ResourceId;
		if (dst.Position == null)
			dst.Position = src.Position;
	}
	
	@Override
	protected String xmlName() {
		return "ResourcePopupLink";
	}

	/**
	 * These fields start with a capital letter, unlike the lowercase fields of
	 * RichTextResourceLink.
	 */
	public String ResourceId;
	
	public String Position;
}
