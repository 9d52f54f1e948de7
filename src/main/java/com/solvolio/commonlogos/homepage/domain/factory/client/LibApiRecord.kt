/*
 * Carries a single resource id, the record's only field.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class LibApiRecord(
    val resourceId: String
)
