/*
 * Wraps a passage-lists API client. Each method builds the matching request object from its
 * arguments and returns the client's response as is. Every method is a suspend function, so it
 * must be called from a coroutine. It waits for the client call and does not catch exceptions, so
 * failures reach the caller. One client, made with the DAO, is shared by all calls, and no other
 * state is kept, so the calls need no set order.
 */
package com.solvolio.commonlogos.passagelists.model

import com.lansavio.passagelistsapi.client.PassageListsApiClient
import com.lansavio.passagelistsapi.models.AddPassageListItemsRequestDto
import com.lansavio.passagelistsapi.models.AddPassageListItemsResponseDto
import com.lansavio.passagelistsapi.models.CreatePassageListRequestDto
import com.lansavio.passagelistsapi.models.CreatePassageListResponseDto
import com.lansavio.passagelistsapi.models.GetPassageListRequestDto
import com.lansavio.passagelistsapi.models.GetPassageListResponseDto
import com.lansavio.passagelistsapi.models.GetPassageListsRequestDto
import com.lansavio.passagelistsapi.models.GetPassageListsResponseDto
import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.PassageListItemsGroupDto
import com.lansavio.passagelistsapi.models.RemovePassageListItemsRequestDto
import com.lansavio.passagelistsapi.models.RemovePassageListItemsResponseDto
import com.lansavio.passagelistsapi.models.SortOrder
import com.lansavio.passagelistsapi.models.UpdatePassageListRequestDto
import com.lansavio.passagelistsapi.models.UpdatePassageListResponseDto

class PassageListDao {
	/**
	 * Created once per DAO instance and reused by every request method below.
	 */
	private val passageListsApi = PassageListsApiClient()

	/**
	 * The nullable id and items go into the request unchecked, so nulls reach the client
	 * unchanged.
	 */
	suspend fun addPassageListItems(id: String?, items: List<PassageListItemDto>?): AddPassageListItemsResponseDto {
		return passageListsApi.addPassageListItems(AddPassageListItemsRequestDto(id, items))
	}

	/**
	 * Items here come as PassageListItemsGroupDto groups, unlike the flat PassageListItemDto list
	 * that addPassageListItems takes.
	 */
	suspend fun createPassageList(title: String?, resourceIds: List<String>?, items: List<PassageListItemsGroupDto>?): CreatePassageListResponseDto {
		return passageListsApi.createPassageList(CreatePassageListRequestDto(title, resourceIds, items))
	}

	/**
	 * A null sort is forwarded as given, and no default is applied here.
	 */
	suspend fun getPassageList(id: String?, sort: SortOrder?): GetPassageListResponseDto {
		return passageListsApi.getPassageList(GetPassageListRequestDto(id, sort))
	}

	/**
	 * Always sends the same fixed limit, 1, so callers cannot vary this request.
	 */
	suspend fun getPassageLists(): GetPassageListsResponseDto {
		return passageListsApi.getPassageLists(GetPassageListsRequestDto(1))
	}

	/**
	 * Items to remove are named by reference strings, not by the item objects used when adding.
	 */
	suspend fun removePassageListItems(id: String?, references: List<String>?): RemovePassageListItemsResponseDto {
		return passageListsApi.removePassageListItems(RemovePassageListItemsRequestDto(id, references))
	}

	/**
	 * Carries no items, and only the title and resource ids go into the update request.
	 */
	suspend fun updatePassageList(id: String?, title: String?, resourceIds: List<String>?): UpdatePassageListResponseDto {
		return passageListsApi.updatePassageList(UpdatePassageListRequestDto(id, title, resourceIds))
	}
}
