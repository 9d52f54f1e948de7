/*
 * Bundles an existing reading plan document with its title, summary and remaining session items,
 * plus an optional resource, group and next reading.
 */
package com.solvolio.commonlogos.readingplan.model

import com.solvolio.architecture.group.GroupInfo
import com.solvolio.commonlogos.devotions.ReadingPlanSummary
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument

/**
 * All fields are read-only; resourceInfo, group and nextReadingInfo may be null.
 */
data class ReadingPlanInfo(
    val title: String,
    val readingPlan: ReadingPlanDocument,
    val resourceInfo: ResourceInfo?,
    val readingPlanSummary: ReadingPlanSummary,
    val remainingSessionItems: List<ReadingSessionItem>,
    val group: GroupInfo?,
    val nextReadingInfo: ReadingInfo?
)
