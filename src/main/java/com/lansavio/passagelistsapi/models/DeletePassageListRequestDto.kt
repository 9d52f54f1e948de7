/*
 * Request carrying a single nullable id that names the passage list to delete.
 */
package com.lansavio.passagelistsapi.models

data class DeletePassageListRequestDto(
    val id: String? = null
)
