/*
 * Link element whose target is an android Uri. The copy constructor and inheritFrom copy the Uri
 * by reference, and only when the receiving link has none. The Uri goes to and from the Uri XML
 * attribute after whatever the base link serializes. clone delegates to cloneCore, which builds
 * the copy through the copy constructor.
 */
package com.solvolio.richtext;

import android.net.Uri;

import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlWriteException;

@UsedByNative
public class RichTextUriLink extends RichTextLink implements Cloneable {
    Uri m_uri;
    
    public RichTextUriLink() {
    }
    
    public Uri getUri() {
        return m_uri;
    }
    
    /**
     * Returns null instead of throwing when no Uri is set.
     */
    public String getAbsoluteUriString() {
        return (m_uri == null) ? null : m_uri.toString();
    }
    
    /**
     * Stores the value as given, null included, with no validity check.
     */
    public void setUri(Uri value) {
        m_uri = value;
    }

    @Override
    public RichTextUriLink clone() {
        return cloneCore();
    }
    
    @Override
    public void inheritFrom(RichTextElement elem) {
        RichTextUriLink elemUriLink = (elem instanceof RichTextUriLink) ? (RichTextUriLink)elem : null;
        
        if (elemUriLink != null) {
            RichTextUriLink.inheritUriLinkProperties(elemUriLink, this);
        }
        
        super.inheritFrom(elem);
    }
    
    protected RichTextUriLink(RichTextUriLink elem) {
        super(elem);
        RichTextUriLink.inheritUriLinkProperties(elem, this);
    }
    
    @Override
    protected RichTextUriLink cloneCore() {
        return new RichTextUriLink(this);
    }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer richTextSerializer) throws XmlWriteException {
        super.writeXmlAttributes(writer, richTextSerializer);
        // A null Uri writes no attribute, so reading that XML back leaves m_uri unchanged.
        if (m_uri != null)
            writer.writeAttribute(RichTextAttributeName.Uri, m_uri.toString());
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer richTextSerializer, RichTextSerializationCache serializationCache) {
        super.readXmlAttributes(reader, richTextSerializer, serializationCache);
        String sUri = reader.getAttribute(RichTextAttributeName.Uri);
        // Both null and empty attribute values are skipped, which keeps any Uri already set rather
        // than clearing it.
        if (sUri != null)
            if (!sUri.isEmpty()) {
                m_uri = Uri.parse(sUri);
            }
    }

    private static void inheritUriLinkProperties(RichTextUriLink from, RichTextUriLink to) {
        if (to.m_uri == null) {
            to.m_uri = from.m_uri;
        }
    }

    @Override
    protected String xmlName() {
        return "UriLink";
    }
}
