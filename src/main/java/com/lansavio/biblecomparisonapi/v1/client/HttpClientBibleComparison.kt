/*
 * Fetches a comparison from the Bible comparison service by mapping the request DTO onto
 * BibleComparisonApi's query parameters, logging HTTP errors and caught exceptions and returning
 * null for them instead of throwing.
 */
package com.lansavio.biblecomparisonapi.v1.client

import android.util.Log
import com.lansavio.biblecomparisonapi.v1.models.GetComparisonRequestDto
import com.lansavio.biblecomparisonapi.v1.models.GetComparisonResponseDto
import com.solvolio.architecture.RetrofitHelper
import com.solvolio.commonlogos.LogosBaseUri
import java.net.URL

class HttpClientBibleComparison {

	/**
	 * Built once per instance at construction, outside the try below, so a malformed URL throws
	 * from the constructor.
	 */
	private val serviceUrl = URL(LogosBaseUri.getBaseUri().bibleComparisonService)
	suspend fun compareBibles(requestDto: GetComparisonRequestDto): GetComparisonResponseDto?
	{
		try
		{
			val retrofit = RetrofitHelper().createRetrofit(serviceUrl)
			val comparisonRestClient = retrofit.create(BibleComparisonApi::class.java)
			// Every option is forwarded; a null one is left out of the query. A null base resource,
			// resources or reference throws here and is caught below.
			val call = comparisonRestClient.getComparison(
					requestDto.baseResource!!, requestDto.resources!!, requestDto.reference!!, requestDto.limit,
					requestDto.ignoreCase, requestDto.ignorePunctuation, requestDto.ignoreMarks, requestDto.interlinear?.toString())
			// The suspend call has already completed here; a non-2xx code such as 404 does not
			// throw but reaches the else branch.
			val response = call
			if (response.isSuccessful)
				// A successful reply can still have a null body, which is returned as is.
				return response.body()
			else
				Log.w(TAG, "Error response ${response.code()}: ${response.message()}")
		}
		catch (exception: Exception)
		{
			Log.w(TAG, "Error making Text Comparison REST request", exception)
		}
		return null
	}

	companion object {
		private const val TAG = "HttpClientBibleComparison"
	}
}
