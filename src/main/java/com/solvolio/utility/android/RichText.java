package com.solvolio.utility.android;

import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.util.Xml;

import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.richtext.filters.RichTextStripSuperscriptSubscriptFilter;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.XmlReadException;
import com.solvolio.utility.XmlUtility;

import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static functions for conversion of RichText to various Android text formats.
 */
public final class RichText
{
    private static final String TAG = RichText.class.getName();

    /**
     * Convert a list of RichTextElements to a Spanned.
     *
     * It can be directly passed to Views such as TextView which directly accept
     * Spanned objects. Otherwise, it can be cast to specific span types by calling
     * Spanned.getSpans().
     *
     * @param richText list of rich text elements
     * @return a {@link Spanned} object
     */
    public static Spanned fromRichText(List<RichTextElement> richText,
                                       RichTextToSpannedSettings settings)
    {
        if (richText == null)
        {
            throw new IllegalArgumentException("elements was null");
        }

        if (settings == null)
        {
            throw new IllegalArgumentException("settings was null");
        }

        return new RichTextToSpannedConverter(richText, settings).convert();
    }

    /**
     * Convert rich text represented in an XML string into a Spanned.
     *
     * @param richText the rich text to parse
     * @param outputInfo the output info
     * @return a Spanned
     */
    public static Spanned fromRichText(String richText, RichTextSerializer serializer,
                                       RichTextToSpannedSettings settings,
                                       RichTextSerializer.OutputInfo outputInfo)
    {
        if (richText == null)
        {
            throw new IllegalArgumentException("source was null");
        }

        if (richText.length() == 0)
        {
            throw new IllegalArgumentException("source was empty");
        }

        if (settings == null)
        {
            throw new IllegalArgumentException("settings was null");
        }

        try
        {
            // A read failure is logged and returns null instead of throwing, so callers must
            // handle a null result.
            return fromRichText(serializer.readRichTextFromXml(richText, outputInfo), settings);
        }
        catch (XmlReadException e)
        {
            Log.e(TAG, "Error parsing xml from string", e);
            return null;
        }
    }

    /**
     * Converts the child elements of an xml element (represented as a String) to a Spanned.
     *
     * @throws IllegalArgumentException when source is null or empty, or settings is null.
     *
     * @param outputInfo  the output info (may be null)
     * @param richText  the serialized rich text to parse
     * @return a Spanned or null
     */
    public static Spanned fromRichTextChildren(String richText, RichTextSerializer serializer,
                                               RichTextToSpannedSettings settings,
                                               RichTextSerializer.OutputInfo outputInfo)
    {
        if (richText == null)
        {
            throw new IllegalArgumentException("source was null");
        }

        if (richText.length() == 0)
        {
            throw new IllegalArgumentException("source was empty");
        }

        if (settings == null)
        {
            throw new IllegalArgumentException("settings was null");
        }

        StringReader reader = new StringReader(richText);

        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);

