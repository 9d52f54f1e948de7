/*
 * Wraps a remote notes service client in blocking calls that create, find, edit, trash and delete
 * notes and notebooks. Each method turns plain arguments into request DTOs through their Builders
 * and returns the DTOs the service sends back. Every notes service call goes through
 * requireNotesApi, which fetches the client from CommonLogosServices on first use and keeps it in
 * the class's one mutable field. Most requests ask for All_NOTE_FIELDS or All_NOTEBOOK_FIELDS, so
 * returned objects come back fully populated, and most create and edit paths throw
 * IllegalArgumentException when the service returns no results. New plain notes copy style and
 * placement from the most recently created note, and a second edit call then moves them into that
 * note's notebook.
 */
package com.solvolio.notes.model

import android.util.Log

import com.lansavio.notesapi.v1.client.INotesApi
import com.lansavio.notesapi.v1.models.CreateNotebooksRequestDto
import com.lansavio.notesapi.v1.models.CreateNotesRequestDto
import com.lansavio.notesapi.v1.models.EditNotebooksRequestDto
import com.lansavio.notesapi.v1.models.EditNotesRequestDto
import com.lansavio.notesapi.v1.models.FindNotebooksRequestDto
import com.lansavio.notesapi.v1.models.FindNotesRequestDto
import com.lansavio.notesapi.v1.models.FindNotesStartDto
import com.lansavio.notesapi.v1.models.GetNotebooksRequestDto
import com.lansavio.notesapi.v1.models.GetNotesRequestDto
import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteAnchorReferenceDto
import com.lansavio.notesapi.v1.models.NoteAnchorSettingsDto
import com.lansavio.notesapi.v1.models.NoteAnchorTextRangeDto
import com.lansavio.notesapi.v1.models.NoteAnchorTextRangeSettingsDto
import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteContentDto
import com.lansavio.notesapi.v1.models.NoteDto
import com.lansavio.notesapi.v1.models.NoteFacetField
import com.lansavio.notesapi.v1.models.NoteFacetFilterDto
import com.lansavio.notesapi.v1.models.NoteFacetRequestDto
import com.lansavio.notesapi.v1.models.NoteFacetResponseDto
import com.lansavio.notesapi.v1.models.NoteFacetTermDto
import com.lansavio.notesapi.v1.models.NoteField
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.lansavio.notesapi.v1.models.NoteKind
import com.lansavio.notesapi.v1.models.NoteMoveOperationDto
import com.lansavio.notesapi.v1.models.NoteOperationDto
import com.lansavio.notesapi.v1.models.NoteSort
import com.lansavio.notesapi.v1.models.NoteStyleDto
import com.lansavio.notesapi.v1.models.NoteTagDto
import com.lansavio.notesapi.v1.models.NotebookDto
import com.lansavio.notesapi.v1.models.NotebookField
import com.lansavio.notesapi.v1.models.NotebookOperationDto
import com.lansavio.notesapi.v1.models.NotebookSort
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.digitallibrary.ResourceTextRange

import java.util.Locale.getDefault
import java.util.Objects

/**
 * Holds no state beyond the lazily loaded client, and each public member issues one or more
 * blocking calls on that client.
 */
class NoteDao {
    /**
     * Null until requireNotesApi first runs; loadNotesApi stores the client here so later calls
     * reuse it.
     */
    private var notesApi: INotesApi? = null
    /**
     * Builds a HIGHLIGHT note anchored only to the given text range and creates it in one
     * createNotes call. The style is fixed to a hidden indicator and yellow color, with the
     * caller's highlight and markup style; markupStyle is passed through as given, even when
     * blank, unlike createNewHighlightWithStyle. Throws IllegalArgumentException when nothing is
     * created; otherwise records a significant event with the app rating manager and returns the
     * first created note.
     */
    fun createNewHighlightForTextRange(
        resourceTextRange: ResourceTextRange,
        newMarkupStyle: String?,
        newHighlightStyle: NoteHighlight
    ): NoteDto {
        // Reference and headword stay null, so the anchor carries only the text range set below.
        val dtoBuilder = NoteAnchorDto.Builder().apply {
            reference = null
            headword = null
        }
        val noteAnchor = NoteAnchorTextRangeDto.Builder().apply {
            // The resource id, version, indexed offset and indexed length are all read while
            // SinaiLock is held for that resource, so they are taken together; use closes the lock
            // even if one of the reads throws.
            SinaiLock.lock(resourceTextRange.resource.resourceId).use {
                resourceId = resourceTextRange.resource?.resourceId
                version = resourceTextRange.resource?.version
                offset = resourceTextRange.indexedOffset
                length = resourceTextRange.indexedLength
            }
        }
        dtoBuilder.textRange = noteAnchor.build()

        val anchor = dtoBuilder.build()
        var newNote = NoteDto.Builder().apply {
            noteKind = NoteKind.HIGHLIGHT
            style = NoteStyleDto.Builder().apply {
                indicator = NoteIndicator.HIDDEN
                color = NoteColor.YELLOW
                highlight = newHighlightStyle
                markupStyle = newMarkupStyle
            }.build()
            anchors = listOf(anchor)
        }
        val newNoteDto = newNote.build()

        val createNotesRequest = CreateNotesRequestDto.Builder().apply {
            notes = listOf(newNoteDto)
            // Asking for every field makes the returned note include the id, anchors and style the
            // service assigned.
            noteFields = All_NOTE_FIELDS
        }.build()

        val notesResult = requireNotesApi().createNotes(createNotesRequest)

        // An empty result list is the only failure signal checked here; results[0] is read only
        // after this guard.
        if (notesResult.value.results.isEmpty()) {
            throw IllegalArgumentException("Note creation failed")
        }
        CommonLogosServices.getAppRatingManager().addSignificantEvent("NewHightlightCreated")
        return notesResult.value.results[0].value
    }

    /**
     * Uses the same locked text-range anchor as the highlight path, but makes a NOTE whose style
     * comes from getDefaultNoteTemplate, and saveNewNote then moves it into the template's
     * notebook when there is one. That is up to three service calls: the template lookup, the
     * create and the move.
     */
    fun createNewNoteForTextRange(resourceTextRange: ResourceTextRange): NoteDto {
        val dtoBuilder = NoteAnchorDto.Builder().apply {
            reference = null
            headword = null
        }
        // Read once so the lock key and the stored resourceId are the same value.
        val rangeResourceId = resourceTextRange.resource.resourceId
        val noteAnchor = NoteAnchorTextRangeDto.Builder().apply {
            SinaiLock.lock(rangeResourceId).use {
                resourceId = rangeResourceId
                version = resourceTextRange.resource?.version
                offset = resourceTextRange.indexedOffset
                length = resourceTextRange.indexedLength
            }
        }
        dtoBuilder.textRange = noteAnchor.build()

        val anchor = dtoBuilder.build()
        val noteTemplate = getDefaultNoteTemplate()
        var newNote = NoteDto.Builder().apply {
            noteKind = NoteKind.NOTE
            style = noteTemplate.style
            anchors = listOf(anchor)
        }
        val newNoteDto = newNote.build()

        return saveNewNote(newNoteDto, noteTemplate.placement?.notebookId)
    }

