/*
 * Bundles a nullable id, theme kind and user id, each defaulting to null.
 */
package com.lansavio.sermonsapi.models

data class GetPresenterContentRequestDto (
    val id: String? = null,

        val theme: SermonPresenterThemeKind? = null,

        val userId: String? = null
)
