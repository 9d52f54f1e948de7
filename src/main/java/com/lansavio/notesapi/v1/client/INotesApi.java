package com.lansavio.notesapi.v1.client;

import com.lansavio.facility.ServiceResultOfT;
import com.lansavio.notesapi.v1.models.AutocompleteTagsRequestDto;
import com.lansavio.notesapi.v1.models.AutocompleteTagsResponseDto;
import com.lansavio.notesapi.v1.models.ChangeNoteStylesRequestDto;
import com.lansavio.notesapi.v1.models.ChangeNoteStylesResponseDto;
import com.lansavio.notesapi.v1.models.CreateNotebooksRequestDto;
import com.lansavio.notesapi.v1.models.CreateNotebooksResponseDto;
import com.lansavio.notesapi.v1.models.CreateNotesRequestDto;
import com.lansavio.notesapi.v1.models.CreateNotesResponseDto;
import com.lansavio.notesapi.v1.models.CreateSyncItemsRequestDto;
import com.lansavio.notesapi.v1.models.CreateSyncItemsResponseDto;
import com.lansavio.notesapi.v1.models.EditNotebooksRequestDto;
import com.lansavio.notesapi.v1.models.EditNotebooksResponseDto;
import com.lansavio.notesapi.v1.models.EditNotesRequestDto;
import com.lansavio.notesapi.v1.models.EditNotesResponseDto;
import com.lansavio.notesapi.v1.models.FindNotebooksRequestDto;
import com.lansavio.notesapi.v1.models.FindNotebooksResponseDto;
import com.lansavio.notesapi.v1.models.FindNotesRequestDto;
import com.lansavio.notesapi.v1.models.FindNotesResponseDto;
import com.lansavio.notesapi.v1.models.GetNoteStyleStatusesRequestDto;
import com.lansavio.notesapi.v1.models.GetNoteStyleStatusesResponseDto;
import com.lansavio.notesapi.v1.models.GetNotebooksRequestDto;
import com.lansavio.notesapi.v1.models.GetNotebooksResponseDto;
import com.lansavio.notesapi.v1.models.GetNotesMarkupRequestDto;
import com.lansavio.notesapi.v1.models.GetNotesMarkupResponseDto;
import com.lansavio.notesapi.v1.models.GetNotesRequestDto;
import com.lansavio.notesapi.v1.models.GetNotesResponseDto;
import com.lansavio.notesapi.v1.models.GetSyncItemsRequestDto;
import com.lansavio.notesapi.v1.models.GetSyncItemsResponseDto;
import com.lansavio.notesapi.v1.models.GetSyncServerInfoRequestDto;
import com.lansavio.notesapi.v1.models.GetSyncServerInfoResponseDto;
import com.lansavio.notesapi.v1.models.SyncDownRequestDto;
import com.lansavio.notesapi.v1.models.SyncDownResponseDto;
import com.lansavio.notesapi.v1.models.SyncUpRequestDto;
import com.lansavio.notesapi.v1.models.SyncUpResponseDto;

/**
 * This interface represents the Notes API. It includes endpoints and queries for both the /syncapi
 * and /notesapi services.
 */
public interface INotesApi
{
	// Syncapi

	/**
	 * Returns sync information about the notes api server and any relevant synchronization configurations,
	 * such as the item types or sync states to use for the specified client.
	 * 
	 * @param request Request dto.
	 * @return Response dto containing information about the specified client.
	 */
	ServiceResultOfT<GetSyncServerInfoResponseDto> getSyncServerInfo(GetSyncServerInfoRequestDto request);

	/**
	 * Performs additional operations on the specified sync information item, or list of items.
	 * 
	 * @param request Request dto.
	 * @return Response dto with the status of the update, and the new version.
	 */
	ServiceResultOfT<CreateSyncItemsResponseDto> createSyncItems(CreateSyncItemsRequestDto request);

	/**
	 * Returns all sync information items of the specified type.
	 * 
	 * @param request Request dto.
	 * @return Response dto containing the list of items with the specified item type.
	 */
	ServiceResultOfT<GetSyncItemsResponseDto> getSyncItems(GetSyncItemsRequestDto request);

