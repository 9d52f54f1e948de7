/*
 * Static helpers that move an XmlPullParser through element trees and read attributes.
 * nextElementTag is the basic step that the skip and iteration helpers build on: it advances one
 * event and drops a following text event, so callers land on tags rather than whitespace.
 * forEachChildStartTag and the skipTo helpers reject a parser still at START_DOCUMENT or already
 * at END_DOCUMENT and wrap failures in XmlReadException. readAttribute and skipNodeAndChildren
 * instead throw the parser's own exceptions.
 */
package com.solvolio.utility;

import com.solvolio.richtext.XmlPullParserRunnable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtility {

    /**
     * Same as readAttribute with shouldThrow set, so the result is never null; a missing attribute
     * raises an exception naming the attribute and the current element.
     */
    public static String readRequiredAttribute(XmlPullParser parser, String name)
            throws XmlPullParserException {
        return readAttribute(parser, name, true);
    }

    /**
     * Looks the attribute up with no namespace; when it is absent this returns null unless
     * shouldThrow is set.
     */
    public static String readAttribute(XmlPullParser parser, String name, boolean shouldThrow)
            throws XmlPullParserException {
        String attr = parser.getAttributeValue(null, name);
        if (attr == null && shouldThrow) {
            throw new XmlPullParserException(name + " did not exist on " + parser.getName());
        }
        return attr;
    }

    /**
     * Requires the parser on a start tag, then counts nesting with raw next() events; for
     * <a><b/></a> started on a, depth goes 1, 2, 1, 0. On reaching zero it calls nextTag, so the
     * parser ends on the tag after the skipped element, not on its end tag.
     */
    public static void skipNodeAndChildren(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    if (depth == 0) {
                        parser.nextTag(); // Moves past the closing end tag.
                    }
                    break;
            }
        }
    }

    /**
     * Starting on the parent's start tag, this steps into its content and calls onStartTag while
     * the parser sits on a child start tag. The callback must move the parser past that child, to
     * the next sibling or the parent's end tag, or the loop never ends. It then checks that the
     * parent's own end tag was reached and steps past it.
     */
    public static void forEachChildStartTag(XmlPullParser reader,
                                            XmlPullParserRunnable onStartTag) throws XmlReadException {
        try {
            if (reader.getEventType() == XmlPullParser.START_DOCUMENT) {
                throw new XmlReadException("Still at start document");
            }
            if (reader.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlReadException("Already at end document");
            }
            reader.require(XmlPullParser.START_TAG, null, null);
            String parent = reader.getName();
            XmlUtility.nextElementTag(reader);
            while (reader.getEventType() == XmlPullParser.START_TAG) {
                onStartTag.run();
            }
            reader.require(XmlPullParser.END_TAG, null, parent);
            XmlUtility.nextElementTag(reader);
        }
        catch (XmlPullParserException | IOException e) {
            throw new XmlReadException(e);
        }
    }

    /**
     * Moves to the end tag closing the current element, or the enclosing element when starting on
     * text, by counting depth with nextElementTag; on <a><b/></a> from a, depth runs 1, 2, 1, 0
     * and the parser stops on </a>. On any other event, such as an end tag, it does not move.
     * Returns the event it ends on.
     */
    public static int skipToEndTag(XmlPullParser reader) throws XmlReadException {
        try {
            if (reader.getEventType() == XmlPullParser.START_DOCUMENT) {
                throw new XmlReadException("Still at start document");
            }
            else if (reader.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlReadException("Already at end document");
            }
            else if (reader.getEventType() == XmlPullParser.START_TAG || reader.getEventType() == XmlPullParser.TEXT) {
                for (int depth = 1; depth > 0; ) {
                    switch (nextElementTag(reader)) {
                        case XmlPullParser.START_TAG:
                            depth += 1;
                            break;
                        case XmlPullParser.END_TAG:
                            depth -= 1;
                            break;
                    }
                }
            }
            return reader.getEventType();
        }
        catch (XmlPullParserException e) {
            throw new XmlReadException(e);
        }
    }

    /**
     * Finishes the current element, then takes one more step, so the result is the next sibling's
     * start tag or, with no siblings left, the parent's end tag.
     */
    public static int skipToNextSiblingStartTag(XmlPullParser reader) throws XmlReadException {
        try {
            if (reader.getEventType() == XmlPullParser.START_DOCUMENT) {
                throw new XmlReadException("Still at start document");
            }
            else if (reader.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlReadException("Already at end document");
            }
            skipToEndTag(reader);
            nextElementTag(reader);
            return reader.getEventType();
        }
        catch (XmlPullParserException e) {
            throw new XmlReadException(e);
        }
    }

    /**
     * Repeats sibling skipping until it lands on an end tag or the document end; the body runs
     * before the test, so it always moves at least once.
     */
    public static int skipToParentEndTag(XmlPullParser reader) throws XmlReadException {
        try {
            if (reader.getEventType() == XmlPullParser.START_DOCUMENT) {
                throw new XmlReadException("Still at start document");
            }
            else if (reader.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlReadException("Already at end document");
            }
            do {
                skipToNextSiblingStartTag(reader);
            }
            while (reader.getEventType() != XmlPullParser.END_TAG && reader.getEventType() != XmlPullParser.END_DOCUMENT);
            return reader.getEventType();
        }
        catch (XmlPullParserException e) {
            throw new XmlReadException(e);
        }
    }

    /**
     * Advances one event and, if that is text, one more, discarding it; only a single text event
     * is dropped, and non-whitespace text is thrown away just the same. Returns the event it stops
     * on.
     */
    public static int nextElementTag(XmlPullParser reader) throws XmlReadException {
        try {
            if (reader.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlReadException("Already at end document");
            }
            // the next event may be the white space between tags instead of a tag
            if (reader.next() == XmlPullParser.TEXT) { // This assumes valid input.
                reader.next(); // This throws away the white space.
            }
            return reader.getEventType();
        }
        catch (XmlPullParserException | IOException e) {
            throw new XmlReadException(e);
        }
    }
}
