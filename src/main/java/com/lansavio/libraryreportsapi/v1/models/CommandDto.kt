/*
 * Describes one command as a CommandKind plus optional details, such as a reference, URL,
 * resource, search info or offset, read from JSON.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * All fields default to null, so a payload carrying only "kind" still deserializes and readers
 * must null-check the rest.
 */
data class CommandDto
@JsonCreator
constructor(
    @JsonProperty("kind")
    val kind: CommandKind? = null,
    @JsonProperty("reference")
    val reference: String? = null,
    @JsonProperty("eventId")
    val eventId: String? = null,
    @JsonProperty("url")
    val url: String? = null,
    @JsonProperty("resource")
    val resource: ResourceInfoDto? = null,
    @JsonProperty("search")
    val search: SearchInfoDto? = null,
    @JsonProperty("offset")
    val offset: Int? = null,
    @JsonProperty("lemma")
    val lemma: String? = null,
    @JsonProperty("templateId")
    val templateId: String? = null,
)