    /**
     * Fetches one page of at most 100 notes that match the query text and facet filters, newest
     * modified first. Pass null as nextNoteKey for the first page, then the key from the returned
     * NotesResponse; that key is null once moreNotes is false. validateNotes drops notes with a
     * null noteKind, so a page can hold fewer notes than the service sent.
     */
    fun findNotes(
        nextNoteKey: String?,
        search: String,
        facetFilters: MutableList<NoteFacetFilterDto>?
    ): NotesResponse {
        val findNotesStart = FindNotesStartDto.Builder().apply {
            noteKey = nextNoteKey
        }.build()
        val findNotesRequest = FindNotesRequestDto.Builder().apply {
            // Example: with 250 matches, three calls return 100, 100 and 50 notes, and only the
            // third gives a null next key.
            noteLimit = 100
            start = findNotesStart
            sort = NoteSort.MODIFIEDDESC
            filters = facetFilters
            noteFields = All_NOTE_FIELDS
            noteTotalField = true
            query = search
            anchorSettings = NoteAnchorSettingsDto(
                NoteAnchorTextRangeSettingsDto(
                    true,
                    false
                )
            )
            // The device locale's language code goes with every find request built in this class
            // except getLastCreatedNoteOfKind, getNotesCount and getNoteForInputBox.
            userLanguage = getDefault().language
        }.build()

        val findNotesResponse = requireNotesApi().findNotes(findNotesRequest).value

        // nextKey stays null unless moreNotes is true, so a null key tells the caller the last
        // page was reached even if the service filled nextNoteKey.
        var nextKey: String? = null
        findNotesResponse.apply {
            val notes = validateNotes(findNotesResponse.notes)
            if (findNotesResponse.moreNotes) {
                nextKey = findNotesResponse.nextNoteKey
            }
            return NotesResponse(notes, nextKey)
        }
    }

    /**
     * Any Throwable from the lookup, including the IllegalArgumentException for an empty result,
     * is logged as a warning and turned into null.
     */
    fun getNoteByIdIfExists(noteId: String): NoteDto? =
        try {
            getNoteById(noteId)
        } catch (t: Throwable) {
            Log.w(TAG, "Exception getting Note probably because the note has been deleted", t)
            null
        }

    /**
     * Returns the first result of a single-id lookup; getNotesByIds has already thrown if nothing
     * came back.
     */
    fun getNoteById(noteId: String): NoteDto {
        val getNotesByIdResponse = getNotesByIds(listOf(noteId))
        return getNotesByIdResponse[0]
    }

    /**
     * Fetches notes by id in one getNotes call and returns the result values in the order the
     * service lists them. Throws IllegalArgumentException only when no result at all comes back;
     * for several ids a partial result is returned as it is.
     */
    fun getNotesByIds(noteIds: List<String>): List<NoteDto> {
        val getNotesRequest = GetNotesRequestDto.Builder().apply {
            noteFields = All_NOTE_FIELDS
            ids = noteIds
            anchorSettings = NoteAnchorSettingsDto(
                NoteAnchorTextRangeSettingsDto(
                    true,
                    false,
                )
            )
        }.build()

        val getNotesResponse = requireNotesApi().getNotes(getNotesRequest).value
        if (getNotesResponse.results.isEmpty())
            throw IllegalArgumentException("Notes not found")

        return  getNotesResponse.results.map { it.value }.toList()
    }

    /**
     * Works like findNotes but sets isTrashed and sends no noteLimit and no anchor settings, so
     * the page size is whatever the service uses by default. Paging is the same: pass the returned
     * key back until it is null.
     */
    fun getTrashedNotes(
        search: String,
        nextNoteKey: String?,
        facetFilters: MutableList<NoteFacetFilterDto>?
    ): NotesResponse {
        val findNotesStart = FindNotesStartDto.Builder().apply {
            noteKey = nextNoteKey
        }.build()
        val findNotesRequest = FindNotesRequestDto.Builder().apply {
            sort = NoteSort.MODIFIEDDESC
            filters = facetFilters
            isTrashed = true
            noteFields = All_NOTE_FIELDS
            noteTotalField = true
            query = search
            start = findNotesStart
            userLanguage = getDefault().language
        }.build()

        val findNotesResponse = requireNotesApi().findNotes(findNotesRequest).value

        var nextKey: String? = null
        findNotesResponse.apply {
            val notes = validateNotes(findNotesResponse.notes)
            if (findNotesResponse.moreNotes) {
                nextKey = findNotesResponse.nextNoteKey
            }
            return NotesResponse(notes, nextKey)
        }
    }

    /*
     Returns the number of untrashed notes
     */
    val untrashedNotesCount: Int
        get() = getNotesCount(false)

    /*
     Returns the number of trashed notes
     */
    val trashedNotesCount: Int
        get() = getNotesCount(true)

    /**
     * Returns notebooks sorted by title, or newest modified first when listing trashed ones,
     * filtered on the client by a case-insensitive contains match of search against the title.
     * With an empty search every title matches, the loop runs once, and up to 100 notebooks come
     * back with the next key for paging. With a non-empty search it keeps fetching pages while a
     * next key exists, so all matches come back together and the returned key is null or empty.
     */
    fun getNotebooks(
        nextNotebookKey: String?,
        search: String,
        trashed: Boolean
    ): NotebooksResponse {
        val sort = if (trashed) NotebookSort.MODIFIEDDESC else NotebookSort.TITLE
        val findNotebooksRequestBuilder = FindNotebooksRequestDto.Builder().apply {
            limit = 100
            next = nextNotebookKey
            this.sort = sort
            isTrashed = trashed
            notebookFields = All_NOTEBOOK_FIELDS
            userLanguage = getDefault().language
        }

        // The builder is kept so each following page request can be rebuilt with only the next key
        // changed.
        var findNotebooksRequestDto = findNotebooksRequestBuilder.build()

        val found = mutableListOf<NotebookDto>()
        var more: Boolean
        var next: String?
        do {

            var response = requireNotesApi().findNotebooks(findNotebooksRequestDto).value
            more = response.more
            // Example: more=true with next="k2" makes the next request start at k2; more=false
            // gives null whatever next holds.
            next = if (more) response.next else null
            findNotebooksRequestBuilder.next = next
            findNotebooksRequestDto = findNotebooksRequestBuilder.build()
            // A null title counts as empty, so it matches only an empty search.
            val filtered =
                response.notebooks.filter { t -> (t.title ?: "").contains(search, true) }

            found.addAll(filtered)
        } while (!next.isNullOrEmpty() && search.isNotEmpty())
        return NotebooksResponse(found, next)
    }

