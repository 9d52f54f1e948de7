/*
 * Captures the attributes of the parser's current start tag into an array indexed by
 * RichTextAttributeName ordinal, so element classes can look up values by name. Only attributes
 * with no namespace and a name that tryParse knows are kept, plus xml:lang from the XML namespace.
 * Empty values are dropped as if absent. Unsupported attributes are logged and flagged on the
 * shared OutputInfo.
 */
package com.solvolio.richtext;

import android.util.Log;

import com.google.common.base.Objects;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the attributes of the current rich text element.
 * A new reader is instantiated for each delegated read operation.
 */
public final class RichTextAttributeReader {

    private static final String TAG =
        RichTextAttributeReader.class.getName();

    final XmlPullParser m_reader;
    final String m_tag;
    final String[] m_attributes;
    final String m_xmlLang;
    private final RichTextSerializer.OutputInfo m_outputInfo;

    /**
     * Returns the value of a specific attribute, if it exists; otherwise, {@code null}.
     */
    public String getAttribute(RichTextAttributeName name) {
        // The array is null when the tag had no attributes, so every lookup yields null.
        if (m_attributes == null)
            return null;
        return m_attributes[name.ordinal()];
    }

    public String getXmlLang() {
        return m_xmlLang;
    }

    /**
     * If a specific attribute exists, writes a warning to the log that it is unsupported.
     */
    public void logUnsupportedAttributeIfExists(RichTextAttributeName name) {
        String value = getAttribute(name);
        if (value != null) {
            Log.w(TAG, String.format("Unsupported attribute on %s: %s=\"%s\"", m_tag, name, value));
            // OutputInfo may be null; then the warning is only logged.
            if (m_outputInfo != null)
                m_outputInfo.hasUnsupportedRichText = true;
        }
    }

    RichTextAttributeReader(XmlPullParser reader, RichTextSerializer.OutputInfo outputInfo) {
        m_reader = reader;
        m_outputInfo = outputInfo;

        // The tag name is captured now so that later warnings name this element even after the
        // parser has moved on.
        m_tag = reader.getName();

        int count = m_reader.getAttributeCount();
        if (count != 0) {
            // The array has one slot per known name; if a name repeats, the later value wins.
            m_attributes = new String[RichTextAttributeNames.getCount()];

            String xmlLang = null;
            for (int i = 0; i < count; i++) {
                String namespace = reader.getAttributeNamespace(i);
                // Attributes without a namespace report an empty namespace string.
                if (namespace.length() == 0) {
                    RichTextAttributeName name = RichTextAttributeNames.tryParse(reader.getAttributeName(i));

                    if (name != null) {
                        String value = reader.getAttributeValue(i);
                        // An empty value leaves the slot null; for example, Width="" reads back as
                        // absent.
                        if (value.length() != 0)
                            m_attributes[name.ordinal()] = value;
                    }
                } else if (namespace.equals("http://www.w3.org/XML/1998/namespace")
                        && Objects.equal(reader.getAttributeName(i), "lang")) {
                    String value = reader.getAttributeValue(i);
                    if (value.length() != 0)
                        xmlLang = value;
                }
            }
            m_xmlLang = xmlLang;
        } else {
            m_attributes = null;
            m_xmlLang = null;
        }
    }
}
