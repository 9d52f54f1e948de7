package com.lansavio.libraryreportsapi.v1.models

/**
 * Unlike the other DTOs, this has no Jackson annotations, so JSON names come from the Kotlin
 * property names, including isTruncated.
 */
public data class ResourceContentDto (

    /**
    Identification information about the resource
     */
    val resource: ResourceInfoDto? = null,

    /**
    Offset of the returned content
     */
    val offset: Int? = null,

    /**
    Full content, or portion of content, of the resource
     */
    val richText: String? = null,

    /**
    Whether the returned richText has been truncated
     */
    val isTruncated: Boolean? = null

)
