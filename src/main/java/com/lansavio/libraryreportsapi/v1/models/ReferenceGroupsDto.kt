/*
 * Ties a resource's info to its list of ReferenceGroupDto entries, and both fields are null when
 * their JSON properties are missing.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ReferenceGroupsDto @JsonCreator constructor(
    @JsonProperty("resource")
    val resource: ResourceInfoDto? = null,
    @JsonProperty("groups")
    val groups: List<ReferenceGroupDto>? = null,
)
