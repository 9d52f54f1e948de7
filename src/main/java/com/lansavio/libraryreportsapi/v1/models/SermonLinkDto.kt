package com.lansavio.libraryreportsapi.v1.models

/**
 * Represents a sermon that links to a topic
 *
 * @property resource The resource that the sermon is in
 * @property title The title of the sermon
 * @property offset The position within the resource of the sermon
 */
data class SermonLinkDto(
    val resource: ResourceInfoDto? = null,

    val title: String? = null,

    val offset: Int? = null
)
