/*
 * Holds one word-lookup result read from JSON: an indexed offset and length into a resource's
 * text, a list of named property/value pairs, and an optional study key. getText scans the
 * properties for the one named "Text" and renders its rich-text value into a styled character
 * sequence using the best available fonts. getStudySurfaceText reads the surface text from the
 * study key. Both getters are left out of JSON.
 */
package com.solvolio.commonlogos.wordlookup.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.RichTextToSpannedSettings;

public class WordData
{
    public int indexedOffset;
    public int indexedLength;
    public WordProperty[] wordProperties;
    public WordStudyKey wordStudyKey;

    public static class WordProperty
    {
        public String property;
        public String value;
    }

    public static class WordStudyKey
    {
        public String wordNumber;
        public String surfaceText;
        public String lemma;
    }

    @JsonIgnore
    public CharSequence getText()
    {
        // Returns null when there are no properties or none is named "Text"; only the first "Text"
        // entry is rendered.
        if (wordProperties != null)
        {
            for (WordProperty property : wordProperties)
            {
                if ("Text".equals(property.property))
                {
                    final RichTextToSpannedSettings richTextToSpannedSettings = new RichTextToSpannedSettings();
                    return StringUtility.renderWithBestFonts(RichText.fromRichTextChildren(
                            property.value, RichTextSerializer.defaultInstance(),
                            richTextToSpannedSettings, null));
                }
            }
        }

        return null;
    }

    @JsonIgnore
    public CharSequence getStudySurfaceText()
    {
        if (wordStudyKey == null)
        {
            return null;
        }

        return wordStudyKey.surfaceText;
    }
}
