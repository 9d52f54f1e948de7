/*
 * Auto-publish details; every field is nullable and defaults to null.
 */
package com.lansavio.sermonsapi.models

data class AutoPublishInfoDto(
    val date: String? = null,
    val authorId: Int? = null,
    val authorName: String? = null,
    val active: Boolean? = null
)
