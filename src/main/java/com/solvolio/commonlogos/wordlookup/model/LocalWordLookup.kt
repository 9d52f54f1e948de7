package com.solvolio.commonlogos.wordlookup.model

import android.content.Context
import com.google.common.collect.ImmutableList
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.wordlookup.viewinterface.IWordLookup
import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.utility.android.RichText
import com.solvolio.utility.android.StandardWorkState
import java.nio.charset.Charset
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Class that contains logic to retrieve information used to build data model to render word lookups.
 */
class LocalWordLookup(val context: Context) : IWordLookup {
    /**
     * These lists, the parser and the interlinear flag are instance state that getWordLookupData
     * resets at the start of each call.
     */
    private val wordDataList = ArrayList<WordData>()
    private val wordProperties = ArrayList<WordData.WordProperty>()
    private val parser: XmlPullParser = XmlPullParserFactory.newInstance().newPullParser()

    private var interlinear = false

    /**
     * Types of word properties that are handled. There could be more in the future, but these are
     * the ones currently accounted for.
     */
    private val propertyTypes = listOf(
            "Text",
            "Lemma",
            "Gloss",
            "Morph"
    )

    /**
     * Gets the data needed to render the word lookup UI using the bible rich text and working resources.
     */
    override fun getWordLookupData(range: ResourceTextRange?, resourceId: String): ImmutableList<WordData> {
        // A null range is parsed as empty input.
        val richText: String = if (range != null) range.getRichTextContent(StandardWorkState()) else ""
        wordDataList.clear()
        wordProperties.clear()
        interlinear = false
        parser.setInput(richText.byteInputStream(Charset.forName("UTF-8")), "UTF-8")
        var eventType = parser.eventType
        var propertyType = ""

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {

                // Once any InterlinearRun is seen, the flag stays true for the rest of the parse
                // and changes how later Field tags are classified.
                if (parser.name == "InterlinearRun") {
                    interlinear = true
                }
                if (parser.name == "Reference") {
                    handleReferenceTag()
                    // A Reference ends any pending Field classification, so a following Run is not
                    // read as gloss or text.
                    propertyType = ""
                } else if (parser.name == "Field") {
                    propertyType = handleFieldTag()
                } else if (parser.name == "Run") {
                    if (propertyType == "gloss") {
                        val attributeCount = parser.attributeCount
                        if (attributeCount > 0) {
                            for (i in 0 until attributeCount) {
                                if (parser.getAttributeName(i) == "Text") {
                                    val glossText = parser.getAttributeValue(i)
                                    handleRunProperties(glossText, "Gloss")
                                    // propertyType is cleared after the first matching Run, so
                                    // only one Run per Field is captured.
                                    propertyType = ""

                                }
                            }
                        }
                    } else if (propertyType == "text") {
                        val attributeCount = parser.attributeCount
                        if (attributeCount > 0) {
                            for (i in 0 until attributeCount) {
                                if (parser.getAttributeName(i) == "Text") {
                                    val textValue = parser.getAttributeValue(i)
                                    handleRunProperties(textValue, "Text")
                                    propertyType = ""

                                }
                            }
                        }
                    }
                }

            }
            eventType = parser.next()
        }

        // Properties gathered after the last word-number reference are attached to the final word
        // here, because handleWordNumberReference only flushes when the next word begins.
        if (!wordDataList.isEmpty()) {
            orderWordProperties()
            val wordDataToUpdate = wordDataList[(wordDataList.size) - 1]
            wordDataToUpdate.wordProperties = wordProperties.toTypedArray()
        }

