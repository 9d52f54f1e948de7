/*
 * Implements the reader service by serializing each request DTO with a Kotlin-aware Jackson mapper
 * and passing it, with the service and method names, to the shared XamarinApi bridge. Each reply
 * is first checked for an error shape and then decoded as a ServiceResultOfT whose value is
 * returned. Every operation comes in two forms: a suspend override that works on DTOs, and a
 * blocking overload that builds the DTO from plain arguments and returns a single field of the
 * reply.
 */
package com.lansavio.mobilereaderapi.client

import android.util.Log
import com.lansavio.facility.ServiceException
import com.lansavio.facility.ServiceResultOfT
import com.lansavio.mobilereaderapi.models.ConvertLogosToReflyProtocolRequestDto
import com.lansavio.mobilereaderapi.models.ConvertLogosToReflyProtocolResponseDto
import com.lansavio.mobilereaderapi.models.ConvertReflyToLogosProtocolRequestDto
import com.lansavio.mobilereaderapi.models.ConvertReflyToLogosProtocolResponseDto
import com.lansavio.mobilereaderapi.models.ForceCrashRequestDto
import com.lansavio.mobilereaderapi.models.ForceCrashResponseDto
import com.lansavio.mobilereaderapi.models.RemoveStopWordsRequestDto
import com.lansavio.mobilereaderapi.models.RemoveStopWordsResponseDto
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.dotnet.XamarinApi

internal class MobileReaderApiClient : CoroutineScopeBase(), MobileReaderApi {
    /**
     * One mapper serializes every request and parses every reply; the Kotlin module lets Jackson
     * build Kotlin classes through their constructors.
     */
    private val mapper = ObjectMapper().registerModule(KotlinModule.Builder().build())
    /**
     * The bridge is looked up once, when the client is constructed, and reused for every call.
     */
    private val xamarinApi: XamarinApi = CommonLogosServices.getXamarinApi()

    override suspend fun convertReflyToLogosProtocol(dto: ConvertReflyToLogosProtocolRequestDto): ConvertReflyToLogosProtocolResponseDto {
        val response = handleRequest("convertReflyToLogosProtocol", mapper.writeValueAsString(dto))
        return mapper.readValue<ServiceResultOfT<ConvertReflyToLogosProtocolResponseDto>>(response).value
    }

    /**
     * For example, if the reply's value has a null url, the caller gets back the url it passed in,
     * unchanged.
     */
    fun convertReflyToLogosProtocol(url: String): String { return mapper.readValue<ServiceResultOfT<ConvertReflyToLogosProtocolResponseDto>>(handleRequest("convertReflyToLogosProtocol", mapper.writeValueAsString(ConvertReflyToLogosProtocolRequestDto(url)))).value.url ?: url }

    override suspend fun convertLogosToReflyProtocol(dto: ConvertLogosToReflyProtocolRequestDto): ConvertLogosToReflyProtocolResponseDto {
        val response = handleRequest("convertLogosToReflyProtocol", mapper.writeValueAsString(dto))
        return mapper.readValue<ServiceResultOfT<ConvertLogosToReflyProtocolResponseDto>>(response).value
    }

    fun convertLogosToReflyProtocol(url: String): String { return mapper.readValue<ServiceResultOfT<ConvertLogosToReflyProtocolResponseDto>>(handleRequest("convertLogosToReflyProtocol", mapper.writeValueAsString(ConvertLogosToReflyProtocolRequestDto(url)))).value.url ?: url }

    override suspend fun forceCrash(dto: ForceCrashRequestDto): ForceCrashResponseDto {
        val response = handleRequest("forceCrash", mapper.writeValueAsString(dto))
        return mapper.readValue<ServiceResultOfT<ForceCrashResponseDto>>(response).value
    }

    /**
     * Unlike the other overloads, this one has no fallback and returns the placeholder field
     * exactly as decoded.
     */
    fun forceCrash(logMessage: String): String { return mapper.readValue<ServiceResultOfT<ForceCrashResponseDto>>(handleRequest("forceCrash", mapper.writeValueAsString(ForceCrashRequestDto(logMessage)))).value.placeholder }

    override suspend fun removeStopWords(dto: RemoveStopWordsRequestDto): RemoveStopWordsResponseDto {
        val response = handleRequest("removeStopWords", mapper.writeValueAsString(dto))
        return mapper.readValue<ServiceResultOfT<RemoveStopWordsResponseDto>>(response).value
    }

    /**
     * If the reply has a null words list, the caller gets its own input list back, unfiltered,
     * rather than null.
     */
    fun removeStopWords(words: List<String>, language: String): List<String> { return mapper.readValue<ServiceResultOfT<RemoveStopWordsResponseDto>>(handleRequest("removeStopWords", mapper.writeValueAsString(RemoveStopWordsRequestDto(words, language)))).value.words ?: words }


    /**
     * The service name is always MobileReaderApi, and the error check runs before any caller tries
     * to decode the value.
     */
    private fun handleRequest(method: String, request: String): String {
        val response = xamarinApi.handleRequest("MobileReaderApi", method, request)
        checkForErrorResponse(response)
        return response
    }

    /**
     * The check matches substrings only, so a reply containing both quoted keys anywhere in its
     * text is parsed as a ServiceException and thrown. A reply missing either key goes on to
     * normal decoding.
     */
    private fun checkForErrorResponse(response: String) {
        if (response.contains("\"error\":") && response.contains("\"code\":")) {
            Log.i(TAG, "Processing service error response: $response")
            throw mapper.readValue<ServiceException>(response)
        }
    }

    companion object {
        private const val TAG = "MobileReaderApiClient"
    }
}
