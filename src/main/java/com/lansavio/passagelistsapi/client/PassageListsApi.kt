/*
 * Declares the passage list operations as suspend functions, each taking one request DTO and
 * returning one response DTO. Callers can depend on this contract, and PassageListsApiClient
 * implements it by relaying each call to a host service as JSON.
 */
package com.lansavio.passagelistsapi.client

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

interface PassageListsApi {
    suspend fun getPassageLists(dto: GetPassageListsRequestDto): GetPassageListsResponseDto

    suspend fun getPassageList(dto: GetPassageListRequestDto): GetPassageListResponseDto

    suspend fun addPassageListItems(dto: AddPassageListItemsRequestDto): AddPassageListItemsResponseDto

    suspend fun createPassageList(dto: CreatePassageListRequestDto): CreatePassageListResponseDto

    /**
     * Only this operation and generateUniquePassageListTitle declare JsonProcessingException. This
     * matters to Java callers, who must handle declared checked exceptions. Kotlin does not check
     * exceptions, so the other operations can still throw it.
     */
    @Throws(JsonProcessingException::class)
    suspend fun deletePassageList(dto: DeletePassageListRequestDto): DeletePassageListResponseDto

    /**
     * Declared like deletePassageList, so Java callers see the checked exception.
     */
    @Throws(JsonProcessingException::class)
    suspend fun generateUniquePassageListTitle(dto: GenerateUniquePassageListTitleRequestDto): GenerateUniquePassageListTitleResponseDto

    suspend fun removePassageListItems(dto: RemovePassageListItemsRequestDto): RemovePassageListItemsResponseDto

    suspend fun updatePassageList(dto: UpdatePassageListRequestDto): UpdatePassageListResponseDto
}
