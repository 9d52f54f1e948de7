package com.solvolio.richtext;

import android.net.Uri;
import android.util.Log;

import com.solvolio.commonlogos.ResourceRichTextUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.XmlReadException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RichTextUtility {
    /**
     * Matches a Margin attribute whose value holds only digits, dots and commas, beginning 10 to
     * 100 characters into the string. The lookbehind anchors at the start, so only a margin near
     * the opening tag is matched.
     */
    private static final Pattern MARGIN_NEAR_START_PATTERN = Pattern.compile("(?<=^.{10,100})(Margin=\"[\\d.,]*\")");
    
    /**
     * Checks whether the first Run element in {@code richTextXml} has text.
     * 
     * @param richTextXml a RichText XML string
     * @return whether the first Run element is non-empty
     */
    public static boolean hasRunText(String richTextXml) {
        RichTextSerializer serializer = ResourceRichTextUtility.getDefaultResourceSerializer();
        
        try {
            Iterable<RichTextElement> tree = serializer.readRichTextFromXml(richTextXml, null);
            for (RichTextElement element : tree) {
                String tagName = element.xmlName();
                // Only the first Run counts; later Runs are never inspected even when the first is
                // empty.
                if (tagName != null && tagName.equals("Run")) {
                    return !((RichTextRun)element).text.isEmpty();
                }
            }
        } catch (XmlReadException e) {
            // Unreadable XML is logged and treated as having no run text.
            Log.e("RichTextUtility", "Error processing RichText XML");
        }

        return false;
    }
    
    public static boolean isLink(RichTextElement elem) {
        return RichTextUtility.isLink((elem instanceof RichTextData) ? (RichTextData)elem : null);
    }
    
    public static boolean isLink(RichTextData data) {
        if (data != null) {
            Boolean bIsLink = data.isLink;
            // An explicit isLink value wins; null falls back to the element's default.
            return ((bIsLink == null) ? data.isLinkByDefault() : bIsLink);
        }
        return false;
    }
    
    /**
     * Determines whether a Uri contains a host and/or a scheme that is supported
     * by RichTextUtility.
     * 
     * @param uri the Uri to check
     * @return whether the specified uri contains a host and/or a scheme that is
     *         supported by RichTextUtility
     */
    public static boolean isValidRichTextUri(Uri uri) {
        // Null is rejected outright rather than reported as invalid.
        if (uri == null)
            throw new IllegalArgumentException("uri cannot be null");
        
        // Only absolute Uris are accepted.
        if (!uri.isAbsolute()) {
            return false;
        }
        
        // Allow all absolute Uris with a host.
        if (!StringUtility.isNullOrEmpty(uri.getHost())) {
            return true;
        }
        
        // Without a host, allow schemes starting with "logos",
        // plus "libronixdls" and "android_asset".
        String scheme = uri.getScheme();
        return null != scheme && (scheme.startsWith("logos") || scheme.equals("libronixdls") || scheme.equals("android_asset"));
    }
    
    /** Wraps {@code richTextXml} in a Section element, if necessary. */
    public static String wrapRichTextIfNecessary(String richTextXml) {
        // An empty string gives null instead of an empty Section. A null argument throws here.
        if (richTextXml.length() == 0) {
            return null;
        }
        final String sectionStartTag = "<Section>";
        // Only a leading "<Section>" with no attributes counts as already wrapped. A string
        // starting with "<Section Foo=...>" is wrapped again.
        if (!richTextXml.startsWith(sectionStartTag)) {
            richTextXml = wrapRichText(richTextXml);
        }
        return richTextXml;
    }

    /** Wraps {@code richTextXml} in a Section element. */
    public static String wrapRichText(String richTextXml) {
        return "<Section>" + richTextXml + "</Section>";
    }
    
    /**
     * Wraps a RichText XML string in a section tag and sets font color of the whole content.
     * 
     * @param richTextXml RichText XML string to wrap
     * @param fontColorString font color value
     * @return wrapped RichText
     */
    public static String wrapRichText(String richTextXml, String fontColorString) {
        String sectionXml = wrapRichTextIfNecessary(richTextXml);
        if (sectionXml != null) {
            // Every attribute-free "<Section>" tag gets the color, nested ones included. The color
            // is inserted as-is, so quotes in it change the XML.
            sectionXml = sectionXml.replaceAll("<Section>","<Section FontColor=\"" + fontColorString + "\">");
        }
        return sectionXml;
    }
    
    /**
     * Reads RichText XML with the default serializer and writes it back out.
     * 
     * @param richTextXml a RichText XML string
     * @return the rewritten RichText XML string, or null if it could not be read
     */
    public static String cleanRichTextXml(String richTextXml) {
        RichTextSerializer serializer = ResourceRichTextUtility.getDefaultResourceSerializer();
        try {
            java.util.List<RichTextElement> tree = serializer.readRichTextFromXml(richTextXml, null);
            return serializer.writeRichTextToXml(tree);
        } catch (XmlReadException e) {
            Log.e("RichTextUtility", "Error processing RichText XML");
        }
        
        return null;
    }
    
    /**
     * Replaces the first Margin attribute near the start of RichText XML
     * with a zero margin.
     * 
     * @param richText a RichText XML string
     * @return {@code richText} with that Margin attribute set to zero
     */
    public static String removeRichTextMargin(String richText) {
        if (null == richText) {
            return null;
        }
        
        // For example, Margin="12.5,0,3,0" near the start becomes this zero margin; a later second
        // Margin is left alone.
        final String zeroMargin = "Margin=\"0.00,0.00,0.00,0.00\"";
        Matcher matcher = MARGIN_NEAR_START_PATTERN.matcher(richText);
        return matcher.replaceFirst(zeroMargin);
    }

    private RichTextUtility() {
    }
}
