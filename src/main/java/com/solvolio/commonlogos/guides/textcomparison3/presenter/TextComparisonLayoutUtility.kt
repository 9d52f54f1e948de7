/*
 * Builds a flat list of rich text elements that lays out one paragraph per resource in a text
 * comparison. Each paragraph holds a linked uppercase title, the compared text and an optional
 * percent-difference note. generateRowRichTextLayout pairs each resource with the comparison block
 * at the same index. When word-level differences are shown, it passes that block's runs through
 * convertCompareRunsToRichText, which calls convertCompareRunToRichTextSpan once per run, and that
 * in turn wraps the text through createFormattedRichTextSpan. Every opened paragraph, link or span
 * is closed by its own RichTextEndElement, so the output is a sequence of open and close markers
 * rather than a tree.
 */
package com.solvolio.commonlogos.guides.textcomparison3.presenter

import androidx.annotation.ColorInt
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.commonlogos.guides.textcomparison3.model.CompareBlockLayoutSettings
import com.solvolio.commonlogos.guides.textcomparison3.model.CompareRun
import com.solvolio.commonlogos.guides.textcomparison3.model.CompareRunType
import com.solvolio.commonlogos.guides.textcomparison3.model.TextCompareBlock
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.AndroidTextDirection
import com.solvolio.digitallibrary.FontManager
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.RichTextResourceLink
import com.solvolio.richtext.RichTextAlignment
import com.solvolio.richtext.RichTextElement
import com.solvolio.richtext.RichTextEndElement
import com.solvolio.richtext.RichTextFlowDirection
import com.solvolio.richtext.RichTextFrameThickness
import com.solvolio.richtext.RichTextParagraph
import com.solvolio.richtext.RichTextRun
import com.solvolio.richtext.RichTextSpan
import com.solvolio.utility.android.ApplicationUtility
import kotlin.math.roundToInt

class TextComparisonLayoutUtility() {

    companion object {
        /**
         * Read once, when the companion object is first used, and shared by every instance;
         * getFontFamily relies on it for the fallback font.
         */
        private val settingsModel: SettingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())

