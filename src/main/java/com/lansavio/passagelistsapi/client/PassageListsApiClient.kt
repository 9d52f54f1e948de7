/*
 * Implements PassageListsApi by relaying every operation to a host service through XamarinApi as
 * JSON strings. Each operation serializes its request DTO with the shared mapper and passes it to
 * handleRequest with the operation name. There checkForErrorResponse turns an error payload into a
 * thrown ServiceException. Otherwise the reply is read as a ServiceResultOfT wrapper and its value
 * is returned. The mapper and the XamarinApi instance are created once per client and shared by
 * all operations.
 */
package com.lansavio.passagelistsapi.client

import android.util.Log
import com.lansavio.facility.ServiceException
import com.lansavio.facility.ServiceResultOfT
import com.lansavio.passagelistsapi.models.AddPassageListItemsRequestDto
import com.lansavio.passagelistsapi.models.AddPassageListItemsResponseDto
import com.lansavio.passagelistsapi.models.CreatePassageListRequestDto
import com.lansavio.passagelistsapi.models.CreatePassageListResponseDto
import com.lansavio.passagelistsapi.models.DeletePassageListRequestDto
import com.lansavio.passagelistsapi.models.DeletePassageListResponseDto
import com.lansavio.passagelistsapi.models.GenerateUniquePassageListTitleRequestDto
import com.lansavio.passagelistsapi.models.GenerateUniquePassageListTitleResponseDto
import com.lansavio.passagelistsapi.models.GetPassageListRequestDto
import com.lansavio.passagelistsapi.models.GetPassageListResponseDto
import com.lansavio.passagelistsapi.models.GetPassageListsRequestDto
import com.lansavio.passagelistsapi.models.GetPassageListsResponseDto
import com.lansavio.passagelistsapi.models.RemovePassageListItemsRequestDto
import com.lansavio.passagelistsapi.models.RemovePassageListItemsResponseDto
import com.lansavio.passagelistsapi.models.UpdatePassageListRequestDto
import com.lansavio.passagelistsapi.models.UpdatePassageListResponseDto
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.dotnet.XamarinApi

/**
 * PassageListsApi implementation for use on jvm.
 */
class PassageListsApiClient : CoroutineScopeBase(), PassageListsApi {
    companion object {
        private const val TAG = "PassageListsApiClient"
    }

    /**
     * Registering the Kotlin module lets Jackson build Kotlin classes such as the response DTOs
     * through their constructors.
     */
    private val mapper: ObjectMapper =
        ObjectMapper().registerModule(KotlinModule.Builder().build())

    /**
     * Resolved when the client is constructed, so CommonLogosServices must be able to supply a
     * XamarinApi by then.
     */
    private val xamarinApi: XamarinApi = CommonLogosServices.getXamarinApi()

    override suspend fun getPassageLists(dto: GetPassageListsRequestDto): GetPassageListsResponseDto {
        // A serialization failure throws JsonProcessingException before anything is sent.
        val serializedRequest = mapper.writeValueAsString(dto)
        val serializedResponse = handleRequest("getPassageLists", serializedRequest)

        // Unwrapped only after handleRequest has ruled out an error payload; the wrapper's value
        // is returned as is.
        return mapper.readValue<ServiceResultOfT<GetPassageListsResponseDto>>(serializedResponse).value
    }

    override suspend fun getPassageList(dto: GetPassageListRequestDto): GetPassageListResponseDto {
        val serializedRequest = mapper.writeValueAsString(dto)
        val serializedResponse = handleRequest("getPassageList", serializedRequest)

        return mapper.readValue<ServiceResultOfT<GetPassageListResponseDto>>(serializedResponse).value
    }

    @Throws(JsonProcessingException::class)
    private fun checkForErrorResponse(response: String) {
        // Detection is a substring test: a reply containing both "error": and "code": anywhere is
        // treated as an error. For example {"error":{"code":...}} becomes a thrown
        // ServiceException, while a reply lacking either key passes through unchanged.
        if (response.contains("\"error\":") && response.contains("\"code\":")) {
            Log.i(TAG, "Processing service error response: $response")

            // Convert the service error response to an exception.
            throw mapper.readValue<ServiceException>(response)
        }
    }

    override suspend fun addPassageListItems(dto: AddPassageListItemsRequestDto): AddPassageListItemsResponseDto {
        val serializedRequest = mapper.writeValueAsString(dto)
        val serializedResponse = handleRequest("addPassageListItems", serializedRequest)

        return mapper.readValue<ServiceResultOfT<AddPassageListItemsResponseDto>>(serializedResponse).value
    }

    override suspend fun createPassageList(dto: CreatePassageListRequestDto): CreatePassageListResponseDto {
        val serializedRequest = mapper.writeValueAsString(dto)
        val serializedResponse = handleRequest("createPassageList", serializedRequest)

        return mapper.readValue<ServiceResultOfT<CreatePassageListResponseDto>>(serializedResponse).value
    }

    /**
     * Declares the checked exception to match the interface, though the body is the same as in the
     * undeclared operations.
     */
    @Throws(JsonProcessingException::class)
    override suspend fun deletePassageList(dto: DeletePassageListRequestDto): DeletePassageListResponseDto {
        val serializedRequest = mapper.writeValueAsString(dto)
        val serializedResponse = handleRequest("deletePassageList", serializedRequest)

        return mapper.readValue<ServiceResultOfT<DeletePassageListResponseDto>>(serializedResponse).value
    }

    @Throws(JsonProcessingException::class)
    override suspend fun generateUniquePassageListTitle(dto: GenerateUniquePassageListTitleRequestDto): GenerateUniquePassageListTitleResponseDto {
        val serializedRequest = mapper.writeValueAsString(dto)
        val serializedResponse = handleRequest("generateUniquePassageListTitle", serializedRequest)

        return mapper.readValue<ServiceResultOfT<GenerateUniquePassageListTitleResponseDto>>(serializedResponse).value
    }

    override suspend fun removePassageListItems(dto: RemovePassageListItemsRequestDto): RemovePassageListItemsResponseDto {
        val serializedRequest = mapper.writeValueAsString(dto)
        val serializedResponse = handleRequest("removePassageListItems", serializedRequest)

        return mapper.readValue<ServiceResultOfT<RemovePassageListItemsResponseDto>>(serializedResponse).value
    }

    override suspend fun updatePassageList(dto: UpdatePassageListRequestDto): UpdatePassageListResponseDto {
        val serializedRequest = mapper.writeValueAsString(dto)
        val serializedResponse = handleRequest("updatePassageList", serializedRequest)

        return mapper.readValue<ServiceResultOfT<UpdatePassageListResponseDto>>(serializedResponse).value
    }

    @Throws(JsonProcessingException::class)
    private fun handleRequest(method: String, request: String): String {
        // The same service name is sent for every operation, so only the method name tells the
        // host which operation to run.
        val response = xamarinApi.handleRequest("PassageListsApi", method, request)

        // Runs before any caller deserializes, so an error payload never reaches the
        // ServiceResultOfT parsing.
        checkForErrorResponse(response)

        return response
    }
}
