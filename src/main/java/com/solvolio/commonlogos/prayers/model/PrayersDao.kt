/*
 * Wraps PrayersApiClient so that callers work with prayer lists and prayers, and uses PrayerMapper
 * to turn list DTOs into PrayerList models. Single-prayer edits are read-modify-write: the owning
 * list is fetched, the prayer DTO is found by id, the changed fields are copied in, and the whole
 * DTO is sent back. When expected data is absent, the shared NO_DATA_EXCEPTION is thrown. No state
 * is kept between calls apart from the mapper.
 */
package com.solvolio.commonlogos.prayers.model

import com.lansavio.account.OurAccountManager
import com.lansavio.facility.ServiceErrorDto
import com.lansavio.facility.ServiceException
import com.lansavio.prayersapi.client.PrayersApiClient
import com.lansavio.prayersapi.models.AddPrayerRequestDto
import com.lansavio.prayersapi.models.CreatePrayerListRequestDto
import com.lansavio.prayersapi.models.DeletePrayerListRequestDto
import com.lansavio.prayersapi.models.DeletePrayerRequestDto
import com.lansavio.prayersapi.models.GetPrayerListRequestDto
import com.lansavio.prayersapi.models.GetPrayerListsRequestDto
import com.lansavio.prayersapi.models.PrayerDto
import com.lansavio.prayersapi.models.PrayerFrequencyDto
import com.lansavio.prayersapi.models.PrayerListDto
import com.lansavio.prayersapi.models.UpdatePrayerListRequestDto
import com.lansavio.prayersapi.models.UpdatePrayerListResponseDto
import com.lansavio.prayersapi.models.UpdatePrayerRequestDto
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.utility.DateUtility

class PrayersDao(val prayersApiClient: PrayersApiClient) {
    private val mapper = PrayerMapper()

    suspend fun getPrayerLists(): List<PrayerList> {
        val response = prayersApiClient.getPrayerLists(GetPrayerListsRequestDto())
        // A response without a prayerLists field is treated as an error, not as an empty list.
        val data = response.prayerLists ?: throw NO_DATA_EXCEPTION
        return data.map(mapper::prayerListFromDto)
    }

    suspend fun getPrayerList(id: String): PrayerList {
        val data = getPrayerListDto(id)
        return mapper.prayerListFromDto(data)
    }

    suspend fun updatePrayerListTitle(id: String, title: String): UpdatePrayerListResponseDto {
        return prayersApiClient.updatePrayerList(UpdatePrayerListRequestDto(id, title))
    }

    suspend fun getPrayer(
        prayerId: String,
        prayerListId: String
    ): Prayer {
        val prayerList = getPrayerList(prayerListId)
        // The whole list is fetched and mapped just to find one prayer. An unknown prayer id fails
        // the same way as a missing list.
        return prayerList.prayers.firstOrNull { it.id == prayerId } ?: throw NO_DATA_EXCEPTION
    }

    suspend fun updatePrayer(
        prayerId: String,
        prayerListId: String,
        title: String,
        notes: String,
        answer: String,
        repeats: Boolean,
        frequencyDto: PrayerFrequencyDto
    ) {
        // Editing is refused for the list whose id is TODAYS_PRAYERS_ID. require throws
        // IllegalArgumentException before any network call is made.
        require(prayerListId != TODAYS_PRAYERS_ID) { "Cannot update 'Todays Prayers' prayer List" }

        // copy keeps every field that is not passed here, such as lastPrayed and userId, so the
        // server gets the prayer's full existing state.
        val data = getPrayerDto(prayerId, prayerListId).copy(title = title, notes = notes, answer = answer, repeats = repeats, frequency = frequencyDto)
        prayersApiClient.updatePrayer(UpdatePrayerRequestDto(prayerListId, data))
    }

    suspend fun addPrayer(
        prayerListId: String,
        title: String,
        notes: String,
        repeats: Boolean,
        frequencyDto: PrayerFrequencyDto
    ) {
        require(prayerListId != TODAYS_PRAYERS_ID) { "Cannot add to 'Todays Prayers' prayer List" }
        // The new prayer is owned by the account manager's current user. Its id is left to the DTO
        // default.
        val userId = OurAccountManager.getInstance().userId.toString()
        val data = PrayerDto(prayerListId = prayerListId, userId = userId, title = title, notes = notes, repeats = repeats, frequency = frequencyDto)
        prayersApiClient.addPrayer(AddPrayerRequestDto(prayerListId, data))
    }

    suspend fun addPrayerList(title: String): PrayerListDto? {
        val response = prayersApiClient.createPrayerList(CreatePrayerListRequestDto(title))
        return response.prayerList
    }

    suspend fun deletePrayerList(prayerListId: String) {
        prayersApiClient.deletePrayerList(DeletePrayerListRequestDto(prayerListId))
    }

    suspend fun deletePrayer(prayerId: String, prayerListId: String) {
        // Only the prayer id and the list id are set. The other fields keep the DTO defaults,
        // because they are not needed to identify the prayer.
        val data = PrayerDto(id = prayerId, prayerListId = prayerListId)
        prayersApiClient.deletePrayer(DeletePrayerRequestDto(prayerListId, data))
    }

    suspend fun prayPrayer(prayerId: String, prayerListId: String) {
        // Updates it in the backend, not locally
        val data = getPrayerDto(prayerId, prayerListId).copy(lastPrayed = DateUtility.getTodayAsIso8601())
        prayersApiClient.updatePrayer(UpdatePrayerRequestDto(prayerListId, data))
    }

    suspend fun answerPrayer(prayerId: String, prayerListId: String) {
        // Marks the prayer as answered by storing the localized default answer text. Any answer it
        // had before is overwritten.
        val data = getPrayerDto(prayerId, prayerListId).copy(answer = getString(R.string.prayers_default_answer))
        prayersApiClient.updatePrayer(UpdatePrayerRequestDto(prayerListId, data))
    }

    suspend fun getLastUsedPrayerList(): PrayerList {
        val prayerLists = prayersApiClient.getPrayerLists(GetPrayerListsRequestDto())
        // Unlike getPrayerLists, a missing field here throws NullPointerException instead of
        // NO_DATA_EXCEPTION.
        val data = prayerLists.prayerLists!!
        // The most recently modified list is chosen. For example, lists with lastModified values A
        // < C < B give B. An empty result makes first() throw NoSuchElementException.
        return mapper.prayerListFromDto(data.sortedByDescending { it.lastModified }.first())
    }

    private suspend fun getPrayerListDto(id: String): PrayerListDto {
        return prayersApiClient.getPrayerList(GetPrayerListRequestDto(id)).prayerList
            ?: throw NO_DATA_EXCEPTION
    }

    private suspend fun getPrayerDto(prayerId: String, prayerListId: String): PrayerDto {
        val data = getPrayerListDto(prayerListId)
        // Both a list without prayers and a prayer id that is not found throw NO_DATA_EXCEPTION.
        return data.prayers?.firstOrNull { it.id == prayerId } ?: throw NO_DATA_EXCEPTION
    }

    companion object {
        /**
         * A single instance is created once and thrown by every lookup in this class that finds
         * nothing.
         */
        private val NO_DATA_EXCEPTION =
            ServiceException(ServiceErrorDto("NO_DATA_RETURNED", "No data returned by Service"))
    }
}