        fun getSettingsModel(): SettingsModel {
            return settingsModel
        }
    }

    /**
     * collComparisons is indexed by each resource's position, so it needs at least as many entries
     * as collResources or the lookup throws. For each resource, the output is the paragraph
     * opener, its spans, an optional difference note and an end element, in that order.
     */
    fun generateRowRichTextLayout(collComparisons: List<TextCompareBlock>,
                                  collResources: List<IResourceInfo>,
                                  settings: CompareBlockLayoutSettings): List<RichTextElement> {
        val richTextElements = mutableListOf<RichTextElement>()

        if (collResources.size == 0)
            return listOf()

        var bIsFirstResource = true
        // If every block's text is empty, each paragraph is emitted with no title or text, and
        // because fPercentDifference stays null it gets no difference note either.
        val showPercentDifferences = collComparisons.any { !it.text.isNullOrEmpty() }
        val bShowBase = settings.showBase

        collResources
            .forEachIndexed { iComparisonIndex, resourceInfo ->

                val lstSpans = mutableListOf<RichTextElement>()
                var fPercentDifference: Double? = null

                // These counts are filled only when differences are shown and the block has a
                // comparison; otherwise they stay zero and the block's own percentDifference is
                // kept.
                var cbTextLength = 0
                var cbTextDifferences = 0

                val compareBlock = collComparisons[iComparisonIndex]

                var bTextIsRtl = false
                if (showPercentDifferences) {
                    val runText = compareBlock.text
                    val charArray = runText.toCharArray()
                    // The base direction of the whole block text sets the paragraph's flow
                    // direction and alignment below.
                    val isLeftToRight = AndroidTextDirection.isBaseLeftToRight(charArray, runText.length)
                    bTextIsRtl = !isLeftToRight

                    // Print the title of the resource
                    val resourceName = IResourceInfoUtility.getBestAbbreviatedTitle(resourceInfo)
                    val bibleReference = compareBlock.reference
                    lstSpans.addAll(this.renderInlineRichTextResourceTitle(
                        resourceName,
                        bibleReference,
                        resourceInfo,
                        settings.fontSize))

                    lstSpans.add(RichTextRun("\u00A0"))

                    if (bTextIsRtl) {
                        lstSpans.add(RichTextRun(" "))
                    }

                    val comparison = compareBlock.comparison

                    if (settings.showDifferences && comparison != null) {
                        cbTextLength += comparison.totalWords
                        cbTextDifferences += comparison.totalDifferences

                        val spans = convertCompareRunsToRichText(settings, comparison.seqContent, bShowBase)
                        lstSpans.addAll(spans)
                    } else {
                        // By default, just display the same plain text
                        val span = RichTextRun(compareBlock.text)
                        span.fontFamily = getFontFamily(compareBlock.text)
                        lstSpans.add(span)
                    }

                    // This trailing space separates the text from the difference note that is
                    // appended after the paragraph's spans.
                    lstSpans.add(RichTextRun(" "))

                    fPercentDifference = compareBlock.percentDifference
                }

                // Percentage of differing words relative to the total number of words in the passage
                if (iComparisonIndex > 0 && cbTextLength > 0) {
                    val cbDifferencePercent = cbTextDifferences * 100.0 / cbTextLength
                    fPercentDifference = cbDifferencePercent
                }

                // Only the first paragraph gets no margin; every later one gets a margin built
                // from settings.gapSize.
                val isFirstResource = bIsFirstResource
                bIsFirstResource = false

                val paragraph = RichTextParagraph().apply {
                    margin = if (isFirstResource) null else RichTextFrameThickness(0.0, settings.gapSize, 0.0, 0.0)
                    flowDirection = if (bTextIsRtl) RichTextFlowDirection.RightToLeft else RichTextFlowDirection.LeftToRight
                    textAlignment = if (bTextIsRtl) RichTextAlignment.Right else RichTextAlignment.Left
                    fontSize = settings.fontSize
                }

                richTextElements.add(paragraph)
                richTextElements.addAll(lstSpans)

                if (settings.showDifferences) {
                    // roundToInt in getPercentDifferenceString throws for NaN and clamps infinity
                    // to an Int limit, so both are kept out of the note.
                    if (fPercentDifference != null && !fPercentDifference.isNaN() && !fPercentDifference.isInfinite()) {
                        val differenceDescription = getRichTextDifferenceRun(settings.baseTextColor, settings.fontSize, fPercentDifference)
                        richTextElements.add(RichTextRun(" "))
                        richTextElements.add(differenceDescription)
                    }
                }

                // Closes the paragraph opened above.
                richTextElements.add(RichTextEndElement())
            }

        return richTextElements.toList()
    }

    /**
     * The link wraps a U+200E left-to-right mark and the uppercased title, and the single end
     * element closes the link.
     */
    private fun renderInlineRichTextResourceTitle(strTitle: String, dataTypeReference: IDataTypeReference, resourceInfo: IResourceInfo, fontSize: Double): List<RichTextElement> {
        val link = RichTextResourceLink()
        link.reference = dataTypeReference
        link.resourceId = resourceInfo.resourceId
        val title = RichTextRun(strTitle.uppercase())
        title.fontSize = fontSize
        return listOf(link, RichTextRun("\u200E"), title, RichTextEndElement())
    }

    /**
     * runBase is set only when the current run is itself BASE, so a VARIANT run always reaches
     * convertCompareRunToRichTextSpan with runBase null. A null result means the run's elements
     * were appended to spanPrevious instead. That list is the same object already stored in
     * listSpans, so the flatten at the end still includes them.
     */
    private fun convertCompareRunsToRichText(settings: CompareBlockLayoutSettings, comparison: List<CompareRun>, bShowBase: Boolean): List<RichTextElement> {
        var spanPrevious: ArrayList<RichTextElement>? = null
        val listSpans = mutableListOf<List<RichTextElement>>()

        for (currentRun in comparison) {
            var runBase: CompareRun? = null

            if (currentRun.type == CompareRunType.BASE) {
                runBase = currentRun
            }

            val spans = convertCompareRunToRichTextSpan(settings, currentRun, spanPrevious, bShowBase, runBase)

            if (spans != null) {
                listSpans.add(spans)
                // Only runs that return their own list become the previous span, so after a merge
                // the following variants keep appending to the same earlier list.
                spanPrevious = spans
            }
        }

        return listSpans.flatten()
    }

    /**
     * Text, color, strikethrough and the non-joiner prefix all depend on the run type and
     * bShowBase. Run types other than BASE, VARIANT and SAME are rendered with no formatting.
     */
    private fun convertCompareRunToRichTextSpan(settings: CompareBlockLayoutSettings, run: CompareRun, spanPrevious: ArrayList<RichTextElement>?, bShowBase: Boolean, runBase: CompareRun?): ArrayList<RichTextElement>? {
        var bStrikethrough = false
        var cbColor: Int? = null
        var bZeroWidthSpace = false
        var strText = run.text

        when (run.type) {
            CompareRunType.BASE -> {
                if (!bShowBase) {
                    // Missing text is replaced by a DEGREE SIGN (U+00B0) drawn in the missing-text marker color
                    strText = "\u00b0\ufeff"
                    // The trailing U+FEFF is a zero width no-break space, so only the degree sign
                    // is visible.
                    cbColor = settings.missingTextMarkerColor
                } else {
                    bStrikethrough = true

                    // Base text that is missing from the compare is struck through in the base text color
                    cbColor = settings.baseTextColor
                }
            }
            CompareRunType.VARIANT -> {
                cbColor = settings.comparisonTextColor
                // The non-joiner prefix is added only when base text is shown, both here and for
                // SAME runs that follow an earlier non-empty span.
                bZeroWidthSpace = bShowBase
            }
            CompareRunType.SAME -> {
                if (spanPrevious != null && spanPrevious.size > 0 && bShowBase) {
                    bZeroWidthSpace = true
                }
            }
            else -> {
            }
        }

        // Leading and trailing whitespace are kept in separate runs so only the trimmed text is formatted
        val span = createFormattedRichTextSpan(strText, bStrikethrough = bStrikethrough, fontColor = cbColor, bPrependZeroWidthSpace = bZeroWidthSpace)

        // Variant text without a base run is appended to the previous span
        if (run.type == CompareRunType.VARIANT && !bShowBase && runBase == null && spanPrevious != null) {
            // The previous list already ends with its own end element, so this variant's opener,
            // runs and end element follow it as a complete span inside the same list.
            spanPrevious.addAll(span)
            return null
        }

        return span
    }

    /**
     * Emits a RichTextSpan opener, an optional U+200C, then leading whitespace, trimmed text and
     * trailing whitespace as separate runs, and finally a closing end element. Only the trimmed
     * run gets strikethrough and color. For "  word " the runs are "  ", "word" and " ".
     * Whitespace-only text such as "   " gives one whitespace run, no formatted run and a null
     * font family.
     */
    private fun createFormattedRichTextSpan(strText: String, bStrikethrough: Boolean, @ColorInt fontColor: Int?, bPrependZeroWidthSpace: Boolean): ArrayList<RichTextElement> {
        val richTextElements = ArrayList<RichTextElement>()

        val strTextTrimmedLeading = strText.trimStart()
        var iStartWhitespaceCount = strText.length - strTextTrimmedLeading.length

        // Trimming from the already start-trimmed string keeps whitespace from being counted
        // twice; "   " counts 3 at the start and 0 at the end.
        val strTextTrimmedTrailing = strTextTrimmedLeading.trimEnd()
        var iEndWhitespaceCount = strTextTrimmedLeading.length - strTextTrimmedTrailing.length

        var richTextSpan = RichTextSpan()

        // The font is picked from the trimmed text, so its first visible character decides it.
        richTextSpan.fontFamily = getFontFamily(strTextTrimmedTrailing)
        richTextElements.add(richTextSpan)

        if (bPrependZeroWidthSpace) {
            // Zero-width non-joiner
            richTextElements.add(RichTextRun("\u200C"))
        }

        if (iStartWhitespaceCount > 0) {
            val strWhitespaceStart = strText.substring(0, iStartWhitespaceCount)
            richTextElements.add(RichTextRun(strWhitespaceStart))
        }

        if (strTextTrimmedTrailing.isNotEmpty()) {
            val span = RichTextRun(strTextTrimmedTrailing)

            if (bStrikethrough) {
                span.hasStrikethrough = true
            }

            if (fontColor != null) {
                span.fontColor = fontColor
            }

            richTextElements.add(span)
        }

        if (iEndWhitespaceCount > 0) {
            val strWhitespaceEnd = strText.substring(strText.length - iEndWhitespaceCount)
            richTextElements.add(RichTextRun(strWhitespaceEnd))
        }

        richTextElements.add(RichTextEndElement())

        return richTextElements
    }


    /**
     * Only the Unicode block of the first character counts. For untrimmed text, such as the plain
     * block text in generateRowRichTextLayout, a leading space decides the block instead of the
     * first letter. Blank text returns null and leaves the font unset.
     */
    private fun getFontFamily(text: String): String? {
        if (!text.isBlank()) {
            val charUnicodeBlock = Character.UnicodeBlock.of(text[0])
            return FontManager.getSelectedFontForUnicodeBlock(charUnicodeBlock) ?: settingsModel.defaultFont
        }

        return null
    }

    /**
     * The note takes the color passed by the caller, which is the base text color, and the
     * paragraph's font size.
     */
    private fun getRichTextDifferenceRun(@ColorInt otherColor: Int, fontSize: Double, percentDifferent: Double): RichTextRun {
        val differenceDescription = getPercentDifferenceString(percentDifferent)
        val result = RichTextRun(differenceDescription)
        result.fontColor = otherColor
        result.fontSize = fontSize
        return result
    }

    private fun getPercentDifferenceString(fPercentDifference: Double): String {
        // roundToInt rounds to the nearest integer with halves going up, so 24.6 and 24.5 both
        // show as 25.
        val strFormatted = ApplicationUtility.getApplicationContext()
            .getString(R.string.text_comparison_percent_difference, fPercentDifference.roundToInt())

        // Non-breaking spaces keep the difference text together
        return strFormatted.replace(" ", "\u00A0")
    }
}
