// Stand-in for the .NET host's NotesApiWrapper (the host is not rebuilt): keeps the notes and notebooks it is handed in memory
// (create, get, find by trash state, ids, text and the kind and notebook filters, edit fields, move, trash); sync, markup,
// facets, tags autocomplete and notebook edits stay empty.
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
import com.lansavio.notesapi.v1.models.NoteDto;
import com.lansavio.notesapi.v1.models.NoteFacetFilterDto;
import com.lansavio.notesapi.v1.models.NoteField;
import com.lansavio.notesapi.v1.models.NoteOperationDto;
import com.lansavio.notesapi.v1.models.NotePlacementDto;
import com.lansavio.notesapi.v1.models.NoteSort;
import com.lansavio.notesapi.v1.models.NotebookDto;
import com.lansavio.notesapi.v1.models.SyncDownRequestDto;
import com.lansavio.notesapi.v1.models.SyncDownResponseDto;
import com.lansavio.notesapi.v1.models.SyncUpRequestDto;
import com.lansavio.notesapi.v1.models.SyncUpResponseDto;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Notes and notebooks live in two insertion-ordered maps that the synchronized methods share;
 * now() hands out strictly increasing times, and a notebook's note count is worked out on each
 * read, not stored.
 */
final class NotesApiStandIn implements INotesApi {
	private final Map<String, NoteDto> m_notes = new LinkedHashMap<>();
	private final Map<String, NotebookDto> m_notebooks = new LinkedHashMap<>();
	private long m_clock;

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
	public synchronized ServiceResultOfT<FindNotesResponseDto> findNotes(FindNotesRequestDto request) {
		List<NoteDto> found = new ArrayList<>();
		for (NoteDto note : m_notes.values()) {
			// A request whose trash flag is null matches only untrashed notes, since null and
			// false compare alike here.
			if (Boolean.TRUE.equals(note.getIsTrashed()) != Boolean.TRUE.equals(request.getIsTrashed()))
				continue;
			if (request.getFilterNoteIds() != null && !request.getFilterNoteIds().contains(note.getId()))
				continue;
			if (request.getQuery() != null && !request.getQuery().isEmpty()
					&& (note.getContent() == null || note.getContent().getRichText() == null || !note.getContent().getRichText().contains(request.getQuery())))
				continue;
			boolean matches = true;
			// A filter with no field, or on a field other than noteKind or notebook, lets every
			// note through.
			if (request.getFilters() != null)
				for (NoteFacetFilterDto filter : request.getFilters())
					matches &= filter.getField() == null || facetValue(note, filter.getField().toString()) == null
							|| facetValue(note, filter.getField().toString()).equals(filter.getValue())
							|| filter.getValues() != null && filter.getValues().contains(facetValue(note, filter.getField().toString()));
			if (matches)
				found.add(note);
		}
		Comparator<NoteDto> order = Comparator.comparing(note -> Instant.parse(note.getModified()));
		if (request.getSort() == NoteSort.CREATEDASC || request.getSort() == NoteSort.CREATEDDESC)
			order = Comparator.comparing(note -> Instant.parse(note.getCreated()));
		// With no sort given, notes come newest-modified first.
		if (request.getSort() == null || request.getSort().name().endsWith("DESC"))
			order = order.reversed();
		found.sort(order);
		int total = found.size();
		int limit = request.getNoteLimit() == null ? total : Math.min(total, request.getNoteLimit());
		// total counts every match even when the list is cut to noteLimit.
		return new ServiceResultOfT<>(new FindNotesResponseDto(new ArrayList<>(found.subList(0, limit)), false, Collections.emptyList(), false, null, null, total, Collections.emptyList(), false, null));
	}

	@Override
	public synchronized ServiceResultOfT<FindNotebooksResponseDto> findNotebooks(FindNotebooksRequestDto request) {
		List<NotebookDto> found = new ArrayList<>();
		for (NotebookDto notebook : m_notebooks.values())
			if (Boolean.TRUE.equals(notebook.getIsTrashed()) == Boolean.TRUE.equals(request.getIsTrashed()))
				found.add(withNoteCount(notebook));
		return new ServiceResultOfT<>(new FindNotebooksResponseDto(found, false, null));
	}