    /**
     * Counts trashed notebooks by paging through findNotebooks and adding up each page's size
     * until more is false. No limit and no fields are set, so the page size is the service default
     * and the notebooks are counted but not otherwise used.
     */
    fun getTrashedNotebooksCount(): Int {
        var count = 0

        var next: String? = null
        var more = true
        while (more) {
            val request = FindNotebooksRequestDto.Builder().run {
                isTrashed = true
                this.next = next
                build()
            }
            val response = requireNotesApi().findNotebooks(request)
            count += response.value.notebooks.size
            // The next key is copied even when more is false; the loop then ends before it is
            // sent.
            next = response.value.next
            more = response.value.more
        }

        return count
    }

    /**
     * Throws NullPointerException through !! whenever getNotebookIfExists gives null, either
     * because no notebook came back or because the lookup threw.
     */
    fun getNotebook(notebookId: String): NotebookDto = getNotebookIfExists(notebookId)!!

    /**
     * An empty result gives null through getOrNull, and any Throwable from the call is logged at
     * error level and also gives null, so the two cases look the same to callers.
     */
    fun getNotebookIfExists(notebookId: String): NotebookDto? {
        val getNotebooksRequest = GetNotebooksRequestDto.Builder().apply {
            ids = listOf(notebookId)
            notebookFields = All_NOTEBOOK_FIELDS
        }.build()

        return try {
            val getNotebookResponse = requireNotesApi().getNotebooks(getNotebooksRequest).value
            getNotebookResponse.results.getOrNull(0)?.value
        } catch (t: Throwable) {
            Log.e(TAG, "Exception getting Notebook probably because the notebook has been deleted", t)
            null
        }
    }

    /**
     * Pages through the notes of one notebook, newest modified first, using the caller's facet
     * filters plus a NOTEBOOK filter for notebookId. Paging and the null-kind filtering work as in
     * findNotes, but no noteLimit is sent.
     */
    fun getNotesForNotebook(
        notebookId: String,
        nextNoteKey: String?,
        search: String,
        facetFilters: MutableList<NoteFacetFilterDto>?
    ): NotesResponse {
        val notebookIdFilter =
            NoteFacetFilterDto.Builder().apply {
                field = NoteFacetField.NOTEBOOK
                value = notebookId
            }.build()
        // A non-null facetFilters is used as it is, so the notebook filter added below ends up in
        // the caller's own list after the call.
        val filters =
            if (facetFilters == null) mutableListOf<NoteFacetFilterDto>() else facetFilters
        filters.add(notebookIdFilter)

        val findNotesStart = FindNotesStartDto.Builder().apply {
            noteKey = nextNoteKey
        }.build()
        val findNotesRequest = FindNotesRequestDto.Builder().apply {
            sort = NoteSort.MODIFIEDDESC
            this.filters = filters
            noteFields = All_NOTE_FIELDS
            noteTotalField = true
            query = search
            start = findNotesStart
            userLanguage = getDefault().language
        }.build()

        val findNotesResponse = requireNotesApi().findNotes(findNotesRequest).value

        val notes = validateNotes(findNotesResponse.notes)
        val nextKey: String? = if (findNotesResponse.moreNotes) {
            findNotesResponse.nextNoteKey
        } else null
        return NotesResponse(notes, nextKey)
    }

    /**
     * Returns the tag terms over non-trashed notes by asking only for a TAG facet with an
     * unlimited term count; the notes themselves come back with just their TAGS field.
     */
    fun getAllTags(): List<NoteFacetTermDto> {
        val tagFacetRequest = NoteFacetRequestDto.Builder().apply {
            field = NoteFacetField.TAG
            termLimit = Int.MAX_VALUE
        }.build()
        val findNotesRequest = FindNotesRequestDto.Builder().apply {
            sort = NoteSort.MODIFIEDDESC
            facets = listOf(tagFacetRequest)
            isTrashed = false
            noteFields = listOf(NoteField.TAGS)
            noteTotalField = true
            userLanguage = getDefault().language
        }.build()

        val findNotesResponse = requireNotesApi().findNotes(findNotesRequest).value
        // first throws NoSuchElementException if the response holds no TAG facet.
        val tagFacetResponse =
            findNotesResponse.facets.first { t -> t.field == NoteFacetField.TAG }
        // Null terms become an empty list, so callers always get a list.
        return tagFacetResponse.terms ?: listOf<NoteFacetTermDto>()
    }

    /**
     * Creates one notebook where only the title is set and the service fills everything else.
     * Throws IllegalArgumentException naming the title when nothing is created.
     */
    fun createNotebook(notebookTitle: String): NotebookDto {
        val notebook = NotebookDto.Builder().apply {
            title = notebookTitle
        }.build()
        val createNotebooksRequest = CreateNotebooksRequestDto.Builder().apply {
            notebooks = listOf(notebook)
            notebookFields = All_NOTEBOOK_FIELDS
            userLanguage = getDefault().language
        }.build()

        val notebookResult = requireNotesApi().createNotebooks(createNotebooksRequest)
        if (notebookResult.value.results.isEmpty()) {
            throw IllegalArgumentException("Notebook not created with title: $notebookTitle")
        }

        return notebookResult.value.results[0].value
    }

