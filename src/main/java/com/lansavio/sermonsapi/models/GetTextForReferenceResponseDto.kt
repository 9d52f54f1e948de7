/*
 * Wraps one nullable reference-text value, which stays null unless provided.
 */
package com.lansavio.sermonsapi.models

data class GetTextForReferenceResponseDto (
    val text: ResourceReferenceTextDto? = null
)
