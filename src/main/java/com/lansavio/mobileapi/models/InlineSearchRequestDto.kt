package com.lansavio.mobileapi.models

/**
 * Inline search request model.
 */
data class InlineSearchRequestDto(
    /**
     * Gets or sets the search query.
     */
    val query: String? = null,

    /**
     * Gets or sets the kind of search that will be performed.
     */
    val kind: SearchKind? = null,

    /**
     * Gets or sets the id of the resource to search.
     */
    val resourceId: String? = null,

    /**
     * Gets or sets the version of the resource to search.
     */
    val resourceVersion: String? = null,

    /**
     * Gets or sets the reference to further refine the search.
     */
    val reference: String? = null,

    /**
     * Gets or sets the search hit offset in which to begin returning results.
     */
    val offset: Int? = null,

    /**
     * Gets or sets the limit to the number of search hits returned.
     */
    val limit: Int? = null,

    /**
     * Gets or sets the scope of contextualizations.
     */
    val contextualizationKind: ContextualizationKind? = null,

    /**
     * Gets or sets a value indicating whether title links should be generated.
     */
    val generateTitleLinks: Boolean? = null,
)