    /**
     * Creates the same kind of highlight as createNewHighlightForTextRange, but the anchor comes
     * from raw arguments and is built without SinaiLock. Throws IllegalArgumentException when
     * nothing is created and records the same significant event on success.
     */
    fun createNewHighlightWithStyle(
        resourceId: String?,
        version: String?,
        length: Int,
        offset: Int,
        newMarkupStyle: String,
        newHighlightStyle: NoteHighlight
    ): NoteDto {
        // A blank markup style is sent as null, so "" and "  " both leave the style without
        // markup.
        val markupStyle = if (newMarkupStyle.isBlank()) null else newMarkupStyle
        val dtoBuilder = NoteAnchorDto.Builder().apply {
            reference = null
            headword = null
        }
        val noteAnchor = NoteAnchorTextRangeDto.Builder().apply {
            this.resourceId = resourceId
            this.version = version
            this.offset = offset
            this.length = length
        }
        dtoBuilder.textRange = noteAnchor.build()

        val anchor = dtoBuilder.build()
        var newNote = NoteDto.Builder().apply {
            noteKind = NoteKind.HIGHLIGHT
            style = NoteStyleDto.Builder().apply {
                indicator = NoteIndicator.HIDDEN
                color = NoteColor.YELLOW
                highlight = newHighlightStyle
                this.markupStyle = markupStyle
            }.build()
            anchors = listOf(anchor)
        }
        val newNoteDto = newNote.build()

        val createNotesRequest = CreateNotesRequestDto.Builder().apply {
            notes = listOf(newNoteDto)
            noteFields = All_NOTE_FIELDS
        }.build()

        val notesResult = requireNotesApi().createNotes(createNotesRequest)

        if (notesResult.value.results.isEmpty()) {
            throw IllegalArgumentException("Highlight creation failed")
        }
        CommonLogosServices.getAppRatingManager().addSignificantEvent("NewHightlightCreated")
        return notesResult.value.results[0].value
    }

    /**
     * Creates an unanchored NOTE styled by getDefaultNoteTemplate; saveNewNote moves it into the
     * template's notebook when the last created note had one.
     */
    fun createNewDefaultNote(): NoteDto {
        val noteTemplate = getDefaultNoteTemplate()
        val newNote = NoteDto.Builder().apply {
            noteKind = NoteKind.NOTE
            style = noteTemplate.style
        }.build()
        return saveNewNote(newNote, noteTemplate.placement?.notebookId)
    }

    /**
     * The note is created first and moved afterwards. If the template already placed it in
     * notebook A and notebookId is B, it is moved twice and ends in B; a null or blank notebookId
     * keeps the template placement.
     */
    fun createNoteInNotebook(notebookId: String?): NoteDto =
        createNewDefaultNote().let {
            if (notebookId.isNullOrBlank()) it
            else switchNotebook(it.id, notebookId)
        }

    /**
     * Loads the note, removes the first anchor that matches noteAnchor, and writes back only the
     * ANCHORS field. When nothing matches, the current anchors are still rebuilt and sent.
     */
    fun removeAnchor(noteId: String, noteAnchor: NoteAnchorDto): NoteDto {
        val note = getNoteById(noteId)
        // A match needs equal reference raw, saved text range and headword text; the safe calls
        // make two nulls equal, so reference anchors match on raw alone and text-range anchors on
        // saved alone.
        val anchorIndex = note.anchors.indexOfFirst {
            it.reference?.raw == noteAnchor.reference?.raw &&
                it.textRange?.saved == noteAnchor.textRange?.saved &&
                it.headword?.text == noteAnchor.headword?.text
        }
        if (anchorIndex != -1) {
            // removeAt changes the anchors list of the fetched DTO itself, and the rebuild below
            // reads that same list.
            note.anchors.removeAt(anchorIndex)
        }

        val updatedAnchors = mutableListOf<NoteAnchorDto>()
        note.anchors?.forEach {
            // Text-range anchors with a lookup are rebuilt with only resource id, version, offset,
            // length and input id, which leaves their lookup and saved values out of the edit;
            // every other anchor is sent back unchanged.
            if (it.textRange?.lookup != null) {
                val updatedAnchorDto = NoteAnchorDto.Builder().apply {
                    reference = null
                    headword = null
                    textRange = NoteAnchorTextRangeDto.Builder().apply {
                        resourceId = it.textRange.resourceId
                        version = it.textRange.version
                        offset = it.textRange.offset
                        length = it.textRange.length
                        inputId = it.textRange.inputId
                    }.build()
                }.build()
                updatedAnchors.add(updatedAnchorDto)
            } else {
                updatedAnchors.add(it)
            }
        }

        // A note holding only anchors; fieldsToSet limits the edit to ANCHORS, so the other stored
        // fields are not changed.
        val updatedNoteDto = (NoteDto.Builder().apply {
            anchors = updatedAnchors
        }).build()

        val noteOperation = NoteOperationDto.Builder().apply {
            this.note = updatedNoteDto
            fieldsToSet = listOf(NoteField.ANCHORS)
        }.build()

        val request = EditNotesRequestDto.Builder().apply {
            ids = listOf(noteId)
            operation = noteOperation
            noteFields = All_NOTE_FIELDS
        }.build()
        val editNotesResponse = requireNotesApi().editNotes(request).value
        if (editNotesResponse.results.isEmpty())
            throw IllegalArgumentException("Note not found with id: $noteId")

        return editNotesResponse.results.get(0).value
    }

    /**
     * Creates a NOTE anchored to a reference string with the template's style, then moves it into
     * the template's notebook when one is set. A null reference still gives an anchor, with a null
     * raw value.
     */
    fun createNewNoteForReference(reference: String?): NoteDto {
        val dtoBuilder = NoteAnchorDto.Builder().apply {
            val noteAnchorReference = NoteAnchorReferenceDto.Builder().run {
                raw = reference
                build()
            }
            this.reference = noteAnchorReference
            headword = null
            textRange = null
        }

        val anchor = dtoBuilder.build()
        val noteTemplate = getDefaultNoteTemplate()
        val newNote = NoteDto.Builder().apply {
            noteKind = NoteKind.NOTE
            style = noteTemplate.style
            anchors = listOf(anchor)
        }.build()
        return saveNewNote(newNote, noteTemplate.placement?.notebookId)
    }

    /**
     * Creates an unanchored NOTE with the given rich text and a fixed box indicator, yellow color
     * and no highlight. Unlike createNewDefaultNote it reads no template and makes no notebook
     * move; it still records a significant event.
     */
    fun createNewNoteWithText(noteRichText: String?): NoteDto {
        val newNote = NoteDto.Builder().apply {
            noteKind = NoteKind.NOTE
            style = NoteStyleDto.Builder().apply {
                indicator = NoteIndicator.BOX
                color = NoteColor.YELLOW
                highlight = NoteHighlight.NONE
            }.build()
            content = NoteContentDto.Builder().apply {
                richText = noteRichText
            }.build()
        }.build()


        val createNotesRequest = CreateNotesRequestDto.Builder().apply {
            notes = listOf(newNote)
            noteFields = All_NOTE_FIELDS
        }.build()

        val notesResult = requireNotesApi().createNotes(createNotesRequest)

        if (notesResult.value.results.isEmpty()) {
            throw IllegalArgumentException("Note creation failed")
        }
        CommonLogosServices.getAppRatingManager().addSignificantEvent("NewNoteCreated")
        return notesResult.value.results[0].value
    }

