/*
 * Declares the prayer-list operations as suspending calls, so callers must invoke them from a
 * coroutine. Each operation takes exactly one request DTO and returns exactly one response DTO of
 * the matching name, with no shared state or required call order between them. The implementing
 * client in this package sends each method to the service under the same name, so renaming a
 * method here also changes what that client must send.
 */
package com.lansavio.prayersapi.client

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

interface PrayersApi {

    /**
     * Gets a prayer list.
     */
    @Throws(JsonProcessingException::class)
    suspend fun getPrayerList(dto: GetPrayerListRequestDto): GetPrayerListResponseDto

    /**
     * Adds a prayer to an existing list
     */
    suspend fun addPrayer(dto: AddPrayerRequestDto): AddPrayerResponseDto

    /**
     * Create a new prayer list
     */
    suspend fun createPrayerList(dto: CreatePrayerListRequestDto): CreatePrayerListResponseDto

    /**
     * Delete an existing prayer.
     */
    suspend fun deletePrayer(dto: DeletePrayerRequestDto): DeletePrayerResponseDto

    /**
     * Delete an existing prayer list.
     */
    suspend fun deletePrayerList(dto: DeletePrayerListRequestDto): DeletePrayerListResponseDto

    /**
     * Generates a unique title.
     */
    @Throws(JsonProcessingException::class)
    suspend fun generateUniqueTitle(dto: GenerateUniqueTitleRequestDto): GenerateUniqueTitleResponseDto

    /**
     * Gets all prayer lists.
     */
    suspend fun getPrayerLists(dto: GetPrayerListsRequestDto): GetPrayerListsResponseDto

    /**
     * Update an existing prayer
     */
    suspend fun updatePrayer(dto: UpdatePrayerRequestDto): UpdatePrayerResponseDto

    /**
     * Update a prayer list
     */
    suspend fun updatePrayerList(dto: UpdatePrayerListRequestDto): UpdatePrayerListResponseDto
}
