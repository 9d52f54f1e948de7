/*
 * Represents a Parallel data element with no properties of its own beyond those of RichTextData.
 * Its only custom behaviour is in reading XML content: after the base class reads, a nested
 * Parallel.RichText child is skipped rather than parsed.
 */
package com.solvolio.richtext;

import com.solvolio.utility.XmlReadException;
import com.solvolio.utility.XmlUtility;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RichTextParallel extends RichTextData
{
    @Override
    protected RichTextElement cloneCore()
    {
        return new RichTextParallel(this);
    }

    @Override
    public void inheritFrom(RichTextElement elem)
    {
        RichTextParallel node = (elem instanceof RichTextParallel) ? (RichTextParallel)elem : null;
        if (node != null)
            inheritParallelProperties(node, this);

        super.inheritFrom(elem);
    }

    @Override
    protected void readXmlContent(XmlPullParser reader, RichTextSerializer serializer) throws XmlReadException
    {
        super.readXmlContent(reader, serializer);

        // Built from xmlName(), so it resolves to Parallel.RichText for this class.
        final String richTextTagName = xmlName() + ".RichText";
        try
        {
            int tokenType = reader.getEventType();
            // After the base read the parser must sit on a start or end tag. A start tag that is
            // the RichText child is skipped to its next sibling's start tag, and any other start
            // tag is left in place. An end tag means there is nothing to skip.
            switch (tokenType)
            {
            case XmlPullParser.START_TAG:
                if (reader.getName().equals(richTextTagName))
                    XmlUtility.skipToNextSiblingStartTag(reader);
                break;

            case XmlPullParser.END_TAG:
                break;

            default:
                throw new XmlReadException("Not on start or end tag: " + tokenType);
            }
        }
        catch (XmlPullParserException ex)
        {
            throw new XmlReadException(ex);
        }
    }

    public RichTextParallel()
    {
    }

    protected RichTextParallel(RichTextParallel elem)
    {
        super(elem);

        inheritParallelProperties(elem, this);
    }

    private static void inheritParallelProperties(RichTextParallel from, RichTextParallel to)
    {
    }

    @Override
    protected String xmlName()
    {
        return "Parallel";
    }
}
