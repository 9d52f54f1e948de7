package com.lansavio.sermonsapi.models

/** Represents a known resource. */
data class SermonResourceDto(
    /** The ID of the resource. */
    val id: String? = null,
    /** Version of the resource. */
    val version: String? = null,
    /** Title of the resource. */
    val title: String? = null,
    /** Abbreviated title of the resource. */
    val abbreviatedTitle: String? = null
)
