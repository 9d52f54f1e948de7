/*
 * Builds markup for a search-hit preview from the whole text and its match ranges. The text before
 * the first match is shortened at its start to 35 characters, matches inside a window of at most
 * 255 characters from the first match become bold runs with plain runs between them, and the
 * remaining tail is shortened to 50 characters. All text is XML-escaped before it is placed in a
 * Run element.
 */
package com.solvolio.digitallibrary.search

import android.util.Log

import com.solvolio.utility.StringUtility

class PreviewText {

    fun createPreviewText(wholeText: String, matchStart: Int, matches: List<Match>): String {
        // matchStart is only logged here; the loop below declares its own matchStart, which hides
        // this parameter.
        if (matchStart != 0) {
            Log.w("PreviewText", "Unexpected value for MatchStart: $matchStart Matches: $matches Text: $wholeText")
        }
        val output = StringBuilder()

        // matches must be non-empty, since first() and last() throw otherwise. For example, a
        // first start of 100 and a last end of 500 gives end = min(500, 355) = 355.
        val start = matches.first().start
        val end = Math.min(matches.last().end, start + 255)
        var lastStart = 0

        val subText = wholeText.substring(0, start)
        output.append(createTextRun(StringUtility.ellipsizeStart(subText, PREFIX_LENGTH)))
        val largeText = wholeText.substring(start, end)
        for ((mStart, mEnd) in matches) {
            val matchStart = mStart - start
            val matchEnd = mEnd - start
            // skip matches that overlap the previous one or extend past the preview window
            if (matchStart < lastStart || mEnd > end) {
                continue
            }

            val iText = largeText.substring(lastStart, matchStart)
            output.append(createTextRun(iText))

            // lastStart is relative to start and marks where the next plain run begins.
            lastStart = matchEnd
            val matchText = largeText.substring(matchStart, lastStart)
            output.append(createBoldTextRun(matchText))
        }
        // The tail starts after the last match that was kept, not at end, so text past the window
        // is included before it is shortened.
        val iText = wholeText.substring(start + lastStart)
        output.append(createTextRun(StringUtility.ellipsizeEnd(iText, MAX_SUFFIX_LENGTH)))

        return output.toString()
    }

    private fun createTextRun(inputText: String): String {
        if (inputText.isEmpty()) {
            return ""
        } else {
            val escaped = StringUtility.xmlEscape(inputText)
            return "<Span Language=\"en-US\" FlowDirection=\"LeftToRight\"><Run Text=\"%s\" /></Span>".format(escaped)
        }
    }

    private fun createBoldTextRun(inputText: String): String {
        val escaped = StringUtility.xmlEscape(inputText)
        return "<Span FontBold=\"True\"><Run Text=\"%s\"/></Span>".format(escaped)
    }

    private companion object {
        private val PREFIX_LENGTH = 35
        private val MAX_SUFFIX_LENGTH = 50
    }

}
