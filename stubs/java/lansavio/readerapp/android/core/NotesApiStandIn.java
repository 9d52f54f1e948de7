// Stand-in for the .NET host's NotesApiWrapper (the host is not rebuilt): no notes or notebooks, nothing is created or changed.
package lansavio.readerapp.android.core;

import com.lansavio.facility.ServiceResultOfT;
import com.lansavio.notesapi.v1.client.INotesApi;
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

import java.util.Collections;

final class NotesApiStandIn implements INotesApi {
	@Override
	public ServiceResultOfT<GetSyncServerInfoResponseDto> getSyncServerInfo(GetSyncServerInfoRequestDto request) {
		return new ServiceResultOfT<>(new GetSyncServerInfoResponseDto(null, Collections.emptyList()));
	}

	@Override
	public ServiceResultOfT<CreateSyncItemsResponseDto> createSyncItems(CreateSyncItemsRequestDto request) {
		return new ServiceResultOfT<>(new CreateSyncItemsResponseDto(Collections.emptyList()));
	}

	@Override
	public ServiceResultOfT<GetSyncItemsResponseDto> getSyncItems(GetSyncItemsRequestDto request) {
		return new ServiceResultOfT<>(new GetSyncItemsResponseDto(Collections.emptyList()));
	}

	@Override
	public ServiceResultOfT<SyncDownResponseDto> syncDown(SyncDownRequestDto request) {
		return new ServiceResultOfT<>(new SyncDownResponseDto(null, false, Collections.emptyList(), Collections.emptyList(), Collections.emptyList()));
	}

	@Override
	public ServiceResultOfT<SyncUpResponseDto> syncUp(SyncUpRequestDto request) {
		return new ServiceResultOfT<>(new SyncUpResponseDto(null));
	}

	@Override
	public ServiceResultOfT<FindNotesResponseDto> findNotes(FindNotesRequestDto request) {
		return new ServiceResultOfT<>(new FindNotesResponseDto(Collections.emptyList(), false, Collections.emptyList(), false, null, null, 0, Collections.emptyList(), false, null));
	}

	@Override
	public ServiceResultOfT<FindNotebooksResponseDto> findNotebooks(FindNotebooksRequestDto request) {
		return new ServiceResultOfT<>(new FindNotebooksResponseDto(Collections.emptyList(), false, null));
	}

	@Override
	public ServiceResultOfT<EditNotesResponseDto> editNotes(EditNotesRequestDto request) {
		return new ServiceResultOfT<>(new EditNotesResponseDto(Collections.emptyList()));
	}

	@Override
	public ServiceResultOfT<EditNotebooksResponseDto> editNotebooks(EditNotebooksRequestDto request) {
		return new ServiceResultOfT<>(new EditNotebooksResponseDto(Collections.emptyList()));
	}

	@Override
	public ServiceResultOfT<CreateNotesResponseDto> createNotes(CreateNotesRequestDto request) {
		return new ServiceResultOfT<>(new CreateNotesResponseDto(Collections.emptyList()));
	}

	@Override
	public ServiceResultOfT<CreateNotebooksResponseDto> createNotebooks(CreateNotebooksRequestDto request) {
		return new ServiceResultOfT<>(new CreateNotebooksResponseDto(Collections.emptyList()));
	}

	@Override
	public ServiceResultOfT<GetNotesResponseDto> getNotes(GetNotesRequestDto request) {
		return new ServiceResultOfT<>(new GetNotesResponseDto(Collections.emptyList()));
	}

	@Override
	public ServiceResultOfT<GetNotebooksResponseDto> getNotebooks(GetNotebooksRequestDto request) {
		return new ServiceResultOfT<>(new GetNotebooksResponseDto(Collections.emptyList()));
	}

	@Override
	public ServiceResultOfT<GetNotesMarkupResponseDto> getNotesMarkup(GetNotesMarkupRequestDto request) {
		return new ServiceResultOfT<>(new GetNotesMarkupResponseDto(Collections.emptyList(), Collections.emptyList(), false, null));
	}

	@Override
	public ServiceResultOfT<ChangeNoteStylesResponseDto> changeNoteStyles(ChangeNoteStylesRequestDto request) {
		return new ServiceResultOfT<>(new ChangeNoteStylesResponseDto());
	}

	@Override
	public ServiceResultOfT<GetNoteStyleStatusesResponseDto> getNoteStyleStatuses(GetNoteStyleStatusesRequestDto request) {
		return new ServiceResultOfT<>(new GetNoteStyleStatusesResponseDto(Collections.emptyList()));
	}

	@Override
	public ServiceResultOfT<AutocompleteTagsResponseDto> autocompleteTags(AutocompleteTagsRequestDto request) {
		return new ServiceResultOfT<>(new AutocompleteTagsResponseDto(Collections.emptyList()));
	}
}
