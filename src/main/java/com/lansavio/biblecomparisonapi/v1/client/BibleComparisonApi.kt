/*
 * Retrofit declaration of one GET request to the comparison path, resolved against the creating
 * Retrofit instance's base URL.
 */
package com.lansavio.biblecomparisonapi.v1.client

import com.lansavio.biblecomparisonapi.v1.models.GetComparisonResponseDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface BibleComparisonApi {

	/**
	 * Retrofit leaves null query values out, so limit defaults to 10 only when a caller omits the
	 * argument entirely.
	 */
	@GET("comparison")
	suspend fun getComparison(
		@Query("baseResource") baseResource: String,
		@Query("resources") resources: String,
		@Query("reference") reference: String,
		@Query("limit") limit: Int? = 10,
		@Query("ignoreCase") ignoreCase: Boolean? = null,
		@Query("ignorePunctuation") ignorePunctuation: Boolean? = null,
		@Query("ignoreMarks") ignoreMarks: Boolean? = null,
		@Query("interlinear") interlinear: String? = null
	) : Response<GetComparisonResponseDto>
}
