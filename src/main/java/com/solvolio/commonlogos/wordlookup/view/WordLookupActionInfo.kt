/*
 * Mutable holder for what a lookup action should act on; every field is optional, and the factbook
 * menu sets only lookupWord.
 */
package com.solvolio.commonlogos.wordlookup.view

import com.solvolio.digitallibrary.KeyLinkResultData

data class WordLookupActionInfo(var lookupWord: String? = null,
                                var lookupWordLemma: String? = null,
                                var lookupWordNumber: String? = null,
                                var lookupWordSurfaceText: String? = null,
                                var keyLinkResult: KeyLinkResultData? = null)
