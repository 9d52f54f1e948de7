/*
 * Inline media object identified by an android Uri, with an optional width and height. Each of the
 * three values is nullable. inheritFrom and the copy constructor fill only the values still null
 * from the source. XML writing emits an attribute only for values that are set. clone returns a
 * new instance built by the copy constructor through cloneCore.
 */
package com.solvolio.richtext;

import android.net.Uri;
import android.util.Log;

import com.solvolio.utility.XmlWriteException;

public class RichTextUriMedia extends RichTextInlineObject {
    Uri m_uri;
    Double m_width;
    Double m_height;
    
    public RichTextUriMedia() {
    }
    
    public Uri getUri() {
        return m_uri;
    }
    
    public void setUri(Uri value) {
        // Null clears the Uri. Any other value must pass RichTextUtility.isValidRichTextUri, which
        // requires an absolute Uri that has a host or, without a host, a scheme starting with
        // logos or equal to libronixdls or android_asset.
        if (value == null || RichTextUtility.isValidRichTextUri(value)) {
            m_uri = value;
        } else {
            // A rejected Uri is only logged, and the previous value stays in place.
            Log.w("RichTextUriMedia", "Uri is not valid: " + value);
        }
    }
    
    public Double getWidth() {
        return m_width;
    }
    
    public void setWidth(Double value) {
        m_width = value;
    }

    public Double getHeight() {
        return m_height;
    }
    
    public void setHeight(Double value) {
        m_height = value;
    }
    
    @Override
    public RichTextUriMedia clone() {
        return cloneCore();
    }
    
    @Override
    public void inheritFrom(RichTextElement elem) {
        RichTextUriMedia elemUriMedia = (elem instanceof RichTextUriMedia) ? (RichTextUriMedia)elem : null;
        
        if (elemUriMedia != null) {
            RichTextUriMedia.inheritUriMediaProperties(elemUriMedia, this);
        }

        super.inheritFrom(elem);
    }
    
    protected RichTextUriMedia(RichTextUriMedia elem) {
        super(elem);
        RichTextUriMedia.inheritUriMediaProperties(elem, this);
    }
    
    @Override
    protected RichTextUriMedia cloneCore() {
        return new RichTextUriMedia(this);
    }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer richTextSerializer) throws XmlWriteException {
        super.writeXmlAttributes(writer, richTextSerializer);
        if (m_uri != null)
            writer.writeAttribute(RichTextAttributeName.Uri, m_uri.toString());
        if (m_width != null)
            writer.writeAttribute(RichTextAttributeName.Width, RichTextSerializer.toString(m_width));
        if (m_height != null)
            writer.writeAttribute(RichTextAttributeName.Height, RichTextSerializer.toString(m_height));
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer richTextSerializer, RichTextSerializationCache serializationCache) {
        super.readXmlAttributes(reader, richTextSerializer, serializationCache);
        String uriValue = reader.getAttribute(RichTextAttributeName.Uri);
        // Reading assigns the parsed value directly instead of going through setUri. A missing
        // attribute resets m_uri to null rather than keeping the current value.
        m_uri = (uriValue != null) ? Uri.parse(uriValue) : null;
        m_width = RichTextSerializer.toDouble(reader.getAttribute(RichTextAttributeName.Width));
        m_height = RichTextSerializer.toDouble(reader.getAttribute(RichTextAttributeName.Height));
    }

    private static void inheritUriMediaProperties(RichTextUriMedia from, RichTextUriMedia to) {
        // Each property is inherited on its own. A media with width 100 and a null height,
        // inheriting from one with width 50 and height 20, ends with width 100 and height 20.
        if (to.m_uri == null) {
            to.m_uri = from.m_uri;
        }
        if (to.m_width == null) {
            to.m_width = from.m_width;
        }
        if (to.m_height == null) {
            to.m_height = from.m_height;
        }
    }

    @Override
    protected String xmlName() {
        return "UriMedia";
    }
}
