/*
 * The JSON body that PreferredResourceListService posts to query prioritized resource ids from the
 * library catalog.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import androidx.annotation.Keep

@Keep
data class PrioritizedResourcesRequest(
    val filter: Filter?,
    val limit: Int?,
    val milestoneIndexQuery: MilestoneIndexQuery?,
    val settings: Settings?,
    val totalField: Boolean?
)