	/**
	 * Synchronizes changes from the server to the client by returning all items that have changed since the
	 * most recent version synchronized for the specified client.
	 * 
	 * @param request Request dto.
	 * @return Response dto containing the items that have changed since the specified client's last synchronization.
	 */
	ServiceResultOfT<SyncDownResponseDto> syncDown(SyncDownRequestDto request);

	/**
	 * If the specified client's last-synchronized version is current (i.e. not modified after the last
	 * synchronization), this operation synchronizes changes from the client to the server by updating the
	 * items on the server and returning version information that includes the sync range of the client
	 * values. If the client's last-synchronized version is not current, this operation fails and returns
	 * the sync items that the client needs in order to synchronize.
	 * 
	 * @param request Request dto.
	 * @return Response dto containing the operation results, or a list of items that must be synchronized.
	 */
	ServiceResultOfT<SyncUpResponseDto> syncUp(SyncUpRequestDto request);

	// Notesapi

	/**
	 * Finds notes matching the specified query.
	 * 
	 * @param request Request dto.
	 * @return Response dto with the list of notes data that match the specified query.
	 */
	ServiceResultOfT<FindNotesResponseDto> findNotes(FindNotesRequestDto request);

	/**
	 * Finds notebooks matching the specified query.
	 * 
	 * @param request Request dto.
	 * @return Response dto with the list of notebook data that matches the specified query.
	 */
	ServiceResultOfT<FindNotebooksResponseDto> findNotebooks(FindNotebooksRequestDto request);

	/**
	 * Edits the specified notes.
	 * 
	 * @param request Request dto.
	 * @return Response dto with the results of each requested operation.
	 */
	ServiceResultOfT<EditNotesResponseDto> editNotes(EditNotesRequestDto request);

	/**
	 * Edits the specified notebooks.
	 * 
	 * @param request Request dto.
	 * @return Response dto with the results of each requested operation.
	 */
	ServiceResultOfT<EditNotebooksResponseDto> editNotebooks(EditNotebooksRequestDto request);

	/**
	 * Creates the specified notes.
	 * 
	 * @param request Request dto.
	 * @return Response dto with the results of each note that was created.
	 */
	ServiceResultOfT<CreateNotesResponseDto> createNotes(CreateNotesRequestDto request);

	/**
	 * Creates the specified notebooks.
	 * 
	 * @param request Request dto.
	 * @return Response dto with the results of each notebook that was created.
	 */
	ServiceResultOfT<CreateNotebooksResponseDto> createNotebooks(CreateNotebooksRequestDto request);

	/**
	 * Returns notes with the specified ids.
	 * 
	 * @param request Request dto.
	 * @return Response dto with all notes with the specified ids.
	 */
	ServiceResultOfT<GetNotesResponseDto> getNotes(GetNotesRequestDto request);

	/**
	 * Returns notebooks with the specified ids.
	 * 
	 * @param request Request dto.
	 * @return Response dto with all notebooks with the specified ids.
	 */
	ServiceResultOfT<GetNotebooksResponseDto> getNotebooks(GetNotebooksRequestDto request);

	/**
	 * Returns note markup for the specified notes.
	 * 
	 * @param request Request dto.
	 * @return Response dto with note markup for the specified notes.
	 */
	ServiceResultOfT<GetNotesMarkupResponseDto> getNotesMarkup(GetNotesMarkupRequestDto request);

	/**
	 * Changes note styles (or, in some cases, other formatting).
	 * 
	 * @param request Request dto.
	 * @return Response dto.
	 */
	ServiceResultOfT<ChangeNoteStylesResponseDto> changeNoteStyles(ChangeNoteStylesRequestDto request);

	/**
	 * Returns status information for requested note styles (or, in some cases, other formatting).
	 * 
	 * @param request Request dto.
	 * @return Response dto containing status information for requested note styles (or, in some cases, other formatting).
	 */
	ServiceResultOfT<GetNoteStyleStatusesResponseDto> getNoteStyleStatuses(GetNoteStyleStatusesRequestDto request);

	/**
	 * Returns tags whose text matches the specified prefix.
	 *
	 * @param request Request dto.
	 * @return Response dto containing tags whose text matches the specified prefix.
	 */
	ServiceResultOfT<AutocompleteTagsResponseDto> autocompleteTags(AutocompleteTagsRequestDto request);
}
