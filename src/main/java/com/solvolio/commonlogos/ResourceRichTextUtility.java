/*
 * Provides a shared rich text serializer that carries reference, resource link and popup link
 * elements. It also installs a converter on display settings that turns link data into clickable
 * spans.
 */
package com.solvolio.commonlogos;

import android.util.Pair;

import com.solvolio.datatypes.RichTextReference;
import com.solvolio.digitallibrary.RichTextResourceLink;
import com.solvolio.digitallibrary.RichTextResourcePopupLink;
import com.solvolio.richtext.RichTextData;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.RichTextToSpannedDataSpan;
import com.solvolio.utility.android.RichTextToSpannedSettings;

/**
 * Helpers for serializing and displaying resource rich text.
 */
public final class ResourceRichTextUtility {

    private static final RichTextSerializer s_serializer =
            RichTextSerializer.defaultInstance().clone();

    static {
        // The three resource elements are registered in this static block before setReadOnly, so
        // the instance returned by getDefaultResourceSerializer already carries them.
        s_serializer.addElement(new RichTextReference());
        s_serializer.addElement(new RichTextResourceLink());
        s_serializer.addElement(new RichTextResourcePopupLink());

        s_serializer.setReadOnly();
    }

    public static RichTextSerializer getDefaultResourceSerializer() {
        return s_serializer;
    }

    public static void setClickableLinks(RichTextToSpannedSettings target,
                                         final RunnableOfT<RichTextDataClickInfo> onClick,
                                         final boolean underlined) {
        // Replaces any converter already on target; the callback and underline flag are captured
        // here and reused for every span the function creates.
        target.richTextToSpannedDataConverter =
            new OurFunction<Pair<RichTextData, Boolean>, RichTextToSpannedDataSpan>() {
                @Override
                public RichTextToSpannedDataSpan apply(Pair<RichTextData, Boolean> input) {
                    // Links become clickable spans; everything else gets the default span.
                    if (!input.second && ((input.first.isLink != null && input.first.isLink) || input.first.isLink == null && input.first.isLinkByDefault())) {
                        // Reached only when input.second is false and the data is a link, either
                        // explicitly or, with isLink null, by its default. For example, isLink
                        // null, isLinkByDefault true and second false gives a clickable span,
                        // while second true always gives the default span.
                        return new RichTextStyledClickableDataSpan(input.first, onClick, underlined);
                    } else {
                        return RichTextToSpannedSettings.createDefaultDataSpan(input.first, input.second);
                    }
                }
            };
    }

    private ResourceRichTextUtility() { }

}
