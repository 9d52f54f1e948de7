package com.lansavio.mobileapi.models

/**
 * Inline search response model.
 */
data class InlineSearchResponseDto(
    /**
     * Gets or sets the id of the searched resource.
     */
    val resourceId: String? = null,

    /**
     * Gets or sets the version of the searched resource.
     */
    val resourceVersion: String? = null,

    /**
     * Gets or sets the total number of hits for this query.
     */
    val totalHits: Int? = null,

    /**
     * Gets or sets the list of search hits.
     */
    val searchHits: List<SearchHitDto>? = null,

    /**
     * Gets or sets the scope of contextualizations in this search response.
     */
    val contextualizationKind: ContextualizationKind? = null,
)
