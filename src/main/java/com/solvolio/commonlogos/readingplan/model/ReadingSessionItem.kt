/*
 * Pairs one session of a reading plan with its index, the plan's id and title, and whether the
 * session is read.
 */
package com.solvolio.commonlogos.readingplan.model

import com.solvolio.documents.contracts.readingplan.SessionInfo

data class ReadingSessionItem(
    val sessionInfo: SessionInfo,
    val sessionIndex: Int,
    val readingPlanId: String,
    val readingPlanTitle: String,
    val isRead: Boolean
)
