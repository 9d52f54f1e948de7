/*
 * Immutable data holder carrying a section title, a token string and reference groups; data-class
 * equality compares all three.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.models.ReferenceGroupsDto
import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class ShowPassagesInBibleRequest(
	val sectionTitle: String,
	val token: String,
	val referenceGroups: ReferenceGroupsDto,
)