    /**
     * A blank noteId means there is no note yet, so contents and icon style go into a new note;
     * any other id only replaces that note's rich text and ignores noteIconStyle.
     */
    fun updateNoteContents(
        noteId: String,
        contents: String,
        noteIconStyle: NoteIconStyle
    ): NoteDto {
        return if (noteId.isBlank())
            createNewNote(contents, noteIconStyle)
        else
            updateNoteRichText(noteId, contents)
    }

    /**
     * Throws IllegalArgumentException when the edit returns no note; otherwise returns the first
     * edited note.
     */
    fun switchNotebook(noteId: String, notebookId: String?): NoteDto {
        // With a non-blank notebookId the note is moved to the end of that notebook through a move
        // operation.
        val noteOperation = if (!notebookId.isNullOrBlank()) {
            NoteMoveOperationDto.Builder().run {
                this.notebookId = notebookId
                toEnd = true
                val moveOperation = build()

                NoteOperationDto.Builder().run {
                    move = moveOperation
                    build()
                }
            }
        } else {
            // With a null or blank notebookId, PLACEMENT is set from a note whose placement is
            // null, which clears the note's placement.
            val nullPlacementNote = NoteDto.Builder().run {
                placement = null
                build()
            }
            NoteOperationDto.Builder().run {
                note = nullPlacementNote
                fieldsToSet = listOf(NoteField.PLACEMENT)
                build()
            }
        }
        val request = EditNotesRequestDto.Builder().run {
            ids = listOf(noteId)
            operation = noteOperation
            noteFields = All_NOTE_FIELDS
            build()
        }

        return requireNotesApi().editNotes(request).value.run {
            if (results.isEmpty())
                throw IllegalArgumentException("Note not found with id: $noteId")

            results[0].value
        }
    }

    /**
     * Changes only the title field and returns the first edited notebook in the response.
     */
    fun renameNotebook(notebookId: String, updatedNotebookTitle: String): NotebookDto {
        val updatedNotebookTitleDto = NotebookDto.Builder().apply {
            title = updatedNotebookTitle
        }.build()
        val notebookOperation = NotebookOperationDto.Builder().apply {
            notebook = updatedNotebookTitleDto
            fieldsToSet = listOf(NotebookField.TITLE)
        }.build()
        val request = EditNotebooksRequestDto.Builder().run {
            ids = listOf(notebookId)
            operation = notebookOperation
            notebookFields = All_NOTEBOOK_FIELDS
            build()
        }

        val notebookResult = requireNotesApi().editNotebooks(request)
        return notebookResult.value.results[0].value
    }

    /**
     * Replaces only indicator and color. The whole STYLE field is sent, so the note is reloaded
     * first and its current highlight and markup style are copied into the new style.
     */
    fun updateNoteIconStyle(
        noteId: String,
        noteIndicator: NoteIndicator,
        noteColor: NoteColor
    ): NoteDto {
        val note = getNoteById(noteId)
        // A note with no style starts from NoteIconStyle.emptyStyle.
        val noteStyle: NoteIconStyle = note.style?.let {
            NoteIconStyle(it)
        } ?: NoteIconStyle.emptyStyle
        // A blank stored markup style is sent as null.
        val markupStyle =
            if (noteStyle.markupStyle.isNullOrBlank()) null else noteStyle.markupStyle

        val updatedNoteStyle = NoteStyleDto.Builder().apply {
            indicator = noteIndicator
            color = noteColor
            highlight = noteStyle.highlight
            this.markupStyle = markupStyle
        }.build()
        val noteOnlyWithUpdatedStyle = NoteDto.Builder().apply {
            style = updatedNoteStyle
        }.build()
        val noteOperation = NoteOperationDto.Builder().run {
            this.note = noteOnlyWithUpdatedStyle
            fieldsToSet = listOf(NoteField.STYLE)
            build()
        }
        val request = EditNotesRequestDto.Builder().run {
            ids = listOf(noteId)
            operation = noteOperation
            noteFields = All_NOTE_FIELDS
            build()
        }

        val notesResult = requireNotesApi().editNotes(request)
        if (notesResult.value.results.isEmpty())
            throw IllegalArgumentException("Note not found with id: $noteId")

        return notesResult.value.results[0].value
    }

    /**
     * Works the other way round from updateNoteIconStyle: keeps the stored indicator and color,
     * replaces highlight and markup style, and sends the whole STYLE field.
     */
    fun updateNoteHighlightStyle(
        noteId: String,
        newMarkupStyle: String,
        newHighlightStyle: NoteHighlight
    ): NoteDto {
        val note = getNoteById(noteId)
        val noteStyle: NoteIconStyle = note.style?.let {
            NoteIconStyle(it)
        } ?: NoteIconStyle.emptyStyle
        // Example: newMarkupStyle "  " clears the markup, while "underline" is stored as given.
        val markupStyleOrNull = if (newMarkupStyle.isBlank()) null else newMarkupStyle

        val updatedNoteStyle = NoteStyleDto.Builder().apply {
            indicator = noteStyle.indicator
            color = noteStyle.color
            highlight = newHighlightStyle
            this.markupStyle = markupStyleOrNull
        }.build()
        val noteOnlyWithUpdatedStyle = NoteDto.Builder().apply {
            style = updatedNoteStyle
        }.build()
        val noteOperation = NoteOperationDto.Builder().run {
            this.note = noteOnlyWithUpdatedStyle
            fieldsToSet = listOf(NoteField.STYLE)
            build()
        }
        val request = EditNotesRequestDto.Builder().run {
            ids = listOf(noteId)
            operation = noteOperation
            noteFields = All_NOTE_FIELDS
            build()
        }

        val notesResult = requireNotesApi().editNotes(request)
        if (notesResult.value.results.isEmpty())
            throw IllegalArgumentException("Note not found with id: $noteId")

        return notesResult.value.results[0].value
    }

