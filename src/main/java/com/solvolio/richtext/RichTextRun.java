/*
 * Models an inline run of text, the leaf of the rich-text tree, whose only own property is its
 * text string. The text round-trips through the Text XML attribute, and any child elements inside
 * a Run tag are skipped without being parsed. Cloning copies the text outright, while inheritFrom
 * copies it from another run only when this run has no text.
 */
package com.solvolio.richtext;

import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlReadException;
import com.solvolio.utility.XmlUtility;
import com.solvolio.utility.XmlWriteException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@UsedByNative
public class RichTextRun extends RichTextInline
{
    static final String TAG = RichTextRun.class.getName();

    public RichTextRun()
    {
    }

    public RichTextRun(String text)
    {
        this.text = text;
    }

    @Override
    public final boolean accept(IRichTextVisitor visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public void inheritFrom(RichTextElement elem)
    {
        RichTextRun run = (elem instanceof RichTextRun) ? (RichTextRun)elem : null;
        if (run != null)
            inheritRunProperties(run, this);

        super.inheritFrom(elem);
    }

    @Override
    protected RichTextElement cloneCore()
    {
        return new RichTextRun(this);
    }

    @Override
    protected void writeXmlAttributes(RichTextAttributeWriter writer, RichTextSerializer serializer)
        throws XmlWriteException
    {
        super.writeXmlAttributes(writer, serializer);

        writer.writeAttribute(RichTextAttributeName.Text, this.text);
    }

    @Override
    protected void readXmlAttributes(RichTextAttributeReader reader, RichTextSerializer serializer,
        RichTextSerializationCache serializationCache)
    {
        super.readXmlAttributes(reader, serializer, serializationCache);

        this.text = reader.getAttribute(RichTextAttributeName.Text);
    }

    @Override
    protected void readXmlContent(XmlPullParser reader, RichTextSerializer serializer) throws XmlReadException
    {
        super.readXmlContent(reader, serializer);

        try
        {
            int tokenType = reader.getEventType();
            switch (tokenType)
            {
            case XmlPullParser.START_TAG:
                // Any nested content is discarded by moving the parser to the end tag of the
                // enclosing Run element.
                XmlUtility.skipToParentEndTag(reader);
                break;

            case XmlPullParser.END_TAG:
                break;

            default:
                // Reaching here means the base read left the parser on text or another kind of
                // event, which is treated as malformed input.
                throw new XmlReadException("Not on start or end tag: " + tokenType);
            }
        }
        catch (XmlPullParserException ex)
        {
            throw new XmlReadException(ex);
        }
    }

    protected RichTextRun(RichTextRun elem)
    {
        super(elem);

        // Copied directly rather than through inheritRunProperties, so the clone always gets the
        // source's text, null included.
        this.text = elem.text;
    }

    public String text;

    private static void inheritRunProperties(RichTextRun from, RichTextRun to)
    {
        if (to.text == null)
            to.text = from.text;
    }

    @Override
    public final boolean isStart()
    {
        // Unlike the block elements, a run is not a start element.
        return false;
    }

    @Override
    protected String xmlName()
    {
        return "Run";
    }
}
