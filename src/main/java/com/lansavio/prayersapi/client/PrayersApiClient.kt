/*
 * Carries out each PrayersApi operation in the same way. It serializes the request DTO to JSON and
 * sends it with the operation name through one string-based bridge, then parses the reply. Every
 * public method goes through handleRequest, which forwards to the XamarinApi under the service
 * name "PrayersApi" and throws on error-shaped replies before any parsing happens. A successful
 * reply is read as a ServiceResultOfT envelope, and its value is returned. One ObjectMapper and
 * one XamarinApi are held per instance and shared by all calls.
 */
package com.lansavio.prayersapi.client

import android.util.Log
import com.lansavio.facility.ServiceException
import com.lansavio.facility.ServiceResultOfT
import com.lansavio.prayersapi.models.AddPrayerRequestDto
import com.lansavio.prayersapi.models.AddPrayerResponseDto
import com.lansavio.prayersapi.models.CreatePrayerListRequestDto
import com.lansavio.prayersapi.models.CreatePrayerListResponseDto
import com.lansavio.prayersapi.models.DeletePrayerListRequestDto
import com.lansavio.prayersapi.models.DeletePrayerListResponseDto
import com.lansavio.prayersapi.models.DeletePrayerRequestDto
import com.lansavio.prayersapi.models.DeletePrayerResponseDto
import com.lansavio.prayersapi.models.GenerateUniqueTitleRequestDto
import com.lansavio.prayersapi.models.GenerateUniqueTitleResponseDto
import com.lansavio.prayersapi.models.GetPrayerListRequestDto
import com.lansavio.prayersapi.models.GetPrayerListResponseDto
import com.lansavio.prayersapi.models.GetPrayerListsRequestDto
import com.lansavio.prayersapi.models.GetPrayerListsResponseDto
import com.lansavio.prayersapi.models.UpdatePrayerListRequestDto
import com.lansavio.prayersapi.models.UpdatePrayerListResponseDto
import com.lansavio.prayersapi.models.UpdatePrayerRequestDto
import com.lansavio.prayersapi.models.UpdatePrayerResponseDto
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.dotnet.XamarinApi

class PrayersApiClient : CoroutineScopeBase(), PrayersApi {

    companion object {
        private const val TAG = "PrayersApiClient"
    }

    /**
     * KotlinModule lets Jackson fill Kotlin constructor parameters when it reads the response
     * DTOs, the ServiceResultOfT envelopes and ServiceException.
     */
    private val mapper: ObjectMapper = ObjectMapper().registerModule(KotlinModule.Builder().build())
    /**
     * Fetched once when the client is constructed, so every call on this instance goes through the
     * same bridge object.
     */
    private val xamarinApi: XamarinApi = CommonLogosServices.getXamarinApi()

    /**
     * The reified readValue keeps the generic argument, so the envelope's value is typed as the
     * response DTO. The operations below follow the same serialize, send and unwrap steps and
     * differ only in the method name string and the types.
     */
    @Throws(JsonProcessingException::class)
    override suspend fun getPrayerList(dto: GetPrayerListRequestDto): GetPrayerListResponseDto =
            mapper.readValue<ServiceResultOfT<GetPrayerListResponseDto>>(handleRequest("getPrayerList", mapper.writeValueAsString(dto))).value

    /**
     * Treats a reply as a service error whenever both the "error": and "code": substrings appear
     * anywhere in it, at any nesting depth. For example, a body containing only "error": is not
     * thrown here and goes on to envelope parsing. A matching body is deserialized into
     * ServiceException and thrown, so the caller gets that exception instead of a result.
     */
    private fun checkForErrorResponse(response: String) {
        if (response.contains("\"error\":") && response.contains("\"code\":")) {
            Log.i(TAG, "Processing service error response: $response")
            throw mapper.readValue<ServiceException>(response)
        }
    }

    override suspend fun addPrayer(dto: AddPrayerRequestDto): AddPrayerResponseDto =
            mapper.readValue<ServiceResultOfT<AddPrayerResponseDto>>(handleRequest("addPrayer", mapper.writeValueAsString(dto))).value

    override suspend fun createPrayerList(dto: CreatePrayerListRequestDto): CreatePrayerListResponseDto =
            mapper.readValue<ServiceResultOfT<CreatePrayerListResponseDto>>(handleRequest("createPrayerList", mapper.writeValueAsString(dto))).value

    override suspend fun deletePrayer(dto: DeletePrayerRequestDto): DeletePrayerResponseDto =
            mapper.readValue<ServiceResultOfT<DeletePrayerResponseDto>>(handleRequest("deletePrayer", mapper.writeValueAsString(dto))).value

    override suspend fun deletePrayerList(dto: DeletePrayerListRequestDto): DeletePrayerListResponseDto =
            mapper.readValue<ServiceResultOfT<DeletePrayerListResponseDto>>(handleRequest("deletePrayerList", mapper.writeValueAsString(dto))).value

    @Throws(JsonProcessingException::class)
    override suspend fun generateUniqueTitle(dto: GenerateUniqueTitleRequestDto): GenerateUniqueTitleResponseDto =
            mapper.readValue<ServiceResultOfT<GenerateUniqueTitleResponseDto>>(handleRequest("generateUniqueTitle", mapper.writeValueAsString(dto))).value

    override suspend fun getPrayerLists(dto: GetPrayerListsRequestDto): GetPrayerListsResponseDto =
            mapper.readValue<ServiceResultOfT<GetPrayerListsResponseDto>>(handleRequest("getPrayerLists", mapper.writeValueAsString(dto))).value

    override suspend fun updatePrayer(dto: UpdatePrayerRequestDto): UpdatePrayerResponseDto =
            mapper.readValue<ServiceResultOfT<UpdatePrayerResponseDto>>(handleRequest("updatePrayer", mapper.writeValueAsString(dto))).value

    override suspend fun updatePrayerList(dto: UpdatePrayerListRequestDto): UpdatePrayerListResponseDto =
            mapper.readValue<ServiceResultOfT<UpdatePrayerListResponseDto>>(handleRequest("updatePrayerList", mapper.writeValueAsString(dto))).value

    /**
     * Runs the error check before returning, so callers only parse replies that passed it. The
     * method string is forwarded unchanged alongside the fixed service name.
     */
    private fun handleRequest(method: String, request: String): String {
        val xamarinResponse = xamarinApi.handleRequest("PrayersApi", method, request)
        checkForErrorResponse(xamarinResponse)
        return xamarinResponse
    }
}
