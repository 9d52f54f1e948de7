/*
 * Limits the total text in a rich text element list to a character count, cutting the run that
 * reaches the limit at a word break and optionally ending it with an ellipsis. Non-run elements
 * pass through until the limit is reached. After that, runs are dropped and only end elements that
 * close styles started earlier are kept, so starts and ends stay paired.
 */
package com.solvolio.richtext.filters

import com.solvolio.richtext.RichTextElement
import com.solvolio.richtext.RichTextRun
import com.solvolio.utility.StringUtility

class RichTextTruncateWordsFilter(private val maximumCharacterCount: Int, private val appendEllipsis: Boolean = true) : RichTextFilter() {

    override fun executeCore(richTextElementList: List<RichTextElement>): List<RichTextElement> {
        val result = ArrayList<RichTextElement>(0)

        var runningCharacterCount = 0
        var startedCharacterStyleCount = 0

        for (e in richTextElementList) {
            if (e is RichTextRun) {
                // A run with no text counts as zero characters.
                val runCharacterCount = e.text?.length ?: 0

                if (runningCharacterCount < maximumCharacterCount) {
                    val newRunningCharacterCount = runningCharacterCount + runCharacterCount

                    // A run that exactly reaches the limit also takes this path, so it is rebuilt
                    // and given the ellipsis.
                    if (newRunningCharacterCount >= maximumCharacterCount) {
                        // With a limit of 10 and 7 already used, a 6-character run is cut to at
                        // most 3.
                        val remainingCharacterCount = maximumCharacterCount - runningCharacterCount

                        val truncatedString = StringUtility.truncateToLengthAtWordBreak(e.text, remainingCharacterCount) + (if (appendEllipsis) '…' else "")

                        result.add(RichTextRun(truncatedString).apply { inheritFrom(e) })
                    }
                    else {
                        result.add(e)
                    }

                    // This holds the full sum even when the run was cut, so it is now at or past
                    // the limit and every later run is skipped.
                    runningCharacterCount = newRunningCharacterCount
                }
            }
            else {
                if (runningCharacterCount < maximumCharacterCount) {
                    if (e.isStart()) {
                        startedCharacterStyleCount++
                    }
                    else if (e.isEnd()) {
                        startedCharacterStyleCount--
                    }

                    result.add(e)
                }
                else {
                    if (e.isEnd() && startedCharacterStyleCount > 0) {
                        result.add(e)
                        startedCharacterStyleCount--
                    }
                }
            }
        }

        return result
    }
}
