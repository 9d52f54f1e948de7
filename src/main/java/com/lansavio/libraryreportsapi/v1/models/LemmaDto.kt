/*
 * Carries one lemma as JSON: reference, text, suffix, gloss, transliteration and a nested
 * pronunciation object; Jackson calls the annotated constructor and any key left out stays null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class LemmaDto @JsonCreator constructor(
    @JsonProperty("reference") val reference: String? = null,
    @JsonProperty("text") val text: String? = null,
    @JsonProperty("suffix") val suffix: String? = null,
    @JsonProperty("gloss") val gloss: String? = null,
    @JsonProperty("transliteration") val transliteration: String? = null,
    @JsonProperty("pronunciation") val pronunciation: PronunciationDto? = null,
)
