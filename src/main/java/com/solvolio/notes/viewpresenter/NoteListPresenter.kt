/*
 * Drives a note list screen by turning view requests into NoteDao calls and pushing the results
 * back to INoteListView. Each data method launches a coroutine on this scope with
 * defaultErrorHandler, does the DAO work and the NoteMapper conversion there, then starts a
 * Dispatchers.Main child to update the view. Most of those main-thread blocks first check
 * view.isActive, so results that arrive after the view has gone are dropped. Paged loads take a
 * nextNoteKey and hand the key returned with the page to view.load. The progress bar is shown
 * before a load starts and hidden after the page is shown or in onError.
 */
package com.solvolio.notes.viewpresenter

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteFacetFilterDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.notes.model.FilterItemModel
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NoteMapper
import com.solvolio.notes.viewinterface.INoteListView
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NoteListPresenter(val view: INoteListView) : CoroutineScopeBase() {
    private var notesDao: NoteDao = NoteDao()
    /**
     * Internal and mutable, so code in the same module can swap the mapper that turns note DTOs
     * into list items.
     */
    internal var noteMapper: NoteMapper = NoteMapper()

    /**
     * Re-reads one note by id and then either replaces its row or removes it. Unlike the other
     * callbacks, this main-thread block does not check view.isActive.
     */
    fun updateNote(noteId: String) {
        launch(defaultErrorHandler) {
            val liveNote = notesDao.getNoteByIdIfExists(noteId)
            launch(Dispatchers.Main) {
                // A note that no longer exists, or was trashed or deleted, drops out of the list
                if (liveNote == null || liveNote.isTrashed || liveNote.isDeleted) {
                    view.removeNote(noteId)
                } else {
                    view.updateNote(noteMapper.fromNoteDto(liveNote))
                }
            }
        }
    }

    /**
     * The filters are reduced to their facet DTOs before the search. The key that comes back with
     * the page is passed to view.load, so the view can send it back to fetch the following page.
     */
    fun loadNotes(nextNoteKey: String?, search: String, filtersAppliedList: List<FilterItemModel>) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val filterOnlyList = getFiltersOnlyList(filtersAppliedList)
            val notesLoad = notesDao.findNotes(nextNoteKey, search, filterOnlyList)
            val noteList = noteMapper.fromNoteDtoList(notesLoad.notesList)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.load(noteList, notesLoad.nextNoteKey)
                    view.progressBarVisible(false)
                }
            }
        }
    }

    /**
     * The notebook is fetched before its notes in the same coroutine, and the title is set before
     * the page is shown. If either call throws, neither is shown.
     */
    fun loadNotebookNotes(notebookId: String, nextNoteKey: String?, search: String, filtersAppliedList: List<FilterItemModel>) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val filterOnlyList = getFiltersOnlyList(filtersAppliedList)
            val notebook = notesDao.getNotebook(notebookId)
            val notesLoad = notesDao.getNotesForNotebook(notebookId, nextNoteKey, search, filterOnlyList)
            val noteList = noteMapper.fromNoteDtoList(notesLoad.notesList)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.notebookTitle(notebook.title)
                    view.load(noteList, notesLoad.nextNoteKey)
                    view.progressBarVisible(false)
                }
            }
        }
    }

    /**
     * Only refreshes the title, so the progress bar is left alone.
     */
    fun loadNotebookTitle(notebookId: String) {
        launch(defaultErrorHandler) {
            val notebook = notesDao.getNotebook(notebookId)
            launch(Dispatchers.Main){
                if (view.isActive) {
                    view.notebookTitle(notebook.title)
                }
            }
        }
    }

    /**
     * Note the argument order: search comes before nextNoteKey here, unlike loadNotes.
     */
    fun loadTrashedNotes(search: String, nextNoteKey: String?, filtersAppliedList: List<FilterItemModel>) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val filterOnlyList = getFiltersOnlyList(filtersAppliedList)
            val notesLoad = notesDao.getTrashedNotes(search, nextNoteKey, filterOnlyList)
            val noteList = noteMapper.fromNoteDtoList(notesLoad.notesList)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.load(noteList, notesLoad.nextNoteKey)
                    view.progressBarVisible(false)
                }
            }
        }
    }

    fun trashNotebook(notebookId: String) {
        launch(defaultErrorHandler) {
            // The notebook is wrapped in a single-item list and passed with true. The screen is
            // left only after that call returns.
            notesDao.trashNotebooks(listOf(notebookId), true)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.previousScreen()
                }
            }
        }
    }

    /**
     * A null notebookId is passed to the DAO unchanged, and the view then opens the note by the id
     * the DAO returns.
     */
    fun createNewNote(notebookId: String?) {
        launch(defaultErrorHandler) {
            val note = notesDao.createNoteInNotebook(notebookId)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.createNewNote(note.id)
                }
            }
        }
    }

    /**
     * The empty-string default is forwarded as is, and the view decides what it selects.
     */
    fun selectNotes(noteId: String = "") {
        view.selectItems(noteId)
    }

    /**
     * Builds the navigation target. When both are set, textRange wins over reference. When neither
     * is set, only the "" entry remains. Example: a lookup offset of 120 gives "off" = "120",
     * whatever textRange.offset holds.
     */
    fun itemClicked(noteAnchor: NoteAnchorDto) {
        val parameter = ParametersDictionary()
        parameter.put("", "Resource")
        if(noteAnchor.textRange != null) {
            parameter.put("Id", LogosServices.getLibraryCatalog().normalizeResourceId(noteAnchor.textRange.resourceId))
            // Prefer the lookup offset, falling back to the text range offset
            val offsetString = noteAnchor.textRange.lookup?.offset?.toString() ?: noteAnchor.textRange.offset.toString()
            parameter.put("off", offsetString)
        }
        else if (noteAnchor.reference != null) {
            parameter.put("Id", LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).getPreferredBibleResourceId())
            parameter.put("Reference", noteAnchor.reference.raw)
        }

        // The same serialized parameters pick the worksheet index and are passed on as the target.
        val worksheetIndex = WorkspaceManager.getWorksheetIndexUpdateSettings(parameter.toString())

        view.goToScreen(worksheetIndex, parameter.toString())
    }

    /**
     * Only shows the bar and asks for a reload; the bar is hidden by the load that follows or by
     * onError.
     */
    fun refreshItems() {
        view.progressBarVisible(true)
        view.reloadItems()
    }

    fun restoreNoteIds(noteIds: List<String>) {
        launch(defaultErrorHandler) {
            // The false flag reverses trashing, and the whole list is reloaded afterwards.
            notesDao.trashNotes(noteIds, false)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.reloadItems()
                }
            }
        }
    }

    fun permanentlyDeleteNoteIds(noteIds: List<String>) {
        launch(defaultErrorHandler) {
            // The rows are removed one by one rather than reloading the list, since the notes are
            // permanently gone.
            notesDao.deleteNotes(noteIds, true)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    for (noteId in noteIds)
                        view.removeNote(noteId)
                }
            }
        }
    }

    fun trashNotes(noteIds: List<String>) {
        launch(defaultErrorHandler) {
            notesDao.trashNotes(noteIds, true)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.reloadItems()
                }
            }
        }
    }

    /**
     * Shared failure path that shows the notebook error and clears the progress bar left on by a
     * failed load.
     */
    override fun onError(e: Throwable) {
        view.notebookError()
        view.progressBarVisible(false)
    }

    fun renameNotebook(notebookId: String, updatedNotebookTitle: String) {
        launch(defaultErrorHandler) {
            val updatedNotebook = notesDao.renameNotebook(notebookId, updatedNotebookTitle)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    // Shows the title returned by the DAO rather than the one passed in.
                    view.updateNotebookTitle(updatedNotebook.title)
                }
            }
        }
    }

    /**
     * Keeps the input order and yields an empty list for no filters, so an unfiltered search gets
     * an empty, not null, list.
     */
    private fun getFiltersOnlyList(filtersAppliedList: List<FilterItemModel>): MutableList<NoteFacetFilterDto> {
        val filterOnlyList: MutableList<NoteFacetFilterDto> = ArrayList()
        for (filter in filtersAppliedList) {
            filterOnlyList.add(filter.noteFacetFilter)
        }
        return filterOnlyList
    }
}
