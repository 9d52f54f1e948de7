/*
 * Declares the Retrofit service for three POST endpoints; each suspends, sends its DTO as the
 * request body, and returns the raw Response so callers can check the status before reading the
 * body.
 */
package com.lansavio.mobileapi.client

import com.lansavio.mobileapi.models.GetContextKindsRequestDto
import com.lansavio.mobileapi.models.GetContextKindsResponseDto
import com.lansavio.mobileapi.models.GetMilestonesInRangeRequestDto
import com.lansavio.mobileapi.models.GetMilestonesInRangeResponseDto
import com.lansavio.mobileapi.models.InlineSearchRequestDto
import com.lansavio.mobileapi.models.InlineSearchResponseDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface MobileApi {
    /**
     * Relative paths like this resolve against the base URL the Retrofit instance was built with.
     */
    @POST("inlinesearch")
    suspend fun inlineSearch(@Body dto: InlineSearchRequestDto?): Response<InlineSearchResponseDto>

    @POST("inlinesearch/contextkinds")
    suspend fun getContextKinds(@Body dto: GetContextKindsRequestDto?): Response<GetContextKindsResponseDto>

    @POST("resources/milestones/inrange")
    suspend fun getMilestonesInRange(@Body dto: GetMilestonesInRangeRequestDto?): Response<GetMilestonesInRangeResponseDto>
}
