/*
 * Turns a clicked rich-text link into a URI and passes it to the reading panel through
 * ReadingPaneUtility, so that links inside the displayed text navigate the reader.
 */
package com.solvolio.commonlogos.guides.textcomparison3.view

import com.solvolio.commonlogos.reading.ReadingPaneUtility
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelFragment
import com.solvolio.richtext.OnRichTextLinkClickedListener
import com.solvolio.richtext.RichTextData
import com.solvolio.richtext.RichTextDataUtility

class RichTextReferenceLinkClickListener(private val readingPanelFragment: IReadingPanelFragment) : OnRichTextLinkClickedListener() {
    // Returns false when no URI can be created from the link
    override fun onLinkClicked(link: RichTextData): Boolean {
        val uri = RichTextDataUtility.tryCreateUri(link) ?: return false
        ReadingPaneUtility.dispatchUri(readingPanelFragment, uri)
        // Returning true reports the click as handled once the URI has been dispatched.
        return true
    }
}
