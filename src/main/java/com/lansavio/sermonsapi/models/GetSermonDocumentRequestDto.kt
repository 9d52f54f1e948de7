/*
 * Bundles a string id, integer user id, user name and auto-publish details, all nullable and null
 * by default.
 */
package com.lansavio.sermonsapi.models

data class GetSermonDocumentRequestDto (
    val id: String? = null,

        val userId: Int? = null,

        val userName: String? = null,

        val autoPublish: AutoPublishInfoDto? = null
)
