package com.lansavio.biblecomparisonapi.v1.models

/**
 * A reference to a resource used in building an interlinear comparison.
 */
data class InterlinearResourceReferenceDto (
        /* The resource's identifier. */
        val resourceId: String? = null,
        /* The resource's abbreviated title. */
        val abbreviatedTitle: String? = null,
        /* The resource's reference. */
        val resourceReference: String? = null
)
