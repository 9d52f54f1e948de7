/*
 * Cuts a rich text element list down to a number of paragraph-delimited lines, optionally marking
 * the cut with an ellipsis run, and still emits end elements for styles that were already started
 * so that the output stays paired.
 */
package com.solvolio.richtext.filters

import com.solvolio.richtext.RichTextElement
import com.solvolio.richtext.RichTextParagraph
import com.solvolio.richtext.RichTextRun

class RichTextMaximumLinesFilter(private val maximumLinesCount: Int, private val appendEllipsis: Boolean = true) : RichTextFilter() {

    override fun executeCore(richTextElementList: List<RichTextElement>): List<RichTextElement> {
        var linesCount = 0

        val result = ArrayList<RichTextElement>(0)

        var ellipsisAdded = false
        var startedCharacterStyleCount = 0

        for (e in richTextElementList) {
            if (e is RichTextParagraph) {
                // This is counted before the check, so the paragraph that passes the limit is
                // itself dropped: with a limit of 2, the third paragraph and every element after
                // it go to the else branch.
                linesCount++
            }

            if (linesCount <= maximumLinesCount) {
                if (e.isStart()) {
                    startedCharacterStyleCount++
                }
                else if (e.isEnd()) {
                    startedCharacterStyleCount--
                }

                result.add(e)
            }
            else {
                if (!ellipsisAdded && appendEllipsis) {
                    // The ellipsis is placed before the last kept element rather than at the end.
                    result.add(result.size - 1, ELLIPSIS_RUN)
                    ellipsisAdded = true
                }

                if (e.isEnd() && startedCharacterStyleCount > 0) {
                    result.add(e)
                    startedCharacterStyleCount--
                }
            }
        }

        return result
    }

    companion object {
        val ELLIPSIS_RUN = RichTextRun("…")
    }
}
