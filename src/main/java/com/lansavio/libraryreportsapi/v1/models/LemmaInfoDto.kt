package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An object describing the attributes of a lemma.
 *
 * @property reference A reference to the lemma.
 * @property text The lemma or root word without suffix.
 * @property suffix The lemma suffix.
 * @property gloss The definition of the lemma.
 * @property transliterationRichText A rich text compatible string containing the lemma transliteration.
 * @property pronunciation The lemma's pronunciation.
 */
data class LemmaInfoDto @JsonCreator constructor(
    @JsonProperty("reference") val reference: String? = null,
    @JsonProperty("text") val text: String? = null,
    @JsonProperty("suffix") val suffix: String? = null,
    @JsonProperty("gloss") val gloss: String? = null,
    @JsonProperty("transliterationRichText") val transliterationRichText: String? = null,
    @JsonProperty("pronunciation") val pronunciation: PronunciationDto? = null
)
