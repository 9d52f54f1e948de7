/*
 * Carries a titled group of sermon links with an optional image, a next string and a total count;
 * every field can be null.
 */
package com.lansavio.libraryreportsapi.v1.models

public data class SermonLinkGroupDto(
    public val `title`: String? = null,
    public val `image`: ImageDto? = null,
    public val `items`: List<SermonLinkDto>? = null,
    public val `next`: String? = null,
    public val `total`: Int? = null,
)