    /**
     * Appends a reference anchor to the note's existing anchors and writes the whole list back as
     * the ANCHORS field. Text-range anchors with a lookup are rebuilt with the same reduced fields
     * as in removeAnchor.
     */
    fun addReferenceAnchor(noteId: String, reference: String): NoteDto {
        val note = getNoteById(noteId)
        val anchor = NoteAnchorDto.Builder().apply {
            val noteAnchorReference = NoteAnchorReferenceDto.Builder().run {
                raw = reference
                build()
            }
            this.reference = noteAnchorReference
            headword = null
            textRange = null
        }.build()
        // A note with no anchors starts from an empty list; otherwise add changes the fetched
        // note's own list.
        val noteAnchors = note.anchors ?: mutableListOf<NoteAnchorDto>()
        noteAnchors.add(anchor)

        val updatedAnchors = mutableListOf<NoteAnchorDto>()
        noteAnchors.forEach {
            if (it.textRange?.lookup != null) {
                val updatedAnchorDto = NoteAnchorDto.Builder().apply {
                    this.reference = null
                    headword = null
                    textRange = NoteAnchorTextRangeDto.Builder().apply {
                        resourceId = it.textRange.resourceId
                        version = it.textRange.version
                        offset = it.textRange.offset
                        length = it.textRange.length
                        inputId = it.textRange.inputId
                    }.build()
                }.build()
                updatedAnchors.add(updatedAnchorDto)
            } else {
                updatedAnchors.add(it)
            }
        }

        val updatedNoteDto = (NoteDto.Builder().apply {
            anchors = updatedAnchors
        }).build()

        val noteOperation = NoteOperationDto.Builder().apply {
            this.note = updatedNoteDto
            fieldsToSet = listOf(NoteField.ANCHORS)
        }.build()

        val request = EditNotesRequestDto.Builder().apply {
            ids = listOf(noteId)
            operation = noteOperation
            noteFields = All_NOTE_FIELDS
        }.build()
        val editNotesResponse = requireNotesApi().editNotes(request).value
        if (editNotesResponse.results.isEmpty())
            throw IllegalArgumentException("Note not found with id: $noteId")

        return editNotesResponse.results.get(0).value
    }

