/*
 * Holds public, mutable options that RichTextToSpannedConverter reads while building text: spacing
 * between blocks, the default font family and size, whether sizes apply, and a hook that makes the
 * span for each data element. The default data span is a CharacterStyle that draws nothing
 * differently and reports itself as not a hyperlink.
 */
package com.solvolio.utility.android;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.util.Pair;

import com.google.common.base.Function;
import com.solvolio.richtext.RichTextData;
import com.solvolio.utility.FontUtility;

/**
 * Settings for converting rich text to a Spanned.
 */
public class RichTextToSpannedSettings {

    /** If true, paragraphs are separated by one newline instead of a blank line. */
    public boolean singleSpaced;

    /** Font family for text that names none; null keeps the view's font. */
    public String defaultFontFamily;

    /** Size in points of text shown at the view's own text size; other sizes are scaled from it. */
    public double defaultFontSize = FontUtility.DEFAULT_RESOURCE_FONT_POINTS;

    /** If true, font sizes in the rich text are ignored. */
    public boolean ignoreFontSize;

    /**
     * Makes the span for a data element; the Boolean is true when the element is inside a link.
     * Null uses {@link #createDefaultDataSpan}. A null span leaves the text without one.
     */
    public Function<Pair<RichTextData, Boolean>, RichTextToSpannedDataSpan> richTextToSpannedDataConverter;

    /**
     * The span used for data elements when nothing else is asked for: it marks the data and does not
     * change how the text looks or acts.
     */
    public static RichTextToSpannedDataSpan createDefaultDataSpan(RichTextData data, Boolean isInsideLink) {
        // A new object is made on each call, because setting the same span object again on a
        // Spanned moves it instead of adding a second range.
        return new DefaultDataSpan();
    }

    private static final class DefaultDataSpan extends CharacterStyle implements RichTextToSpannedDataSpan {
        @Override
        public boolean isHyperlink() {
            return false;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
        }
    }
}
