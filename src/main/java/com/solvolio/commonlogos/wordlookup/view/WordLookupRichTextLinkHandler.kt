/*
 * Routes links that are tapped or long-pressed inside word lookup content, treating both gestures
 * alike. A factbook reference runs the factbook command, a URI link opens the system browser, and
 * any other link is turned into an app URL and routed through the workspace manager when one can
 * be built. Each branch that navigates first dismisses the lookup dialog through the view
 * interface. The Boolean result tells the caller whether the link was handled.
 */
package com.solvolio.commonlogos.wordlookup.view

import android.content.Context
import android.net.Uri
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.wordlookup.viewinterface.IWordLookupView
import com.solvolio.datatypes.RichTextReference
import com.solvolio.digitallibrary.ResourceUrlUtility
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.richtext.OnRichTextLinkClickedListener
import com.solvolio.richtext.RichTextData
import com.solvolio.richtext.RichTextDataUtility
import com.solvolio.richtext.RichTextUriLink
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.IntentUtility

/**
 * Handler for all rich text links clicked within a word lookup fragment.
 */

class WordLookupRichTextLinkHandler(val context: Context, val wordLookupFragment: IWordLookupView) : OnRichTextLinkClickedListener() {

    override fun onLinkClicked(link: RichTextData): Boolean {
        return linkClicked(link)
    }

    override fun onLinkLongClicked(link: RichTextData): Boolean {
        return linkClicked(link)
    }

    private fun linkClicked(link: RichTextData): Boolean {
        // Factbook references are checked first; any other reference falls through to
        // processRichTextData.
        if (link is RichTextReference) {
            if (ResourceUrlUtility.isFactbookReference(link.reference.saveToString())) {
                return processFactbookReference(link)
            }
        }

        if (link is RichTextUriLink) {
            return processRichTextUriLink(link)
        }

        return processRichTextData(link)
    }

    /**
     * processes a RichTextUriLink by opening it in the browser.
     */
    private fun processRichTextUriLink(link: RichTextUriLink): Boolean {
        dismissWordLookupFragment()
        val uri = link.getAbsoluteUriString()
        // Uses the application context rather than the handler's own context.
        IntentUtility.openUrlInBrowser(ApplicationUtility.getApplicationContext(), uri)
        return true
    }

    /**
     * attempts to convert the text to a logos url and follow it.
     */
    private fun processRichTextData(link: RichTextData): Boolean {
        // When no URL can be built, this returns false without dismissing, leaving the lookup open
        // and the click unhandled.
        var logosUri : Uri? = RichTextDataUtility.tryCreateLogosUri(link)
        if (logosUri != null) {
            dismissWordLookupFragment()
            val widgetArgs = ReadingFeatureArguments(logosUri)
            CommonLogosServices.getWorkspaceManager().route(widgetArgs)
        }
        return (logosUri != null);
    }

    private fun processFactbookReference(rtr: RichTextReference): Boolean {
        dismissWordLookupFragment()

        val appCommand = FactbookAppCommand()
        // The reference is passed in its saved string form, the same form that linkClicked tests.
        appCommand.reference = rtr.reference.saveToString()
        appCommand.execute()
        return true
    }

    private fun dismissWordLookupFragment() {
        wordLookupFragment.dismissWordLookup()
    }
}
