/*
 * Root of the rich text element model: each element reports whether it starts, ends or is inline,
 * accepts a visitor, clones itself and names its XML tag. Serialization passes through
 * package-private internal methods that forward to the protected hooks. Subclasses extend the
 * hooks, while callers in this package drive the order. toString reuses the attribute hook to
 * render a single tag as text.
 */
package com.solvolio.richtext;

import android.util.Log;
import android.util.Xml;

import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlReadException;
import com.solvolio.utility.XmlWriteException;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

@UsedByNative
public abstract class RichTextElement
{
    public abstract boolean isStart();
    public abstract boolean isEnd();
    public abstract boolean isInline();
    public abstract boolean accept(IRichTextVisitor visitor);

    /**
     * Does nothing here. Subclasses merge their own unset properties from elem and then call up to
     * this method.
     */
    public void inheritFrom(RichTextElement elem) {}

    /**
     * Delegates to cloneCore, so each subclass decides what a copy is; the end element returns
     * itself.
     */
    @Override
    public RichTextElement clone()
    {
        return cloneCore();
    }

    @Override
    public String toString()
    {
        StringWriter sw = new StringWriter();

        try
        {
            XmlSerializer writer = Xml.newSerializer();
            writer.setOutput(sw);
            writer.startTag(null, xmlName());
            RichTextAttributeWriter attribute_writer = new RichTextAttributeWriter(writer);
            // No serializer is passed, and the overrides in these files only call static
            // RichTextSerializer helpers.
            writeXmlAttributes(attribute_writer, null);
            // For a start element, writing empty text closes the pending start tag with no end
            // tag, so it prints as an opening tag only. Any other element gets endTag at once and
            // renders as a self-closing tag.
            if (isStart())
                writer.text("");
            else
                writer.endTag(null, xmlName());
            writer.flush();
            sw.flush();
            return sw.toString();
        }
        catch (IllegalArgumentException | XmlWriteException | IOException | IllegalStateException e)
        {
            Log.e(TAG, "toString() failed", e);
        }
        finally
        {
            StreamUtility.closeQuietly(sw);
        }

        // After any caught failure has been logged, the plain Object text is returned.
        return super.toString();
    }

    protected abstract RichTextElement cloneCore();

    protected abstract String xmlName();

    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer serializer)
            throws XmlWriteException {}

    protected void writeXmlContent(XmlSerializer writer, RichTextSerializer serializer) {}

    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer serializer,
            RichTextSerializationCache cache)
    {}

    protected void readXmlContent(XmlPullParser reader, RichTextSerializer serializer)
            throws XmlReadException {}

    RichTextElement() {}

    RichTextElement(RichTextElement elem) {}

    String internalXmlName() {
        return xmlName();
    }

    /**
     * Attributes must be written first, because the XML serializer accepts attributes only while
     * the start tag is still open.
     */
    void internalWriteXml(XmlSerializer writer, RichTextSerializer serializer) throws XmlWriteException {
        writeXmlAttributes(new RichTextAttributeWriter(writer), serializer);
        writeXmlContent(writer, serializer);
    }

    void internalReadXmlAttributes(RichTextAttributeReader reader, RichTextSerializer serializer,
            RichTextSerializationCache cache) {
        readXmlAttributes(reader, serializer, cache);
    }

    void internalReadXmlContent(XmlPullParser reader, RichTextSerializer serializer) throws XmlReadException {
        readXmlContent(reader, serializer);
    }

    private static final String TAG = RichTextElement.class.getName();
}
