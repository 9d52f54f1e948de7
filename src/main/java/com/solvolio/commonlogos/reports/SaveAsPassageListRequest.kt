/*
 * Immutable data holder pairing a report section title with its reference groups, for saving them
 * as a passage list.
 */
package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.models.ReferenceGroupsDto
import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class SaveAsPassageListRequest(
	val sectionTitle: String,
	val referenceGroups: ReferenceGroupsDto,
)
