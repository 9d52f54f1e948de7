/*
 * Implements SermonsApi by sending each request as JSON through XamarinApi under the service name
 * "SermonsApi" and decoding the JSON reply. getSermonRichTextContent and getPresenterContent
 * serialize their DTO with the shared mapper, pass it to handleRequest with their method name, and
 * unwrap the value of a ServiceResultOfT envelope. handleRequest checks every reply for an error
 * payload first and throws it as a ServiceException.
 */
package com.lansavio.sermonsapi.client

import android.util.Log
import com.lansavio.facility.ServiceException
import com.lansavio.facility.ServiceResultOfT
import com.lansavio.sermonsapi.models.GetPresenterContentRequestDto
import com.lansavio.sermonsapi.models.GetPresenterContentResponseDto
import com.lansavio.sermonsapi.models.GetSermonDocumentRequestDto
import com.lansavio.sermonsapi.models.GetSermonDocumentResponseDto
import com.lansavio.sermonsapi.models.GetSermonRichTextContentRequestDto
import com.lansavio.sermonsapi.models.GetSermonRichTextContentResponseDto
import com.lansavio.sermonsapi.models.GetTextForReferenceRequestDto
import com.lansavio.sermonsapi.models.GetTextForReferenceResponseDto
import com.lansavio.sermonsapi.models.ScanForReferencesRequestDto
import com.lansavio.sermonsapi.models.ScanForReferencesResponseDto
import com.lansavio.sermonsapi.models.SetSermonContentRequestDto
import com.lansavio.sermonsapi.models.SetSermonContentResponseDto
import com.lansavio.sermonsapi.models.SetSermonTitleRequestDto
import com.lansavio.sermonsapi.models.SetSermonTitleResponseDto
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.dotnet.XamarinApi

class SermonsApiClient() : CoroutineScopeBase(), SermonsApi {

    /**
     * Obtained once when the client is constructed; every request made by this class goes through
     * this instance.
     */
    private val xamarinApi: XamarinApi = CommonLogosServices.getXamarinApi()
    /**
     * KotlinModule lets Jackson build Kotlin data classes through their constructors; the same
     * mapper writes requests and reads both replies and errors.
     */
    private val mapper = ObjectMapper().registerModule(KotlinModule.Builder().build())

    override suspend fun getSermonRichTextContent(dto: GetSermonRichTextContentRequestDto): GetSermonRichTextContentResponseDto {
        // The anonymous TypeReference keeps the generic argument at runtime, so Jackson builds the
        // response DTO inside ServiceResultOfT instead of a plain map; value returns that inner
        // DTO.
        return mapper.readValue(
            handleRequest("getSermonRichTextContent", mapper.writeValueAsString(dto)),
            object : TypeReference<ServiceResultOfT<GetSermonRichTextContentResponseDto>>() {}
        ).value
    }

    override suspend fun getPresenterContent(dto: GetPresenterContentRequestDto): GetPresenterContentResponseDto {
        // Same flow as getSermonRichTextContent, with its own method name and response type.
        return mapper.readValue(
            handleRequest("getPresenterContent", mapper.writeValueAsString(dto)),
            object : TypeReference<ServiceResultOfT<GetPresenterContentResponseDto>>() {}
        ).value
    }

    override suspend fun getSermonDocument(dto: GetSermonDocumentRequestDto): GetSermonDocumentResponseDto {
        throw UnsupportedOperationException("Not implemented yet")
    }

    override suspend fun setSermonContent(dto: SetSermonContentRequestDto): SetSermonContentResponseDto {
        throw UnsupportedOperationException("Not implemented yet")
    }

    override suspend fun setSermonTitle(dto: SetSermonTitleRequestDto): SetSermonTitleResponseDto {
        throw UnsupportedOperationException("Not implemented yet")
    }

    override suspend fun scanForReferences(dto: ScanForReferencesRequestDto): ScanForReferencesResponseDto {
        throw UnsupportedOperationException("Not implemented yet")
    }

    override suspend fun getTextForReference(dto: GetTextForReferenceRequestDto): GetTextForReferenceResponseDto {
        throw UnsupportedOperationException("Not implemented yet")
    }

    private fun checkForErrorResponse(response: String) {
        // A reply counts as an error only when it contains both an "error": and a "code": key; a
        // reply with just one of them passes through.
        if (response.contains("\"error\":") && response.contains("\"code\":")) {
            Log.i(TAG, "Processing service error response: $response")
            // The error JSON is deserialized into a ServiceException and thrown, so the public
            // method's caller gets the exception instead of a result.
            throw mapper.readValue(response, object : TypeReference<ServiceException>() {})
        }
    }

    private fun handleRequest(method: String, request: String): String {
        val response = xamarinApi.handleRequest("SermonsApi", method, request)
        // Checking before returning means the public methods never parse an error payload as a
        // ServiceResultOfT.
        checkForErrorResponse(response)
        return response
    }

    companion object {
        /**
         * Log tag used when an error reply is logged.
         */
        private const val TAG = "SermonsApiClient"
    }
}
