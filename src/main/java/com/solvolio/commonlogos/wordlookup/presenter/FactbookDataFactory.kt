/*
 * Looks up Factbook articles for a word-lookup selection through the LibraryReports API and
 * returns them as FactbookData. When the selection's rich text carries lemma references, the best
 * lemma becomes a single generate request. Otherwise, if the text has at least one word that is
 * not a stop word, the autocomplete results are fetched first and then expanded into one generate
 * request each. Every path is gated by remote config, license, resource language and connectivity.
 * All instances share the API clients and catalog held in the companion object.
 */
package com.solvolio.commonlogos.wordlookup.presenter

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.AutocompleteRequestDto
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.lansavio.libraryreportsapi.v1.models.SectionInputDto
import com.lansavio.libraryreportsapi.v1.models.SectionKind
import com.lansavio.mobilereaderapi.client.MobileReaderApiClient
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.commonlogos.firebase.OurFirebaseRemoteConfig
import com.solvolio.commonlogos.reports.ReportsHelper
import com.solvolio.commonlogos.wordlookup.model.FactbookData
import com.solvolio.datatypes.ILemmaReference
import com.solvolio.datatypes.IMorphReference
import com.solvolio.datatypes.RichTextReference
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.utility.ConnectivityUtility

import java.text.BreakIterator
import java.util.Locale

class FactbookDataFactory {

    /**
     * Get FactbookData from LibraryReports API. If there are lemma matches for the selection reference,
     * it'll hit /generate endpoint and we're expecting one FactbookData for this case.
     * For anything else, it'll hit /autocomplete endpoint and a FactbookData is generated
     * for each autocompleter result.
     */
    suspend fun getFactbookData(
        text: String,
        resourceId: String,
        selectionRichText: String?
    ): List<FactbookData> {
        // The language is resolved first because the support check in the gate depends on it.
        val language: String = getResourceLanguage(resourceId)
        // If any gate fails, the result is an empty list and no network call is made. Gates are
        // checked left to right and stop at the first failure.
        if (!OurFirebaseRemoteConfig.isFactbookWordlookupEnabled() ||
            !LicenseManager.getInstance().isFactbookFeatureUnlocked ||
            !isFactbookSupportsLanguage(language) ||
            !ConnectivityUtility.isConnected()
        ) {
            return emptyList()
        } else {
            // check if there are lemma matches from the RichText selection.
            val lemmaHandledDataTypeRef = selectionRichText.takeIf { !it.isNullOrEmpty() }?.let {
                // Only top-level roots that are RichTextReference are examined. Their references
                // are then split into lemma and morph references.
                val richTextRoots = serializer.readRichTextFromXml(it, null)
                val dataTypeRefs = richTextRoots
                    .filterIsInstance<RichTextReference>()
                    .mapNotNull { richTextReference -> richTextReference.reference }

                val lemmaReferences: List<ILemmaReference> =
                    dataTypeRefs.filterIsInstance<ILemmaReference>()
                val morphReferences: List<IMorphReference> =
                    dataTypeRefs.filterIsInstance<IMorphReference>()

                // The lemma and morph lists are paired by position, so their counts must match.
                // For example, morphs [article, noun] give index 1 and pick the second lemma. If
                // every part of speech is ignored, index 0 is used.
                if (lemmaReferences.isNotEmpty() && lemmaReferences.size == morphReferences.size) {
                    // match first non-ignored part of speech in the list
                    val index = morphReferences.indexOfFirst { morphReference ->
                        !ignoredPartsOfSpeech.contains(morphReference.partOfSpeech.name)
                    }

                    // If can't match, default to first
                    val bestIndex = if (index != -1) index else 0

                    // The saved string form of the lemma becomes the uavReference for the generate
                    // request.
                    lemmaReferences.getOrNull(bestIndex)?.saveToString()
                } else {
                    null
                }
            }

            // The lemma path yields at most one item. If the article is unavailable, the result is
            // an empty list.
            if (lemmaHandledDataTypeRef != null) {
                // if lemma matches, hit the generate endpoint.
                return listOfNotNull(
                    getFactbookArticle(
                        text = text,
                        reference = lemmaHandledDataTypeRef
                    )
                )
            } else if (shouldQueryFactbookAutocompleter(text, language)) {
                // else hit the autocomplete endpoint
                val request = AutocompleteRequestDto(
                    text = text,
                    language = language
                )

                // A null response, body or items list throws rather than returning an empty list,
                // so the caller sees the failure.
                val response = libraryReportsClient.autocomplete(request)
                val autocompleteSearchResult = response?.body()?.items
                    ?: throw RuntimeException("Error getting Factbook items from server for wordlookup text '$text'")
                // Autocomplete items that have no uavReference are dropped.
                val referenceList = autocompleteSearchResult.mapNotNull { it.reportKey.uavReference }
                val factbookDataList = ArrayList<FactbookData>()

                // Generate calls run one after another. References whose article comes back null
                // are skipped, so the result can be shorter than the autocomplete list.
                for (r in referenceList) {
                    val data: FactbookData? =
                        getFactbookArticle(text = text, reference = r)
                    data?.let { factbookDataList.add(it) }
                }

                return factbookDataList
            } else {
                return emptyList()
            }
        }
    }

