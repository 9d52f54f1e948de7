/*
 * Auto-publish author and active flag; all fields nullable, default null.
 */
package com.lansavio.sermonsapi.models

data class AutoPublishSettingsDto(
    val authorId: Int? = null,
    val authorName: String? = null,
    val active: Boolean? = null
)
