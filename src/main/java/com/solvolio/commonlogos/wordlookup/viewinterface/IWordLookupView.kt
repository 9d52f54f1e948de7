/*
 * Callbacks a word-lookup view implements: it receives the word, key-link and factbook lists
 * together in one call, reports errors by integer message id, and handles dismiss and
 * factbook-preference requests.
 */
package com.solvolio.commonlogos.wordlookup.viewinterface

import com.solvolio.commonlogos.wordlookup.model.FactbookData
import com.solvolio.commonlogos.wordlookup.model.WordData
import com.solvolio.digitallibrary.KeyLinkResultData

interface IWordLookupView {
    fun onLoadWordLookupCardsCompleted(
        response: List<WordData>,
        keyLinkResponse: List<KeyLinkResultData>,
        factbookData: List<FactbookData>
    )
    fun onError(msgId: Int)
    fun isActive(): Boolean
    fun dismissWordLookup()

    fun preferFactbook(first: Boolean)
}