            // Moves the parser to the first element; input with no element at all yields null, not
            // an exception.
            if (XmlUtility.nextElementTag(parser) == XmlPullParser.START_TAG)
            {
                return fromRichTextChildren(parser, serializer, settings, outputInfo);
            }
            else
            {
                return null;
            }
        }
        catch (XmlPullParserException | XmlReadException e)
        {
            Log.e(TAG, "Error parsing xml from string", e);
            return null;
        }
        finally
        {
            // Closed in finally so the reader is released on success, on null and on parse errors.
            reader.close();
        }
    }

    /**
     * Convert the children of an Xml tag into a Spanned.
     *
     * Upon entry, the parser must be at the start tag.
     * Upon exit, the parser will be at the closing tag.
     *
     * @param parser the XmlPullParser
     * @param outputInfo the output info (may be null)
     * @return a Spanned or null
     */
    public static Spanned fromRichTextChildren(XmlPullParser parser, RichTextSerializer serializer,
                                               RichTextToSpannedSettings settings,
                                               RichTextSerializer.OutputInfo outputInfo)
    {
        if (parser == null)
        {
            throw new IllegalArgumentException("parser was null");
        }

        if (serializer == null)
        {
            throw new IllegalArgumentException("serializer was null");
        }

        if (settings == null)
        {
            throw new IllegalArgumentException("settings was null");
        }

        try
        {
            // The overload needs the parser on the start tag of the parent element; any other
            // position is a caller error, not a parse error.
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                throw new IllegalArgumentException("parser not on start tag");
            }

            return fromRichText(serializer.readRichTextFromXmlChildren(parser, outputInfo), settings);
        }
        catch (XmlReadException | XmlPullParserException e)
        {
            Log.e(TAG, "Error parsing xml from provided parser", e);
            return null;
        }
    }

    /**
     * Create a spannable string from a snippet of serialized rich text.
     *
     * @param richText  the serialized rich text to parse
     * @param outputInfo  the output info object to update (may be null)
     * @return a Spanned
     */
    public static Spanned fromRichTextFragment(String richText, RichTextSerializer serializer,
                                               RichTextToSpannedSettings settings,
                                               RichTextSerializer.OutputInfo outputInfo)
    {
        if (richText == null)
        {
            throw new IllegalArgumentException("source was null");
        }

        if (richText.length() == 0)
        {
            throw new IllegalArgumentException("source was empty");
        }

        if (settings == null)
        {
            throw new IllegalArgumentException("settings was null");
        }

        // A null serializer is not checked here, unlike the parser-based overload, and read errors
        // are not caught.
        return fromRichText(serializer.readRichTextFromXmlFragment(richText, outputInfo), settings);
    }

    /**
     * Convert a list of RichTextElements to a String.
     *
     * It can be directly passed as text to any object that uses a String (such as an EditView or
     * TextView).
     *
     * @param richText           rich text to convert
     * @param settings           text conversion settings
     * @param outputInfo         output info object to update (may be null)
     *
     * @return rich text as a string
     */
    public static String fromRichTextToPlainText(List<RichTextElement> richText,
                                                 RichTextToPlainTextSettings settings,
                                                 RichTextSerializer.OutputInfo outputInfo)
    {
        List<RichTextElement> filteredRichText;
        // Superscript and subscript are removed before conversion, so their text is absent from
        // the plain result.
        if (settings.stripSuperscriptSubscript)
        {
            RichTextStripSuperscriptSubscriptFilter filter = new RichTextStripSuperscriptSubscriptFilter();

            filteredRichText = filter.execute(richText);
        }
        else
        {
            filteredRichText = richText;
        }

        // Only the single-spacing choice carries over; all other spanned settings keep their
        // defaults.
        RichTextToSpannedSettings richTextToSpannedSettings = new RichTextToSpannedSettings();
        richTextToSpannedSettings.singleSpaced = settings.singleSpaced;

        Spanned spanned = fromRichText(filteredRichText, richTextToSpannedSettings);

        // Spans left after conversion mean formatting that plain text cannot carry. A flag already
        // set stays true, so several calls can share one outputInfo.
        if (spanned != null && outputInfo != null && !outputInfo.hasUnsupportedRichText)
        {
            Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);

            outputInfo.hasUnsupportedRichText = ((spans != null) && (spans.length > 0));
        }

        return (spanned == null) ? null : spanned.toString();
    }

    /**
     * Convert plain text with newlines to rich text with Paragraph tags.
     *
     * @param text text to convert
     * @return rich text as a string
     */
    public static String fromPlainTextToRichTextParagraphs(String text)
    {
        StringBuilder richTextBuilder = new StringBuilder();
        // Each line becomes one paragraph; split drops trailing empty strings, so "a\nb\n\n"
        // yields two paragraphs, not four.
        for (String line : text.split("\n"))
        {
            // Lines are escaped so quotes, ampersands and angle brackets cannot break the Text
            // attribute.
            richTextBuilder.append(String.format("<Paragraph><Run Text=\"%s\"/></Paragraph>",
                                                 StringUtility.xmlEscape(line)));
        }
        return richTextBuilder.toString();
    }

    /**
     * Create a CharSequence for copy-paste that contains the serialized format of the
     * rich text. In plain Android, this typically would be embedded in a ClipData.
     *
     * @param richText  the serialized rich text
     * @return a CharSequence
     */
    public static CharSequence createCharSequenceForCopyPaste(CharSequence plainText,
                                                              String richText)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder(plainText);

        // A zero-length span at offset 0 carries the serialized rich text without styling any
        // visible text, and stays findable at the start.
        builder.setSpan(new Annotation("com.solvolio.LogosRichText", richText), 0, 0,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Extract the serialized rich text from a CharSequence that was created by
     * createCharSequenceForCopyPaste.
     *
     * @param copyPasteCharSequence  the CharSequence
     * @return the rich text, or null if either the input is null or a recognized format is not used
     */
    public static String getRichTextFromCopyPasteCharSequence(CharSequence copyPasteCharSequence)
    {
        if (copyPasteCharSequence instanceof Spanned)
        {
            Spanned spanned = (Spanned) copyPasteCharSequence;

            // Only spans at offset 0 are searched, matching where createCharSequenceForCopyPaste
            // places the annotation.
            for (Annotation annotation : spanned.getSpans(0, 0, Annotation.class))
            {
                if (annotation.getKey().equals("com.solvolio.LogosRichText"))
                {
                    return annotation.getValue();
                }
            }
        }

        return null;
    }

    private RichText()
    {
    }
}
