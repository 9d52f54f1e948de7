/*
 * Serves note markup, note counts, popups, trashing and highlight-style changes through the
 * INotesManager contract, exposed as one shared instance. Loading markup first checks the target's
 * indexed text range and caches milestones for resources that are not local. It then asks the
 * notes API for markup within that range and keeps only markups whose note has an indicator or
 * highlight and supported anchors. Each kept markup becomes a NoteInfo whose text range is rebuilt
 * on the resource under its lock. The other operations go straight to NoteDao.
 */
package com.solvolio.notestool

import android.util.Log
import com.lansavio.notesapi.v1.models.GetNotesMarkupRequestDto
import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteField
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NotesMarkupOverflow
import com.lansavio.notesapi.v1.models.NotesMarkupRangeDto
import com.lansavio.notesapi.v1.models.NotesMarkupSource
import com.lansavio.notesapi.v1.models.NotesResourceDto
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.documents.IPopupNote
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.documents.contracts.notes.INotesManager
import com.solvolio.documents.contracts.notes.NoteIndicatorKind
import com.solvolio.documents.contracts.notes.NoteInfo
import com.solvolio.documents.contracts.notes.NoteMarkupKind
import com.solvolio.documents.contracts.notes.PopupNote
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NotesToolColorUtil
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.CrashUtility

class NotesToolManager private constructor() : INotesManager {
    /**
     * May be null; when it is, loadNoteMarkup gets no response and returns an empty list.
     */
    private val notesApi = CommonLogosServices.getNotesApi()

    private val noteDao = NoteDao()
    private val notesMilestoneCache: INotesToolMilestoneCache = CommonLogosServices.getNotesToolMilestoneCache()

    /**
     * Returns an empty list for an invalid range, a missing API or a null response; otherwise it
     * returns one NoteInfo per kept markup whose text range the resource could rebuild.
     */
    override fun loadNoteMarkup(target: ResourceMarkupTarget): List<NoteInfo> {
        val rangeFromIndex = target.targetRegion.textRange
        val resource = rangeFromIndex.resource

        val notesMarkup = mutableListOf<NoteInfo>()

        // A negative offset, or a length of zero or less, only logs a warning and skips the
        // request.
        if (rangeFromIndex.indexedOffset < 0 || rangeFromIndex.indexedLength <= 0) {
            CrashUtility.reportWarning(Log.WARN, "NotesToolManager", "Invalid text range: ${rangeFromIndex.saveToString()}")
        } else {
            // Milestones are cached by resource id, version, offset and length before the request
            // is made.
            if (shouldCacheMilestones(resource)) {
                notesMilestoneCache.cache(
                        resource.resourceId,
                        resource.version,
                        rangeFromIndex.indexedOffset,
                        rangeFromIndex.indexedLength,
                        target.targetRegion.milestones)
            }

            val request = GetNotesMarkupRequestDto.Builder().apply {
                noteFields = MARKUP_FIELDS
                this.resource = NotesResourceDto.Builder().apply {
                    id = resource.resourceId
                    version = resource.version
                }.build()
                ranges = listOf(NotesMarkupRangeDto(rangeFromIndex.indexedOffset, rangeFromIndex.indexedLength))
                sources = listOf(NotesMarkupSource.TEXTRANGE, NotesMarkupSource.REFERENCE, NotesMarkupSource.HEADWORD)
                // No cap on the number of markups returned.
                limit = Int.MAX_VALUE
            }.build()

            val response = notesApi?.getNotesMarkup(request)?.value

            if (response != null) {
                // The getValue calls below throw if a markup names a note id that is absent from
                // this map.
                val notesMap = response.notes.associateBy { it.id }
                response.markups
                        .filter {
                            val style = notesMap.getValue(it.noteId).style
                            // Drops notes whose style is null or sets neither an indicator nor a
                            // highlight.
                            style?.indicator != null || style?.highlight != null
                        }
                        .filter { NoteAnchorUtility.containsSupported(notesMap.getValue(it.noteId).anchors) }
                        .forEach { markup ->
                    val note = notesMap.getValue(markup.noteId)
                    // Notes without a style color fall back to yellow.
                    val color = NotesToolColorUtil.getColor(note.style?.color ?: NoteColor.YELLOW)
                    // A markup that overflows at its start, alone or at both ends, gets a hidden
                    // indicator; END or no overflow uses the note's own indicator.
                    val indicatorKind = if (markup.overflow == NotesMarkupOverflow.START || markup.overflow == NotesMarkupOverflow.BOTH) {
                        NoteIndicatorKind.Hidden
                    } else {
                        NoteIndicatorKind.fromJson(note.style?.indicator.toString())
                    }
                    val highlightKind = NoteMarkupKind.fromJson(note.style?.highlight?.value)

                    // The indexed range is turned into a text range while the lock for this
                    // resource id is held, and use releases it when the block ends.
                    SinaiLock.lock(resource.resourceId).use {
                        val range = resource.createTextRangeFromIndexedOffset(
                                markup.offset.toInt(),
                                markup.length.toInt(),
                                WorkState.NONE
                        )
                        // A null range drops the markup without adding anything.
                        range?.let { textRange ->
                            notesMarkup += NoteInfo(note.id, indicatorKind, color, highlightKind, note.style?.markupStyle).apply {
                                this.textRange = textRange
                            }
                        }
                    }
                }
            }
        }
        return notesMarkup
    }

    override fun noteCount(): Int {
        return noteDao.untrashedNotesCount
    }

    override fun getPopupNote(noteId: String): IPopupNote {
        val note = NoteDao().getNoteById(noteId)
        //TODO: Get Markup
        return PopupNote(note.id, note.content?.richText)
    }

    override fun trashNote(noteId: String) {
        noteDao.trashNote(noteId)
    }

    override fun changeNoteHighlightStyle(noteId: String, activeMarkupStyle: VisualMarkupNamedStyle) {
        var style = activeMarkupStyle.stylePath
        // Internal highlight styles clear the style path and map to HIGHLIGHT, and internal
        // no-highlight styles clear it and map to NONE; any other named style keeps its stylePath
        // and is stored as CUSTOM.
        val highlight = when {
            VisualMarkupInternalStyle.isInternalHighlightStyle(activeMarkupStyle) -> {
                style = ""
                NoteHighlight.HIGHLIGHT
            }
            VisualMarkupInternalStyle.isInternalNoHighlightStyle(activeMarkupStyle) -> {
                style = ""
                NoteHighlight.NONE
            }
            else -> {
                NoteHighlight.CUSTOM
            }
        }
        noteDao.updateNoteHighlightStyle(noteId, style, highlight)
    }

    companion object {
        /**
         * Sole instance, since the constructor is private.
         */
        val instance = NotesToolManager()
        private val MARKUP_FIELDS = listOf(NoteField.ID, NoteField.PLACEMENT, NoteField.STYLE)
    }

    /**
     * Local resources skip milestone caching.
     */
    private fun shouldCacheMilestones(resource: Resource) = !resource.isLocal
}
