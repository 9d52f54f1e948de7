/*
 * Pairs a nullable title with a nullable integer group id, both defaulting to null.
 */
package com.lansavio.sermonsapi.models

data class GroupInfoDto (
    val title: String? = null,

        val groupId: Int? = null
)
