package com.solvolio.commonlogos.wordlookup.presenter

import android.util.Log

import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.homepage.domain.factory.client.PreferredResourceListManager
import com.solvolio.commonlogos.wordlookup.model.WordData
import com.solvolio.commonlogos.wordlookup.model.WordData.WordProperty
import com.solvolio.datatypes.ILemmaReference
import com.solvolio.digitallibrary.KeyLinkError
import com.solvolio.digitallibrary.KeyLinkManager
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.KeyLinkResult
import com.solvolio.digitallibrary.KeyLinkResultData
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.richtext.RichTextUtility
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.StandardWorkState

/**
 * Uses lemma of word data from word look up to get keylink response results.
 *
 */
class KeyLinkDataFactory {
    private val libraryCatalog: LibraryCatalog = CommonLogosServices.getLibraryCatalog()
    private val keyLinkManager: KeyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())

    /**
     * This method returns list of KeyLinkResultData.
     * Passes each wordData object with wordStudyKey, as word, and language to the private getKeyLinkData method.
     *
     * @param data List of WordData objects.
     * @return Return list KeyLinkResultData objects which contains resource, its startPosition and word description.
     */
    fun getKeyLinkData(data: List<WordData>): List<KeyLinkResultData> {
        // Holds exactly one entry per input word, in input order, so callers can pair results with
        // their WordData by index.
        val keyLinkResultDataList = ArrayList<KeyLinkResultData>()

        for (wordData in data) {
            // A word with no study key gets an all-empty-string entry, which differs from the
            // all-null entry used when keylinking fails.
            if (wordData.wordStudyKey == null) {
                keyLinkResultDataList.add(KeyLinkResultData("", "", ""))
            } else {
                var keyLinkResultData: KeyLinkResultData? = null
                val keyLinkResult = getKeyLinkData(wordData)
                if (keyLinkResult != null && keyLinkResult.error == KeyLinkError.SUCCESS) {
                    val textRange = keyLinkResult.textRange
                    val textRangeStart = textRange.start

                    val resourceId: String? = textRangeStart.resource.resourceId
                    // The resource is locked while its start position and rich text are read from
                    // the range; a null resource id locks on the empty string.
                    SinaiLock.lock(resourceId ?: "").use { lock ->

                        val startPosition = textRangeStart.saveToString()
                        var textContent = textRange.getRichTextContent(StandardWorkState())
                        // Margins are stripped so the description can be shown inline without the
                        // resource's own layout spacing.
                        textContent = RichTextUtility.removeRichTextMargin(textContent)
                        keyLinkResultData = KeyLinkResultData(resourceId, startPosition, textContent)

                    }

                }

                if (keyLinkResultData != null) {
                    keyLinkResultDataList.add(keyLinkResultData!!)
                } else {
                    // Failed or unsuccessful keylinks still add an entry, so the list keeps its
                    // index alignment with the input.
                    keyLinkResultDataList.add(KeyLinkResultData(null, null, null))
                }
            }
        }
        return keyLinkResultDataList
    }

    /**
     * This method keylinks the word in its language, trying local resources first and then the service.
     *
     * @param wordData The object of WordData class.
     * @return Return result of KeyLinkResult class.
     */
    private fun getKeyLinkData(wordData: WordData): KeyLinkResult? {

        // A word built from the selected text has no lemma, so its surface text is keylinked instead.
        var headWord: String? = wordData.wordStudyKey.lemma ?: wordData.wordStudyKey.surfaceText
        var languageProperty: String = getLanguageProperty(wordData)

        // check if there is a lemma for this word. If the lemma is available, then the headword and language might be different than the word passed in
        val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())

        // When the study key's lemma loads as a lemma reference, its text and language replace the
        // raw lemma and the word's language property for every later request.
        val lemmaReference = dataTypeManager.tryLoadReference(wordData.wordStudyKey.lemma) as ILemmaReference?
        if (lemmaReference != null) {
            headWord = lemmaReference.getText()
            languageProperty = lemmaReference.language
        }

        var keyLinkResult: KeyLinkResult? = null
        // Resources are tried in priority order for the language, and the first successful local
        // result stops the loop.
        for (keyLinkResource in PreferredResourceListManager.getPrioritizedResourcesForHeadWord(languageProperty)) {
            // Only resources already on the device are tried here; anything else is left to the
            // remote request below.
            if (libraryCatalog.isResourceLocal(keyLinkResource)) {
                Log.i(TAG, "Trying local keylink for " + headWord + " in resource " + keyLinkResource)

                val resource = LogosServices.getOpenResourceHelper().openResource(keyLinkResource, false)
                // An empty or null headword skips the request, so the result may stay null after
                // every resource.
                if (resource != null && !StringUtility.isNullOrEmpty(headWord)) {
                    val request = KeyLinkRequest(resource, headWord, languageProperty)
                    keyLinkResult = keyLinkManager.keyLink(request)
                }
            }

            // A failed result from one resource is kept but overwritten by the next attempt, so
            // only the last local result survives.
            if (keyLinkResult != null && keyLinkResult.error == KeyLinkError.SUCCESS) {
                break
            }
        }

        // if all local keylink attempts failed, fallback to a service call
        if (keyLinkResult == null || keyLinkResult.error != KeyLinkError.SUCCESS) {
            if (!StringUtility.isNullOrEmpty(headWord)) {
                // Send the headWord as-is to keylink service and check results
                Log.i(TAG, "No local keylink results for " + headWord + " so trying a remote keylink")

                // A null resource makes this a service request rather than a lookup in a local
                // resource.
                val keylinkRequest = KeyLinkRequest(null, headWord, languageProperty)
                keyLinkResult = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).keyLink(keylinkRequest)
            } else {
                Log.i(TAG, "Headword is null")
            }
        }

        // May be null when the headword is empty and no local attempt ran, or a non-success
        // result; the caller checks both.
        return keyLinkResult
    }

    /**
     * This method returns language from WordData model wordProperties.
     *
     * @param wordData The object of WordData class.
     * @return Return language
     */
    private fun getLanguageProperty(wordData: WordData): String {
        // Used when there are no properties, no "language" property, or its value is null.
        val defaultLanguage = "en"

        val wordProperties = wordData.wordProperties ?: return defaultLanguage

        var languageWordProperty: WordProperty? = null
        for (wordProperty in wordProperties) {
            // Only the first "language" property counts; later ones are ignored.
            if (wordProperty.property == "language") {
                languageWordProperty = wordProperty
                break
            }
        }
        if (languageWordProperty == null) return defaultLanguage

        val language: String = languageWordProperty.value ?: return defaultLanguage
        return language
    }

    companion object {

        private const val TAG = "KeyLinkDataFactory"
    }

}
