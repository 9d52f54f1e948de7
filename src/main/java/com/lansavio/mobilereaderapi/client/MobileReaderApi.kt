/*
 * Declares the reader service's four suspend operations, each taking one request DTO and returning
 * its matching response DTO. MobileReaderApiClient implements them by serializing the DTO to JSON
 * and sending it through one bridge call.
 */
package com.lansavio.mobilereaderapi.client

import com.lansavio.mobilereaderapi.models.ConvertLogosToReflyProtocolRequestDto
import com.lansavio.mobilereaderapi.models.ConvertLogosToReflyProtocolResponseDto
import com.lansavio.mobilereaderapi.models.ConvertReflyToLogosProtocolRequestDto
import com.lansavio.mobilereaderapi.models.ConvertReflyToLogosProtocolResponseDto
import com.lansavio.mobilereaderapi.models.ForceCrashRequestDto
import com.lansavio.mobilereaderapi.models.ForceCrashResponseDto
import com.lansavio.mobilereaderapi.models.RemoveStopWordsRequestDto
import com.lansavio.mobilereaderapi.models.RemoveStopWordsResponseDto

interface MobileReaderApi {
    /**
     * The two conversion calls mirror each other, each turning a URL carried in the DTO from one
     * protocol to the other.
     */
    suspend fun convertReflyToLogosProtocol(dto: ConvertReflyToLogosProtocolRequestDto): ConvertReflyToLogosProtocolResponseDto

    suspend fun convertLogosToReflyProtocol(dto: ConvertLogosToReflyProtocolRequestDto): ConvertLogosToReflyProtocolResponseDto

    suspend fun forceCrash(dto: ForceCrashRequestDto): ForceCrashResponseDto

    suspend fun removeStopWords(dto: RemoveStopWordsRequestDto): RemoveStopWordsResponseDto

}
