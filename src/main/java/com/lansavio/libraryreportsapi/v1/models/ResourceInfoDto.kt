/*
 * Carries one resource's id, version, title, cover image and author names, mapped to and from JSON
 * properties with the same names.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every field defaults to null, so a constructor call may leave out any of them.
 */
@Suppress("unused")
data class ResourceInfoDto @JsonCreator constructor(
    @param:JsonProperty("id") val id: String? = null,
    @param:JsonProperty("version") val version: String? = null,
    @param:JsonProperty("title") val title: String? = null,
    @param:JsonProperty("cover") val cover: ImageDto? = null,
    @param:JsonProperty("authors") val authors: List<String>? = null
)
