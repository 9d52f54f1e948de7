package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents a sense
 *
 * @property reference The reference to where the sense comes from
 * @property label The label text
 * @property partOfSpeechLabel The text that represents the part of speech
 * @property definition The definition text
 */
data class SenseInfoDto @JsonCreator constructor(
    @JsonProperty("reference")
    val reference: String? = null,

    @JsonProperty("label")
    val label: String? = null,

    @JsonProperty("partOfSpeechLabel")
    val partOfSpeechLabel: String? = null,

    @JsonProperty("definition")
    val definition: String? = null
)