	@Override
	public synchronized ServiceResultOfT<EditNotesResponseDto> editNotes(EditNotesRequestDto request) {
		List<ServiceResultOfT<NoteDto>> results = new ArrayList<>();
		NoteOperationDto operation = request.getOperation();
		for (String id : request.getIds()) {
			NoteDto old = m_notes.get(id);
			// Unknown ids are skipped with no error result, so there can be fewer results than
			// ids.
			if (old == null)
				continue;
			NoteDto given = operation.getNote();
			List<NoteField> fields = operation.getFieldsToSet() == null ? Collections.emptyList() : operation.getFieldsToSet();
			List<com.lansavio.notesapi.v1.models.NoteAnchorDto> anchors = old.getAnchors() == null ? new ArrayList<>() : new ArrayList<>(old.getAnchors());
			if (operation.getAnchorsToAdd() != null)
				anchors.addAll(operation.getAnchorsToAdd());
			if (operation.getAnchorsToRemove() != null)
				anchors.removeAll(operation.getAnchorsToRemove());
			List<com.lansavio.notesapi.v1.models.NoteTagDto> tags = old.getTags() == null ? new ArrayList<>() : new ArrayList<>(old.getTags());
			if (operation.getTagsToAdd() != null)
				tags.addAll(operation.getTagsToAdd());
			if (operation.getTagsToRemove() != null)
				tags.removeAll(operation.getTagsToRemove());
			NotePlacementDto placement = fields.contains(NoteField.PLACEMENT) ? given.getPlacement() : old.getPlacement();
			if (operation.getMove() != null)
				placement = new NotePlacementDto(operation.getMove().getNotebookId(), m_clock, 0);
			NoteDto note = new NoteDto(id, old.getRevision(), old.getCreated(), now(), old.getCreatedBy(), old.getModifiedBy(),
					fields.contains(NoteField.ISTRASHED) ? given.getIsTrashed() : old.getIsTrashed(), old.getIsDeleted(), old.getNoteKind(),
					fields.contains(NoteField.CONTENT) ? given.getContent() : old.getContent(),
					operation.getStyleToApply() != null ? operation.getStyleToApply() : fields.contains(NoteField.STYLE) ? given.getStyle() : old.getStyle(),
					anchors, tags, placement, old.getLabels(), old.getImportId(), old.getClipping(), old.getRole(), old.getAnchorIndex());
			m_notes.put(id, note);
			results.add(new ServiceResultOfT<>(note));
		}
		return new ServiceResultOfT<>(new EditNotesResponseDto(results));
	}

	@Override
	public ServiceResultOfT<EditNotebooksResponseDto> editNotebooks(EditNotebooksRequestDto request) {
		return new ServiceResultOfT<>(new EditNotebooksResponseDto(Collections.emptyList()));
	}

	@Override
	public synchronized ServiceResultOfT<CreateNotesResponseDto> createNotes(CreateNotesRequestDto request) {
		List<ServiceResultOfT<NoteDto>> results = new ArrayList<>();
		for (NoteDto given : request.getNotes()) {
			String time = now();
			NoteDto note = new NoteDto(UUID.randomUUID().toString(), "1", time, time, null, null, false, false, given.getNoteKind(),
					given.getContent(), given.getStyle(), given.getAnchors(), given.getTags(), given.getPlacement(), given.getLabels(),
					given.getImportId(), given.getClipping(), given.getRole(), given.getAnchorIndex());
			m_notes.put(note.getId(), note);
			results.add(new ServiceResultOfT<>(note));
		}
		return new ServiceResultOfT<>(new CreateNotesResponseDto(results));
	}

	@Override
	public synchronized ServiceResultOfT<CreateNotebooksResponseDto> createNotebooks(CreateNotebooksRequestDto request) {
		List<ServiceResultOfT<NotebookDto>> results = new ArrayList<>();
		for (NotebookDto given : request.getNotebooks()) {
			String time = now();
			NotebookDto notebook = new NotebookDto(UUID.randomUUID().toString(), "1", time, time, null, null, false, false,
					given.getTitle(), given.getImportId(), 0, given.getDocumentId(), given.getRole());
			m_notebooks.put(notebook.getId(), notebook);
			results.add(new ServiceResultOfT<>(notebook));
		}
		return new ServiceResultOfT<>(new CreateNotebooksResponseDto(results));
	}

	@Override
	public synchronized ServiceResultOfT<GetNotesResponseDto> getNotes(GetNotesRequestDto request) {
		List<ServiceResultOfT<NoteDto>> results = new ArrayList<>();
		for (String id : request.getIds())
			if (m_notes.containsKey(id))
				results.add(new ServiceResultOfT<>(m_notes.get(id)));
		return new ServiceResultOfT<>(new GetNotesResponseDto(results));
	}

	@Override
	public synchronized ServiceResultOfT<GetNotebooksResponseDto> getNotebooks(GetNotebooksRequestDto request) {
		List<ServiceResultOfT<NotebookDto>> results = new ArrayList<>();
		for (String id : request.getIds() == null ? Collections.<String>emptyList() : request.getIds())
			if (m_notebooks.containsKey(id))
				results.add(new ServiceResultOfT<>(withNoteCount(m_notebooks.get(id))));
		return new ServiceResultOfT<>(new GetNotebooksResponseDto(results));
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

	private String now() {
		// Each call is at least a millisecond past the last. With the clock at 1000 and the system
		// time also 1000, it gives 1001, so notes made in one millisecond still sort in order.
		m_clock = Math.max(System.currentTimeMillis(), m_clock + 1);
		return Instant.ofEpochMilli(m_clock).toString();
	}

	private static String facetValue(NoteDto note, String field) {
		if (field.equals("noteKind"))
			return note.getNoteKind() == null ? "" : note.getNoteKind().getValue();
		if (field.equals("notebook"))
			return note.getPlacement() == null ? "" : note.getPlacement().getNotebookId();
		return null;
	}

	private NotebookDto withNoteCount(NotebookDto notebook) {
		int count = 0;
		for (NoteDto note : m_notes.values())
			if (note.getPlacement() != null && notebook.getId().equals(note.getPlacement().getNotebookId()) && !Boolean.TRUE.equals(note.getIsTrashed()))
				count++;
		return new NotebookDto(notebook.getId(), notebook.getRevision(), notebook.getCreated(), notebook.getModified(), notebook.getCreatedBy(),
				notebook.getModifiedBy(), notebook.getIsTrashed(), notebook.getIsDeleted(), notebook.getTitle(), notebook.getImportId(), count,
				notebook.getDocumentId(), notebook.getRole());
	}
}
