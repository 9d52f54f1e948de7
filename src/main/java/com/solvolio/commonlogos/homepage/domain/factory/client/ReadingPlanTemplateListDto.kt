/*
 * Wraps the template list so the DtoCache in ReadingPlanClient can store and restore it as one
 * object.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class ReadingPlanTemplateListDto(
    val readingPlanTemplateList: List<ReadingPlanTemplate>
)
