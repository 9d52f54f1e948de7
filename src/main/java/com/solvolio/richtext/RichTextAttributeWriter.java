package com.solvolio.richtext;

import com.solvolio.utility.XmlWriteException;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes attribute values to the current XmlSerializer element.
 * A new writer is instantiated for each delegated write operation.
 */
public final class RichTextAttributeWriter {

    private final XmlSerializer m_writer;

    /**
     * If necessary, writes out the specified attribute with the provided value.
     */
    public void writeAttribute(RichTextAttributeName name, String value)
            throws XmlWriteException {
        writeAttribute(RichTextAttributeNames.render(name), value);
    }

    /**
     * If necessary, writes out the specified custom attribute with the provided value.
     */
    public void writeAttribute(String name, String value)
            throws XmlWriteException {
        // A null value writes nothing, so unset optional properties are left out of the XML.
        if (value != null) {
            try {
                m_writer.attribute(null, name, value);
            } catch (IllegalArgumentException | IOException | IllegalStateException e) {
                // Serializer failures are wrapped so callers handle only XmlWriteException.
                throw new XmlWriteException(e);
            }
        }
    }

    RichTextAttributeWriter(XmlSerializer writer) {
        m_writer = writer;
    }
}
