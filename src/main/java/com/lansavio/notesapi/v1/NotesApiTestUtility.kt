/*
 * Exercises the notes API by hand: each public method launches a coroutine on one shared scope,
 * builds a request asking for every note field, logs it as pretty-printed JSON, calls the API from
 * CommonLogosServices and logs the response the same way. Both methods return at once, so results
 * appear only in the Android log.
 */
package com.lansavio.notesapi.v1

import android.util.Log
import com.lansavio.notesapi.v1.models.CreateNotesRequestDto
import com.lansavio.notesapi.v1.models.FindNotesRequestDto
import com.lansavio.notesapi.v1.models.NoteContentDto
import com.lansavio.notesapi.v1.models.NoteDto
import com.lansavio.notesapi.v1.models.NoteField
import com.lansavio.notesapi.v1.models.NoteKind
import com.fasterxml.jackson.databind.ObjectMapper
import com.solvolio.architecture.LogosCoroutineScope
import com.solvolio.commonlogos.CommonLogosServices
import kotlinx.coroutines.launch

/**
 * Utility class to test the NotesApi code.
 */
object NotesApiTestUtility {
    private const val TAG = "NotesApiTestUtility"

    /**
     * Sent as the requested field list in both find and create requests.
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

    /** These are used by [CreateNotesRequestDto]. */
    internal val SAMPLE_NOTES = listOf(NoteDto.Builder()
        .also {
            // The single sample note is a plain note whose content is set only as rich text
            // markup.
            it.noteKind = NoteKind.NOTE
            it.content = NoteContentDto.Builder()
                .also { builder ->
                    builder.richText = "<Paragraph FlowDirection=\"LeftToRight\" FontSize=\"12\" xml:lang=\"en-us\" Margin=\"0,0,0,0\" TextAlignment=\"Left\"><Run Text=\"This is a sample note.\" /></Paragraph>"
                }.build()
        }.build()
    )

    private val writer = ObjectMapper().writerWithDefaultPrettyPrinter()

    private val coroutineScope = LogosCoroutineScope()

    /** Calls the findNotes API requesting all note fields. */
    fun findNotes() {
        // Runs asynchronously, so findNotes returns before the request is sent, and a failing API
        // call is not thrown to its caller.
        coroutineScope.launch {
            // Every argument except the false flag and the field list is left null.
            val request = FindNotesRequestDto(
                null,
                null,
                null,
                null,
                false,
                All_NOTE_FIELDS,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )

            logJson("Calling findNotes", request)
            // If no notes API is available, the safe call skips the request and a null response is
            // logged.
            val response = CommonLogosServices.getNotesApi()?.findNotes(request)
            logJson("Called findNotes", response)
        }
    }

    /** Calls the createNotes API. */
    fun createNotes() {
        coroutineScope.launch {
            val request =
                CreateNotesRequestDto(SAMPLE_NOTES, null, All_NOTE_FIELDS, null)

            logJson("Calling createNotes", request)
            val response = CommonLogosServices.getNotesApi()?.createNotes(request)
            logJson("Called createNotes", response)
        }
    }

    private fun logJson(prefix: String, any: Any?) {
        // A null value is written as the JSON literal null rather than failing.
        Log.i(TAG, "$prefix: ${writer.writeValueAsString(any)}")
    }
}