    /**
     * Returns a new list holding only notes with a non-null noteKind and logs a warning with the
     * id of each one dropped; the input list is not changed.
     */
    private fun validateNotes(notes: MutableList<NoteDto>): MutableList<NoteDto> {
        val list = mutableListOf<NoteDto>()
        notes.forEach {
            if (it.noteKind == null) {
                Log.w(TAG, "Unsupported Note Kind for note ${it.id}")
            } else {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Adds one tag to every listed note in a single edit. The returned notes are discarded; only
     * an empty result raises IllegalArgumentException.
     */
    fun addTag(noteIds: List<String>, noteTag: NoteTagDto) {
        val noteOperation = NoteOperationDto.Builder().apply {
            tagsToAdd = listOf(noteTag)
        }.build()

        val editNotesRequestDto = EditNotesRequestDto.Builder().apply {
            ids = noteIds
            operation = noteOperation
            noteFields = All_NOTE_FIELDS
        }.build()

        val editNotesResponse = requireNotesApi().editNotes(editNotesRequestDto).value
        if (editNotesResponse.results.isEmpty())
            throw IllegalArgumentException("Notes not found")
    }

    /**
     * Removes one tag from every listed note in a single edit, with the same empty-result check as
     * addTag.
     */
    fun removeTag(noteIds: List<String>, noteTag: NoteTagDto) {
        val noteOperation = NoteOperationDto.Builder().apply {
            tagsToRemove = listOf(noteTag)
        }.build()

        val editNotesRequestDto = EditNotesRequestDto.Builder().apply {
            ids = noteIds
            operation = noteOperation
            noteFields = All_NOTE_FIELDS
        }.build()

        val editNotesResponse = requireNotesApi().editNotes(editNotesRequestDto).value
        if (editNotesResponse.results.isEmpty())
            throw IllegalArgumentException("Notes not found")
    }

    /**
     * Trashes one note through trashNotes.
     */
    fun trashNote(noteId: String) {
        trashNotes(listOf(noteId), true)
    }

    /**
     * Sets only ISTRASHED on all listed notes in one edit; trash=false clears the flag again.
     * Throws IllegalArgumentException when no note is returned.
     */
    fun trashNotes(noteIds: List<String>, trash: Boolean) {
        val noteOnlyWithTrashedState = NoteDto.Builder().apply {
            isTrashed = trash
        }.build()
        val noteOperation = NoteOperationDto.Builder().run {
            note = noteOnlyWithTrashedState
            fieldsToSet = listOf(NoteField.ISTRASHED)
            build()
        }
        val request = EditNotesRequestDto.Builder().run {
            ids = noteIds
            operation = noteOperation
            noteFields = All_NOTE_FIELDS
            build()
        }

        val editNotesResponse = requireNotesApi().editNotes(request).value
        if (editNotesResponse.results.isEmpty())
            throw IllegalArgumentException("Notes not found")
    }

    /**
     * Sets ISTRASHED on all listed notebooks in one edit but returns only the first edited
     * notebook.
     */
    fun trashNotebooks(notebookIds: List<String>, trash: Boolean): NotebookDto {
        val notebookOnlyWithTrashedState = NotebookDto.Builder().apply {
            isTrashed = trash
        }.build()
        val notebookOperation = NotebookOperationDto.Builder().run {
            notebook = notebookOnlyWithTrashedState
            fieldsToSet = listOf(NotebookField.ISTRASHED)
            build()
        }
        val request = EditNotebooksRequestDto.Builder().run {
            ids = notebookIds
            operation = notebookOperation
            notebookFields = All_NOTEBOOK_FIELDS
            build()
        }

        val editNotebooksResponse = requireNotesApi().editNotebooks(request).value
        if (editNotebooksResponse.results.isEmpty())
            throw IllegalArgumentException("Notebooks not found")

        return editNotebooksResponse.results[0].value
    }

    /**
     * Sets only ISDELETED on all listed notes to the given flag in one edit and throws
     * IllegalArgumentException when none is returned.
     */
    fun deleteNotes(noteIds: List<String>, delete: Boolean) {
        val noteOnlyWithDeletedState = NoteDto.Builder().apply {
            isDeleted = delete
        }.build()
        val noteOperation = NoteOperationDto.Builder().run {
            note = noteOnlyWithDeletedState
            fieldsToSet = listOf(NoteField.ISDELETED)
            build()
        }
        val request = EditNotesRequestDto.Builder().run {
            ids = noteIds
            operation = noteOperation
            noteFields = All_NOTE_FIELDS
            build()
        }

        val editNotesResponse = requireNotesApi().editNotes(request).value
        if (editNotesResponse.results.isEmpty())
            throw IllegalArgumentException("Notes not found")
    }

    /**
     * Sets only ISDELETED on all listed notebooks in one edit; the results are checked for
     * emptiness and then discarded.
     */
    fun deleteNotebooks(notebookIds: List<String>, delete: Boolean) {
        val notebookOnlyWithDeletedState = NotebookDto.Builder().apply {
            isDeleted = delete
        }.build()
        val notebookOperation = NotebookOperationDto.Builder().run {
            notebook = notebookOnlyWithDeletedState
            fieldsToSet = listOf(NotebookField.ISDELETED)
            build()
        }
        val request = EditNotebooksRequestDto.Builder().run {
            ids = notebookIds
            operation = notebookOperation
            notebookFields = All_NOTEBOOK_FIELDS
            build()
        }

        val editNotebooksResponse = requireNotesApi().editNotebooks(request).value
        if (editNotebooksResponse.results.isEmpty())
            throw IllegalArgumentException("Notebooks not found")
    }

    /**
     * Returns term counts for nine facet fields over notes that match search, the trashed flag and
     * the filters; filterSearch is sent as the facet find text. Example: previousFilters null and
     * notebookId "nb1" give a new list with one NOTEBOOK filter; a non-null previousFilters gets
     * that filter appended in place; both null leave the filters null.
     */
    fun getNoteFacets(
        search: String?,
        filterSearch: String?,
        notebookId: String?,
        trashed: Boolean,
        previousFilters: MutableList<NoteFacetFilterDto>?
    ): MutableList<NoteFacetResponseDto> {
        val notebookIdFilter = if (notebookId != null) {
            NoteFacetFilterDto.Builder().run {
                field = NoteFacetField.NOTEBOOK
                value = notebookId
                build()
            }
        } else null

        // A filter list is only created when a notebook filter has to be added
        val previousFacets =
            if (previousFilters == null && notebookIdFilter != null) mutableListOf<NoteFacetFilterDto>() else previousFilters
        notebookIdFilter?.let {
            previousFacets?.add(it)
        }

        val noteFacetFields = listOf(
            NoteFacetField.NOTEKIND,
            NoteFacetField.ANCHORRESOURCE,
            NoteFacetField.ANCHORBIBLEBOOK,
            NoteFacetField.ANCHORDATATYPE,
            NoteFacetField.TAG,
            NoteFacetField.NOTEBOOK,
            NoteFacetField.ANCHORKIND,
            NoteFacetField.MODIFIED,
            NoteFacetField.CREATED)
        val noteFacetList = mutableListOf<NoteFacetRequestDto>()
        // Each facet is capped at 1000 terms, so a field with more terms returns only part of
        // them.
        noteFacetFields.forEach {
            val facet = NoteFacetRequestDto.Builder().run {
                field = it
                termLimit = 1000
                build()
            }
            noteFacetList.add(facet)
        }

        val findNotesRequest = FindNotesRequestDto.Builder().apply {
            sort = NoteSort.MODIFIEDDESC
            facets = noteFacetList
            filters = previousFacets
            facetFindText = filterSearch
            query = search
            isTrashed = trashed
            noteFields = All_NOTE_FIELDS
            noteTotalField = true
            userLanguage = getDefault().language
        }.build()

        val findNotesResponse = requireNotesApi().findNotes(findNotesRequest).value
        return findNotesResponse.facets
    }

    /**
     * Builds a template from the newest created NOTE by copying its style and placement. When
     * there is none, NoteIconStyle.defaultStyle supplies indicator, color and highlight, and
     * placement is null. Callers read only the style and placement's notebookId from the result.
     */
    fun getDefaultNoteTemplate(): NoteDto {
        return NoteDto.Builder().run {
            val lastNote = getLastCreatedNoteOfKind(NoteKind.NOTE)
            if (lastNote != null) {
                style = lastNote.style
                placement = lastNote.placement
            } else {
                val defaultIconStyle = NoteIconStyle.defaultStyle
                style = NoteStyleDto.Builder().apply {
                    indicator = defaultIconStyle.indicator
                    color = defaultIconStyle.color
                    highlight = defaultIconStyle.highlight
                }.build()
                placement = null
            }
            build()
        }
    }

    /**
     * Returns the newest created HIGHLIGHT, or null when there is none or its kind is null.
     */
    fun getLastCreatedHighlight(): NoteDto? {
        return getLastCreatedNoteOfKind(NoteKind.HIGHLIGHT)
    }

    /**
     * Asks for a single note of the given kind, newest created first, by filtering NOTEKIND on the
     * kind's value. If validateNotes drops that one note, the result is null even if older notes
     * of the kind exist.
     */
    private fun getLastCreatedNoteOfKind(kind: NoteKind): NoteDto? {
        val findNotesRequest = FindNotesRequestDto.Builder().apply {
            noteLimit = 1
            filters = listOf(
                NoteFacetFilterDto(
                    NoteFacetField.NOTEKIND,
                    kind.value,
                    null
                )
            )
            sort = NoteSort.CREATEDDESC
            noteFields = All_NOTE_FIELDS
        }.build()

        val findNotesResponse = requireNotesApi().findNotes(findNotesRequest).value
        val notes = validateNotes(findNotesResponse.notes)
        return notes.firstOrNull()
    }

    /**
     * Used by updateNoteContents for a blank id. It sets no markup style, and unlike saveNewNote
     * it records no significant event and makes no notebook move.
     */
    private fun createNewNote(contents: String, noteIconStyle: NoteIconStyle): NoteDto {
        val newNote = NoteDto.Builder().apply {
            noteKind = NoteKind.NOTE
            content = NoteContentDto.Builder().apply {
                richText = contents
            }.build()
            style = NoteStyleDto.Builder().apply {
                indicator = noteIconStyle.indicator
                color = noteIconStyle.color
                highlight = noteIconStyle.highlight
            }.build()
        }.build()


        val createNotesRequest = CreateNotesRequestDto.Builder().apply {
            notes = listOf(newNote)
            noteFields = All_NOTE_FIELDS
        }.build()

        val notesResult = requireNotesApi().createNotes(createNotesRequest)

        if (notesResult.value.results.isEmpty()) {
            throw IllegalArgumentException("Note creation failed")
        }
        return notesResult.value.results[0].value
    }

    /**
     * Creates the note, records a significant event, and only then moves it into notebookId when
     * that is non-null. A blank notebookId still reaches switchNotebook, which clears the
     * placement. If the move throws, the note has already been created.
     */
    private fun saveNewNote(newNote: NoteDto, notebookId: String?): NoteDto {
        val createNotesRequest = CreateNotesRequestDto.Builder().apply {
            notes = listOf(newNote)
            noteFields = All_NOTE_FIELDS
        }.build()

        val notesResult = requireNotesApi().createNotes(createNotesRequest)
        if (notesResult.value.results.isEmpty()) {
            throw IllegalArgumentException("Note creation failed")
        }
        CommonLogosServices.getAppRatingManager().addSignificantEvent("NewNoteCreated")
        var note = notesResult.value.results[0].value

        // Example: a template placement with notebookId "nb1" makes a create call followed by a
        // move to the end of nb1.
        if (notebookId != null)
            note = switchNotebook(note.id, notebookId)

        return note
    }

    /*
     Replaces the note's rich text content
     */
    private fun updateNoteRichText(noteId: String, contents: String): NoteDto {
        // Only CONTENT is set on the edit, so style, anchors and placement keep their stored
        // values.
        val noteContent = NoteContentDto.Builder().run {
            richText = contents
            build()
        }

        val noteWithUpdatedText = NoteDto.Builder().run {
            content = noteContent
            build()
        }
        val noteOperation = NoteOperationDto.Builder().run {
            note = noteWithUpdatedText
            fieldsToSet = listOf(NoteField.CONTENT)
            build()
        }
        val request = EditNotesRequestDto.Builder().run {
            ids = listOf(noteId)
            operation = noteOperation
            noteFields = All_NOTE_FIELDS
            build()
        }

        val noteResult = requireNotesApi().editNotes(request)
        if (noteResult.value.results.isEmpty())
            throw IllegalArgumentException("Note not found with id: $noteId")

        return noteResult.value.results[0].value
    }

    /*
     Returns the number of notes with the given trashed state
     */
    private fun getNotesCount(isTrashed: Boolean): Int {
        // Sends only the trashed flag and asks for the total, with no query, filters or note
        // fields.
        val findNotesRequest = FindNotesRequestDto.Builder().apply {
            this.isTrashed = isTrashed
            noteTotalField = true
        }.build()

        val findNotesResponse = requireNotesApi().findNotes(findNotesRequest).value
        return findNotesResponse.noteTotal.toInt()
    }

    /**
     * Finds the newest created RESPONSE note whose anchor has this input id in this resource,
     * fetching only the ID and CONTENT fields. The result does not pass through validateNotes;
     * null means no such note was found.
     */
    fun getNoteForInputBox(resourceId: String, inputId: String): NoteDto? {
        val inputFilter = NoteFacetFilterDto(
            NoteFacetField.ANCHORINPUTID,
            inputId,
            null)

        val resourceFilter = NoteFacetFilterDto(
            NoteFacetField.ANCHORRESOURCE,
            resourceId,
            null)

        val responseFilter = NoteFacetFilterDto(
            NoteFacetField.NOTEKIND,
            NoteKind.RESPONSE.value,
            null)

        val findNotesRequest = FindNotesRequestDto.Builder().apply {
            noteLimit = 1
            // All three filters go in one request: input id, resource and RESPONSE kind.
            filters = listOf(inputFilter, resourceFilter, responseFilter)
            sort = NoteSort.CREATEDDESC
            noteFields = listOf(NoteField.ID, NoteField.CONTENT)
        }.build()

        val findNotesResponse = requireNotesApi().findNotes(findNotesRequest).value
        val notes = findNotesResponse.notes
        return notes.firstOrNull()
    }

    /**
     * Creates a RESPONSE note holding the given rich text, anchored to a one-character range that
     * carries inputId, which getNoteForInputBox later filters on. The style is a hidden indicator,
     * no highlight and yellow. Throws IllegalArgumentException when nothing is created and records
     * a significant event on success.
     */
    fun createNoteForInputBox(resourceId: String,
                              resourceVersion: String?,
                              inputId: String,
                              indexedOfffset: Int,
                              richText: String): NoteDto {
        val dtoBuilder = NoteAnchorDto.Builder()
        val noteAnchor = NoteAnchorTextRangeDto.Builder().apply {
            this.inputId = inputId
            this.resourceId = resourceId
            version = resourceVersion
            offset = indexedOfffset
            // The range always has length 1 at the given indexed offset.
            length = 1
        }
        dtoBuilder.textRange = noteAnchor.build()

        val anchor = dtoBuilder.build()
        var newNote = NoteDto.Builder().apply {
            noteKind = NoteKind.RESPONSE
            anchors = listOf(anchor)
            content = NoteContentDto.Builder().run {
                this.richText = richText
                build()
            }
            style = NoteStyleDto.Builder().apply {
                indicator = NoteIndicator.HIDDEN
                highlight = NoteHighlight.NONE
                color = NoteColor.YELLOW
            }.build()
        }
        val newNoteDto = newNote.build()

        val createNotesRequest = CreateNotesRequestDto.Builder().apply {
            notes = listOf(newNoteDto)
            noteFields = All_NOTE_FIELDS
        }.build()

        val notesResult = requireNotesApi().createNotes(createNotesRequest)
        if (notesResult.value.results.isEmpty()) {
            throw IllegalArgumentException("Note creation failed")
        }
        CommonLogosServices.getAppRatingManager().addSignificantEvent("NewNoteCreated")
        return notesResult.value.results[0].value
    }

    companion object {

        /**
         * Fifteen note fields asked for by most note requests, so returned notes come back
         * complete; getAllTags and getNoteForInputBox ask for fewer.
         */
        private val All_NOTE_FIELDS = listOf(
            NoteField.ID,
            NoteField.REVISION,
            NoteField.CREATED,
            NoteField.MODIFIED,
            NoteField.ISTRASHED,
            NoteField.ISDELETED,
            NoteField.NOTEKIND,
            NoteField.CONTENT,
            NoteField.STYLE,
            NoteField.ANCHORS,
            NoteField.TAGS,
            NoteField.PLACEMENT,
            NoteField.LABELS,
            NoteField.IMPORTID,
            NoteField.CLIPPING
        )
        /**
         * Nine notebook fields, including the note count, asked for by every notebook request
         * except getTrashedNotebooksCount.
         */
        private val All_NOTEBOOK_FIELDS = listOf(
            NotebookField.ID,
            NotebookField.REVISION,
            NotebookField.CREATED,
            NotebookField.MODIFIED,
            NotebookField.ISTRASHED,
            NotebookField.ISDELETED,
            NotebookField.TITLE,
            NotebookField.IMPORTID,
            NotebookField.NOTECOUNT,
        )

        /**
         * Log tag shared by the warnings and errors written in this class.
         */
        private const val TAG: String = "NoteDao"
    }



    /**
     * Returns the cached client, or loads it when the field is still null.
     */
    private fun requireNotesApi(): INotesApi {
        return notesApi ?: loadNotesApi()
    }

    /**
     * The client is stored before the null check, so a null stays in the field and the next call
     * asks CommonLogosServices again; requireNonNull then throws NullPointerException carrying the
     * given message.
     */
    private fun loadNotesApi(): INotesApi {
        notesApi = CommonLogosServices.getNotesApi()
        Objects.requireNonNull(notesApi, "Notes service not available")
        return notesApi!!
    }
}