    private suspend fun getFactbookArticle(
        text: String,
        reference: String
    ): FactbookData? {
        // get factbook data via LibraryReportsClient.generate
        val request = GenerateRequestDto(
            key = ReportKeyDto(uavReference = reference),
            language = getUiLanguage(),
            applicationFamily = ReportsHelper.getApplicationFamily(),
            sections = listOf(
                SectionInputDto(kind = SectionKind.HEADING),
                SectionInputDto(kind = SectionKind.KEYARTICLE)
            )
        )

        // Only the heading and key-article sections are requested, and the UI locale tag is used
        // as the language.
        val response = libraryReportsClient.generate(request)

        val sections = response?.body()?.sections

        // The first section of each kind is taken. A missing key article still produces data, with
        // a null keyArticle.
        val heading = sections?.firstOrNull { section ->
            section.kind == SectionKind.HEADING
        }?.heading

        val keyart = sections?.firstOrNull { section ->
            section.kind == SectionKind.KEYARTICLE
        }?.keyArticle

        // The title, icon and subtitles are all required. If any of them is null, no FactbookData
        // is produced.
        val title = heading?.title ?: return null

        val unicodeIconString = heading.icon ?: return null

        val subtitle = heading.subtitles ?: return null

        val suggestionKindIcon = ReportsHelper.getSuggestionKindIcon(unicodeIconString)
        // Subtitles with null or empty text are dropped and the rest are joined with commas. For
        // example, ["Person", "", "King"] becomes "Person, King".
        val subtitleString =
            subtitle.filter { it.text.isNullOrEmpty() == false }.map { it.text }
                .joinToString(separator = ", ")
        val description = heading.descriptionRichText

        return FactbookData(
            lookupText = text,
            uavReference = reference,
            title = title,
            subtitle = subtitleString,
            iconId = suggestionKindIcon,
            description = description,
            keyArticle = keyart?.contentRichText
        )
    }

    /**
     * Returns true only if at least one word remains after stop-word removal. Text made only of
     * punctuation, or only of stop words, returns false.
     */
    private fun shouldQueryFactbookAutocompleter(text: String, language: String): Boolean {
        // remove stop words
        val wordList = mutableListOf<String>()
        val wordIterator = BreakIterator.getWordInstance(Locale.forLanguageTag(language))
        wordIterator.setText(text)

        var start = wordIterator.first()
        var end = wordIterator.next()

        // Consecutive boundaries define each segment [start, end). DONE marks the end of the text.
        while (end != BreakIterator.DONE) {
            val word = text.substring(start, end)

            // Segments that start with a letter or digit are kept, so whitespace and punctuation
            // segments are skipped.
            if (word.isNotEmpty() && Character.isLetterOrDigit(word.codePointAt(0))) {
                wordList.add(word)
            }

            start = end
            end = wordIterator.next()
        }

        val filteredWordList =
            MobileReaderApiClient().removeStopWords(wordList, language).toMutableList()
        return filteredWordList.isNotEmpty()
    }

    private fun getResourceLanguage(resourceId: String): String {
        val resourceInfo = libraryCatalog.getResourceInfo(
            resourceId, ResourceFieldSet(
                ResourceField.LANGUAGES
            )
        )
        // If the resource's languages value is null or empty, the default locale's language code
        // is used, such as "en".
        return resourceInfo?.languages.takeUnless { it.isNullOrEmpty() } ?: Locale.getDefault().language
    }

    private fun getUiLanguage(): String {
        // This returns the full language tag, such as "en-US", unlike the resource language, which
        // may be a bare code.
        return Locale.getDefault().toLanguageTag()
    }

    private fun isFactbookSupportsLanguage(lang: String): Boolean {
        // The match is exact and case-sensitive, so "en-US" does not match "en".
        return SUPPORTED_FACTBOOK_LANGUAGES.contains(lang)
    }

    companion object {
        private val libraryReportsClient = HttpClientLibraryReports()
        private val libraryCatalog = CommonLogosServices.getLibraryCatalog()
        private val serializer = ResourceRichTextUtility.getDefaultResourceSerializer()
        /**
         * These values are compared against partOfSpeech.name by exact string match.
         */
        private val ignoredPartsOfSpeech =
            listOf("preposition", "conjunction", "article")
        private val SUPPORTED_FACTBOOK_LANGUAGES =
            listOf("en", "es", "de", "pt", "ko", "fr", "zh", "zh-Hant", "zh-Hans", "el", "he", "arc", "x-tl")
    }
}
