/*
 * Sends each call to the document sharing service as JSON text through a bridge object and maps
 * the reply back to a model. Both public methods serialize the request with one Jackson mapper,
 * route it through handleRequest, and unwrap the value of a result envelope. Error payloads are
 * thrown before any unwrapping is tried.
 */
package com.lansavio.documentsharingapi.client

import android.util.Log
import com.lansavio.documentsharingapi.models.ConnectRequestDto
import com.lansavio.documentsharingapi.models.ConnectResponseDto
import com.lansavio.documentsharingapi.models.GetGroupReadingPlansRequestDto
import com.lansavio.documentsharingapi.models.GetGroupReadingPlansResponseDto
import com.lansavio.facility.ServiceException
import com.lansavio.facility.ServiceResultOfT
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.dotnet.XamarinApi

class DocumentSharingApiClient : DocumentSharingApi {
    /**
     * The Kotlin module lets Jackson build the data classes through their constructors, so fields
     * missing from the JSON take their default values.
     */
    private val mapper = ObjectMapper().registerModule(KotlinModule.Builder().build())

    private val xamarinApi: XamarinApi = CommonLogosServices.getXamarinApi()

    override suspend fun getGroupReadingPlans(dto: GetGroupReadingPlansRequestDto): GetGroupReadingPlansResponseDto {
        val response = handleRequest("getGroupReadingPlans", mapper.writeValueAsString(dto))

        // The reply is an envelope, and only its value is returned.
        return mapper.readValue<ServiceResultOfT<GetGroupReadingPlansResponseDto>>(response).value
    }

    @Throws(JsonProcessingException::class)
    override suspend fun connect(dto: ConnectRequestDto): ConnectResponseDto {
        val response = handleRequest("connect", mapper.writeValueAsString(dto))

        return mapper.readValue<ServiceResultOfT<ConnectResponseDto>>(response).value
    }

    @Throws(JsonProcessingException::class)
    private fun handleRequest(method: String, request: String): String {
        // The service name is fixed, and the method argument picks the operation on that service.
        val response = xamarinApi.handleRequest("DocumentSharingApi", method, request)

        checkForErrorResponse(response)

        return response
    }

    // An error payload from the service is turned into a thrown ServiceException.
    @Throws(JsonProcessingException::class)
    private fun checkForErrorResponse(response: String) {
        // This is a plain text search, so any reply that contains both keys anywhere, even inside
        // nested data, counts as an error.
        if (response.contains("\"error\":") && response.contains("\"code\":")) {
            Log.i(TAG, "Processing service error response: $response")
            throw mapper.readValue<ServiceException>(response)
        }
    }

    companion object {
        private const val TAG = "DocumentSharingApiClient"
    }
}
