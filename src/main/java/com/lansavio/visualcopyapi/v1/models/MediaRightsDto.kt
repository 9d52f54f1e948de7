/*
 * Describes an item's rights through an optional kind, name and description.
 */
package com.lansavio.visualcopyapi.v1.models

data class MediaRightsDto(
    val kind: String? = null,
    val name: String? = null,
    val description: String? = null
)
