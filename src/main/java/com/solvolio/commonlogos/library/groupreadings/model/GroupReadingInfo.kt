/*
 * Holds one group reading plan's display fields, its row paging values, of which only
 * requestMoreRows can change, and a main-action callback.
 */
package com.solvolio.commonlogos.library.groupreadings.model

import java.util.Date

data class GroupReadingInfo(
    val documentId: String,
    val readingPlanTitle: String,
    val modifiedDate: Date?,
    val groupName: String?,
    val creatorName: String?,
    val creatorAvatarUrl: String?,
    val collaboratorCount: Int?,
    var requestMoreRows: Boolean,
    val nextRowOffset: Int,
    val mainAction: () -> Unit
    )
