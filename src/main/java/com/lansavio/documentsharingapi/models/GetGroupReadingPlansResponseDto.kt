/*
 * Response body pairing an optional total count with an optional list of documents.
 */
package com.lansavio.documentsharingapi.models

data class GetGroupReadingPlansResponseDto (
		val totalCount: Int? = null,
		val groupReadingPlans: List<DocumentDto>? = null
)