        return ImmutableList.copyOf(wordDataList)
    }

    /**
     * Handles a word number reference tag. This is handled by generating the word lookup UI which would require
     * building a new word data object using the ResourceTextRange.
     *
     * NOTE: Make sure to update the list of word propertyTypes if there is a need to add to or remove from it.
     */
    private fun handleWordNumberReference(reference: String) {
        // Pending properties belong to the previous word, so they are attached to it before the
        // new word is created; properties seen before any word are kept and carried into the first
        // word.
        if (wordProperties.isNotEmpty() && wordDataList.isNotEmpty()) {
            orderWordProperties()
            val wordDataToUpdate = wordDataList.last()
            wordDataToUpdate.wordProperties = wordProperties.toTypedArray()
            wordProperties.clear()
        }

        val wordData = WordData()
        val wordStudyKey = WordData.WordStudyKey()
        wordStudyKey.wordNumber = reference
        wordData.wordStudyKey = wordStudyKey
        wordDataList.add(wordData)
    }

    /**
     * Handles a reference node. This would be caused by a word number, lemma, work, or morphology tag.
     */
    private fun handleReferenceTag() {
        val attributeCount = parser.attributeCount
        if (attributeCount > 0) {
            for (i in 0 until attributeCount) {
                if (parser.getAttributeName(i) == "Reference") {
                    val referenceText = parser.getAttributeValue(i)

                    when {
                        // The substring tests run in this order, so a reference containing both
                        // "wn." and "lemma." is treated as a word number.
                        referenceText.contains("wn.") -> handleWordNumberReference(referenceText)
                        referenceText.contains("lemma.") -> handleLemmaReference(referenceText)
                        referenceText.contains("morph") -> handleMorphReference(referenceText)
                    }

                }
            }
        }
    }

    /**
     * Handles a lemma reference. This type of reference requires doing a lookup on the lemma via reference
     * ID and rendering plaintext from the result.
     */
    private fun handleLemmaReference(reference: String) {
        // The lemma is recorded on the current word's key only if a word exists, but the property
        // is added to the pending list either way.
        if (!wordDataList.isEmpty()) {
            val wordDataToUpdate = wordDataList.last()
            wordDataToUpdate.wordStudyKey.lemma = reference
        }

        val lemmaProperty = WordData.WordProperty()
        lemmaProperty.property = "Lemma"

        // The result is dereferenced without a null check.
        val lemmaInstance = LogosServices.getDataTypeManager(context).tryLoadReference(reference)
        val propertyText = lemmaInstance.renderCurrentLocalePlainText()

        lemmaProperty.value = RichText.fromPlainTextToRichTextParagraphs(propertyText)

        wordProperties.add(lemmaProperty)
    }

    /**
     * Handles a morphology reference. This type of reference requires doing a lookup on the morphology via reference
     * ID and rendering plaintext from the result.
     */
    private fun handleMorphReference(reference: String) {
        val morphProperty = WordData.WordProperty()
        morphProperty.property = "Morph"

        val morphologyInstance = LogosServices.getDataTypeManager(context).tryLoadReference(reference)
        val propertyText = morphologyInstance.renderCurrentLocalePlainText()

        morphProperty.value = RichText.fromPlainTextToRichTextParagraphs(propertyText)

        wordProperties.add(morphProperty)
    }

    /**
     * Handles the text of baseRunProperties by adding to the list used by the model.
     */
    private fun handleRunProperties(propertyText: String, propertyType: String) {
        val runProperty = WordData.WordProperty()
        runProperty.property = propertyType
        runProperty.value = RichText.fromPlainTextToRichTextParagraphs(propertyText)

        wordProperties.add(runProperty)
    }

    /**
     * Handles the field tag of rich text to determine the type of text that should be parsed, types include:
     * 1) gloss
     * 2) text
     * 3) Can ignore everything else
     *
     * The type of attributes included in this tag is dictated by plenty resource/script data for Greek
     * and Hebrew resources. Typically English resources are not tagged with this element. And the
     * types of attributes that are tagged with gloss or text within the rich text are:
     *
     * exsy
     * exsyStrip
     * formatted
     * gloss
     * go01-gloss16
     * lexval
     * stem
     * vowel
     * wg
     *
     * Examples of common attribute combinations providing gloss are:
     *
     * <Field Property="element" Value="gloss;content"/>
     * <Field Property="element" Value="go01-gloss16;content"/>
     * <Field Property="lexval" Value="gloss;formatted"/>
     *
     * Examples of common attribute combinations providing text are:
     *
     * <Field Property="bible" Value="form;content"/>
     * <Field Property="element" Value="form;bible"/>
     * <Field Property="bible" Value="lexval;content"/>
     *
     */

    private fun handleFieldTag(): String {
        var property = ""
        // Only the Value attribute is examined; a Field tag without it is ignored.
        val fieldValue = parser.getAttributeValue(null, "Value") ?: ""
        // Any value containing "gloss" wins before the interlinear checks; "bible" means gloss in
        // interlinear text and text otherwise.
        if (fieldValue.contains("gloss")) {
            property = "gloss"
        } else if ((fieldValue == "bible" || fieldValue == "lexval;content") && interlinear) {
            property = "gloss"
        } else if (fieldValue == "bible" || ((fieldValue == "form;bible" || fieldValue == "form;content") && interlinear)) {
            property = "text"
        }
        return property
    }

    /**
     * Orders the word properties based off the index of them in propertyTypes.
     */
    private fun orderWordProperties() {
        val orderedWordProperties: MutableList<WordData.WordProperty> = ArrayList()
        for (propertyType in propertyTypes) {
            val propertyToFind = wordProperties.firstOrNull { it.property == propertyType }
            if (propertyToFind != null) {
                orderedWordProperties.add(propertyToFind)
            }
        }
        wordProperties.clear()
        wordProperties.addAll(orderedWordProperties)
    }

    override fun close() {
    }

}
