/*
 * Finds Bible-style references in free text. A regex picks candidate spans, the Bible data type's
 * current locale format parses each one, and every parsed span becomes a link reference with its
 * start index and length. Callers can ask for all matches or only the last one.
 */
package com.solvolio.digitallibrary

import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.IBibleDataType
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.datatypes.RichTextReference

import kotlin.jvm.JvmStatic
import kotlin.text.MatchResult
import kotlin.text.Regex

object ReferenceDetectorUtility {
    private lateinit var bibleDataType: IBibleDataType
    /**
     * The pattern is an optional number prefix, a word, a chapter, an optional verse and an
     * optional range. In "1 John 3:16-18" the parts are "1 ", "John", " ", "3", ":16" and "-18".
     */
    private val regex =
            Regex( "(\\d+ ?)?[A-Za-z]+ ?\\d+([.:]\\d+)?([-]\\d+([.:]\\d+)?)?")

    @JvmStatic
    fun scanForReferences(strToParse: String, endingReferenceOnly: Boolean): ArrayList<AndroidDetectedReference> {
        // The data type is fetched on first use rather than when the object is created.
        if (!::bibleDataType.isInitialized) {
            bibleDataType = CommonDataTypes.getInstance().bibleDataType
        }

        val detectedReferences = ArrayList<AndroidDetectedReference>()

        // findAll is lazy, so any(), last() and forEach each rerun the search over the string.
        val resultSequence = regex.findAll(strToParse)
        if (resultSequence.any()) {
            if (endingReferenceOnly) {
                // Only the last match is parsed; if it fails to parse, the result is empty even
                // when earlier matches would have parsed.
                addDetectedReference(detectedReferences, resultSequence.last())
            } else {
                resultSequence.forEach {
                    addDetectedReference(detectedReferences, it)
                }
            }
        }
        return detectedReferences
    }

    private fun addDetectedReference(detectedReferences: ArrayList<AndroidDetectedReference>, matchResult: MatchResult) {
        // This is null when no current locale format exists or the text does not parse, and such
        // matches are dropped.
        val reference: IDataTypeReference? =
                bibleDataType.currentLocaleFormatInfo?.parseReference(matchResult.value)

        if (reference != null) {
            val richTextReference = RichTextReference()
            richTextReference.reference = reference
            richTextReference.isLink = true
            detectedReferences.add(
                    AndroidDetectedReference(matchResult.range.first, matchResult.value.length, richTextReference.toString())
            )
        }
    }
}
