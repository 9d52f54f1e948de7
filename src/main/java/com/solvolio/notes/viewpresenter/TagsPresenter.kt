/*
 * Loads the tags of one note or of several notes from NoteDao on coroutines and sends them to
 * ITagsView on the main dispatcher. Each load path fetches the applied tags and all known tags at
 * the same time with async. It shows the applied chips first, then works out which tags are
 * unapplied and lowers each applied tag's overall count so the chosen notes are left out. Tags are
 * matched by their plain text, not by object equality. The add and remove calls write through
 * NoteDao and then update the view's chips and expandable items.
 */
package com.solvolio.notes.viewpresenter

import com.lansavio.notesapi.v1.models.NoteTagDto
import com.lansavio.notesapi.v1.models.NoteTagPlainDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.notes.model.ChipNoteTag
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NoteTagCount
import com.solvolio.notes.viewinterface.ITagsView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class TagsPresenter(val view: ITagsView) : CoroutineScopeBase() {
    private val noteDao = NoteDao()

    fun loadNoteTags(noteId: String) {
        launch(defaultErrorHandler) {
            val deferredAppliedTags = async { getNoteTags(noteId) }
            val deferredAllTags = async { getAllTags() }

            // Applied chips go to the view before the all-tags result is awaited, so they can
            // appear without waiting for the slower list.
            val appliedTags = deferredAppliedTags.await().map { ChipNoteTag(it, it.plain.text) }
            launch(Dispatchers.Main) {
                view.setUpAppliedTags(appliedTags)
            }

            val appliedTagsNames = deferredAppliedTags.await().map { it.plain.text }
            var allTags = deferredAllTags.await()
            val unappliedTags = allTags.filter { !appliedTagsNames.contains(it.noteTagDto.plain.text) }
            // Leave this note out of the overall count of each applied tag
            allTags = allTags.map { noteTagCount ->
                if (appliedTagsNames.contains(noteTagCount.noteTagDto.plain.text)) {
                    // Example: a tag counted on 5 notes overall and applied to this note is shown
                    // as 4, the number of other notes carrying it.
                    val newTagCount = noteTagCount.tagCount - 1
                    NoteTagCount(noteTagCount.noteTagDto, newTagCount)
                } else {
                    noteTagCount
                }
            }

            launch(Dispatchers.Main) {
                view.allTagsList(allTags)
                view.setUpTagsList(unappliedTags)
            }
        }
    }

    fun loadNoteTags(noteIds: List<String>) {
        launch(defaultErrorHandler) {
            val deferredAppliedTags = async { getNoteTags(noteIds) }
            val deferredAllTags = async { getAllTags() }

            val appliedTags = deferredAppliedTags.await().map {
                ChipNoteTag(it.key, it.key.plain.text, it.value)
            }
            launch(Dispatchers.Main) {
                view.setUpAppliedTags(appliedTags)
            }

            val appliedTagsNames = deferredAppliedTags.await().map { it.key.plain.text }
            var allTags = deferredAllTags.await()
            val unappliedTags = allTags.filter { !appliedTagsNames.contains(it.noteTagDto.plain.text) }
            // Leave the selected notes out of the overall count of each applied tag
            allTags = allTags.map { noteTagCount ->
                if (appliedTagsNames.contains(noteTagCount.noteTagDto.plain.text)) {
                    // A match always exists here because appliedTagsNames comes from the same map
                    // as appliedTags. Example: a tag on 7 notes overall, 3 of them selected,
                    // becomes 4.
                    val appliedTagCount = appliedTags.find {
                        it.noteTag.plain.text == noteTagCount.noteTagDto.plain.text
                    }?.tagCount ?: 0
                    val newTagCount = noteTagCount.tagCount - appliedTagCount
                    NoteTagCount(noteTagCount.noteTagDto, newTagCount)
                } else {
                    noteTagCount
                }
            }

            launch(Dispatchers.Main) {
                view.allTagsList(allTags)
                view.setUpTagsList(unappliedTags)
            }
        }
    }

    fun createTag(noteIds: List<String>, tagText: String) {
        val tag = NoteTagDto(NoteTagPlainDto(tagText), null)
        // The count is 0 because a new tag is on no other note, so the chip built in addTag shows
        // noteIds.size.
        addTag(noteIds, NoteTagCount(tag, 0))
    }

    fun addTag(noteIds: List<String>, noteTagCount: NoteTagCount) {
        launch(defaultErrorHandler) {
            noteDao.addTag(noteIds, noteTagCount.noteTagDto)

            launch(Dispatchers.Main) {
                // The chip count is the selected notes plus the notes outside the selection
                // counted by the load step. Example: 2 selected notes and tagCount 3 give 5.
                view.addAppliedTag(
                    ChipNoteTag(
                        noteTagCount.noteTagDto,
                        noteTagCount.noteTagDto.plain.text,
                        noteIds.size + noteTagCount.tagCount
                    )
                )
                view.removeExpandableItemView(noteTagCount)
            }
        }
    }

    /**
     * This overload only writes the tag and leaves the view unchanged.
     */
    fun addTag(noteIds: List<String>, noteTagDto: NoteTagDto) {
        launch(defaultErrorHandler) {
            noteDao.addTag(noteIds, noteTagDto)
        }
    }

    fun removeTag(noteIds: List<String>, noteTag: NoteTagDto) {
        launch(defaultErrorHandler) {
            noteDao.removeTag(noteIds, noteTag)

            launch(Dispatchers.Main) {
                view.addExpandableItemView(noteTag)
            }
        }
    }

    private fun getNoteTags(noteId: String): List<NoteTagDto> {
        // A note whose tags are null is treated as having none.
        return noteDao.getNoteById(noteId).tags ?: listOf()
    }

    // Maps each distinct tag to the number of the given notes that carry it
    private fun getNoteTags(noteIds: List<String>): Map<NoteTagDto, Int> {
        val notes = noteDao.getNotesByIds(noteIds)
        val tags = mutableListOf<NoteTagDto>()
        notes.forEach { tags.addAll(it.tags ?: listOf()) }
        // distinctBy keeps the first DTO for each text. Example: notes A[x, y] and B[x] give {x:
        // 2, y: 1}.
        val uniqueTags = tags.distinctBy { it.plain.text }
        return uniqueTags.map { uniqueTag ->
            uniqueTag to notes.count { note ->
                note.tags?.map { it.plain.text }?.contains(uniqueTag.plain.text) ?: false
            }
        }.toMap()
    }

    fun getAllTags(): List<NoteTagCount> {
        // Each DAO row is rebuilt as a new DTO from its label, with a null second field, and its
        // count is converted with toInt.
        return noteDao.getAllTags().map { tag ->
            NoteTagCount(
                NoteTagDto(NoteTagPlainDto(tag.label), null),
                tag.count.toInt()
            )
        }
    }

    companion object {

    }
}
