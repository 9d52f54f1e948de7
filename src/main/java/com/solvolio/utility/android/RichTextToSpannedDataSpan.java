package com.solvolio.utility.android;

/**
 * A span that {@link RichTextToSpannedConverter} puts over the text of a rich text data element.
 */
public interface RichTextToSpannedDataSpan {

    /**
     * True if the span acts as a hyperlink that can be clicked.
     */
    boolean isHyperlink();
}
