/*
 * Declares the two suspending service calls, each mapping a request model to its response model.
 */
package com.lansavio.documentsharingapi.client

import com.lansavio.documentsharingapi.models.ConnectRequestDto
import com.lansavio.documentsharingapi.models.ConnectResponseDto
import com.lansavio.documentsharingapi.models.GetGroupReadingPlansRequestDto
import com.lansavio.documentsharingapi.models.GetGroupReadingPlansResponseDto
import com.fasterxml.jackson.core.JsonProcessingException

interface DocumentSharingApi {
    suspend fun getGroupReadingPlans(dto: GetGroupReadingPlansRequestDto): GetGroupReadingPlansResponseDto
    @Throws(JsonProcessingException::class)
    suspend fun connect(dto: ConnectRequestDto): ConnectResponseDto
}
