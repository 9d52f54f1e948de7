package com.solvolio.commonlogos.wordlookup.presenter

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.wordlookup.model.LocalWordLookup
import com.solvolio.commonlogos.wordlookup.model.WordData
import com.solvolio.commonlogos.wordlookup.model.WordData.WordProperty
import com.solvolio.commonlogos.wordlookup.model.WordData.WordStudyKey
import com.solvolio.commonlogos.wordlookup.model.WordLookupService
import com.solvolio.commonlogos.wordlookup.viewinterface.IWordLookup
import com.solvolio.digitallibrary.web.LibraryApiUtility
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.StandardWorkState

/**
 * The WordDataFactory is used to get the wordData object
 * and pass these wordData object in keyLink response in KeyLinkDataFactory class.
 *
 */
class WordDataFactory {
    /**
     * This methods returns a list WordData objects based on word lookup results.
     * If the word lookup returned no or partial results, it adds WordData objects
     * built from the selected text for all or the missing words.
     *
     * @param resourceId        The resource id that contains the selected word.
     * @param resourceTextRange The saved text range of the selection in the resource.
     * @param initialLookupText selected text in initial line
     * @return Return list of word data objects.
     */
    fun getWordData(resourceId: String, resourceTextRange: String, initialLookupText: String): List<WordData>? {
        // Throws if the resource cannot be opened, since the lookup cannot proceed without it.
        val resource = LogosServices.getOpenResourceHelper().openResource(resourceId)!!

        // build a TextRange using the passed in IDs
        val textRange = resource.loadTextRangeFromString(resourceTextRange)

        // Decide whether to use WordLookupService or LocalWordLookup
        val wordLookup: IWordLookup = if (ConnectivityUtility.isConnected()) {
            // When connected, the service lookup is used; offline, the local lookup works from the
            // application context instead of the resource.
            WordLookupService(resource)
        } else {
            val context = ApplicationUtility.getApplicationContext()
            LocalWordLookup(context)
        }

        // Get the wordData for each word by doing a word look up
        var wordData: MutableList<WordData>? = wordLookup.use { wordLookup ->
            val encodedResourceId = LibraryApiUtility.urlEncodeResourceId(resourceId)
            // The resource id is URL-encoded because the lookup may send it in a request path or
            // query.
            val data = wordLookup.getWordLookupData(textRange, encodedResourceId)
            data?.toMutableList()
        }

        // Is the lookup returned no data or was it missing some word(s)?
        val trimmedSelectedText = initialLookupText.trim { it <= ' ' }

        // remove any non-letters (punctuation, digits, ...)
        val lettersOnlyText = trimmedSelectedText.replace("\\p{Pd}".toRegex(), " ")
            .replace("[^\\p{L}\\s]".toRegex(), "").trim()

        // split the words in the description
        val lookupWords = lettersOnlyText.split("\\s+".toRegex())

        // With no lookup data and no text range, this stays null or empty and is returned as such.
        if (wordData == null || wordData.isEmpty()) {
            // Our lookup returned no data, build word data for every word
            if (textRange != null) {
                val richTextFromRange = textRange.getRichTextContent(StandardWorkState())
                wordData = createWordDataFromLookupWords(richTextFromRange, lookupWords).toMutableList()
            }
        } else if (wordData.size < lookupWords.size) {
            // We found some words, but not all. Add the WordData we didn't get any results for
            val missingWords = lookupWords.toMutableList()
            // remove the words we did find data for
            for (data in wordData) {
                // Each found text removes only its first match, so a word repeated in the
                // selection still needs one found entry per occurrence.
                if (data.text != null)
                    missingWords.remove(data.text.toString())
            }

            // build word data for the missing words
            val richTextFromRange = textRange!!.getRichTextContent(StandardWorkState())
            wordData.addAll(createWordDataFromLookupWords(richTextFromRange, missingWords))
        }

        return wordData
    }

    /**
     * This method builds WordData objects for the given words,
     * taking the language from the passed in range of rich text.
     *
     * @param richTextFromRange The rich text content of the textRange.
     * @param words             The list of words in the selected text of textRange.
     * @return Returns list of WordData objects
     */
    private fun createWordDataFromLookupWords(richTextFromRange: String, words: List<String>): List<WordData> {

        // get the text range language, assuming it will be the same for all words
        val languageCode: String
        // Hebrew is checked before Greek, so rich text tagged with both is treated as Hebrew;
        // anything else falls back to "en".
        if (richTextFromRange.contains("xml:lang=\"he\""))
            languageCode = "he"
        else if (richTextFromRange.contains("xml:lang=\"el\""))
            languageCode = "el"
        else
            languageCode = "en"

        val languageWordProperty = WordProperty()

        // The "language" key and value match what KeyLinkDataFactory reads back when choosing a
        // keylink language.
        languageWordProperty.property = "language"
        languageWordProperty.value = languageCode

        // Collection initializer
        val wordProperties = listOf(languageWordProperty)


        val wordDataList = ArrayList<WordData>(words.size)
        for (word in words) {
            // build a word data object to encapsulate this word with the provided languageCode
            val wordData = WordData()

            // Create an array with a single element
            wordData.wordProperties = wordProperties.toTypedArray()

            val wordStudyKey = WordStudyKey()

            // Only the surface text is set; the lemma stays unset, so keylinking these words
            // depends on how a missing lemma is handled.
            wordStudyKey.surfaceText = word
            wordData.wordStudyKey = wordStudyKey

            // add this word data to the output list
            wordDataList.add(wordData)
        }

        return wordDataList
    }
}
