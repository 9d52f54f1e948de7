package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * All properties are nullable with null defaults, so Jackson builds this even when the response
 * omits any field; callers must handle null lemmas, items and hitCount.
 */
public data class ReferredToAsPhraseDto @JsonCreator constructor (

    /**
    Lemmas represented by the phrase
     */
    @JsonProperty("lemmas")
    val lemmas: List<LemmaInfoDto>? = null,

    /**
    Rich text of the phrase
     */
    @JsonProperty("phraseRichText")
    val phraseRichText: String? = null,

    /**
    List of returned items
     */
    @JsonProperty("items")
    val items: List<PassageDto>? = null,

    /**
    Total number of phrase occurrences
     */
    @JsonProperty("hitCount")
    val hitCount: Int? = null,

    /**
    URL for the next page of results
     */
    @JsonProperty("next")
    val next: String? = null

)
