/*
 * Holds the optional list of LibApiRecord entries from a prioritized-resources response.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class PrioritizedResourcesResponse(
    val records: List<LibApiRecord>?
)
